/*
 * Shows a searchable, multi-select list of distinct values read from a database lookup table, for
 * the table and settings described by the LookupParameters passed in the arguments. onCreateView
 * wires the buttons and search box, then onActivityCreated resolves the lookup setting, creates
 * the adapter and runs the first query. Each search-text change builds a new SQL query and runs it
 * on a background AsyncTask; the returned cursor replaces the adapter's cursor on the main thread.
 * Apply invokes the caller's Callback before dismissing, so the caller can read getSelectedItems
 * while the adapter still exists.
 */
package com.albevia.fibre.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.classes.LookupSetting;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.filtering.CheckedCursorAdapter;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.shared.R;

import java.util.ArrayList;

public class LookupMultiselectDialogFragment extends DialogFragment {

    /**
     * Column aliases the query gives to the stored value and the shown text; buildAdapter binds
     * DISPLAY to the row's first text view.
     */
    private static final String VALUE = "Value";
    private static final String DISPLAY = "Display";
    private LookupParameters parameters;
    private LookupSetting lookupSetting;
    /**
     * True only when the arguments carried parameters and updateLookupSetting succeeded;
     * buildAdapter and loadLookupData do nothing while it is false.
     */
    private boolean isValid;
    /**
     * Opened lazily by getDatabase; LookupAsyncTask reads this field directly, so it must be set
     * before a task runs.
     */
    private SQLiteDatabase database;
    private ListView listView;
    private CheckedCursorAdapter adapter;
    private Button cancelButton;
    private Button applyButton;
    private Button clearButton;
    private EditText searchText;
    private Callback callback;
    private boolean isNumeric;
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
    private final View.OnClickListener applyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback runs before dismiss, so getSelectedItems can still be read inside it.
            if (callback != null) callback.listen();
            dismiss();
        }
    };
    private final View.OnClickListener clearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing the text fires afterTextChanged, which reloads the list with an empty
            // filter.
            searchText.setText("");
        }
    };
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void afterTextChanged(Editable editable) {
            applyFilter(editable.toString());
        }
    };

    public static LookupMultiselectDialogFragment instanceOf(LookupParameters parameters) {
        LookupMultiselectDialogFragment fragment = new LookupMultiselectDialogFragment();

        Bundle bundle = new Bundle();
        // Parameters travel in the arguments bundle under "Item", where onActivityCreated reads
        // them back, so they survive fragment re-creation.
        bundle.putSerializable("Item", parameters);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle bundle = getArguments();

        isValid = false;
        // Without the "Item" key isValid stays false, buildAdapter returns null and no query runs,
        // so the list stays empty.
        if ( bundle.containsKey("Item") ) {
            parameters = (LookupParameters) bundle.getSerializable("Item");
            getDialog().setTitle(String.format("Select %s", parameters.label));

            isValid = updateLookupSetting();
        }

        // The adapter starts with no cursor; loadLookupData fills it later through loadList.
        adapter = buildAdapter(null);
        listView.setAdapter(adapter);

        if (isValid) loadLookupData(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the cursor lets the adapter let go of the last query result when the fragment
        // is destroyed.
        if (adapter != null)
            adapter.changeCursor(null);
    }

    public int getLayoutResourceId() {
        return R.layout.multiselect_search_list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResourceId(), container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(cancelListener);
        clearButton = (Button) view.findViewById(R.id.clear_text);
        clearButton.setOnClickListener(clearListener);
        applyButton = (Button) view.findViewById(R.id.done);
        applyButton.setText("Apply");
        applyButton.setOnClickListener(applyListener);

        searchText = (EditText) view.findViewById(R.id.search_text);
        searchText.addTextChangedListener(textWatcher);

        return view;
    }

    public ArrayList<String> getSelectedItems() {
        return adapter.getSelectedItems();
    }

    private boolean updateLookupSetting() {
        // A null setting makes the lookup invalid; a setting whose table is missing closes the
        // dialog and shows the setting's alert instead.
        lookupSetting = parameters.getLookupSetting(getDatabase());

        if (lookupSetting == null) return false;

        if (!lookupSetting.getTableExists(getDatabase())) {
            dismiss();

            lookupSetting.displayTableMissingAlert(getActivity());

            return false;
        }

        return true;
    }

    private void loadLookupData(String filter) {
        // canBeUsed also opens the database through getDatabase, which the background task depends
        // on.
        if ( !isValid || !lookupSetting.canBeUsed(getDatabase()) ) return;

        boolean useColumn2 = lookupSetting.useColumn2(getDatabase());
        boolean useFilterColumn = lookupSetting.useReturnValueColumn(getDatabase());

        String[] additionalColumns = null;
        // The optional second column and return-value column are appended to both SELECT lists so
        // the blank row and data rows line up for the UNION.
        if (useColumn2 && useFilterColumn) {
            additionalColumns = new String[] {lookupSetting.getColumnName2(), lookupSetting.getReturnValueColumnName()};
        }
        else if (useColumn2) {
            additionalColumns = new String[] {lookupSetting.getColumnName2()};
        }
        else if (useFilterColumn) {
            additionalColumns = new String[] {lookupSetting.getReturnValueColumnName()};
        }

        String searchFilter = "";
        // A null filter (first load) skips searching; the text watcher passes the box's text, so
        // later loads get a contains-filter on the main column, OR-ed with one on column 2 when
        // that column is used.
        if (filter != null) {
            searchFilter = FilterHelper.getContainsFilter(lookupSetting.getColumnName(), filter);

            if (useColumn2) {
                String filter2 = FilterHelper.getContainsFilter(lookupSetting.getColumnName2(), filter);
                searchFilter = FilterHelper.combineOrFilters(searchFilter, filter2, true);
            }
        }

        String lookupFilter = lookupSetting.getFilter();
        // The setting's own filter and the search filter are joined by FilterHelper, and rows with
        // an empty or null main column are excluded below.
        String filterString = FilterHelper.combineFilters(lookupFilter, searchFilter);

        String column1 = lookupSetting.getColumnName();
        // The setting's order-by wins when non-empty, otherwise rows sort by the main column.
        String orderBy = column1;
        if (!TextUtils.isEmpty(lookupSetting.getOrderBy())) {
            orderBy = lookupSetting.getOrderBy();
        }

        String mainColumn = lookupSetting.getColumnName();

        String blankSelect = "";
        if (parameters.includeBlank) {

            // The blank row gets DisplayIndex 0 while data rows get 1, so sorting by DisplayIndex
            // first keeps it at the top; its value is '' and its text is "(blank <label>)".
            blankSelect = String.format("SELECT 0 AS _id, 0 AS DisplayIndex, '' AS %s, '(blank %s)' AS %s", VALUE, parameters.label, DISPLAY);

            if (additionalColumns != null) {
                for (String additionalColumn : additionalColumns) {
                    blankSelect = String.format("%s, '' AS %s", blankSelect, additionalColumn);
                }
            }

            blankSelect = String.format("%s UNION ", blankSelect);
        }

        // Positional arguments put any blank-row SELECT and its UNION in front; e.g. column Name
        // on table T with no extras gives "SELECT DISTINCT _id, 1 AS DisplayIndex, Name AS Value,
        // Name AS Display FROM T".
        String colString = String.format("%3$sSELECT DISTINCT _id, 1 AS DisplayIndex, %1$s AS %2$s, %1$s AS %4$s", column1, VALUE, blankSelect, DISPLAY);

        if (additionalColumns != null) {
            for (String additionalColumn : additionalColumns) {
                colString = String.format("%s, %s", colString, additionalColumn);
            }
        }

        String baseQuery = String.format("%s FROM %s", colString, lookupSetting.getTableName());

        filterString = FilterHelper.combineFilters(filterString, String.format("IFNULL(%s, '') != ''", mainColumn));
        if (!TextUtils.isEmpty(filterString)) {
            baseQuery = String.format("%s WHERE %s", baseQuery, filterString);
        }

        // Grouping by the main column leaves one row per distinct value, so repeated values appear
        // only once in the list.
        String query = String.format("%s GROUP BY %s", baseQuery, mainColumn);

        if (!TextUtils.isEmpty(orderBy)) {
            query = String.format("%s ORDER BY DisplayIndex, %s", query, orderBy);
        }
        else if (isNumeric) {
            query = String.format("%s ORDER BY DisplayIndex, CAST(%s AS NUMERIC)", query, DISPLAY);
        }
        else {
            query = String.format("%s ORDER BY DisplayIndex, %s", query, DISPLAY);
        }

        // Every load starts a new task; its cursor reaches the adapter through loadList when the
        // task finishes.
        LookupAsyncTask task = new LookupAsyncTask();

        task.setOnPostExecuteListener(new ObjectListener() {
            @Override
            public void listen(Object item) {
                loadList((Cursor) item);
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
    }

    public void setApplyListener(Callback callback) {
        this.callback = callback;
    }

    private SQLiteDatabase getDatabase() {
        if (database == null) {
            database = ApplicationDatabaseManager.getDatabaseHelper(getActivity(), parameters.databaseName).getWritableDatabase();
        }

        return database;
    }

    public CheckedCursorAdapter buildAdapter(Cursor cursor) {
        // Returns null when the lookup is invalid, which leaves the list without an adapter.
        if ( !isValid ) return null;

        String[] fields;
        int[] destinationViews;

        boolean useColumn2 = lookupSetting.useColumn2(getDatabase());

        if ( useColumn2 ) {
            fields = new String[] { DISPLAY, lookupSetting.getColumnName2( ) };
            destinationViews = new int[] { android.R.id.text1, android.R.id.text2 };
        }
        else {
            fields = new String[] { DISPLAY };
            destinationViews = new int[] { android.R.id.text1 };
        }

        // The parameters' selected values are handed to the adapter, which tracks the checked
        // state and reports it through getSelectedItems.
        return new CheckedCursorAdapter(getActivity( ), cursor, fields, destinationViews, parameters.selectedValues);
    }

    private void loadList(Cursor cursor) {
        adapter.changeCursor(cursor);
    }

    private void applyFilter(String constraint) {
        loadLookupData(constraint);
    }

    protected ListView getListView() {
        return listView;
    }

    private class LookupAsyncTask extends AsyncTask<String, Void, Cursor> {
        private ObjectListener callback;

        public void setOnPostExecuteListener(ObjectListener callback) {
            this.callback = callback;
        }

        protected void onPostExecute(Cursor result) {
            super.onPostExecute(result);
            if ( callback != null ) this.callback.listen(result);
        }

        /**
         * Runs off the main thread; only the query string is passed in, and the cursor goes to
         * onPostExecute on the main thread.
         */
        protected Cursor doInBackground(String... params) {
            String query = params[0];

            return DbObject.getCursor(database, query, null);
        }
    }

}
