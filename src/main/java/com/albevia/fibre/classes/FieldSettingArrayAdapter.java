/*
 * Backs a list view of FieldSetting rows, each with a visibility checkbox and move-up and
 * move-down buttons. getView binds a row by putting its setting in each control's tag, and three
 * shared handlers read the setting back from the tag, update visibility or forward to the
 * listeners given to setListeners, then call notifyDataSetChanged so the rows redraw. The adapter
 * reads the same list object it was given, so any reordering the listeners do to that list shows
 * on the next redraw. Fields named in mandatoryFields are drawn in red.
 */
package com.albevia.fibre.classes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import com.albevia.fibre.listeners.FieldSettingListener;
import com.albevia.shared.R;

import java.util.List;

public class FieldSettingArrayAdapter extends ArrayAdapter<FieldSetting> {

    /**
     * The same list handed to ArrayAdapter; getCount and getView read it directly.
     */
    private List<FieldSetting> fieldSettings;
    /**
     * Matched against fieldName with contains, so case must agree; may be null.
     */
    private List<String> mandatoryFields;

    /**
     * Each listener is optional; when one is null its click only redraws the list.
     */
    private FieldSettingListener moveUpListener;
    private FieldSettingListener moveDownListener;
    private FieldSettingListener changeVisibilityListener;

    public FieldSettingArrayAdapter(Context context, int layoutResourceId, List<FieldSetting> fieldSettings, List<String> mandatoryFields) {
        super(context, layoutResourceId, fieldSettings);
        this.fieldSettings = fieldSettings;
        this.mandatoryFields = mandatoryFields;
    }

    public void setListeners(FieldSettingListener moveUpListener,
                             FieldSettingListener moveDownListener,
                             FieldSettingListener changeVisibilityListener) {
        this.moveUpListener = moveUpListener;
        this.moveDownListener = moveDownListener;
        this.changeVisibilityListener = changeVisibilityListener;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        if (fieldSettings == null) {
            return 0;
        } else {
            return fieldSettings.size();
        }
    }

    /**
     * One handler shared by every row's checkbox; it finds the row's setting through the checkbox
     * tag set in getView.
     */
    private CompoundButton.OnCheckedChangeListener visibilityChanged = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // get fieldSetting from which was changed
            FieldSetting fieldSetting = (FieldSetting) buttonView.getTag();

            // update the setting
            fieldSetting.isVisible = isChecked;

            // if a listener is set, call it
            if (changeVisibilityListener != null) {
                changeVisibilityListener.listen(fieldSetting);
            }

            // set data to be changed
            notifyDataSetChanged();
        }
    };

    /**
     * Shared by all move-up buttons and changes no data itself, so moving depends entirely on
     * moveUpListener.
     */
    private View.OnClickListener moveUp = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            FieldSetting fieldSetting = (FieldSetting) view.getTag();

            if (moveUpListener != null) {
                moveUpListener.listen(fieldSetting);
            }

            // set data to be changed
            notifyDataSetChanged();
        }
    };

    /**
     * Mirror of moveUp for the move-down buttons, relying on moveDownListener.
     */
    private View.OnClickListener moveDown = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            FieldSetting fieldSetting = (FieldSetting) view.getTag();

            if (moveDownListener != null) {
                moveDownListener.listen(fieldSetting);
            }

            // set data to be changed
            notifyDataSetChanged();
        }
    };

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // assign the view we are converting to a local variable
        View v = convertView;

        // first check to see if the view is null. if so, we have to inflate
        // it.
        if (v == null) {

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent, so the layout params on the row's root in XML are not
            // applied.
            v = inflater.inflate(R.layout.field_setting, null);
        }

        // A null entry gets no binding, so a recycled view keeps the previous row's content.
        FieldSetting fieldSetting = fieldSettings.get(position);

        if (fieldSetting != null) {

            CheckBox cb = (CheckBox) v.findViewById(R.id.field_name_visible);
            // The listener is removed before setChecked because the tag still holds the previous
            // row's setting, and firing visibilityChanged now would overwrite that setting's
            // isVisible.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(fieldSetting.isVisible);
            cb.setText(fieldSetting.label);
            cb.setTag(fieldSetting);
            // Both branches set a color because a recycled view may still be red from an earlier
            // row.
            if (this.mandatoryFields != null && this.mandatoryFields.contains(fieldSetting.fieldName)) {
                cb.setTextColor(Color.RED);
            }
            else {
                cb.setTextColor(Color.BLACK);
            }
            cb.setOnCheckedChangeListener(visibilityChanged);

            ImageButton imageButton = (ImageButton) v.findViewById(R.id.move_up);
            imageButton.setOnClickListener(moveUp);
            imageButton.setTag(fieldSetting);

            ImageButton imageButton2 = (ImageButton) v.findViewById(R.id.move_down);
            imageButton2.setOnClickListener(moveDown);
            imageButton2.setTag(fieldSetting);
        }

        return v;
    }
}
