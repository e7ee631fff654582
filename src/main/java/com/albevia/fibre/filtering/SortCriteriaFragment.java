/*
 * Edits one SortCriteria in place in a dialog: the field name and the ascending or descending
 * direction. onActivityCreated dismisses the dialog when no criteria is set; otherwise it copies
 * the criteria's values into the views built in onCreateView. The field button opens a lookup of
 * this table's columns. Apply writes the button text and the chosen direction back into the same
 * object, runs the save listener and dismisses.
 */
package com.albevia.fibre.filtering;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.LookupListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.classes.LookupSetting;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.dbobjects.FibreTable;
import com.albevia.fibre.dbobjects.SortCriteria;
import com.albevia.fibre.fragments.StandardLookupDialogFragment;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.shared.R;

public class SortCriteriaFragment<S extends FibreSettings> extends DialogFragment {

    private FibreTable fibreTable;
    private SortCriteria sortCriteria;
    private S settings;

    public SortCriteria getSortCriteria() {

        return sortCriteria;
    }

    public void setSortCriteria(SortCriteria sortCriteria) {

        this.sortCriteria = sortCriteria;
    }

    public S getSettings() {

        return settings;
    }

    public void setSettings(S settings) {

        this.settings = settings;
    }

    public FibreTable getFibreTable() {

        return fibreTable;
    }

    public void setFibreTable(FibreTable fibreTable) {

        this.fibreTable = fibreTable;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        getDialog().setTitle("Add Criteria");

        // A dialog rebuilt by the system has none of the values set through the setters.
        if (getSortCriteria() == null) {
            dismiss();
            return;
        }

        // The views exist here because onCreateView runs before onActivityCreated.
        updateUIFromSortCriteria();
    }

    private RadioButton ascendingButton;
    private RadioButton descendingButton;
    private Button dbNameButton;

    private void updateUIFromSortCriteria() {

        dbNameButton.setText(getSortCriteria().DBName);

        // Any value other than "DESC" in any case, including "ASC", checks ascending. ASCorDESC
        // must be non-null.
        if (getSortCriteria().ASCorDESC.equalsIgnoreCase("DESC"))
            descendingButton.setChecked(true);
        else
            ascendingButton.setChecked(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_sort_criteria, container, false);

        Button done = (Button)view.findViewById(R.id.done);
        done.setText("Apply");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                save();
            }
        });

        ((Button)view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        dbNameButton = (Button)view.findViewById(R.id.field);
        dbNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectField();
            }
        });

        ascendingButton = (RadioButton) view.findViewById(R.id.ascending);
        descendingButton = (RadioButton) view.findViewById(R.id.descending);

        return view;
    }

    private void save() {

        String sortOrder;

        // Derived from the descending button only, so if neither button is checked the result is
        // ASC.
        boolean ascending = !descendingButton.isChecked();
        if (ascending)
            sortOrder = "ASC";
        else
            sortOrder = "DESC";

        // DBName comes from the button label, so it holds either the original DBName or the last
        // field picked. The caller's object is changed directly, which is how the result reaches
        // the save listener.
        getSortCriteria().DBName = dbNameButton.getText().toString();
        getSortCriteria().ASCorDESC = sortOrder;

        if (callback != null)
            callback.listen();

        dismiss();
    }

    private void selectField() {

        // The lookup lists ColumnName values only for columns whose TableID equals this table's
        // ID.
        String filter = FilterHelper.getEqualsFilter("TableID", getFibreTable().ID);

        StandardLookupDialogFragment dialog = StandardLookupDialogFragment.instanceOf(
                new LookupParameters(getSettings().getDefaultDatabaseName(),"Field Name",
                        new LookupSetting(DbObject.getTableName(FibreColumn.class), "ColumnName", null, filter)));

        dialog.setLookupListener(new LookupListener() {
            @Override
            public void onItemSelected(long rowId, String dbText) {

                // Only the label changes here; the criteria is updated on Apply, so Cancel
                // discards the pick.
                dbNameButton.setText(dbText);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Run by save after the criteria has been updated; it may be null.
     */
    private Callback callback;

    public void setSaveListener(Callback callback) {

        this.callback = callback;
    }
}
