/*
 * Lets the user pick which column each of four display slots of a ChainageDisplaySettings shows.
 * Each slot's button opens a LookupStringDialogFragment listing a fixed set of labels headed by
 * BLANK. The chosen label, with its spaces removed, is stored as the slot's column name, or null
 * for BLANK, and the buttons are relabelled. Selections are written into the display settings
 * object as soon as they are picked. Save only runs the optional callback and dismisses, while
 * cancel just dismisses. setDisplaySettings must be called before onActivityCreated, which reads
 * it to label the buttons.
 */
package com.albevia.fibre.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.LookupListener;
import com.albevia.fibre.classes.ChainageDisplaySettings;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.shared.R;

public class CustomiseChainageViewFragment<S extends FibreSettings> extends DialogFragment {

    private S settings;

    /**
     * Shown for an empty slot and offered as the first choice; selecting it clears that slot's
     * column.
     */
    private static final String BLANK = "[BLANK]";

    private ChainageDisplaySettings displaySettings;

    private Callback onSaveListener;

    private LookupParameters parameters;

    private String[] lookupList;

    public S getSettings() {
        return settings;
    }

    public void setSettings(S settings) {
        this.settings = settings;
    }

    public ChainageDisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    public void setDisplaySettings(ChainageDisplaySettings displaySettings) {
        this.displaySettings = displaySettings;
    }

    public void setSaveListener(Callback listener) {
        onSaveListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The four field rows share the same child ids, so each label and button is looked up
        // inside its own row view rather than the root.
        View v = inflater.inflate(R.layout.fragment_chainage_customise, container, false);

        View v1 = v.findViewById(R.id.field1);
        field1Label = (TextView)v1.findViewById(R.id.label);
        field1Label.setText("Display Field 1");
        field1Button = (Button)v1.findViewById(R.id.select);
        field1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selectField(0);
            }
        });

        View v2 = v.findViewById(R.id.field2);
        field2Label = (TextView)v2.findViewById(R.id.label);
        field2Label.setText("Display Field 2");
        field2Button = (Button)v2.findViewById(R.id.select);
        field2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selectField(1);
            }
        });

        View v3 = v.findViewById(R.id.field3);
        field3Label = (TextView)v3.findViewById(R.id.label);
        field3Label.setText("Display Field 3");
        field3Button = (Button)v3.findViewById(R.id.select);
        field3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selectField(2);
            }
        });

        View v4 = v.findViewById(R.id.field4);
        field4Label = (TextView)v4.findViewById(R.id.label);
        field4Label.setText("Display Field 4");
        field4Button = (Button)v4.findViewById(R.id.select);
        field4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                selectField(3);
            }
        });

        cancelButton = (Button)v.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);

        saveButton = (Button)v.findViewById(R.id.done);
        saveButton.setText("Save");
        saveButton.setOnClickListener(saveListener);

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The title is set on the dialog itself because this fragment's layout has no title view.
        dialog.setTitle("Customise Chainage View");

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        updateFields();
    }

    private TextView field1Label;
    private Button field1Button;

    private TextView field2Label;
    private Button field2Button;

    private TextView field3Label;
    private Button field3Button;

    private TextView field4Label;
    private Button field4Button;

    /**
     * Built once and cached. Index 0 is BLANK, and the remaining entries are
     * ChainageDisplaySettings labels for a fixed set of column keys.
     */
    private String[] getLookupList() {
        if (null == lookupList) {
            lookupList = new String[]{BLANK
                    ,ChainageDisplaySettings.getLabel("Chainage")
                    ,ChainageDisplaySettings.getLabel("PrimaryLocation")
                    ,ChainageDisplaySettings.getLabel("Location")
                    ,ChainageDisplaySettings.getLabel("LocationCategory")
                    ,ChainageDisplaySettings.getLabel("Street")
                    ,ChainageDisplaySettings.getLabel("CarriagewayNumber")
                    ,ChainageDisplaySettings.getLabel("ResponseTime")};
        }
        return lookupList;
    }

    /**
     * Lazily wraps the lookup list with the picker's title so every slot offers the same choices.
     */
    private LookupParameters getParameters() {

        if (parameters == null) {
            parameters = new LookupParameters("Select Display Field", getLookupList());
        }
        return parameters;
    }

    /**
     * index is the zero-based slot (0 to 3) that the chosen value is written to when the picker
     * reports a selection.
     */
    private void selectField(final int index) {

        LookupStringDialogFragment fragment = LookupStringDialogFragment.instanceOf(getParameters().label, getParameters().lookupValues);

        fragment.setLookupListener(new LookupListener() {
            @Override
            public void onItemSelected(long id, String value) {

                updateSelection(value, index);
            }
        });
        fragment.show(getFragmentManager(), null);
    }

    /**
     * A label becomes a column name by removing its spaces; for example, a value "Response Time"
     * would be stored as "ResponseTime". BLANK stores null instead.
     */
    private void updateSelection(String value, int index) {

        if (BLANK.equals(value))
            getDisplaySettings().setColumnName(index, null);
        else {
            String columnName = value.replace(" ", "");
            getDisplaySettings().setColumnName(index, columnName);
        }

        updateFields();
    }

    /**
     * Relabels all four buttons from the current display settings, so it also runs after every
     * selection.
     */
    private void updateFields() {

        field1Button.setText(getLabel(0));
        field2Button.setText(getLabel(1));
        field3Button.setText(getLabel(2));
        field4Button.setText(getLabel(3));
    }

    /**
     * Maps the slot's stored column name back to its display label, falling back to BLANK when the
     * label is null or empty.
     */
    private String getLabel(int index) {

        String result = ChainageDisplaySettings.getLabel(getDisplaySettings().getColumnName(index));
        if (TextUtils.isEmpty(result))
            result = BLANK;

        return result;
    }

    private Button cancelButton;

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomiseChainageViewFragment.this.dismiss();
        }
    };

    private Button saveButton;

    /**
     * The display settings have already been updated by each selection, so the save callback only
     * needs to be notified.
     */
    private View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (null != onSaveListener)
                onSaveListener.listen();

            CustomiseChainageViewFragment.this.dismiss();
        }
    };
}
