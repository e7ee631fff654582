/*
 * A dialog that lets the user either keep the default field settings or switch to a custom
 * FieldSettings2 list and edit it. The customise button asks the subclass for that list through
 * customiseSettings, and the reset button sets it back to null. updateUI shows either the
 * drag-sortable list or the defaults header, depending on whether the list is null. Ticking a row
 * writes visibility straight onto that row's FieldSetting2, and dragging reorders the adapter's
 * list. Save calls the optional listener and closes; the listener gets no arguments, so the host
 * reads the result through getFieldSettings.
 */
package com.albevia.fibre.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.FieldSetting2;
import com.albevia.fibre.classes.FieldSettings2;
import com.albevia.fibre.dslv.DragSortListView;
import com.albevia.shared.R;

import java.util.List;

public abstract class FieldSettings2DialogFragment extends DialogFragment {
    private String title;
    /**
     * Null means the defaults are in use and non-null means custom settings; hasCustomSettings and
     * updateUI switch on this alone.
     */
    private FieldSettings2 fieldSettings;
    /**
     * Only replaced when there are settings to show; when the list is null or empty the old
     * adapter stays, and updateUI decides whether it is visible.
     */
    private FieldSettings2Adapter adapter;
    private DragSortListView list;
    private Callback saveListener;
    private Button customiseButton;
    private Button resetDefaultsButton;
    private Button saveButton;
    private Button cancelButton;
    private RelativeLayout customSettingsHeader;
    private RelativeLayout defaultSettingsHeader;

    public FieldSettings2DialogFragment() {

    }

    /**
     * The rows edit these FieldSetting2 objects in place, so the caller's objects see check-box
     * changes as they happen.
     */
    public FieldSettings2DialogFragment(String title, FieldSettings2 fieldSettings) {
        this.title = title;
        this.fieldSettings = fieldSettings;
    }

    public void setSaveListener(Callback saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A dialog rebuilt by the system through the no-argument constructor has no title or
        // settings, and closes.
        if (title == null) {
            dismiss();
            return;
        }

        // The view fields used here were set in onCreateView, which runs before onActivityCreated
        // in the fragment lifecycle.
        buildAdapter();
        updateUI();

        // The title is only known from the constructor.
        getDialog().setTitle(String.format("%s Field Settings", title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing the container with attachToRoot false keeps the layout's root params without
        // adding the view twice.
        View view = inflater.inflate(R.layout.field_settings_2, container, false);

        customSettingsHeader = (RelativeLayout)view.findViewById(R.id.customised_header);
        defaultSettingsHeader = (RelativeLayout)view.findViewById(R.id.defaults_header);
        customiseButton = (Button) view.findViewById(R.id.customise);
        resetDefaultsButton = (Button) view.findViewById(R.id.reset_defaults);
        list = (DragSortListView) view.findViewById(android.R.id.list);

        customiseButton.setOnClickListener(customiseListener);
        resetDefaultsButton.setOnClickListener(resetDefaultsListener);

        saveButton = (Button) view.findViewById(R.id.done);
        // The label is set in code, so it reads Save whatever the layout gives the shared done
        // button.
        saveButton.setText("Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                handleSave();
            }
        });

        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    public FieldSettings2 getFieldSettings() {
        return fieldSettings;
    }

    /**
     * Visibility and order changes are already applied to the settings objects by this point, so
     * Save and Cancel differ only in whether the listener is called.
     */
    public void handleSave() {
        if (saveListener != null)
            saveListener.listen();

        dismiss();
    }

    /**
     * A null or an empty list builds no adapter and leaves the list as it was.
     */
    private void buildAdapter() {
        if (getFieldSettings() == null || getFieldSettings().size() == 0)
            return;

        adapter = new FieldSettings2Adapter(getActivity(), getFieldSettings());
        list.setAdapter(adapter);
        list.setDropListener(dropListener);

        // Copies each setting's visibility into the list's own check state, which the drop
        // listener later moves with moveCheckState.
        for (int i = 0; i < list.getCount(); i++)
            list.setItemChecked(i, adapter.getItem(i).getIsVisible());
    }

    /**
     * The base version only clears the list, which hasCustomSettings then reads as defaults;
     * subclasses may override it to do more before the rebuild.
     */
    protected void resetDefaultSettings() {
        fieldSettings = null;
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
     * getView inflates field_setting_2 itself, so the simple_list_item_1 layout given to super is
     * not used for rows.
     */
    private class FieldSettings2Adapter extends ArrayAdapter<FieldSetting2> {

        private CompoundButton.OnCheckedChangeListener visibilityChangedListener;

        public FieldSettings2Adapter(Context context, List<FieldSetting2> objects) {
            super(context, android.R.layout.simple_list_item_1, objects);
        }

        public View getView(int position, View v, ViewGroup parent) {
            View view = v;
            ViewHolder holder;
            // Reads the row from getFieldSettings rather than getItem, so this relies on the
            // adapter's order matching that list.
            FieldSetting2 fieldSetting = getFieldSettings().get(position);

            if (view == null) {
                LayoutInflater li = LayoutInflater.from(getContext());
                view = li.inflate(R.layout.field_setting_2, parent, false);

                holder = new ViewHolder();
                holder.checkBox = (CheckBox) view.findViewById(R.id.checked_text);
                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            // Setting the tag before setChecked matters on a recycled row. The listener from the
            // earlier binding fires for the new state, reads this tag and writes the row's own
            // visibility back to it, rather than changing the previous row's setting.
            holder.checkBox.setTag(fieldSetting);
            holder.checkBox.setChecked(fieldSetting.getIsVisible());
            holder.checkBox.setText(fieldSetting.getLabel());
            holder.checkBox.setOnCheckedChangeListener(getVisibilityChangedListener());

            return view;
        }

        /**
         * Created once on first use and shared by every row; it finds its setting from the check
         * box's tag, not from a captured position.
         */
        private CompoundButton.OnCheckedChangeListener getVisibilityChangedListener() {
            if (visibilityChangedListener == null) {
                visibilityChangedListener = new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FieldSetting2 fieldSetting = (FieldSetting2) buttonView.getTag();
                        fieldSetting.setIsVisible(isChecked);
                    }
                };
            }
            return visibilityChangedListener;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }

    private static class ViewHolder {
        public CheckBox checkBox;
    }

    /**
     * A drop from 3 to 1 removes the item at 3 and inserts it at 1, so the items that were at 1
     * and 2 move to 2 and 3. moveCheckState then shifts the check marks the same way.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to)
        {
            // Dropping an item back on its own position changes nothing.
            if (from != to) {
                FieldSetting2 item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
                list.moveCheckState(from, to);
            }
        }
    };

    /**
     * The subclass builds the custom list. A null result leaves the defaults view showing and
     * brings up the database alert below.
     */
    private View.OnClickListener customiseListener = new View.OnClickListener() {
        public void onClick(View v) {
            fieldSettings = customiseSettings();
            buildAdapter();
            updateUI();

            if (getFieldSettings() == null)
                AlertHelper.showAlert(getActivity(), "Field Settings Error", "There seems to be a problem with the " +
                        "database. You might need to synchronise before you can customise the field settings.");
        }
    };

    /**
     * The adapter is rebuilt before updateUI hides the list; with a null list buildAdapter returns
     * at once.
     */
    private View.OnClickListener resetDefaultsListener = new View.OnClickListener() {
        public void onClick(View v) {
            resetDefaultSettings();
            buildAdapter();
            updateUI();
        }
    };

    /**
     * Returning null is treated as a failure and brings up the synchronise alert.
     */
    protected abstract FieldSettings2 customiseSettings();
}
