/*
 * Runs a dialog for choosing a duration by stepping a whole-minute counter up or down with fixed
 * buttons, then reports it in decimal hours. The factory stores a title and a starting value in
 * hours as arguments. onCreateView binds the views and wires every button, and onActivityCreated,
 * which runs after it, applies those arguments once the display exists. Each change goes through
 * the single minutes field and is redrawn by updateDisplay. Done hands the registered string
 * listener the value formatted to two decimal places, and both Done and Cancel dismiss the dialog.
 */
package com.albevia.common.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.DateHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.StringListener;
import com.albevia.shared.R;

public class SelectTimePeriodDialogFragment extends DialogFragment {

	private static final String TITLE = "Title";
	private static final String INITIAL_VALUE = "InitialValue";

	/**
	 * Optional callbacks set through setListeners; they live only in these fields, not in the
	 * arguments bundle, so a recreated fragment has none until they are set again.
	 */
	private Callback cancelListener;
	private StringListener doneListener;
	private TextView displayValue;
	private Button add1m, add5m, add15m, add1h, add4h;
	private Button subtract1m, subtract5m, subtract15m, subtract1h, subtract4h;
	private Button reset, cancel, done;
	/**
	 * Duration being edited, in whole minutes; the step buttons keep it at zero or above, but
	 * setMinutes and setHours store whatever they are given.
	 */
	private int minutes = 0;

	public static SelectTimePeriodDialogFragment instanceOf(String title, double initialValue) {
		// store the title and initial value (in hours) as fragment arguments
		Bundle arguments = new Bundle();
		arguments.putString(TITLE, title);
		arguments.putDouble(INITIAL_VALUE, initialValue);
		final SelectTimePeriodDialogFragment dialog = new SelectTimePeriodDialogFragment();
		dialog.setArguments(arguments);
		return dialog;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Runs after onCreateView, so displayValue is bound and the redraw happens at once; a
		// count set before the view existed is replaced here whenever the arguments hold an
		// initial value.
		Bundle args = getArguments();
		if(args!=null){
			if(args.containsKey(INITIAL_VALUE)){
				double value = args.getDouble(INITIAL_VALUE, 0);
				setHours(value);
			}else{
				// Without an initial value the current count, zero unless set earlier, is drawn.
				updateDisplay();
			}
			if(args.containsKey(TITLE)){
				getDialog().setTitle(args.getString(TITLE));
			}
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_time_period, container, false);

		displayValue = (TextView) view.findViewById(R.id.display_value);
		add1m =  (Button)view.findViewById(R.id.add_1m);
		add5m =  (Button)view.findViewById(R.id.add_5m);
		add15m =  (Button)view.findViewById(R.id.add_15m);
		add1h =  (Button)view.findViewById(R.id.add_1h);
		add4h =  (Button)view.findViewById(R.id.add_4h);
		subtract1m =  (Button)view.findViewById(R.id.subtract_1m);
		subtract5m =  (Button)view.findViewById(R.id.subtract_5m);
		subtract15m =  (Button)view.findViewById(R.id.subtract_15m);
		subtract1h =  (Button)view.findViewById(R.id.subtract_1h);
		subtract4h =  (Button)view.findViewById(R.id.subtract_4h);
		reset = (Button) view.findViewById(R.id.reset);
		cancel = (Button) view.findViewById(R.id.cancel);
		done = (Button) view.findViewById(R.id.done);

		addEventListeners();

		return view;
	}

	private void addEventListeners(){
		add1m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(1);
			}
		});
		add5m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(5);
			}
		});
		add15m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(15);
			}
		});
		add1h.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(60);
			}
		});
		add4h.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(60 * 4);
			}
		});
		subtract1m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(-1);
			}
		});
		subtract5m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(-5);
			}
		});
		subtract15m.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(-15);
			}
		});
		subtract1h.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(-60);
			}
		});
		subtract4h.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addMinutes(-(60 * 4));
			}
		});
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset bypasses addMinutes and sets the count straight to zero.
				minutes = 0;
				updateDisplay();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cancelListener != null) {
					cancelListener.listen();
				}
				dismiss();
			}
		});

		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (doneListener != null) {
					// The listener gets the two-decimal hours string, so 90 minutes arrives as
					// "1.50"; String.format uses the default locale, so the decimal separator
					// follows it.
					doneListener.listen(getTimeInHoursString());
				}
				dismiss();
			}
		});
	}

	public void setListeners(Callback cancelListener, StringListener doneListener){
		this.cancelListener = cancelListener;
		this.doneListener = doneListener;
	}

	private void addMinutes(int minutesToAdd){
		// Going below zero clamps to zero: at 3 minutes, pressing minus 5 gives max(0, -2) = 0.
		this.minutes = Math.max(0, minutes + minutesToAdd);
		updateDisplay();
	}

	private void updateDisplay(){
		// Values set before onCreateView stay in minutes and are only drawn by a later update.
		if(displayValue == null) return; // view not ready yet
		// Splits the count into hours and leftover minutes: 135 gives hours 2, remainder 15, and
		// the text "2:15 (2.25)".
		int hours = minutes / 60;
		int remainingMinutes = minutes - (hours * 60);
		String newText = String.format("%d:%02d (%s)", hours, remainingMinutes, getTimeInHoursString());
		displayValue.setText(newText);
	}

	public void setHours(double hours){
		// The cast binds before the multiply, so only whole hours are scaled: 2.5 contributes 2 *
		// 60 = 120, and the fractional part is left to DateHelper.getRemainingMinutes.
		int minutes = ((int)hours * 60) + DateHelper.getRemainingMinutes(hours);
		setMinutes(minutes);
	}

	public int getMinutes(){
		return minutes;
	}

	public void setMinutes(int minutes){
		this.minutes = minutes;
		updateDisplay();
	}

	public double getTimeInHours(){
		// Floating division, so 45 minutes gives 0.75 rather than 0.
		return (double)minutes / 60;
	}

	public String getTimeInHoursString(){
		return String.format("%.2f", getTimeInHours());
	}
}
