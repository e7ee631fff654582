/*
 * Edits one filter criterion (field, qualifier and value) in a dialog and writes the choices back
 * into the given FilterCriteria object when Apply is pressed. The caller must set the settings,
 * table and criteria through the setters before the dialog is shown. onCreateView wires each
 * button to a lookup dialog, and onActivityCreated then fills the controls from the criteria. The
 * pickers change only the on-screen controls; save copies them into the criteria and runs the save
 * listener. Column metadata is cached after the first load and decides which value picker opens
 * and whether the token button shows.
 */
package com.albevia.fibre.filtering;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.fragments.DatePickerDialogFragment;
import com.albevia.common.fragments.SelectDecimalDialogFragment;
import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ArrayHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.DateListener;
import com.albevia.common.listeners.LookupListener;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.classes.LookupSetting;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.dbobjects.FibreTable;
import com.albevia.fibre.dbobjects.FilterCriteria;
import com.albevia.fibre.fragments.LookupMultiselectDialogFragment;
import com.albevia.fibre.fragments.LookupStringDialogFragment;
import com.albevia.fibre.fragments.StandardLookupDialogFragment;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.SqlHelper;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilterCriteriaFragment<S extends FibreSettings> extends DialogFragment {

    /**
     * Choices offered for boolean columns; each pick is appended to the value text rather than
     * replacing it.
     */
    private static final String[] TRUE_FALSE_ARRAY = {"TRUE","FALSE"};

    private S settings;
    /**
     * The criterion being edited. save assigns its fields in place, so any holder of the same
     * reference sees the new values.
     */
    private FilterCriteria filterCriteria;
    private FibreTable fibreTable;
    /**
     * Lazily filled cache of this table's columns; see getFibreColumns.
     */
    private List<FibreColumn> fibreColumns;
    /**
     * Run by save after the criteria fields have been updated, just before the dialog closes.
     */
    private Callback callback;

    private Button dbNameButton;
    private Button qualifierButton;
    private EditText valueText;
    private Button tokenButton;

    public FilterCriteria getFilterCriteria() {
        return filterCriteria;
    }

    public void setFilterCriteria(FilterCriteria filterCriteria) {
        this.filterCriteria = filterCriteria;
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

    /**
     * Loads the table's columns from the settings' default database on the first call and reuses
     * them afterwards, so settings and fibreTable must already be set.
     */
    private List<FibreColumn> getFibreColumns() {
        if( fibreColumns == null ) {
            fibreColumns = FibreColumn.getFibreColumns(getSettings().getDefaultDatabase(), getFibreTable().SafeTableName);
        }
        return fibreColumns;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getDialog().setTitle("Add Criteria");

        // A dialog rebuilt by the system has none of the values set through the setters.
        if (getFilterCriteria() == null) {
            dismiss();
            return;
        }

        // The UI is filled first because updateTokenButtonVisibility reads the field name from
        // dbNameButton.
        updateUIFromFilterCriteria();
        updateTokenButtonVisibility();
    }

    /**
     * Needs the views created in onCreateView, which runs before onActivityCreated. Setting
     * valueText here also fires valueChangedWatcher.
     */
    private void updateUIFromFilterCriteria() {
        dbNameButton.setText(getFilterCriteria().DBName);
        qualifierButton.setText(getFilterCriteria().qualifier);
        valueText.setText(getFilterCriteria().Value);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_filter_criteria, container, false);

        Button done = (Button) view.findViewById(R.id.done);
        done.setText("Apply");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Button cancel = (Button)view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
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

        qualifierButton = (Button)view.findViewById(R.id.qualifier);
        qualifierButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectQualifier();
            }
        });

        tokenButton = (Button)view.findViewById(R.id.token_select);
        tokenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectToken();
            }
        });

        valueText = (EditText)view.findViewById(R.id.value);
        // Watches each edit to the value and may switch the qualifier; see valueChangedWatcher.
        valueText.addTextChangedListener(valueChangedWatcher);

        Button valueSelect = (Button)view.findViewById(R.id.value_select);
        valueSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectValues();
            }
        });

        return view;
    }

    /**
     * Copies the three controls into the criteria. The qualifier button shows display text, so it
     * is mapped back through Qualifier.getQualifier, and text that matches no Qualifier is stored
     * unchanged.
     */
    private void save() {
        String qualifierText = qualifierButton.getText().toString();
        Qualifier qualifier = Qualifier.getQualifier(qualifierText);
        String qualifierValue = qualifier != null ? qualifier.qualifier : qualifierText;

        getFilterCriteria().DBName = dbNameButton.getText().toString();
        getFilterCriteria().qualifier = qualifierValue;
        getFilterCriteria().Value = valueText.getText().toString();

        if( callback != null ) {
            callback.listen();
        }

        dismiss();
    }


    /**
     * The chosen qualifier is shown on the button only; it reaches the criteria when save runs.
     */
    private void selectQualifier() {
        final LookupStringDialogFragment fragment = LookupStringDialogFragment.instanceOf("Qualifier", StringHelper.convert(Qualifier.getQualifierStrings()));
        fragment.setLookupListener(new LookupListener() {
            @Override
            public void onItemSelected(long id, String value) {
                qualifierButton.setText(value);
            }
        });
        fragment.show(getFragmentManager(), null);
    }

    private void selectField() {

        // Limits the field lookup to columns of this table whose ColumnExists value is "1".
        String filter = FilterHelper.combineFilters(FilterHelper.getEqualsFilter("TableID", getFibreTable().ID), FilterHelper.getEqualsFilter("ColumnExists", "1"));

        final StandardLookupDialogFragment fragment = StandardLookupDialogFragment.instanceOf(new LookupParameters(getSettings().getDefaultDatabaseName(), "Field Name", new LookupSetting(DbObject.getTableName(FibreColumn.class), "ColumnName", null, filter)));
        fragment.setLookupListener(new LookupListener() {
            @Override
            public void onItemSelected(long id, String value) {
                dbNameButton.setText(value);
                // A newly chosen field may be a date or time column, so the token button is
                // re-evaluated.
                updateTokenButtonVisibility();
            }
        });
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Returns the first cached column whose name matches dbName without regard to case, or null
     * when none does.
     */
    private FibreColumn getFibreColumn(String dbName) {
        for (FibreColumn fibreColumn : getFibreColumns()) {
            if (fibreColumn.ColumnName.equalsIgnoreCase(dbName)) {
                return fibreColumn;
            }
        }
        return null;
    }

    /**
     * Needs a field that resolves to a known column, as selectValues does. The chosen date token
     * replaces the whole value text instead of being appended.
     */
    private void selectToken() {
        String dbName = dbNameButton.getText().toString();
        if( TextUtils.isEmpty(dbName)) {
            AlertHelper.showAlert(getActivity(), "No field selected", "Please select a field before searching for a value");
            return;
        }
        FibreColumn column = getFibreColumn(dbName);
        if( column == null ) {
            AlertHelper.showAlert(getActivity(), "Cannot find field", "There appears to be a problem with the database. Please contact support for assistance.");
            return;
        }
        final LookupStringDialogFragment fragment = LookupStringDialogFragment.instanceOf("Token", FilterCriteria.DATE_TOKENS);
        fragment.setLookupListener(new LookupListener() {
            @Override
            public void onItemSelected(long id, String value) {
                valueText.setText(value);
            }
        });
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Chooses the value picker from the column type, checked in this order: boolean, date,
     * numeric, then a multiselect over the column's values. The first three append each pick to
     * the current text with "|".
     */
    private void selectValues() {
        String dbName = dbNameButton.getText().toString();
        if( TextUtils.isEmpty(dbName)) {
            AlertHelper.showAlert(getActivity(), "No field selected", "Please select a field before searching for a value");
            return;
        }
        FibreColumn column = getFibreColumn(dbName);
        if( column == null ) {
            AlertHelper.showAlert(getActivity(), "Cannot find field", "There appears to be a problem with the database. Please contact support for assistance.");
            return;
        }

        DialogFragment fragment = null;
        if( column.isBoolean() ) {
            LookupStringDialogFragment lookupFragment = LookupStringDialogFragment.instanceOf("Select True (1) / False (0)", TRUE_FALSE_ARRAY);
            fragment = lookupFragment;
            lookupFragment.setLookupListener(new LookupListener() {
                @Override
                public void onItemSelected(long id, String value) {
                    String currentValue = valueText.getText().toString();
                    if (!TextUtils.isEmpty(currentValue)) {
                        // Example: with "TRUE" already entered, picking "FALSE" gives
                        // "TRUE|FALSE".
                        value = String.format("%s%s%s", currentValue, "|", value);
                    }
                    valueText.setText(value);
                }
            });
        }
        else if( column.isDate() ) {
            final DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
            fragment = datePickerDialogFragment;
            datePickerDialogFragment.setOkListener(new DateListener() {
                @Override
                public void listen(Date date) {
                    // Dates go into the value in dd/MM/yyyy form, e.g. 5 March 2021 becomes
                    // "05/03/2021".
                    String dateString = DateFormatHelper.formatDate(date, "dd/MM/yyyy");
                    String currentValue = valueText.getText().toString();
                    if( !TextUtils.isEmpty(currentValue)) {
                        dateString = String.format("%s%s%s", currentValue, "|", dateString);
                    }
                    valueText.setText(dateString);
                }
            });
        }
        else if( column.isNumeric() ) {
            // The decimal picker opens at 0.0 with an empty message.
            SelectDecimalDialogFragment valueFragment = SelectDecimalDialogFragment.instanceOf("Select Value", "", 0.0);
            fragment = valueFragment;
            valueFragment.setListeners(new ObjectListener() {
                @Override
                public void listen(Object object) {

                    String valueString = object.toString();
                    String currentValue = valueText.getText().toString();
                    if( !TextUtils.isEmpty(currentValue)) {
                        valueString = String.format("%s%s%s", currentValue, "|", valueString);
                    }
                    valueText.setText(valueString);
                }
            }, null);
        }
        else {
            // The column name is passed as a delimited identifier because it is used as the
            // lookup's value column.
            String field = SqlHelper.getDelimitedIdentifier(column.SafeColumnName);
            // Existing selections are read as the filter reads them: split on "|", which the apply
            // listener below joins them with, or else on commas.
            List<String> selectedValues = ArrayHelper.fromArray(FilterCriteria.getArrayValues(valueText.getText().toString()));

            final LookupMultiselectDialogFragment lookupMultiselectDialogFragment = LookupMultiselectDialogFragment.instanceOf(new
                LookupParameters(getSettings().getDefaultDatabaseName(), dbName, false, selectedValues, new LookupSetting(getFibreTable().SafeTableName, field, null, null, null, null)));

            lookupMultiselectDialogFragment.setApplyListener(new Callback() {
                @Override
                public void listen() {

                    ArrayList<String> selectedData= lookupMultiselectDialogFragment.getSelectedItems();
                    // A null or empty selection leaves the value text unchanged. Otherwise the
                    // text is replaced, not appended, because the existing values were preselected
                    // in the dialog. Example: selecting "A" and "B" gives "A|B".
                    if( selectedData != null && selectedData.size() != 0) {

                        String valueString = "";
                        for( String selected : selectedData) {
                            if( TextUtils.isEmpty(valueString)) {
                                valueString = selected;
                            }
                            else {
                                valueString = String.format("%s%s%s", valueString, "|", selected);
                            }
                        }
                        valueText.setText(valueString);
                    }
                }
            });

            fragment = lookupMultiselectDialogFragment;
        }

        if( fragment != null ) {
            // Each branch above assigns a fragment, so this check only guards the show call.
            fragment.show(getChildFragmentManager(), null);
        }
    }

    /**
     * An empty field name, or one that no column of this table has, leaves the visibility
     * unchanged.
     */
    private void updateTokenButtonVisibility() {
        // Reads the field from the button text, which holds either a lookup choice or the
        // criteria's stored DBName.
        String dbName = dbNameButton.getText().toString();
        if( TextUtils.isEmpty(dbName)) {
            return;
        }

        FibreColumn column = getFibreColumn(dbName);
        if( column == null ) {
            return;
        }
        // Hidden by default; shown only for columns whose base type is Date or Time.
        int visibility = View.GONE;

        switch( column.getBaseDataType()) {
            case Date:
            case Time:
                visibility = View.VISIBLE;
                break;
            default:
                break;
        }

        tokenButton.setVisibility(visibility);
    }

    /**
     * The callback runs after save has written the criteria and before the dialog is dismissed.
     */
    public void setSaveListener(Callback callback) {
        this.callback = callback;
    }

    /**
     * Handles only afterTextChanged; the other two methods are required by the interface and do
     * nothing.
     */
    private final TextWatcher valueChangedWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every change, including programmatic setText from
            // updateUIFromFilterCriteria and the pickers. Values joined with "|" never trigger the
            // switch; only a comma does.
            String value = editable.toString();
            String qualifier = qualifierButton.getText().toString();
            // A comma-separated value implies a list, so switch the qualifier to "is one of"
            if( !TextUtils.isEmpty(value) && value.contains(",") && !qualifier.equalsIgnoreCase("is one of")) {
                // Example: typing "a,b" while the qualifier reads "equals" changes the button to
                // Q_IN's plain-English label. The change is not stored until save.
                qualifier = Qualifier.Q_IN.qualifierInPlainEnglish;
                qualifierButton.setText(qualifier);
            }
        }
    };
}
