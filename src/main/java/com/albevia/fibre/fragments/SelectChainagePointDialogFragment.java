/*
 * Dialog that places a chainage-point picker fragment into its map slot and adds Select and Cancel
 * buttons. The child fragment reports each point change to chainagePointChangedListener, which
 * enables Select only while a point is chosen. Select passes the child's current point to the
 * select callback and then closes the dialog. Cancel runs the cancel callback and then closes it.
 * Callers build it with instanceOf and set the callbacks before showing it.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;

public class SelectChainagePointDialogFragment<S extends FibreSettings> extends DialogFragment {
    private S settings;
    private LatLng latLng;
    private SelectChainagePointFragment<S> fragment;
    private Button selectButton;
    private Button cancelButton;

    private ObjectCallback<ChainagePoint> selectListenerCallback;
    private Callback cancelListenerCallback;

    /**
     * A null point means nothing is chosen, so Select is disabled; any other value enables it.
     * This uses selectButton, which is only assigned in onCreateView.
     */
    private ObjectListener chainagePointChangedListener = new ObjectListener() {
        @Override
        public void listen(Object o) {
            if (o == null) {
                selectButton.setEnabled(false);
            } else {
                selectButton.setEnabled(true);
            }
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cancel callback is optional; the dialog closes either way.
            if (cancelListenerCallback != null) {
                cancelListenerCallback.listen();
            }
            dismiss();
        }
    };

    private View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectListenerCallback != null) {
                // Reports the point the child fragment holds at click time, not the one last sent
                // to the change listener.
                selectListenerCallback.listen(fragment.getChainagePoint());
            }
            dismiss();
        }
    };


    /**
     * Settings and location are held only in fields, not in arguments, so they are lost if the
     * system recreates the fragment, which then closes.
     */
    public static <S extends FibreSettings> SelectChainagePointDialogFragment<S> instanceOf(S settings, LatLng latLng) {
        SelectChainagePointDialogFragment<S> dialogFragment = new SelectChainagePointDialogFragment<>();
        dialogFragment.setSettings(settings);
        dialogFragment.setLatLng(latLng);
        return dialogFragment;
    }

    /**
     * Optional; without it, Select only closes the dialog.
     */
    public void setOnSelectCallback(ObjectCallback<ChainagePoint> callback) {
        selectListenerCallback = callback;
    }

    public void setOnCancelListener(Callback callback) {
        cancelListenerCallback = callback;
    }

    public S getSettings() {
        return settings;
    }

    public void setSettings(S setting) {
        settings = setting;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng point) {
        latLng = point;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        String title = "Select Chainage Point";
        d.setTitle(title);
        return d;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog rebuilt by the system has none of the values set through instanceOf.
        if (getSettings() == null) {
            dismiss();
        }

        // Create the fragment for the dialog
        fragment = SelectChainagePointFragment.instanceOf(getSettings(), getLatLng());
        // Registered before the child is added, so its point changes can reach the Select button.
        fragment.setOnChainagePointChangedListener(chainagePointChangedListener);

        // Inflate the dialog layout
        View v = inflater.inflate(R.layout.select_chainage_point, container, false);

        // Insert the chainage point fragment into the map view
        getChildFragmentManager().beginTransaction().add(R.id.mapView, fragment).commit();

        // Initialise and bind the buttons
        cancelButton = (Button) v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);

        selectButton = (Button) v.findViewById(R.id.select);
        selectButton.setOnClickListener(selectListener);

        return v;
    }

    /**
     * Null until onCreateView has run.
     */
    public SelectChainagePointFragment<S> getFragment() {
        return fragment;
    }
}
