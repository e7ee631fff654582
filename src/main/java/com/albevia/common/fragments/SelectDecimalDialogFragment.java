/*
 * Asks for a decimal number in a dialog and passes the parsed value to a done listener, or signals
 * a cancel listener. instanceOf puts the title, prompt and start value into the arguments.
 * onCreate sets the app dialog theme, onCreateDialog applies the title, onCreateView fills the
 * prompt and field and wires the buttons, and onActivityCreated asks for the keyboard once the
 * dialog window exists. Text that does not parse is reported as 0. Listeners live only in fields,
 * so setListeners is needed on every new instance.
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

public class SelectDecimalDialogFragment extends DialogFragment
{
    private static final String TITLE = "Title";
    private static final String PROMPT = "Prompt";
    private static final String VALUE = "Value";

    private ObjectListener doneCallback;
    private Callback cancelCallback;
    EditText numberText;

    public static SelectDecimalDialogFragment instanceOf(String title, String prompt, Double value)
    {
        SelectDecimalDialogFragment result = new SelectDecimalDialogFragment();
        Bundle args = new Bundle();
        args.putString(SelectDecimalDialogFragment.TITLE, title);
        args.putString(SelectDecimalDialogFragment.PROMPT, prompt);
        // putDouble takes a primitive, so the Double is unboxed here and a null value throws
        // NullPointerException.
        args.putDouble(SelectDecimalDialogFragment.VALUE, value);
        result.setArguments(args);

        return result;
    }

    public void setListeners(ObjectListener doneCallback, Callback cancelCallback) {
        this.doneCallback = doneCallback;
        this.cancelCallback = cancelCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int style = DialogFragment.STYLE_NORMAL;
        int theme = R.style.AppDialogTheme;
        // setStyle must run in onCreate, before onCreateDialog builds the dialog, to take effect.
        setStyle(style, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        if(this.getArguments().containsKey(SelectDecimalDialogFragment.TITLE) == true)
        {
            dialog.setTitle(this.getArguments().getString(SelectDecimalDialogFragment.TITLE));
        }

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Runs once the dialog and its window exist, so the keyboard opens as the dialog shows.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.dialog_select_decimal, container, false);

        TextView promptText = (TextView)view.findViewById(R.id.prompt);
        String prompt = this.getArguments().containsKey(SelectDecimalDialogFragment.PROMPT) == true ?
                this.getArguments().getString(SelectDecimalDialogFragment.PROMPT) : null;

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
        // The default of 1 applies only when the key is missing, which instanceOf never allows. A
        // start value of 2.5 shows as "2.5", and 3 shows as "3.0".
        Double value = this.getArguments().getDouble(SelectDecimalDialogFragment.VALUE, 1);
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
                // Stays 0 when parsing fails, so empty text or "abc" is delivered as 0.0, the same
                // as a typed zero.
                double numberSelected = 0;
                try
                {
                    // Double.valueOf trims surrounding spaces and accepts forms such as "1e3"
                    // (giving 1000.0) or "-.5" (giving -0.5).
                    numberSelected = Double.valueOf(numberText.getText().toString());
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
