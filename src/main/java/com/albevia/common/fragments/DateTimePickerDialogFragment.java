/*
 * Shows a combined date and time picker dialog seeded from a storage-format date string in its
 * arguments, and reports the picked moment to an optional listener. There is no factory, so the
 * caller must set an arguments Bundle holding DEFAULT_DATE before the view is created, because
 * onCreateView reads it without a null check. onCreateView binds the views, wires the buttons and
 * then seeds both pickers from the one parsed date. OK builds the result from both pickers
 * together. Listeners are plain fields, so they must be set on every new instance.
 */
package com.albevia.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.DateListener;
import com.albevia.shared.R;

import java.util.Date;

public class DateTimePickerDialogFragment extends DialogFragment
{
    /**
     * Argument key under which callers put the start date, formatted the way
     * DateFormatHelper.getStorageDate parses it.
     */
    public static final String DEFAULT_DATE = "DefaultDate";
    private DatePicker datePicker;
    private TimePicker timePicker;
    private Button okButton;
    private Button cancelButton;
    private DateListener okListener;
    private Callback cancelListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.datetime_picker, container);

        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        String defaultDateString = getArguments().getString(DEFAULT_DATE);

        getDialog().setTitle("Select Date / Time");

        // bindControls must run before addEventListeners and setDefaultDate, which read the picker
        // and button fields it fills.
        bindControls(view);
        addEventListeners();

        setDefaultDate(defaultDateString);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL;
        // Applies the light Holo dialog theme; setStyle must be called here, before onCreateDialog
        // builds the dialog, or it has no effect.
        int theme = android.R.style.Theme_Holo_Light_Dialog;
        setStyle(style, theme);
    }

    private void setDefaultDate(String defaultDateString)
    {
        // A single parsed date seeds both pickers, so the date and the time start in step.
        Date defaultDate = DateFormatHelper.getStorageDate(defaultDateString);
        DateHelper.setDatePickerDate(datePicker, defaultDate);
        DateHelper.setTimePickerTime(timePicker, defaultDate);
    }

    private void addEventListeners()
    {
        okButton.setOnClickListener(okButtonListener);
        cancelButton.setOnClickListener(cancelButtonListener);
    }

    private void bindControls(View view)
    {
        datePicker = (DatePicker)view.findViewById(R.id.datePicker);
        datePicker.setCalendarViewShown(false);
        timePicker = (TimePicker)view.findViewById(R.id.timePicker);

        okButton = (Button)view.findViewById(R.id.ok_button);
        cancelButton = (Button)view.findViewById(R.id.cancel_button);
    }

    public void setOkListener(DateListener okListener)
    {
        this.okListener = okListener;
    }

    public void setCancelListener(Callback cancelListener)
    {
        this.cancelListener = cancelListener;
    }

    private final View.OnClickListener okButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // A null listener is skipped, and the dialog dismisses either way.
            if(okListener != null)
            {
                okListener.listen(getDate());
            }
            dismiss();
        }
    };

    private final View.OnClickListener cancelButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Cancel mirrors OK: notify the listener if one is set, then dismiss.
            if(cancelListener != null)
                cancelListener.listen();
            dismiss();
        }
    };

    private Date getDate()
    {
        // Takes the date fields from one picker and the hour and minute from the other, and merges
        // them in DateHelper.
        return DateHelper.getDateTimeFromPickers(datePicker, timePicker);
    }
}
