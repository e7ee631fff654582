/*
 * Edits an ordered list of sort criteria in a dialog. The list is shown through an ArrayAdapter
 * backed by that same list, so every change is followed by notifyDataSetChanged. Add and tap both
 * open SortCriteriaFragment on one criterion; its save listener adds a new criterion and refreshes
 * the list. Apply numbers the criteria by their list position before handing the list to the
 * callback.
 */
package com.albevia.fibre.filtering;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.FibreTable;
import com.albevia.fibre.dbobjects.SortCriteria;
import com.albevia.fibre.listeners.ObjectCallback;

import java.util.ArrayList;

/**
 * Dialog for editing a multi-column sort: a tap on a criterion edits it in SortCriteriaFragment, a
 * long press removes it. Apply hands the renumbered list to the apply callback; an empty list
 * means no custom sort.
 */
public class CustomSortFragment<S extends FibreSettings> extends DialogFragment {

    private S settings;
    private FibreTable fibreTable;
    /**
     * The list is edited in place, including a list given through setInitialSortCriteria, so
     * removals and edits are not undone by Cancel.
     */
    private ArrayList<SortCriteria> sortCriteria = new ArrayList<>();
    private ObjectCallback<ArrayList> applyCallback;
    private ArrayAdapter<SortCriteria> adapter;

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

    public void setInitialSortCriteria(ArrayList<SortCriteria> sortCriteria) {
        // A null list is ignored and the current list is kept.
        if (sortCriteria != null)
            this.sortCriteria = sortCriteria;
    }

    public void setApplyCallback(ObjectCallback<ArrayList> applyCallback) {
        this.applyCallback = applyCallback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The title is set here because getDialog is available once the dialog exists.
        getDialog().setTitle("Custom Sort");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);

        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, sortCriteria);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, item, position, id) -> openSortCriteriaFragment(sortCriteria.get(position)));
        listView.setOnItemLongClickListener((parent, item, position, id) -> {
            // Returning true consumes the long press, so no item click follows the removal.
            sortCriteria.remove(position);
            adapter.notifyDataSetChanged();
            return true;
        });
        // The weight lets a long list shrink so the buttons stay on screen.
        view.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        // The new criterion is not in the list yet; it is added only when it is saved with a
        // field.
        addButton(buttons, "Add", (clicked) -> openSortCriteriaFragment(SortCriteria.create(getSettings().getUsername(), getSettings().getCurrentSitename(), sortCriteria.size(), null, false)));
        addButton(buttons, "Clear", (clicked) -> {
            sortCriteria.clear();
            adapter.notifyDataSetChanged();
        });
        // Cancel only dismisses; nothing is renumbered and the callback does not run.
        addButton(buttons, "Cancel", (clicked) -> dismiss());
        addButton(buttons, "Apply", (clicked) -> apply());
        view.addView(buttons);

        return view;
    }

    private void addButton(LinearLayout host, String text, View.OnClickListener listener) {
        Button button = new Button(host.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        // A width of 0 with weight 1 gives the four buttons equal widths.
        host.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * SortCriteriaFragment changes the criterion in place; a new one joins the list once it has a
     * field.
     */
    private void openSortCriteriaFragment(final SortCriteria criteria) {
        final SortCriteriaFragment<S> criteriaFragment = new SortCriteriaFragment<>();
        criteriaFragment.setSortCriteria(criteria);
        criteriaFragment.setSettings(getSettings());
        criteriaFragment.setFibreTable(getFibreTable());
        criteriaFragment.setSaveListener(() -> {
            // The contains check keeps an edited existing criterion from being added twice, and a
            // criterion saved without a DBName is left out.
            if (!sortCriteria.contains(criteria) && !TextUtils.isEmpty(criteria.DBName))
                sortCriteria.add(criteria);
            adapter.notifyDataSetChanged();
        });
        criteriaFragment.show(getChildFragmentManager(), null);
    }

    private void apply() {
        for (int i = 0; i < sortCriteria.size(); i++) {
            // Sequence becomes the list position; for example, after the middle of three criteria
            // is removed, the remaining two get 0 and 1.
            sortCriteria.get(i).Sequence = i;
        }

        if (applyCallback != null)
            applyCallback.listen(sortCriteria);

        dismiss();
    }
}
