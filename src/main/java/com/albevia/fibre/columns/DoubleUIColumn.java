/*
 * Text column for decimal numbers: it reuses TextUIColumn and changes only the field's input type,
 * right after each constructor has built the parent.
 */
package com.albevia.fibre.columns;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

public class DoubleUIColumn extends TextUIColumn implements UIColumn.InputTypeInterface {

    public DoubleUIColumn(Fragment parent, FibreColumn column,
                          boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, column, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        // Runs after super, whose constructor must already have created attributeView.
        updateInputType();
    }

    public DoubleUIColumn(Fragment parent, String id, String label,
                          boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, id, label, null, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        updateInputType();
    }

    @Override
    public void updateInputType() {
        // Value-change handling is switched off for the input type change and back on afterward;
        // the pair must stay balanced.
        disableOnValueChanged();
        // The decimal flag allows a fractional part such as 3.75, and the keyboard's action key is
        // set to Done.
        this.attributeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.attributeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        enableOnValueChanged();
    }
}
