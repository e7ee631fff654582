/*
 * A dialog that edits one Filter: its name, its filter criteria and its sort criteria, each shown
 * on its own tab. The two criteria lists are read from the settings' default database on first use
 * and then kept in memory. List adapters are built over them, and every later add, edit or delete
 * changes only that in-memory copy. Add and edit open a child criteria fragment, whose save
 * listener merges the result back into the list by ID. Save checks the name for clashes, rewrites
 * the database rows for the filter's ID, then runs the save callback and closes. The caller must
 * call setFilter, setSettings and setFibreTable before the dialog is shown.
 */
package com.albevia.fibre.filtering;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.FibreTable;
import com.albevia.fibre.dbobjects.Filter;
import com.albevia.fibre.dbobjects.FilterCriteria;
import com.albevia.fibre.dbobjects.SortCriteria;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.shared.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * S is the settings type passed on unchanged to the child criteria fragments, so they use the same
 * database, user and site as this dialog.
 */
public class FilterWizardFragment<S extends FibreSettings> extends DialogFragment {
    /**
     * The name saveFilter puts in place of an empty name field; it writes the same text as a
     * literal. A clash under this name offers to replace the other filter instead of refusing.
     */
    public static final String ADHOC_FILTER = "Adhoc Filter";
    ImageButton deleteFilterCriteriaButton;
    ImageButton deleteSortCriteriaButton;
    ImageButton editFilterCriteriaButton;
    ImageButton editSortCriteriaButton;
    EditText filterNameText;
    private ListView filterListView;
    private ListView sortListView;
    /**
     * Null until the first call to its getter, then the working copy that add, edit and delete
     * change and that saveFilter writes out.
     */
    private ArrayList<FilterCriteria> filterCriteria;
    private ArrayList<SortCriteria> sortCriteria;
    private Filter filter;
    private FibreTable fibreTable;
    private S settings;
    /**
     * Set by the item click listeners and null while nothing is picked. After a delete it can
     * point past the end of the list, which getSelectedFilterCriteria treats as no selection.
     */
    private Integer selectedFilterPosition;
    private Integer selectedSortPosition;
    private ArrayAdapter<FilterCriteria> filterAdapter;
    private ArrayAdapter<SortCriteria> sortAdapter;
    /**
     * Run only after a save that returns true, just before the dialog closes.
     */
    private Callback callback;
    private final View.OnClickListener cancelListener = (view) -> FilterWizardFragment.this.dismiss();

    public Filter getFilter() {
        return this.filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public S getSettings() {
        return this.settings;
    }

    public void setSettings(S settings) {
        this.settings = settings;
    }

    public FibreTable getFibreTable() {
        return this.fibreTable;
    }

    public void setFibreTable(FibreTable fibreTable) {
        this.fibreTable = fibreTable;
    }

    /**
     * Created on first call over the criteria list itself, so list changes show after
     * notifyDataSetChanged. Returns null if called before the fragment has an activity.
     */
    public ArrayAdapter<FilterCriteria> getFilterAdapter() {
        if (this.filterAdapter == null && this.getActivity() != null) {
            this.filterAdapter = new ArrayAdapter<>(this.getActivity(), R.layout.simple_list_item_1, android.R.id.text1, this.getFilterCriteria());
        }

        return this.filterAdapter;
    }

    public ArrayAdapter<SortCriteria> getSortAdapter() {
        if (this.sortAdapter == null && this.getActivity() != null) {
            this.sortAdapter = new ArrayAdapter<>(this.getActivity(), R.layout.simple_list_item_1, android.R.id.text1, this.getSortCriteria());
        }

        return this.sortAdapter;
    }

    public void setSaveListener(Callback callback) {
        this.callback = callback;
    }

    /**
     * The first call queries the default database for this filter's criteria, so the filter and
     * the settings must already be set. Later calls return the cached list, with any unsaved
     * edits.
     */
    private ArrayList<FilterCriteria> getFilterCriteria() {
        if (this.filterCriteria == null) {
            this.filterCriteria = this.getFilter().getFilterCriteria(this.getSettings().getDefaultDatabase());
        }

        return this.filterCriteria;
    }

    private ArrayList<SortCriteria> getSortCriteria() {
        if (this.sortCriteria == null) {
            this.sortCriteria = this.filter.getSortCriteria(this.getSettings().getDefaultDatabase());
        }

        return this.sortCriteria;
    }

    /**
     * The adapters are attached here rather than in onCreateView because they need getActivity and
     * the list views that onCreateView creates.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Rebuilt by the system, the dialog is closing (see onCreateView).
        if (this.getFilter() == null) {
            return;
        }
        // For a ViewName of "Orders" the title reads "Orders Filter Wizard".
        this.getDialog().setTitle(String.format("%s Filter Wizard", this.getFilter().ViewName));
        this.getFilterListView().setAdapter(this.getFilterAdapter());
        this.getSortListView().setAdapter(this.getSortAdapter());
    }

    /**
     * MATCH_PARENT for both width and height, so the dialog fills the window. The window can be
     * null until the dialog is built.
     */
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A dialog rebuilt by the system has none of the values set through the setters.
        if (this.getFilter() == null) {
            this.dismiss();
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_filter_wizard, container, false);
        TabHost tabs = (TabHost)view.findViewById(android.R.id.tabhost);
        // A TabHost found by id must be set up before tabs can be added to it.
        tabs.setup();
        TabHost.TabSpec filterTab = tabs.newTabSpec("Filter");
        filterTab.setContent(R.id.filter_tab);
        filterTab.setIndicator("Filter", this.getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
        tabs.addTab(filterTab);
        TabHost.TabSpec sortTab = tabs.newTabSpec("Sort");
        sortTab.setContent(R.id.sort_tab);
        sortTab.setIndicator("Sort", this.getResources().getDrawable(R.drawable.abc_ab_solid_dark_holo));
        tabs.addTab(sortTab);
        tabs.setCurrentTabByTag("Filter");
        this.filterNameText = (EditText)view.findViewById(R.id.filter_name);
        // Shows the current name; saveFilter reads the field back and may overwrite it.
        this.filterNameText.setText(this.getFilter().FilterName);
        ((Button)view.findViewById(R.id.add_filter_criteria)).setOnClickListener((clicked) -> this.addFilterCriteria());
        ((Button)view.findViewById(R.id.add_sort_criteria)).setOnClickListener((clicked) -> this.addSortCriteria());
        this.editFilterCriteriaButton = (ImageButton)view.findViewById(R.id.edit_filter_criteria);
        // Edit and delete start disabled because no row is selected yet; enableFilterButtons turns
        // them on after a click.
        this.editFilterCriteriaButton.setEnabled(false);
        this.editFilterCriteriaButton.setOnClickListener((clicked) -> this.editFilterCriteria());
        this.editSortCriteriaButton = (ImageButton)view.findViewById(R.id.edit_sort_criteria);
        this.editSortCriteriaButton.setEnabled(false);
        this.editSortCriteriaButton.setOnClickListener((clicked) -> this.editSortCriteria());
        this.deleteFilterCriteriaButton = (ImageButton)view.findViewById(R.id.delete_filter_criteria);
        this.deleteFilterCriteriaButton.setEnabled(false);
        this.deleteFilterCriteriaButton.setOnClickListener((clicked) -> this.deleteFilterCriteria());
        this.deleteSortCriteriaButton = (ImageButton)view.findViewById(R.id.delete_sort_criteria);
        this.deleteSortCriteriaButton.setEnabled(false);
        this.deleteSortCriteriaButton.setOnClickListener((clicked) -> this.deleteSortCriteria());
        this.filterListView = (ListView)view.findViewById(R.id.filter_list);
        this.filterListView.setOnItemClickListener(this.filterClickListener);
        this.filterListView.setSelector(android.R.drawable.list_selector_background);
        this.sortListView = (ListView)view.findViewById(R.id.sort_list);
        this.sortListView.setOnItemClickListener(this.sortClickListener);
        this.sortListView.setSelector(android.R.drawable.list_selector_background);
        Button doneButton = (Button)view.findViewById(R.id.done);
        // The shared layout's done button is relabelled Save, and clicking it runs saveListener.
        doneButton.setText(R.string.save);
        doneButton.setOnClickListener(this.saveListener);
        ((Button)view.findViewById(R.id.cancel)).setOnClickListener(this.cancelListener);
        return view;
    }

    private ListView getSortListView() {
        return this.sortListView;
    }

    private ListView getFilterListView() {
        return this.filterListView;
    }

    /**
     * Returns null when nothing is selected or the position is no longer valid. For example,
     * position 3 after the list has shrunk to 3 items gives null.
     */
    private FilterCriteria getSelectedFilterCriteria() {
        if (this.selectedFilterPosition == null) {
            return null;
        } else if (this.selectedFilterPosition >= this.getFilterAdapter().getCount()) {
            return null;
        } else {
            FilterCriteria criteria = this.getFilterAdapter().getItem(this.selectedFilterPosition);
            return criteria;
        }
    }

    private SortCriteria getSelectedSortCriteria() {
        if (this.selectedSortPosition == null) {
            return null;
        } else if (this.selectedSortPosition >= this.getSortAdapter().getCount()) {
            return null;
        } else {
            SortCriteria criteria = this.getSortAdapter().getItem(this.selectedSortPosition);
            return criteria;
        }
    }

    private void addFilterCriteria() {
        // Passes the current count as the new criterion's number: with two criteria it gets 2. The
        // criterion reaches the list only through the child fragment's save listener.
        FilterCriteria filterCriteria = FilterCriteria.create(this.getSettings().getUsername(), this.getSettings().getCurrentSitename(), this.getFilterCriteria().size(), this.getFilter().FilterID, true);
        this.openFilterCriteriaFragment(filterCriteria);
    }

    private void editFilterCriteria() {
        FilterCriteria filterCriteria = this.getSelectedFilterCriteria();
        // Passes the object from the list itself, so changes the child fragment makes to it can
        // reach the list before its save listener runs.
        this.openFilterCriteriaFragment(filterCriteria);
    }

    private void deleteFilterCriteria() {
        // The criterion is taken when the button is clicked. It is removed only if the prompt is
        // confirmed.
        final FilterCriteria filterCriteria = this.getSelectedFilterCriteria();
        DbObject.promptDelete(this.getActivity(), "Delete Criteria?", (DialogInterface.OnClickListener)null, (dialog, which) -> {
            this.getFilterCriteria().remove(filterCriteria);
            // Renumbers the remaining criteria and refreshes the list. The selection is cleared
            // only when the list becomes empty; otherwise the old position now refers to the next
            // row or to no row, and enableFilterButtons checks which.
            this.arrangeCriteria();
            if (this.getFilterCriteria().size() == 0) {
                this.selectedFilterPosition = null;
            }

            this.enableFilterButtons();
            ToastHelper.showShortToast(FilterWizardFragment.this.getActivity(), "Criteria Deleted");
        });
    }

    private void addSortCriteria() {
        SortCriteria sortCriteria = SortCriteria.create(this.getSettings().getUsername(), this.getSettings().getCurrentSitename(), this.getSortCriteria().size(), this.getFilter().FilterID, true);
        this.openSortCriteriaFragment(sortCriteria);
    }

    private void editSortCriteria() {
        SortCriteria sortCriteria = this.getSelectedSortCriteria();
        this.openSortCriteriaFragment(sortCriteria);
    }

    private void deleteSortCriteria() {
        final SortCriteria sortCriteria = this.getSelectedSortCriteria();
        DbObject.promptDelete(this.getActivity(), "Delete Criteria?", (DialogInterface.OnClickListener)null, (dialog, which) -> {
            this.getSortCriteria().remove(sortCriteria);
            // Unlike filter criteria, sort criteria are not renumbered after a delete; only the
            // list view is refreshed.
            this.getSortAdapter().notifyDataSetChanged();
            if (this.getSortCriteria().size() == 0) {
                this.selectedSortPosition = null;
            }

            this.enableSortButtons();
            ToastHelper.showShortToast(FilterWizardFragment.this.getActivity(), "Criteria Deleted");
        });
    }

    /**
     * Shows the criteria fragment on this dialog's child fragment manager, with the same settings
     * and table. Its save listener reads the criterion back from the fragment and merges it into
     * the list.
     */
    private void openFilterCriteriaFragment(FilterCriteria filterCriteria) {
        S settings = this.getSettings();
        FibreTable fibreTable = this.getFibreTable();
        final FilterCriteriaFragment<S> criteriaFragment = new FilterCriteriaFragment();
        criteriaFragment.setFilterCriteria(filterCriteria);
        criteriaFragment.setSettings(settings);
        criteriaFragment.setFibreTable(fibreTable);
        criteriaFragment.setSaveListener(() -> {
            FilterCriteria criteria = criteriaFragment.getFilterCriteria();
            this.saveFilterCriteria(criteria);
        });
        criteriaFragment.show(this.getChildFragmentManager(), null);
    }

    private void openSortCriteriaFragment(SortCriteria sortCriteria) {
        S settings = this.getSettings();
        FibreTable fibreTable = this.getFibreTable();
        final SortCriteriaFragment<S> criteriaFragment = new SortCriteriaFragment();
        criteriaFragment.setSortCriteria(sortCriteria);
        criteriaFragment.setSettings(settings);
        criteriaFragment.setFibreTable(fibreTable);
        criteriaFragment.setSaveListener(() -> {
            SortCriteria criteria = criteriaFragment.getSortCriteria();
            this.saveSortCriteria(criteria);
        });
        criteriaFragment.show(this.getChildFragmentManager(), null);
    }

    /**
     * Looks for a criterion with the same ID, ignoring case. If one is found, it is replaced at
     * the same index so the list order stays the same; otherwise the new one is appended. For
     * example, with IDs [a, b, c], saving "B" replaces index 1. The list is then renumbered.
     */
    private void saveFilterCriteria(FilterCriteria criteria) {
        boolean exists = false;
        int index = 0;
        Iterator iterator = this.getFilterCriteria().iterator();

        while(iterator.hasNext()) {
            FilterCriteria fc = (FilterCriteria)iterator.next();
            if (fc.FilterCriteriaID.equalsIgnoreCase(criteria.FilterCriteriaID)) {
                exists = true;
                break;
            }

            ++index;
        }

        if (!exists) {
            this.getFilterCriteria().add(criteria);
        } else {
            this.getFilterCriteria().remove(index);
            this.getFilterCriteria().add(index, criteria);
        }

        this.arrangeCriteria();
    }

    private void saveSortCriteria(SortCriteria criteria) {
        boolean exists = false;
        int index = 0;
        Iterator iterator = this.getSortCriteria().iterator();

        while(iterator.hasNext()) {
            SortCriteria sc = (SortCriteria)iterator.next();
            if (sc.SortCriteriaID.equalsIgnoreCase(criteria.SortCriteriaID)) {
                exists = true;
                break;
            }

            ++index;
        }

        if (!exists) {
            this.getSortCriteria().add(criteria);
        } else {
            this.getSortCriteria().remove(index);
            this.getSortCriteria().add(index, criteria);
        }

        this.getSortAdapter().notifyDataSetChanged();
    }

    /**
     * Deletes every criteria and sort row stored under the filter's ID, saves the filter, then
     * writes each in-memory criterion again. This way criteria removed in the dialog disappear
     * from the database and the stored rows match the lists.
     */
    private void saveFilter(Filter filter, ArrayList<FilterCriteria> filterCriteria, ArrayList<SortCriteria> sortCriteria) {
        SQLiteDatabase db = this.getSettings().getDefaultDatabase();
        String filterIdSelection = FilterHelper.getEqualsSelectionArgFilter("FilterID");
        String[] filterIdParameters = new String[]{filter.FilterID};
        db.delete(FilterCriteria.getObjectTableName(), filterIdSelection, filterIdParameters);
        db.delete(SortCriteria.getObjectTableName(), filterIdSelection, filterIdParameters);
        filter.save(this.getSettings());
        Iterator iterator = filterCriteria.iterator();

        while(iterator.hasNext()) {
            FilterCriteria fc = (FilterCriteria)iterator.next();
            // The rows this _id referred to were just deleted, so it is cleared. FilterID is set
            // so that every row points at the filter being saved.
            fc._id = null;
            fc.FilterID = filter.FilterID;
            fc.save(this.getSettings());
        }

        iterator = sortCriteria.iterator();

        while(iterator.hasNext()) {
            SortCriteria sc = (SortCriteria)iterator.next();
            sc._id = null;
            sc.FilterID = filter.FilterID;
            sc.save(this.getSettings());
        }

    }

    /**
     * Deletes the existing filter row and all its criteria, then gives the edited filter the
     * existing filter's ID and saves it under that ID.
     */
    private void replaceExistingFilter(Filter existingFilter, Filter newFilter, ArrayList<FilterCriteria> filterCriteria, ArrayList<SortCriteria> sortCriteria) {
        SQLiteDatabase db = this.getSettings().getDefaultDatabase();
        String filterIdSelection = FilterHelper.getEqualsSelectionArgFilter("FilterID");
        String[] filterIdParameters = new String[]{existingFilter.FilterID};
        db.delete(Filter.getObjectTableName(), filterIdSelection, filterIdParameters);
        db.delete(FilterCriteria.getObjectTableName(), filterIdSelection, filterIdParameters);
        db.delete(SortCriteria.getObjectTableName(), filterIdSelection, filterIdParameters);
        newFilter.FilterID = existingFilter.FilterID;
        this.saveFilter(newFilter, filterCriteria, sortCriteria);
    }

    /**
     * Returns true only when the filter was written at once. Both clash cases return false, so
     * saveListener neither runs the callback nor closes the dialog, even if the user later
     * confirms a replace.
     */
    private boolean saveFilter() {
        Filter filter = this.getFilter();
        SQLiteDatabase db = this.getSettings().getDefaultDatabase();
        String filterName = this.filterNameText.getText().toString();
        // An empty name is written back into the field as well, so the user sees the name the
        // filter is saved under.
        if (TextUtils.isEmpty(filterName)) {
            this.filterNameText.setText("Adhoc Filter");
            filterName = "Adhoc Filter";
        }

        // The comparison ignores case, so a typed "adhoc filter" is also treated as the adhoc
        // name.
        boolean filterIsAdhoc = filterName.equalsIgnoreCase("Adhoc Filter");
        // Looks up a filter with this name for the same view and user.
        Filter existingFilter = Filter.get(db, filter.ViewName, filterName, this.getSettings().getUsername());
        // A match counts as a clash only when it is a different filter. Finding the filter being
        // edited under its own name simply saves it again.
        if (existingFilter != null && !existingFilter.FilterID.equalsIgnoreCase(filter.FilterID)) {
            if (filterIsAdhoc) {
                filter.FilterName = filterName;
                this.promptUserToReplaceExistingFilter(existingFilter, filter, this.getFilterCriteria(), this.getSortCriteria());
            } else {
                String title = String.format("'%s' filter exists", filterName);
                String message = "Please select another name for this filter";
                AlertHelper.showAlert(this.getActivity(), title, message);
            }

            return false;
        } else {
            filter.FilterName = filterName;
            this.saveFilter(filter, this.getFilterCriteria(), this.getSortCriteria());
            ToastHelper.showLongToast(this.getActivity(), String.format("Filter '%s' Saved", filter.FilterName));
            this.setFilter(filter);
            return true;
        }
    }

    private void promptUserToReplaceExistingFilter(Filter existingFilter, Filter newFilter, ArrayList<FilterCriteria> filterCriteria, ArrayList<SortCriteria> sortCriteria) {
        // The title uses newFilter.FilterName. In the adhoc path this is the typed name, which is
        // assigned before the prompt.
        String title = String.format("'%s' filter exists", newFilter.FilterName);
        String message = "Replace this filter?";
        DialogInterface.OnClickListener yesListener = (dialog, which) -> {
            this.replaceExistingFilter(existingFilter, newFilter, filterCriteria, sortCriteria);
        };
        AlertHelper.showYesNoAlert(this.getActivity(), title, message, "Yes", yesListener, "No", (DialogInterface.OnClickListener)null);
    }

    private void arrangeCriteria() {
        // Replaces the list field with the result of Filter.arrangeCriteriaSequenceAndBrackets,
        // then refreshes the filter list.
        this.filterCriteria = Filter.arrangeCriteriaSequenceAndBrackets(this.getFilterCriteria());
        this.getFilterAdapter().notifyDataSetChanged();
    }

    private void enableFilterButtons() {
        // Edit and delete are enabled together, only while a valid row is selected.
        boolean enabled = this.getSelectedFilterCriteria() != null;
        this.editFilterCriteriaButton.setEnabled(enabled);
        this.deleteFilterCriteriaButton.setEnabled(enabled);
    }

    private void enableSortButtons() {
        boolean enabled = this.getSelectedSortCriteria() != null;
        this.editSortCriteriaButton.setEnabled(enabled);
        this.deleteSortCriteriaButton.setEnabled(enabled);
    }

    /**
     * On success the callback runs before dismiss, while the dialog is still attached.
     */
    private final View.OnClickListener saveListener = new View.OnClickListener() {
        public void onClick(View view) {
            boolean success = FilterWizardFragment.this.saveFilter();
            if (success) {
                if (FilterWizardFragment.this.callback != null) {
                    FilterWizardFragment.this.callback.listen();
                }

                FilterWizardFragment.this.dismiss();
            }

        }
    };
    /**
     * Records the clicked row and marks it checked, so the list shows the selection that the edit
     * and delete buttons act on.
     */
    private final AdapterView.OnItemClickListener filterClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            FilterWizardFragment.this.selectedFilterPosition = position;
            FilterWizardFragment.this.getFilterListView().setItemChecked(position, true);
            FilterWizardFragment.this.enableFilterButtons();
        }
    };
    /**
     * Records the clicked sort row and updates the sort buttons.
     */
    private final AdapterView.OnItemClickListener sortClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            FilterWizardFragment.this.selectedSortPosition = position;
            FilterWizardFragment.this.enableSortButtons();
        }
    };
}
