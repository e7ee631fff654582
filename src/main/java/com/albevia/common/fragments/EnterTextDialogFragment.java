/*
 * Asks the user for one line of text in a dialog, optionally masked as a password, and either
 * hands the typed string to a done listener or signals a cancel listener. instanceOf packs the
 * title, prompt, initial value and password flag into the arguments. onCreateDialog reads the
 * title, and onCreateView reads the rest, builds the view and wires the buttons. The keyboard
 * opens with the dialog because the field is focused and the window asks for visible soft input.
 * Both buttons hide the keyboard again before calling back and dismissing. Listeners are not kept
 * in the arguments, so setListeners must be called on each new instance.
 */
package com.albevia.common.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.shared.R;

public class EnterTextDialogFragment extends DialogFragment
{
    private static final String TITLE = "Title";
    private static final String PROMPT = "Prompt";
    private static final String VALUE = "Value";
    private static final String IS_PASSWORD = "IsPassword";

    private InputMethodManager imm;
    private ObjectListener doneCallback;
    private Callback cancelCallback;
    EditText valueText;

    /**
     * Shorthand for a plain-text prompt with the password flag off.
     */
    public static EnterTextDialogFragment instanceOf(String title, String prompt, String value)
    {
        return instanceOf(title, prompt, value, false);
    }

    public static EnterTextDialogFragment instanceOf(String title, String prompt, String value, boolean isPassword)
    {
        EnterTextDialogFragment result = new EnterTextDialogFragment();
        Bundle args = new Bundle();
        args.putString(EnterTextDialogFragment.TITLE, title);
        args.putString(EnterTextDialogFragment.PROMPT, prompt);
        args.putString(EnterTextDialogFragment.VALUE, value);
        args.putBoolean(EnterTextDialogFragment.IS_PASSWORD, isPassword);
        result.setArguments(args);

        return result;
    }

    public void setListeners(ObjectListener doneCallback, Callback cancelCallback)
    {
        this.doneCallback = doneCallback;
        this.cancelCallback = cancelCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // instanceOf always puts this key, so it is present even when the title is null; the check
        // matters only for arguments built some other way.
        if(this.getArguments().containsKey(EnterTextDialogFragment.TITLE) == true)
        {
            dialog.setTitle(this.getArguments().getString(EnterTextDialogFragment.TITLE));
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Kept in a field because both button handlers need it to close the keyboard.
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = inflater.inflate(R.layout.dialog_enter_text, container, false);

        TextView promptText = (TextView)view.findViewById(R.id.prompt);
        String prompt = this.getArguments().containsKey(EnterTextDialogFragment.PROMPT) == true ?
                this.getArguments().getString(EnterTextDialogFragment.PROMPT) : null;

        // A missing, null or empty prompt hides the label entirely instead of leaving a blank gap.
        if(TextUtils.isEmpty(prompt) == true)
        {
            promptText.setVisibility(View.GONE);
        }
        else
        {
            promptText.setText(prompt);
        }

        // Falls back to plain text when the flag is absent.
        boolean isPassword =  this.getArguments().containsKey(EnterTextDialogFragment.IS_PASSWORD) == true ?
                this.getArguments().getBoolean(IS_PASSWORD, false) : false;

        valueText = (EditText)view.findViewById(R.id.value);
        if(isPassword)
        {
            // The password variation masks the characters as they are typed.
            valueText.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            valueText.setSelection(valueText.getText().length());
        }

        // A null value leaves the field empty.
        String textValue = this.getArguments().getString(EnterTextDialogFragment.VALUE);
        valueText.setText(textValue);

        Button cancelButton = (Button)view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Hides the keyboard first, using the fragment view's window token, so that it
                // does not stay up after the dialog is gone.
                imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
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
                imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
                // Read before dismiss; an empty field yields an empty string, never null.
                String value = valueText.getText().toString();
                if(doneCallback != null)
                {
                    doneCallback.listen(value);
                }
                dismiss();
            }
        });

        // Focusing the field and asking for SOFT_INPUT_STATE_VISIBLE makes the keyboard appear
        // with the dialog, aimed at the value field.
        valueText.requestFocus();
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return view;
    }
}
