/*
 * Lookup column for whole numbers: it uses TextLookupUIColumn's text field with a number keyboard
 * and hands lookup and clear requests to the action request listener.
 */
package com.albevia.fibre.columns;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

public class IntegerLookupUIColumn extends TextLookupUIColumn implements UIColumn.InputTypeInterface {

    public IntegerLookupUIColumn(Fragment parent, FibreColumn column,
                                 boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, column, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        // Runs after super, which must already have created attributeView.
        updateInputType();
    }

    public IntegerLookupUIColumn(Fragment parent, String id, String label,
                                 boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, id, label, null, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        updateInputType();
    }

    @Override
    public void updateInputType() {
        // Value-change handling is switched off around the input type change and back on
        // afterward.
        disableOnValueChanged();
        // Number class without the decimal flag, so no decimal point is offered; the action key is
        // Done.
        this.attributeView.setInputType(InputType.TYPE_CLASS_NUMBER);
        this.attributeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        enableOnValueChanged();
    }

    @Override
    protected void handleLookup(boolean isClearAction) {
        // With no listener set, the request is dropped.
        if (getActionRequestListener() != null) {
            if (isClearAction) {
                // isClearAction chooses between the Clear and Lookup actions, and the column
                // itself is passed as the source.
                getActionRequestListener().onActionRequested(IntegerLookupUIColumn.this, UIColumnActionRequestListener.ActionEnum.Clear);
            } else {
                getActionRequestListener().onActionRequested(IntegerLookupUIColumn.this, UIColumnActionRequestListener.ActionEnum.Lookup);
            }
        }
    }
}
