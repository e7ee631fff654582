/*
 * Asks for a whole number in a dialog and passes the parsed value to a done listener, or signals a
 * cancel listener. instanceOf puts the title, prompt and start value into the arguments.
 * onCreateDialog applies the title, onCreateView fills the prompt and field and wires the buttons,
 * and onActivityCreated asks for the keyboard once the dialog window exists. Input that does not
 * parse as an int is reported as 0. Listeners live only in fields, so setListeners is needed on
 * every new instance.
 */
package com.albevia.common.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.shared.R;

public class SelectIntegerDialogFragment extends DialogFragment {
    private static final String TITLE = "Title";
    private static final String PROMPT = "Prompt";
    private static final String VALUE = "Value";

    private ObjectListener doneCallback;
    private Callback cancelCallback;
    EditText numberText;

    public static SelectIntegerDialogFragment instanceOf(String title, String prompt, Integer value)
    {
        SelectIntegerDialogFragment result = new SelectIntegerDialogFragment();
        Bundle args = new Bundle();
        args.putString(SelectIntegerDialogFragment.TITLE, title);
        args.putString(SelectIntegerDialogFragment.PROMPT, prompt);
        // putInt takes a primitive, so the Integer is unboxed here and a null value throws
        // NullPointerException.
        args.putInt(SelectIntegerDialogFragment.VALUE, value);
        result.setArguments(args);

        return result;
    }

    public void setListeners(ObjectListener doneCallback, Callback cancelCallback) {
        this.doneCallback = doneCallback;
        this.cancelCallback = cancelCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The key is always present when the fragment comes from instanceOf, even with a null
        // title.
        if(this.getArguments().containsKey(SelectIntegerDialogFragment.TITLE) == true)
        {
            dialog.setTitle(this.getArguments().getString(SelectIntegerDialogFragment.TITLE));
        }

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Requests a visible soft keyboard once the dialog window exists, so typing can start
        // straight away.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_select_integer, container, false);

        TextView promptText = (TextView)view.findViewById(R.id.prompt);
        String prompt = this.getArguments().containsKey(SelectIntegerDialogFragment.PROMPT) == true ?
                this.getArguments().getString(SelectIntegerDialogFragment.PROMPT) : null;

        // Hides the prompt label when no prompt text was given.
        if(TextUtils.isEmpty(prompt) == true)
        {
            promptText.setVisibility(View.GONE);
        }
        else
        {
            promptText.setText(prompt);
        }

        numberText = (EditText)view.findViewById(R.id.value);
        // The default of 1 applies only when the key is missing, which instanceOf never allows; a
        // start value of 7 shows as "7".
        Integer value = this.getArguments().getInt(SelectIntegerDialogFragment.VALUE, 1);
        numberText.setText(String.valueOf(value));

        Button cancelButton = (Button)view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                if(cancelCallback != null)
                {
                    cancelCallback.listen();
                }
                dismiss();
            }
        });

        Button doneButton = (Button)view.findViewById(R.id.done);
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stays 0 when parsing fails, so empty or invalid text is delivered as 0, the same
                // as a typed zero.
                int numberSelected = 0;
                try
                {
                    // Integer.valueOf does not trim and rejects decimals and values outside the
                    // int range, so " 5", "12.5" and "2147483648" each end up as 0.
                    numberSelected = Integer.valueOf(numberText.getText().toString());
                }
                catch(NumberFormatException nfe)
                {
                    // not valid number
                }
                if(doneCallback != null)
                {
                    // The listener is optional; the dialog dismisses whether or not one is set.
                    doneCallback.listen(numberSelected);
                }
                dismiss();
            }
        });

        return view;
    }
}
