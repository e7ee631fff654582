/*
 * A boolean column that turns stored text into the check state in onSetValue and turns the check
 * state back into text in getValue. buildLayout creates the root layout and the box, so
 * onSetValue, getValue and setLabel must not be called before it has run.
 */
package com.albevia.fibre.columns;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.listeners.UIColumnActionRequestListener;
import com.albevia.fibre.listeners.UIColumnValueChangedListener;
import com.albevia.fibre.mvc.LabelValueControl;

import java.util.Random;

/**
 * Boolean column shown as a check box captioned with the label. "True" (any case) or "1" reads as
 * checked; the value is written back as "True" or "False".
 */
public class CheckBoxUIColumn extends UIColumn {

    private RelativeLayout rootLayout;
    private CheckBox checkBox;

    public CheckBoxUIColumn(Fragment parent, FibreColumn column, boolean isRequired, boolean isEditable,
                            UIColumnValueChangedListener onValueChangedListener, UIColumnActionRequestListener actionRequestListener) {
        // Read-only is always false here; whether the user can change the value depends only on
        // isEditable, which enables or disables the box.
        super(parent, column, isRequired, false, isEditable, onValueChangedListener, actionRequestListener);
    }

    @Override
    protected void onSetValue(String value) {
        // "true", "TRUE" and "1" check the box; "0", "yes", an empty string and null clear it.
        checkBox.setChecked(LabelValueControl.BOOLEAN_TRUE.equalsIgnoreCase(value) || "1".equals(value));
    }

    @Override
    public String getValue() {
        // The value is always written back in this one spelling, whatever form was read.
        return checkBox.isChecked() ? LabelValueControl.BOOLEAN_TRUE : LabelValueControl.BOOLEAN_FALSE;
    }

    @Override
    public View getContextMenuView() {
        return checkBox;
    }

    @Override
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    @Override
    protected void buildLayout() {
        int defaultPadding = ResourcesHelper.getActualPixelsInt(getActivity(), 8);
        // The read-only flag passed here is always false, because of how the constructor calls the
        // superclass.
        rootLayout = getDefaultRootLayout(getActivity(), defaultPadding, defaultPadding, defaultPadding, 0, getIsReadOnly());

        checkBox = new CheckBox(getActivity());
        checkBox.setId(new Random().nextInt());
        checkBox.setText(getLabel());
        checkBox.setEnabled(getIsEditable());
        checkBox.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // CompoundButton also calls this listener when onSetValue changes the state, so loading a
        // value that differs from the current one reports a change as well.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onValueChanged();
            }
        });
        rootLayout.addView(checkBox);
    }

    @Override
    public void setLabel(String label) {
        // The label is the box's own caption; there is no separate label view.
        checkBox.setText(label);
    }

    @Override
    public Object getAdditionalData() {
        return null;
    }
}
