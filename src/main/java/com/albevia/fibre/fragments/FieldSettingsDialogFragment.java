/*
 * A dialog listing FieldSetting rows, each with move-up, move-down and visibility controls, while
 * the list itself is held by the subclass behind getFieldSettings. A move swaps the displayIndex
 * of two settings, and every change then re-sorts the list with FieldSettingComparator and calls
 * saveChanges. Customise and reset pass to the subclass, then rebuild the adapter and show either
 * the custom list or the defaults header, depending on whether getFieldSettings returns null.
 * Every dismissal calls the optional dismissed listener.
 */
package com.albevia.fibre.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.classes.FieldSettingArrayAdapter;
import com.albevia.fibre.classes.FieldSettingComparator;
import com.albevia.fibre.listeners.FieldSettingListener;
import com.albevia.shared.R;

import java.util.Collections;
import java.util.List;

public abstract class FieldSettingsDialogFragment extends DialogFragment {
    private FieldSettingArrayAdapter adapter;
    private ListView list;
    private Button customiseButton;
    private Button resetDefaultsButton;
    private RelativeLayout customSettingsHeader;
    private RelativeLayout defaultSettingsHeader;
    /**
     * Optional; when set it is called after each dismissal, whatever closed the dialog.
     */
    private Callback dismissedListener;

    public void setDismissedListener(Callback dismissedListener) {
        this.dismissedListener = dismissedListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (dismissedListener != null)
            dismissedListener.listen();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onCreateView has already run buildUI, so list and the headers exist here.
        buildAdapter();
        updateUI();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.field_settings, null);
        buildUI(view);
        return view;
    }

    private void buildAdapter() {
        // Rebuilt after every customise and reset, so it always holds the list the subclass
        // returns at that moment.
        adapter = new FieldSettingArrayAdapter(getActivity(), R.layout.field_setting, getFieldSettings(), getMandatoryFields());
        adapter.setListeners(moveUpListener, moveDownListener, changeVisibilityListener);
        list.setAdapter(adapter);
    }

    private void buildUI(View view) {
        customSettingsHeader = (RelativeLayout)view.findViewById(R.id.customised_header);
        defaultSettingsHeader = (RelativeLayout)view.findViewById(R.id.defaults_header);
        customiseButton = (Button) view.findViewById(R.id.customise);
        resetDefaultsButton = (Button) view.findViewById(R.id.reset_defaults);
        list = (ListView) view.findViewById(android.R.id.list);

        customiseButton.setOnClickListener(customiseListener);
        resetDefaultsButton.setOnClickListener(resetDefaultsListener);
    }

    private void updateUI() {
        if (hasCustomSettings()) {
            list.setVisibility(View.VISIBLE);
            customSettingsHeader.setVisibility(View.VISIBLE);
            defaultSettingsHeader.setVisibility(View.GONE);
        }
        else {
            list.setVisibility(View.GONE);
            customSettingsHeader.setVisibility(View.GONE);
            defaultSettingsHeader.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasCustomSettings() {
        return getFieldSettings() != null;
    }

    /**
     * Walks the list and remembers the previous setting. Moving C in A(1), B(2), C(3) swaps it
     * with B, giving C=2 and B=3, and save sorts the list into A, C, B. The first row has no
     * previous setting, so nothing is swapped or saved.
     */
    private FieldSettingListener moveUpListener = new FieldSettingListener() {
        @Override
        public void listen(FieldSetting fieldSetting) {
            boolean swap = false;
            FieldSetting previousSetting = null;

            for (FieldSetting s : getFieldSettings()) {

                if (s.fieldName == fieldSetting.fieldName) {
                    if (previousSetting != null) {
                        swap(fieldSetting, previousSetting);
                        swap = true;
                        break;
                    }
                    else
                        break;
                }
                else {
                    previousSetting = s;
                }
            }

            if (swap)
                save();
        }
    };

    /**
     * Sets found on the matching row and swaps with the next setting on the following pass. For
     * the last row the loop ends with found set and no swap, so nothing is saved.
     */
    private FieldSettingListener moveDownListener = new FieldSettingListener() {
        @Override
        public void listen(FieldSetting fieldSetting) {
            boolean swap = false;
            boolean found = false;

            for (FieldSetting s : getFieldSettings()) {
                if (found) {
                    swap(fieldSetting, s);
                    swap = true;
                    break;
                }

                if (fieldSetting.fieldName == s.fieldName)
                    found = true;
            }

            if (swap)
                save();
        }
    };

    /**
     * No reordering is needed, but save still sorts the list before calling saveChanges.
     */
    private FieldSettingListener changeVisibilityListener = new FieldSettingListener() {
        @Override
        public void listen(FieldSetting fieldSetting) {
            save();
        }
    };

    private View.OnClickListener customiseListener = new View.OnClickListener() {
        public void onClick(View v) {
            customiseSettings();
            buildAdapter();
            updateUI();

            if (getFieldSettings() == null)
                AlertHelper.showAlert(getActivity(), "Field Settings Error", "There seems to be a problem with the " +
                        "database. You might need to synchronise before you can customise the field settings.");
        }
    };

    private View.OnClickListener resetDefaultsListener = new View.OnClickListener() {
        public void onClick(View v) {
            resetDefaultSettings();
            buildAdapter();
            updateUI();
        }
    };

    /**
     * Only the displayIndex values are exchanged; the list positions stay the same until save
     * sorts them.
     */
    private void swap(FieldSetting fs1, FieldSetting fs2) {
        double i = fs1.displayIndex;
        fs1.displayIndex = fs2.displayIndex;
        fs2.displayIndex = i;
    }

    /**
     * Sorts in place whatever list getFieldSettings returns, so saveChanges sees the new order.
     */
    private void save() {
        Collections.sort(getFieldSettings(), new FieldSettingComparator());
        saveChanges();
    }

    /**
     * After this returns, the click handler reads getFieldSettings; null there means customising
     * failed and shows the alert.
     */
    public abstract void customiseSettings();
    public abstract void resetDefaultSettings();
    /**
     * Must return the same mutable list on each call, since save sorts that list in place and
     * moves read it; null means defaults are in use.
     */
    public abstract List<FieldSetting> getFieldSettings();
    public abstract List<String> getMandatoryFields();
    public abstract void saveChanges();
}
