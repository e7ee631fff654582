/*
 * Shows a dialog where the user either keeps the default field settings or builds a custom list,
 * reorders it by dragging and sets which fields are visible with check boxes. Before the dialog is
 * shown, the host supplies the current settings (null means the defaults are in use), the default
 * settings, the mandatory field names and a save callback. onCreateView finds the views, then
 * onActivityCreated attaches listeners and calls updateUI to pick the mode. Drags and check boxes
 * change the FieldSetting objects in the current list directly. Save closes the dialog and hands
 * that list, or null, to the callback.
 */
package com.albevia.fibre.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.DialogFragment;

import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.dslv.DragSortListView;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.shared.R;

import java.util.Iterator;
import java.util.List;

/**
 * Holds its state in fields set by the host, so the setters must be called before the dialog is
 * shown.
 */
public class CustomiseFieldSettingsDialogFragment  extends DialogFragment {
    private ObjectCallback<List<FieldSetting>> saveCallback;
    /**
     * A null value means no customisation; hasCustomSettings and updateUI switch the whole dialog
     * on this.
     */
    private List<FieldSetting> currentFieldSettings;
    private DragSortListView listView;
    private FieldSettingsAdapter adapter;
    private View.OnClickListener saveListener;
    private View.OnClickListener cancelListener;
    private View.OnClickListener customiseListener;
    private View.OnClickListener resetDefaultsListener;
    private Button customiseButton;
    private Button resetDefaultsButton;
    private Button saveButton;
    private Button cancelButton;
    private DragSortListView.DropListener dropListener;
    private ViewGroup customSettingsHeader;
    private ViewGroup defaultSettingsHeader;
    private List<FieldSetting> defaultFieldSettings;
    /**
     * Names compared case-insensitively against FieldSetting.fieldName to colour rows red.
     */
    private List<String> mandatoryFields;

    public List<FieldSetting> getCurrentFieldSettings() { return currentFieldSettings; }
    public void setCurrentFieldSettings(List<FieldSetting> currentFieldSettings) { this.currentFieldSettings = currentFieldSettings; }

    public List<FieldSetting> getDefaultFieldSettings() {return this.defaultFieldSettings; }
    public void setDefaultFieldSettings(List<FieldSetting> defaultFieldSettings) { this.defaultFieldSettings = defaultFieldSettings; }

    public void setSaveCallback(ObjectCallback<List<FieldSetting>> saveCallback) { this.saveCallback = saveCallback; }

    public List<String> getMandatoryFields() { return mandatoryFields;}
    public void setMandatoryFields(List<String> mandatoryFields) { this.mandatoryFields = mandatoryFields;}

    /**
     * Runs after onCreateView, so the buttons and list it wires up already exist; getDialog()
     * assumes the fragment is being shown as a dialog.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Always call the superclass first
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("Field Settings");
        setListeners();
        updateUI();
    }

    private void setListeners() {
        customiseButton.setOnClickListener(getCustomiseListener());
        resetDefaultsButton.setOnClickListener(getResetDefaultsListener());
        listView.setDropListener(getDropListener());
        saveButton.setOnClickListener(getSaveListener());
        cancelButton.setOnClickListener(getCancelListener());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the main view
        View view = inflater.inflate(R.layout.field_settings_2, container, false);
        customSettingsHeader = (ViewGroup)view.findViewById(R.id.customised_header);
        defaultSettingsHeader = (ViewGroup)view.findViewById(R.id.defaults_header);
        customiseButton = (Button) view.findViewById(R.id.customise);
        resetDefaultsButton = (Button)view.findViewById(R.id.reset_defaults);
        listView = (DragSortListView)view.findViewById(android.R.id.list);
        saveButton = (Button)view.findViewById(R.id.done);
        saveButton.setText("Save");
        cancelButton = (Button)view.findViewById(R.id.cancel);
        return view;
    }

    /**
     * Built lazily over whatever list is current at that moment; reloadListView clears the field
     * so a replaced list gets a fresh adapter.
     */
    private FieldSettingsAdapter getAdapter() {
        if (adapter == null) {
            adapter = new FieldSettingsAdapter(getActivity(), getCurrentFieldSettings(), getMandatoryFields());
        }
        return adapter;
    }

    private View.OnClickListener getSaveListener(){
        if (saveListener == null) {
            saveListener = new View.OnClickListener() {
                public void onClick(View view) {
                    handleSave();
                }
            };
        }
        return saveListener;
    }

    private View.OnClickListener getCancelListener(){
        if (cancelListener == null) {
            cancelListener = new View.OnClickListener() {
                public void onClick(View view) {
                    handleCancel();
                }
            };
        }
        return cancelListener;
    }

    private View.OnClickListener getCustomiseListener(){
        if (customiseListener == null) {
            customiseListener = new View.OnClickListener() {
                public void onClick(View view) {
                    handleCustomise();
                }
            };
        }
        return customiseListener;
    }

    private View.OnClickListener getResetDefaultsListener(){
        if (resetDefaultsListener == null) {
            resetDefaultsListener = new View.OnClickListener() {
                public void onClick(View view) {
                    handleResetToDefaultSettings();
                }
            };
        }
        return resetDefaultsListener;
    }

    /**
     * Moves the dragged row and keeps the model in step. For example, from 3 to 1: the item at 3
     * is removed and inserted at 1, and the old rows 1 and 2 shift to 2 and 3. moveCheckState
     * moves the checked flags the same way, and reIndexFieldSettings renumbers displayIndex. Drops
     * only happen while the list is visible, which is only after reloadListView has set the
     * adapter field.
     */
    private DragSortListView.DropListener getDropListener() {
        if (dropListener == null) {
            dropListener = new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    if (from == to) return;
                    FieldSetting item = adapter.getItem(from);
                    adapter.remove(item);
                    adapter.insert(item, to);
                    listView.moveCheckState(from, to);
                    reIndexFieldSettings();
                }
            };
        }
        return dropListener;
    }

    /**
     * Numbers settings by their list order, so three settings get 0, 1 and 2. ArrayAdapter wraps
     * the list it is given, so the adapter's remove and insert have already reordered this same
     * list.
     */
    private void reIndexFieldSettings() {
        int order = 0;
        for(FieldSetting fs : getCurrentFieldSettings()) {
            fs.displayIndex = order;
            ++order;
        }
    }

    /**
     * The callback receives null when the defaults are chosen, so receivers must treat null as
     * "use defaults". Without a callback, Save only closes the dialog.
     */
    private void handleSave() {
        dismiss();
        if (saveCallback == null) return;
        saveCallback.listen(getCurrentFieldSettings());
    }

    private void handleCancel() { dismiss(); }

    /**
     * The cloned defaults become the current list, and the list view is then shown.
     */
    private void handleCustomise() {
        //use the default settings as the starting point for the override
        setCurrentFieldSettings(FieldSetting.clone(getDefaultFieldSettings()));
        updateUI();
    }

    /**
     * Dropping the current list returns the dialog to default mode; the host only sees this if
     * Save is pressed.
     */
    private void handleResetToDefaultSettings() {
        setCurrentFieldSettings(null);
        updateUI();
    }

    /**
     * The list is only reloaded in custom mode, so no adapter is ever built over a null list.
     */
    private void updateUI() {
        if (hasCustomSettings()) {
            listView.setVisibility(View.VISIBLE);
            customSettingsHeader.setVisibility(View.VISIBLE);
            defaultSettingsHeader.setVisibility(View.GONE);
            reloadListView();
        } else {
            listView.setVisibility(View.GONE);
            customSettingsHeader.setVisibility(View.GONE);
            defaultSettingsHeader.setVisibility(View.VISIBLE);
        }
    }

    private boolean hasCustomSettings() {
        return getCurrentFieldSettings() != null;
    }

    /**
     * After setting the adapter, each row's check state is copied from isVisible, so the list's
     * check state matches the model before any drag calls moveCheckState.
     */
    private void reloadListView() {
        adapter = null;
        listView.setAdapter(getAdapter()); //calls getter again to get the updated adapter
        for (int i = 0; i < listView.getCount(); ++i) {
            FieldSetting fs = adapter.getItem(i);
            listView.setItemChecked(i, fs.isVisible);
        }
    }

    /**
     * Each row is a single check box whose label is the field label and whose checked state is the
     * field's visibility.
     */
    private class FieldSettingsAdapter extends ArrayAdapter<FieldSetting> {
        private CompoundButton.OnCheckedChangeListener visibilityChangedListener;
        private List<String> mandatoryFields;

        public FieldSettingsAdapter(Context context, List<FieldSetting> objects, List<String> mandatoryFields) {
            super(context, android.R.id.text1, objects);
            this.mandatoryFields = mandatoryFields;
        }

        /**
         * Reads from the current list by position, which is the same list the adapter wraps.
         * Recycled rows reuse their ViewHolder instead of looking up the check box again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FieldSetting fs = getCurrentFieldSettings().get(position);
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.field_setting_2, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checked_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            int textColor = isMandatory(fs) ? Color.RED : Color.BLACK;
            viewHolder.checkBox.setTextColor(textColor);
            // The tag is updated before setChecked. On a recycled row the shared listener is still
            // attached, so if setChecked fires it, the listener writes fs.isVisible back into fs
            // rather than into the row's previous setting.
            viewHolder.checkBox.setTag(fs);
            viewHolder.checkBox.setChecked(fs.isVisible);
            viewHolder.checkBox.setText(fs.label);
            viewHolder.checkBox.setOnCheckedChangeListener(getVisibilityChangedListener());
            return convertView;
        }

        /**
         * Returns false for a null or empty list. Matching ignores case, so "Status" matches
         * "status". Colour is the only effect here.
         */
        private boolean isMandatory(FieldSetting fs) {
            if (this.mandatoryFields == null || this.mandatoryFields.size() == 0) return false;
            for(String mandatoryField : this.mandatoryFields) {
                if (fs.fieldName.equalsIgnoreCase(mandatoryField)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * One listener is shared by every row; it finds its setting through the check box tag.
         */
        private CompoundButton.OnCheckedChangeListener getVisibilityChangedListener() {
            if (visibilityChangedListener == null) {
                visibilityChangedListener = new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                        FieldSetting fs = (FieldSetting) v.getTag();
                        handleVisibilityChanged(fs, isChecked);
                    }
                };
            }
            return visibilityChangedListener;
        }

        /**
         * ArrayAdapter ids are row positions, and those change on every drag.
         */
        @Override
        public boolean hasStableIds() {
            return false;
        }
    }

    private void handleVisibilityChanged(FieldSetting fs, boolean isVisible) {
        fs.isVisible = isVisible;
    }

    /**
     * Caches the row's check box so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        public CheckBox checkBox;
    }
}
