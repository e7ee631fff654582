/*
 * Text column for whole numbers: it reuses TextUIColumn and only sets a number keyboard after each
 * constructor has built the parent field.
 */
package com.albevia.fibre.columns;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

public class IntegerUIColumn extends TextUIColumn implements UIColumn.InputTypeInterface {

    public IntegerUIColumn(Fragment parent, FibreColumn column,
                              boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, column, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        // Runs after super, whose constructor must already have created attributeView.
        updateInputType();
    }

    public IntegerUIColumn(Fragment parent, String id, String label,
                              boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, id, label, null, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        updateInputType();
    }

    @Override
    public void updateInputType() {
        // Value-change handling is switched off while the input type is changed, then switched
        // back on.
        disableOnValueChanged();
        // Number class without the decimal flag, so only whole numbers are offered; the action key
        // is Done.
        this.attributeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.attributeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        enableOnValueChanged();
    }
}
