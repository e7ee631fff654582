/*
 * Extends the date column so that it stores a date and time and displays it in the full date-time
 * format. When the column is editable, a tap on the value opens a date-time picker seeded with the
 * stored value. The chosen result is written back in storage format, and the value-changed
 * listeners are then notified.
 */
package com.albevia.fibre.columns;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.albevia.common.fragments.DateTimePickerDialogFragment;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;

/**
 * Date column that also shows and picks the time of day, e.g. "05 March, 2024 3:05 PM".
 */
public class DateTimeUIColumn extends DateUIColumn {

    public DateTimeUIColumn(Fragment parent, FibreColumn column, boolean isRequired, boolean isReadOnly, boolean isEditable,
                            UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        // The parent constructor builds attributeView, so the click listener can be attached here
        // and replaces the one set by the parent.
        super(parent, column, isRequired, isReadOnly, isEditable, onValueChangedListener, actionRequestListener);

        // The editable value is a button; it opens the date/time picker instead of the date one.
        if (getIsEditable()) {
            attributeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPicker();
                }
            });
        }
    }

    @Override
    protected void onSetValue(String value) {
        // The parent stores the raw value and shows its own text first; this column then
        // overwrites only the displayed text.
        super.onSetValue(value);
        // For a null or empty value the parent's display is left as it is.
        if (!TextUtils.isEmpty(value)) {
            attributeView.setText(DateFormatHelper.formatStorageDateString(value, DateFormatHelper.DISPLAY_FULL_DATE_TIME_FORMAT));
        }
    }

    private void showPicker() {
        DateTimePickerDialogFragment pickerFragment = new DateTimePickerDialogFragment();
        Bundle arguments = new Bundle();
        // The picker receives the stored storage-format string, not the displayed text.
        arguments.putString(DateTimePickerDialogFragment.DEFAULT_DATE, getValue());
        pickerFragment.setArguments(arguments);
        pickerFragment.setOkListener(date -> {
            // A null date clears the value, as the clear button does.
            onSetValue(date == null ? null : DateFormatHelper.formatStorageDate(date));
            // This runs after onSetValue, so listeners read the new value through getValue.
            onValueChanged();
        });
        pickerFragment.show(getActivity().getSupportFragmentManager(), getId());
    }
}
