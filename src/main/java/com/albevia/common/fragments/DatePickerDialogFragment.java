/*
 * Shows a date-only picker dialog seeded from a date passed in the fragment arguments, and reports
 * the chosen date to an optional listener. instanceOf stores the start date as a storage-format
 * string. onCreateView reads that string back, binds the views, wires the buttons and then seeds
 * the picker, in that order because each later step uses fields the earlier ones fill. The seeded
 * date is kept in a field so that OK can merge it with the day the user picked. Listeners are
 * plain fields rather than arguments, so every new instance needs them set again.
 */
package com.albevia.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.DateListener;
import com.albevia.shared.R;

import java.util.Date;

public class DatePickerDialogFragment extends DialogFragment
{
	/**
	 * Argument key for the start date string; callers who build the arguments by hand must use it
	 * with a storage-format date.
	 */
	public static final String DEFAULT_DATE = "DefaultDate";
	
	private DatePicker datePicker;	
	private Button okButton;
	private Button cancelButton;	
	private DateListener okListener;
	private Callback cancelListener;
	/**
	 * Set by setDefaultDate while the view is created and read by getDate, so OK cannot be handled
	 * before onCreateView has run.
	 */
	private Date defaultDate;

	public static DatePickerDialogFragment instanceOf(Date defaultDate)
	{
		Bundle args = new Bundle();
		// The date travels as a formatted string, which setDefaultDate parses back with the
		// matching DateFormatHelper.getStorageDate.
		args.putString(DEFAULT_DATE, DateFormatHelper.formatStorageDate(defaultDate));

		DatePickerDialogFragment dialog = new DatePickerDialogFragment();
		dialog.setArguments(args);

		return dialog;    
	}

	@Override 
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View view = inflater.inflate(R.layout.date_picker, container);

	    getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    
	    String defaultDateString = null;

	    Bundle args = getArguments();
	    // A fragment made with new rather than instanceOf has no arguments, and this guard keeps
	    // the lookup from throwing; the string then stays null.
	    if(args != null)
	    {
	    	defaultDateString = args.getString(DEFAULT_DATE);
	    }
	    
        getDialog().setTitle("Select Date");
        
        bindControls(view);
        addEventListeners();
        
        setDefaultDate(defaultDateString);
        
        return view;
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
	
	private void setDefaultDate(String defaultDateString)
	{
		defaultDate = DateFormatHelper.getStorageDate(defaultDateString);
		// If parsing yields null, the current moment is used instead, so from here on the field
		// and the picker always hold a date.
		if(defaultDate == null)
		{
			defaultDate = new Date();
		}
		
		DateHelper.setDatePickerDate(datePicker, defaultDate);
	}
	
	private void addEventListeners()
	{
		okButton.setOnClickListener(okButtonListener);
		cancelButton.setOnClickListener(cancelButtonListener);
	}

	private void bindControls(View view)
	{
		datePicker = (DatePicker)view.findViewById(R.id.datePicker);
		// Keeps the picker to its date fields without the calendar view.
		datePicker.setCalendarViewShown(false);
		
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

    private View.OnClickListener okButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The listener is optional; a null one is skipped and the dialog still dismisses.
            if(okListener != null)
            {
                okListener.listen(getDate());
            }
            dismiss();
        }
    };

    private View.OnClickListener cancelButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if(cancelListener != null)
                cancelListener.listen();
            // Cancel follows the same pattern: call the listener if one is set, then dismiss
            // either way.
            dismiss();
        }
    };

    private Date getDate()
    {
    	// The picker supplies only year, month and day, and the seeded default date goes to
    	// combineDateAndTime along with it. This lets the result carry a time of day that this
    	// dialog cannot set.
    	Date dateInDialog = DateHelper.getDateFromPicker(datePicker);
    	return DateHelper.combineDateAndTime(dateInDialog, this.defaultDate);
    }
}
