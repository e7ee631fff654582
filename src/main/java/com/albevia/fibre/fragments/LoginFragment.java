/*
 * A dialog fragment with user name and password fields and Cancel and Login buttons. Cancel only
 * dismisses. Login copies the fields into userName and password before the callback runs, so the
 * callback can read them through the getters. onCreateView fills the user name field from the
 * stored value, so a rebuilt view shows the last name entered, but it never fills the password
 * field.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.shared.R;

/**
 * Dialog that asks for a user name and password. Login passes them to the login attempt callback
 * and leaves the dialog open; the host dismisses it once the login succeeds.
 */
public class LoginFragment extends DialogFragment {

    private Callback loginAttemptCallback;
    private EditText userNameText;
    private EditText passwordText;
    private String userName;
    private String password;

    public LoginFragment() {
        super();
    }

    public void setLoginAttemptCallback(Callback callback) {
        this.loginAttemptCallback = callback;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is set on the dialog that DialogFragment builds; the layout supplies
        // everything else.
        dialog.setTitle("Login");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        userNameText = (EditText) view.findViewById(R.id.username);
        passwordText = (EditText) view.findViewById(R.id.password);
        // userName is null the first time, and setText(null) leaves the field empty.
        userNameText.setText(userName);

        Button cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button loginButton = (Button) view.findViewById(R.id.done);
        loginButton.setText("Login");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLoginClick();
            }
        });

        return view;
    }

    private void handleLoginClick() {
        // The values are kept, so the host can still read them after the dialog is dismissed.
        userName = userNameText.getText().toString().trim();
        password = passwordText.getText().toString();

        // The callback is optional; without one, Login only stores the values and the dialog stays
        // open.
        if (loginAttemptCallback != null) {
            loginAttemptCallback.listen();
        }
    }
}
