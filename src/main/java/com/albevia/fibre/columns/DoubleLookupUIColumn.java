/*
 * Numeric lookup column for decimal values. It keeps TextLookupUIColumn's text field but switches
 * its keyboard to decimal numbers. With the Currency display format, it shows values as currency
 * in columns that cannot be typed into. Lookup and clear requests are passed to the action request
 * listener rather than handled here.
 */
package com.albevia.fibre.columns;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.NumberHelper;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

public class DoubleLookupUIColumn extends TextLookupUIColumn implements UIColumn.InputTypeInterface {

    /**
     * Controls how values are shown; it can be null until read, when getDisplayFormat replaces it
     * with None.
     */
    private DbColumnInfo.DisplayFormatEnum displayFormat;

    public DoubleLookupUIColumn(Fragment parent, FibreColumn column,
                                boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker,
                                DbColumnInfo.DisplayFormatEnum displayFormat, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, column, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        setDisplayFormat(displayFormat);
        // updateInputType dereferences attributeView, so TextLookupUIColumn's constructor must
        // already have created the text field.
        updateInputType();
    }

    public DoubleLookupUIColumn(Fragment parent, String id, String label,
                                boolean containsInsertMarker, boolean containsPlusMarker, boolean containsFullWidthMarker, DbColumnInfo.DisplayFormatEnum displayFormat, UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        super(parent, id, label, null, containsInsertMarker, containsPlusMarker, containsFullWidthMarker, onValueChangedListener, actionRequestListener);
        setDisplayFormat(displayFormat);
        updateInputType();
    }

    @Override
    public DbColumnInfo.DisplayFormatEnum getDisplayFormat() {
        // Replacing null with None keeps the switch in onSetValue from throwing
        // NullPointerException on a null enum.
        if (this.displayFormat == null) {
            this.displayFormat = DbColumnInfo.DisplayFormatEnum.None;
        }
        return displayFormat;
    }

    @Override
    public void setDisplayFormat(DbColumnInfo.DisplayFormatEnum displayFormat) {
        this.displayFormat = displayFormat;
    }

    @Override
    public void updateInputType() {
        // The input type change is wrapped in disableOnValueChanged and enableOnValueChanged, so
        // the two calls must stay paired.
        disableOnValueChanged();
        // Number class with the decimal flag, so a value such as 12.5 can be typed; the keyboard
        // action is Done.
        this.attributeView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        this.attributeView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        enableOnValueChanged();
    }


    @Override
    protected void handleLookup(boolean isClearAction) {
        // With no listener set, a lookup or clear request does nothing.
        if (getActionRequestListener() != null) {
            if (isClearAction) {
                getActionRequestListener().onActionRequested(DoubleLookupUIColumn.this, UIColumnActionRequestListener.ActionEnum.Clear);
            } else {
                getActionRequestListener().onActionRequested(DoubleLookupUIColumn.this, UIColumnActionRequestListener.ActionEnum.Lookup);
            }
        }
    }

    @Override
    protected void onSetValue(String value) {
        switch (getDisplayFormat()) {
            case Currency: {
                // Currency text is applied only when the field cannot be typed into, so an
                // editable field keeps the raw number; every other format passes the value through
                // unchanged.
                if (getIsReadOnly() || !getIsEditable()) {
                    value = NumberHelper.getCurrencyString(value);
                }
                break;
            }
        }

        // call generic set value to complete operation
        super.onSetValue(value);
    }
}
