/*
 * Shows the saved filters for one table in a dialog and lets the user pick, add, edit or delete
 * one, and optionally choose which completed items to show. The caller fills in the table,
 * settings and other values through the setters before the dialog is shown. onActivityCreated
 * dismisses the dialog when no table is set; otherwise it binds the adapter and arms
 * selectInitial. Each onResume reloads the list in an AsyncTask whose onPostExecute swaps the
 * adapter's cursor and, on the first load only, checks the row matching initialFilterID. The
 * choice is kept as a list position and turned into a row id and a Filter on demand. Apply runs
 * the listener and dismisses, leaving the choice readable through getSelectedFilter and
 * getShowCompletedItemsFilter.
 */
package com.albevia.fibre.filtering;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ArrayHelper;
import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.LookupListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.FibreTable;
import com.albevia.fibre.dbobjects.Filter;
import com.albevia.fibre.fragments.LookupStringDialogFragment;
import com.albevia.common.helpers.DialogHelper;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.List;

public class SelectFilterFragment<S extends FibreSettings> extends DialogFragment {

    private String initialFilterID;
    /**
     * Set in onActivityCreated and cleared after the first finished load, so the initial filter is
     * selected once and not again on every resume.
     */
    private boolean selectInitial;
    private FibreTable fibreTable;
    private S settings;
    private boolean showCompletedItemsButton;
    private FibreSettings.ShowCompletedItemsFilterEnum defaultShowCompletedItemsFilter;
    /**
     * Stays null until the user picks an option from the lookup; updateCompletedItems falls back
     * to defaultShowCompletedItemsFilter for the button text until then.
     */
    private FibreSettings.ShowCompletedItemsFilterEnum showCompletedItemsFilter;

    public FibreTable getFibreTable() {

        return fibreTable;
    }

    public void setFibreTable(FibreTable fibreTable) {

        this.fibreTable = fibreTable;
    }

    public String getInitialFilterID() {

        return initialFilterID;
    }

    public void setInitialFilterID(String initialFilterID) {

        this.initialFilterID = initialFilterID;
    }

    public S getSettings() {

        return settings;
    }

    public void setSettings(S settings) {

        this.settings = settings;
    }

    public boolean getShowCompletedItemsButton() {

        return showCompletedItemsButton;
    }


    public void setShowCompletedItemsButton(boolean showCompletedItemsButton) {

        this.showCompletedItemsButton = showCompletedItemsButton;
    }

    public FibreSettings.ShowCompletedItemsFilterEnum getDefaultShowCompletedItemsFilter() {

        return defaultShowCompletedItemsFilter;
    }

    public void setDefaultShowCompletedItemsFilter(FibreSettings.ShowCompletedItemsFilterEnum defaultShowCompletedItemsFilter) {

        this.defaultShowCompletedItemsFilter = defaultShowCompletedItemsFilter;
    }

    public FibreSettings.ShowCompletedItemsFilterEnum getShowCompletedItemsFilter() {

        return showCompletedItemsFilter;
    }

    private void setShowCompletedItemsFilter(FibreSettings.ShowCompletedItemsFilterEnum showCompletedItemsFilter) {

        this.showCompletedItemsFilter = showCompletedItemsFilter;
    }

    /**
     * Resolves the stored list position to the row's _id, then looks the Filter up in the default
     * database; returns null when no row has been clicked or selected.
     */
    public Filter getSelectedFilter() {

        Long selectedID = getSelectedItemId();
        if (selectedID == null) return null;

        return Filter.get(getSettings().getDefaultDatabase(), selectedID);
    }

    private SimpleCursorAdapter adapter;

    /**
     * Built lazily with no cursor; loadFilters supplies one later through changeCursor. FilterName
     * binds to the text view and Global binds to the icon.
     */
    private SimpleCursorAdapter getAdapter() {

        if (adapter == null) {

            adapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item_with_icon, null,
                    new String[]{"FilterName", "Global"},
                    new int[]{android.R.id.text1, android.R.id.icon}, 0);

            adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
                @Override
                public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

                    switch (view.getId()) {

                        case android.R.id.icon:
                            
                            // Global 0 gets the green person icon and 1 the orange locked globe.
                            // The placeholder row has Global -1, so no image is set for it.
                            // Returning true still stops the default binding from trying to read
                            // -1 as an image.
                            int result = cursor.getInt(columnIndex);
                            
                            int iconResId = 0;

                            switch (result) {

                                case 0:

                                    iconResId = R.drawable.ic_person_green;
                                    break;

                                case 1:

                                    iconResId = R.drawable.ic_global_locked_orange;
                                    break;
                            }
                            
                            if (iconResId != 0)
                                ((ImageView)view).setImageResource(iconResId);
                            
                            return true;
                    }
                    
                    // Returning false lets the adapter bind the FilterName text in the usual way.
                    return false;
                }
            });
        }
        return adapter;
    }

    /**
     * Assigned in onCreateView, which runs before onActivityCreated, so getListView is non-null by
     * the time the adapter is attached.
     */
    private ListView listView;

    private ListView getListView() {

        return listView;
    }

    /**
     * Run by the Apply button just before dismissal; it may be null, in which case Apply only
     * closes the dialog.
     */
    private Callback callback;

    public void setApplyListener(Callback callback) {

        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // A dialog rebuilt by the system has none of the values set through the setters.
        if (getFibreTable() == null) {
            dismiss();
            return;
        }

        getListView().setAdapter(getAdapter());
        getDialog().setTitle(String.format("Select %s Filter", getFibreTable().TableName));

        // A long press on a row goes to onCreateContextMenu, which shows an alert with the filter
        // text rather than building a menu.
        registerForContextMenu(getListView());

        // Armed here so that the next completed load, started by onResume, selects
        // initialFilterID.
        selectInitial = true;
    }

    @Override
    public void onStart() {

        super.onStart();

        DialogHelper.makeDialogMaxSize(getDialog());
    }

    @Override
    public void onDestroy() {

        // changeCursor closes the cursor the adapter currently holds, so detaching it here
        // releases the last query result.
        if (adapter != null)
            adapter.changeCursor(null);

        super.onDestroy();
    }

    @Override
    public void onResume() {

        super.onResume();

        // Reloading on every resume is also how the first load happens, and it brings in changes
        // made while another dialog was on top.
        loadFilters();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        // info.id is the pressed row's _id column, so the lookup goes by database row id and not
        // by FilterID.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        SQLiteDatabase db = getSettings().getDefaultDatabase();

        String title;
        String body;
        Filter filter = Filter.get(db, info.id);
        if (filter != null) {

            title = filter.FilterName;
            body = filter.getFilterString(db, true);
        } else {

            title = "Filter not found";
            body = "Unable to display the filter text.";
        }

        AlertHelper.showAlert(getActivity(), title, body);
    }

    private ImageButton editFilterButton;
    private ImageButton deleteFilterButton;
    private Button selectCompletedItemsButton;
    private Button applyButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_select_filter, container, false);

        listView = (ListView)view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Only the position is kept; getSelectedItemId resolves it against whatever rows
                // the list holds at the time of the call.
                if (position > -1)
                    selectedPosition = position;
                else
                    selectedPosition = null;

                updateSelectedFilter();
            }
        });

        ((Button)view.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addNewFilter();
            }
        });
        ((Button )view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        selectCompletedItemsButton = (Button)view.findViewById(R.id.select_completed_items);
        // When the option is off, the button is hidden and gets no listener, so
        // showCompletedItemsFilter stays null.
        if (getShowCompletedItemsButton()) {

            selectCompletedItemsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    selectCompletedItems();
                }
            });
        }
        else {

            selectCompletedItemsButton.setVisibility(View.GONE);
        }

        applyButton = (Button)view.findViewById(R.id.done);
        applyButton.setText("Apply");
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.listen();

                dismiss();
            }
        });

        editFilterButton = (ImageButton)view.findViewById(R.id.edit);
        // Edit and delete start disabled and are only turned on by updateSelectedFilter once a
        // filter that is not global is selected.
        editFilterButton.setEnabled(false);
        editFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                editSelectedFilter();
            }
        });

        deleteFilterButton = (ImageButton) view.findViewById(R.id.delete);
        deleteFilterButton.setEnabled(false);
        deleteFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The selection is only checked here; deleteSelectedFilter reads it again when the
                // user confirms.
                Filter filter = getSelectedFilter();

                if (filter != null) {

                    DbObject.promptDelete(getActivity(), "Delete Filter?", null, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            deleteSelectedFilter();
                        }
                    });
                }
            }
        });

        return view;
    }

    private String[] completedItemsLookupStrings;

    /**
     * Builds the display strings of the enum values once, in declaration order, and caches them.
     * The chosen string is mapped back to an enum value by fromString.
     */
    private String[] getCompletedItemsLookupStrings() {

        if (completedItemsLookupStrings == null) {

            List<String> lookupStrings = new ArrayList<>();
            FibreSettings.ShowCompletedItemsFilterEnum[] items = FibreSettings.ShowCompletedItemsFilterEnum.values();
            for (FibreSettings.ShowCompletedItemsFilterEnum item : items) {

                lookupStrings.add(item.toString());
            }

            completedItemsLookupStrings = ArrayHelper.fromStringList(lookupStrings);
        }

        return completedItemsLookupStrings;
    }

    private void selectCompletedItems() {

        String[] lookupItems = getCompletedItemsLookupStrings();

        LookupStringDialogFragment dialog = LookupStringDialogFragment.instanceOf("Select Items to Show", lookupItems);
        dialog.setLookupListener(new LookupListener() {
            @Override
            public void onItemSelected(long itemId, String itemName) {

                // The chosen text is turned back into an enum value; itemId is not used.
                FibreSettings.ShowCompletedItemsFilterEnum selectedFilter = FibreSettings.ShowCompletedItemsFilterEnum.fromString(itemName, getDefaultShowCompletedItemsFilter());
                handleShowCompletedItemsFilterSelected(selectedFilter);
            }
        });
        dialog.show(getFragmentManager(), null);
    }

    private void handleShowCompletedItemsFilterSelected(FibreSettings.ShowCompletedItemsFilterEnum filterType) {

        setShowCompletedItemsFilter(filterType);

        updateCompletedItems();
    }

    private void updateCompletedItems() {

        // Nothing chosen yet: show the default selection
        FibreSettings.ShowCompletedItemsFilterEnum filterType = getShowCompletedItemsFilter();
        if (filterType == null)
            filterType = getDefaultShowCompletedItemsFilter();

        // When both the chosen and the default value are null, the button keeps its layout text.
        if (filterType != null)
            selectCompletedItemsButton.setText(filterType.toString());
    }

    /**
     * Refreshes the completed-items button text, then reloads the list with no follow-up callback.
     */
    private void loadFilters() {

        if (getShowCompletedItemsButton()) {

            updateCompletedItems();
        }
        
        loadFilters(null);
    }

    /**
     * The callback is passed through execute to doInBackground, which stores it on the task.
     * onPostExecute runs it after the new cursor is in place and any initial selection is done;
     * openFilter uses this to select a filter that has just been saved.
     */
    private void loadFilters(Callback callback) {

        // Query the filter list in the background
        @SuppressLint("StaticFieldLeak") AsyncTask<Callback, Void, Cursor> task = new AsyncTask<Callback, Void, Cursor>() {

            // Belongs to this one task and is separate from the fragment's Apply callback.
            private Callback callback;

            @Override
            protected void onPostExecute(Cursor result) {

                super.onPostExecute(result);

                // changeCursor closes the old cursor once the adapter starts showing the new
                // rows.
                getAdapter().changeCursor(result);

                // For example, with initialFilterID set, the first load finds that filter and
                // checks its row. With an empty id, selectFilter(null) checks the placeholder row,
                // which sorts to position 0.
                if (selectInitial) {

                    String initialFilterID = getInitialFilterID();

                    Filter filter = null;
                    if (!TextUtils.isEmpty(initialFilterID)) {

                        filter = Filter.get(getSettings().getDefaultDatabase(), initialFilterID);
                    }

                    selectFilter(filter);

                    // Brings the edit and delete buttons in line with the initial selection.
                    updateSelectedFilter();

                    selectInitial = false;
                }

                if (this.callback != null)
                    this.callback.listen();
            }

            @Override
            protected Cursor doInBackground(Callback... params) {

                if (params != null && params.length > 0)
                    this.callback = params[0];

                // Keeps rows that are either global or owned by the current user.
                String userLookup = FilterHelper.combineOrFilters(true,
                        FilterHelper.getEqualsSelectionArgFilter("Global"),
                        FilterHelper.getEqualsSelectionArgFilter("UserName"));

                // The three selection args passed to getCursor line up with the three
                // selection-arg filters in order: the table name for ViewName, "1" for Global and
                // the username for UserName. Rows named "<Search Filter>" are left out.
                String filter = FilterHelper.combineFilters(
                        FilterHelper.getEqualsSelectionArgFilter("ViewName"),
                        FilterHelper.getNotEqualsFilter("FilterName", "<Search Filter>"),
                        userLookup);

                // The placeholder row has DisplayOrder 1, so it always sorts first. Filters follow
                // with global ones first (Global DESC), then by name.
                String orderBy = String.format("DisplayOrder, %s DESC, %s", "Global", "FilterName");

                SQLiteDatabase db = getSettings().getDefaultDatabase();
                // The first SELECT adds a synthetic "<NO FILTER APPLIED>" row. Its _id 0 and null
                // FilterID are what selectFilter(null) looks for, and the _id column is what the
                // cursor adapter and getItemIdAtPosition use.
                String sql = String.format("SELECT 0 as _id, 1 as DisplayOrder, null as FilterID, '<NO FILTER APPLIED>' AS FilterName, '' as Username, -1 as Global " +
                        "UNION " +
                        "SELECT _id, 2 as DisplayOrder, FilterID, FilterName, UserName, Global FROM Filters WHERE %s " +
                        "ORDER BY %s",
                        filter, orderBy);

                return DbObject.getCursor(db, sql, new String[]{getFibreTable().TableName, "1", getSettings().getUsername()});
            }
        };
        task.execute(callback);
    }

    /**
     * Null means nothing is selected; otherwise it holds an index into the adapter's current
     * cursor.
     */
    private Integer selectedPosition;

    private void updateSelectedFilter() {

        boolean enableButtons;
        Filter selectedFilter = getSelectedFilter();

        // The buttons are enabled only for an existing filter whose Global flag is false, so
        // global filters can't be edited or deleted from here.
        enableButtons = selectedFilter != null;
        if (selectedFilter != null && selectedFilter.Global)
            enableButtons = false;

        editFilterButton.setEnabled(enableButtons);
        deleteFilterButton.setEnabled(enableButtons);
    }

    private Long getSelectedItemId() {

        if (selectedPosition == null) return null;

        // Returns the _id column of the cursor row at that position.
        return getListView().getItemIdAtPosition(selectedPosition);
    }

    private void deleteSelectedFilter() {

        Long selectedItemId = getSelectedItemId();
        if (selectedItemId == null) return;

        // The row is deleted by its _id. The selection is cleared before the reload so the old
        // position can't point at a different filter afterwards.
        DbObject.delete(getSettings().getDefaultDatabase(), Filter.getObjectTableName(), selectedItemId);

        selectedPosition = null;
        getListView().clearChoices();
        updateSelectedFilter();

        ToastHelper.showShortToast(getActivity(), "Filter deleted");

        // selectInitial is already false here, so the reload checks no row.
        loadFilters();
    }

    private void addNewFilter() {

        // Opens the wizard on a new Filter bound to this table, the current user and the current
        // site.
        Filter filter = Filter.create(getFibreTable().TableName, getSettings().getUsername(), getSettings().getCurrentSitename());

        openFilter(filter);
    }

    private void editSelectedFilter() {

        Filter filter = getSelectedFilter();

        if (filter != null) {

            // Advanced filters only get an alert and are never opened in the wizard.
            if (filter.isAdvancedFilter(getSettings().getDefaultDatabase())) {

                AlertHelper.showAlert(getActivity(), "Advanced Filter", "This filter is an advanced filter and can only be edited in the Windows version of Reflect");
            } else {

                openFilter(filter);
            }
        }
    }

    private void openFilter(final Filter filter) {

        FibreTable fibreTable = getFibreTable();
        S settings = getSettings();

        // The wizard gets the same settings and table. When it saves, the list is reloaded and the
        // saved filter is then checked, so a newly added filter ends up selected.
        final FilterWizardFragment fragment = new FilterWizardFragment();
        fragment.setFilter(filter);
        fragment.setSettings(settings);
        fragment.setFibreTable(fibreTable);
        fragment.setSaveListener(new Callback() {
            @Override
            public void listen() {

                // Reads the wizard's filter at save time rather than the one passed in.
                final Filter filter = fragment.getFilter();
                loadFilters(new Callback() {
                    @Override
                    public void listen() {

                        selectFilter(filter);
                    }
                });
            }
        });
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Walks the adapter's cursor from the first row and checks the first row whose FilterID
     * matches case-insensitively; for a null filter it checks the row with _id 0 instead. When no
     * row matches, the selection is left as it was.
     */
    private void selectFilter(Filter filter) {

        Cursor cursor = getAdapter().getCursor();
        if (cursor == null) return;

        int columnIndex = CursorHelper.getColumnIndexIgnoreCase(cursor, "FilterID");
        String filterID;

        if (cursor.moveToFirst()) {

            while(!cursor.isAfterLast()) {

                filterID = cursor.getString(columnIndex);

                boolean match = false;
                if (filter == null) {

                    // If the filter is null, then we're looking for the <NO FILTER APPLIED>
                    // selection, which doesn't have a FilterID
                    if (cursor.getLong(0) == 0) {

                        match = true;
                    }
                }
                else {

                    if (!TextUtils.isEmpty(filterID) && filterID.equalsIgnoreCase(filter.FilterID)) {

                        match = true;
                    }
                }

                if (match) {

                    // The cursor position equals the list position because the adapter shows the
                    // cursor rows one to one.
                    int position = cursor.getPosition();
                    getListView().smoothScrollToPosition(position);
                    getListView().setItemChecked(position, true);

                    selectedPosition = position;

                    return;
                }

                cursor.moveToNext();
            }
        }
    }
}
