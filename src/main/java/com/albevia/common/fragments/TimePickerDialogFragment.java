/*
 * Shows a time picker in a dialog and hands the chosen time back as a Date. The factory stores the
 * default date as a storage-format string and the 24-hour flag in the arguments, and sets the OK
 * listener directly on the instance. onCreateView reads those arguments, binds the picker and
 * buttons, wires the buttons, then loads the default time into the picker. OK passes the picker's
 * time to its listener and Cancel calls the optional cancel callback, each then dismissing the
 * dialog.
 */
package com.albevia.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.DateListener;
import com.albevia.shared.R;

import java.util.Date;

public class TimePickerDialogFragment extends DialogFragment {

	public static final String DEFAULT_DATE = "DefaultDate";
	public static final String IS_24_HOUR_VIEW = "Is24HourView";

	private TimePicker timePicker;
	private Button okButton;
	private Button cancelButton;

	private DateListener okListener;
	private Callback cancelListener;

	private boolean is24HourView;

	public static TimePickerDialogFragment instanceOf(DateListener okListener, String defaultDate, boolean is24HourView){
		Bundle arguments = new Bundle();
		arguments.putBoolean(IS_24_HOUR_VIEW, is24HourView);

		// The incoming string is parsed with DateHelper.getDateTime and written back with
		// DateFormatHelper.getStorageDateString, the form that setDefaultDate reads again with
		// getStorageDate.
		arguments.putString(DEFAULT_DATE, DateFormatHelper.getStorageDateString(DateHelper.getDateTime(defaultDate)));

		final TimePickerDialogFragment dialog = new TimePickerDialogFragment();
		dialog.setArguments(arguments);
		// The OK listener is held only in a field, not in the arguments bundle.
		dialog.setOkListener(okListener);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.time_picker, container);

		// Stretches the dialog window to the full width, with the height following the content.
		getDialog().getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		Bundle args = getArguments();
		String defaultDate = args.getString(DEFAULT_DATE);

		// Must be read before bindControls, which applies is24HourView to the picker; if the key
		// is absent the field keeps its false default.
		if(args.containsKey(IS_24_HOUR_VIEW)) is24HourView = args.getBoolean(IS_24_HOUR_VIEW);
		
		getDialog().setTitle("Select Time");

		bindControls(view);
		addEventListeners();

		// Runs after bindControls so timePicker is already bound.
		setDefaultDate(defaultDate);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Style 0 is the normal dialog style, here with a light Holo dialog theme.
		setStyle(0, android.R.style.Theme_Holo_Light_Dialog);
	}

	private void setDefaultDate(String defaultDate){
		Date startDate = DateFormatHelper.getStorageDate(defaultDate);

		DateHelper.setTimePickerTime(timePicker, startDate);
	}

	private void addEventListeners(){
		okButton.setOnClickListener(okButtonListener);
		cancelButton.setOnClickListener(cancelButtonListener);
	}

	private void bindControls(View view){
		timePicker = (TimePicker)view.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(is24HourView);
		okButton = (Button)view.findViewById(R.id.ok_button);
		cancelButton = (Button)view.findViewById(R.id.cancel_button);
	}

	public void setOkListener(DateListener okListener){
		this.okListener = okListener;
	}

	public void setCancelListener(Callback cancelListener){
		this.cancelListener = cancelListener;
	}

	private final View.OnClickListener okButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(okListener != null){
				okListener.listen(getDate());
			}
			dismiss();
		}
	};

	private final View.OnClickListener cancelButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(cancelListener != null){
				cancelListener.listen();
			}
			dismiss();
		}
	};

	private Date getDate(){
		return DateHelper.getTimeFromPicker(timePicker);
	}
}
