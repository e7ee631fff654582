/*
 * Asks which position-derived fields to overwrite: chainage from, chainage to, primary location
 * and location. The arguments decide which checkboxes are shown and append the proposed new values
 * to their labels. Save passes all four checkbox states to UpdateLatLngListener, Cancel calls the
 * Callback, and both then dismiss. The listeners live only in fields set through setListeners, not
 * in the arguments.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.shared.R;

public class UpdateLatLngDialogFragment extends DialogFragment {
    private static final String CHAINAGE = "Chainage";
    private static final String HAS_CHAINAGE = "HasChainage";
    private static final String HAS_PL_L = "HasPLandL";
    private static final String LOCATION = "Location";
    private static final String PRIMARY_LOCATION = "PrimaryLocation";
    private static final String TITLE = "Title";
    private Button cancelButton;
    private Callback cancelCallback;
    private Button saveButton;
    private UpdateLatLngListener saveCallback;
    private CheckBox updateChainageFrom;
    private CheckBox updateChainageTo;
    private CheckBox updateLocation;
    private CheckBox updatePrimaryLocation;

    /**
     * All values travel in the arguments bundle, which onCreateDialog and onCreateView read back.
     */
    public static UpdateLatLngDialogFragment instanceOf(String title, boolean hasChainage, boolean hasPLandL, String chainage, String primaryLocation, String location) {
        UpdateLatLngDialogFragment fragment = new UpdateLatLngDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        bundle.putBoolean(HAS_CHAINAGE, hasChainage);
        bundle.putBoolean(HAS_PL_L, hasPLandL);
        bundle.putString(CHAINAGE, chainage);
        bundle.putString(PRIMARY_LOCATION, primaryLocation);
        bundle.putString(LOCATION, location);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Bundle bundle = getArguments();
        // The title comes from the arguments; the rest of the content comes from onCreateView.
        dialog.setTitle(bundle.getString(TITLE));

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.confirm_reposition, container, false);
        updateChainageFrom = view.findViewById(R.id.update_chainage_from);
        updateChainageTo = view.findViewById(R.id.update_chainage_to);
        updatePrimaryLocation = view.findViewById(R.id.update_primary_location);
        updateLocation = view.findViewById(R.id.update_location);
        cancelButton = view.findViewById(R.id.cancel);
        saveButton = view.findViewById(R.id.save);

        Bundle bundle = getArguments();

        // Without chainage, all four boxes are hidden, including the location ones, whatever
        // HAS_PL_L says. These boxes are not checked here.
        if (!bundle.getBoolean(HAS_CHAINAGE)) {
            updateChainageFrom.setVisibility(View.GONE);
            updateChainageTo.setVisibility(View.GONE);
            updatePrimaryLocation.setVisibility(View.GONE);
            updateLocation.setVisibility(View.GONE);
        }
        else {
            // Shown boxes start checked, so Save updates everything unless the user opts out.
            updateChainageFrom.setChecked(true);
            updateChainageTo.setChecked(true);

            if (!bundle.getBoolean(HAS_PL_L)) {
                updatePrimaryLocation.setVisibility(View.GONE);
                updateLocation.setVisibility(View.GONE);
            }
            else {
                updatePrimaryLocation.setChecked(true);
                updateLocation.setChecked(true);
            }

            String chainage = bundle.getString(CHAINAGE);
            String primaryLocation = bundle.getString(PRIMARY_LOCATION);
            String location = bundle.getString(LOCATION);

            // The same chainage value is appended to both chainage labels, so a label L with
            // chainage 120 becomes "L to 120 ".
            if (!TextUtils.isEmpty(chainage)) {
                updateChainageFrom.setText(String.format("%s to %s ", updateChainageFrom.getText(), chainage));
                updateChainageTo.setText(String.format("%s to %s ", updateChainageTo.getText(), chainage));
            }

            if (!TextUtils.isEmpty(primaryLocation)) {
                updatePrimaryLocation.setText(String.format("%s to %s ", updatePrimaryLocation.getText(), primaryLocation));
            }

            if (!TextUtils.isEmpty(location)) {
                updateLocation.setText(String.format("%s to %s ", updateLocation.getText(), location));
            }
        }

        cancelButton.setOnClickListener(cancelListener);
        saveButton.setOnClickListener(saveListener);
        return view;
    }

    public void setListeners(UpdateLatLngListener saveCallback, Callback cancelCallback) {
        this.saveCallback = saveCallback;
        this.cancelCallback = cancelCallback;
    }

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cancel callback is optional; dismiss runs either way.
            if (cancelCallback != null)
                cancelCallback.listen();

            dismiss();
        }

    };

    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // All four states are reported, including those of hidden boxes.
            if (saveCallback != null)
                saveCallback.listen(updateChainageFrom.isChecked(), updateChainageTo.isChecked(), updatePrimaryLocation.isChecked(), updateLocation.isChecked());
            dismiss();
        }
    };

    /**
     * The flags arrive in checkbox order: chainage from, chainage to, primary location, location.
     */
    public interface UpdateLatLngListener {
        void listen(boolean updateChainageFrom, boolean updateChainageTo, boolean updatePrimaryLocation, boolean updateLocation);
    }
}
