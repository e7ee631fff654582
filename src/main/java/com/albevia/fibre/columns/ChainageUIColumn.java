/*
 * Differs from DoubleLookupUIColumn only in fixing the display format to None; the flags and both
 * listeners are passed through as given.
 */
package com.albevia.fibre.columns;

import androidx.fragment.app.Fragment;

import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

/**
 * Decimal chainage column: typed in, or picked through its lookup button, which raises a Lookup
 * action request (the clear button a Clear request).
 */
public class ChainageUIColumn extends DoubleLookupUIColumn {

    public ChainageUIColumn(Fragment parent, FibreColumn column, boolean isRequired, boolean isReadOnly, boolean isEditable,
                            UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        // Callers cannot choose the display format; the value is always shown unformatted.
        super(parent, column, isRequired, isReadOnly, isEditable, DbColumnInfo.DisplayFormatEnum.None, onValueChangedListener, actionRequestListener);
    }
}
