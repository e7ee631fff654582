/*
 * Binds a ListCardItem view to a ListItemMapping model so that a user can choose which database
 * columns fill a card's title and detail lines. A title or detail-value tap opens a one-line
 * lookup of the FibreColumn rows for this controller's table. The chosen column name is resolved
 * to a FibreColumn and turned into a ListItemDetail carrying a SQL display expression, then stored
 * in the model before the view is redrawn from it. A tap on a detail label instead opens a text
 * dialog to rename it. The FibreTable and its columns are loaded lazily from the settings' default
 * database and cached for the controller's lifetime.
 */
package com.albevia.fibre.controllers;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;

import androidx.fragment.app.FragmentManager;

import com.albevia.common.fragments.EnterTextDialogFragment;
import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.listeners.LookupListener;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ListItemDetail;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.dbobjects.FibreColumn;
import com.albevia.fibre.dbobjects.FibreTable;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.LookupHelper;
import com.albevia.fibre.helpers.SqlHelper;
import com.albevia.fibre.views.ListCardItem;

import java.util.List;

public class ListCardItemController<S extends FibreSettings> extends ModelViewController<ListCardItem, ListItemMapping> {

    // ========================================================
    // Member variables
    // ========================================================

    private S settings;
    /**
     * Server-side table name used once, on first use, to load the FibreTable whose columns are
     * offered for selection.
     */
    private String serverTableName;

    private ListCardItem.TitleListener titleListener;
    /**
     * Created once and reused for every title lookup; it only acts when the picked name resolves
     * to a known column.
     */
    private LookupListener titleCallback;

    private LookupListener detailValueCallback;
    /**
     * Display index of the detail whose value was last tapped, written just before each lookup
     * because the shared callback cannot receive it any other way; it stays null until the first
     * tap.
     */
    private Integer detailValueCallbackDisplayIndex;

    /**
     * Cached on first use and never refreshed, so columns added to the table later are not seen by
     * this controller.
     */
    private List<FibreColumn> fibreColumns;
    private FibreTable fibreTable;

    // ========================================================
    // Constructors
    // ========================================================

    public ListCardItemController(final Activity context, final S settings, final FragmentManager fragmentManager, final ListCardItem listViewItem, final ListItemMapping listItemMapping, final String serverTableName) {
        super(context, fragmentManager, listViewItem, listItemMapping);
        this.settings = settings;
        this.serverTableName = serverTableName;
    }

    // ========================================================
    // Properties
    // ========================================================

    public S getSettings() {
        return settings;
    }

    public String getServerTableName() {
        return serverTableName;
    }

    // ========================================================
    // Methods
    // ========================================================

    public void initialise() {
        // initialise has to run before any interaction, because it wires the title and detail
        // listeners; it then draws the current model.
        initialiseView();
        updateViewFromModel();
    }

    private void initialiseView() {
        initialiseTitle();
        initialiseDetails();
    }

    private void initialiseTitle() {
        getView().setTitleListener(getTitleListener());
    }

    private void initialiseDetails() {
        getView().setDetailLabelClickListener(this::handleDetailLabelClick);
        getView().setDetailValueClickListener(this::handleDetailValueClick);
    }

    private void updateViewFromModel() {
        getView().setTitle(getModel().getTitleDetail().getLabel());

        // Walks display indices 1 through the detail count, so a model with three details visits
        // 1, 2 and 3 and maps each through ListCardItem.getInternalIndex before reading the model
        // or writing the view.
        for (int displayIndex = 1; displayIndex < getModel().getDescriptionDetailsCount() + 1; displayIndex++) {
            int index = ListCardItem.getInternalIndex(displayIndex);
            ListItemDetail listItemDetail = getModel().getDescriptionDetails().get(index);
            // The view receives the detail's label and its server column name, not its SQL
            // expression.
            getView().setDetail(index, listItemDetail.getLabel(), listItemDetail.getServerColumnName());
        }
    }

    private ListCardItem.TitleListener getTitleListener() {
        if (titleListener == null) {
            titleListener = () -> {
                selectColumn("Select Title Column", getTitleCallback());
            };
        }
        return titleListener;
    }

    private LookupListener getTitleCallback() {
        if (titleCallback == null) {
            titleCallback = (lookup, result) -> {
                // A result that names no cached column leaves the title unchanged.
                FibreColumn fibreColumn = getFibreColumn(result);
                if (fibreColumn != null) {
                    updateTitle(fibreColumn);
                }
            };
        }
        return titleCallback;
    }

    /**
     * The label and server column name use ColumnName while the SQL expression uses
     * SafeColumnName, so the text shown and the text queried can differ.
     */
    private ListItemDetail getDetail(final FibreColumn fibreColumn) {
        ListItemDetail listItemDetail = new ListItemDetail();
        listItemDetail.setIsUserCustomisable(true);
        listItemDetail.setLabel(fibreColumn.ColumnName);

        String expressionString = SqlHelper.getDelimitedIdentifier(fibreColumn.SafeColumnName);
        // Integer and Decimal columns are cast, so a value stored as text "10" compares as a
        // number. Date columns are rendered through SqlHelper, and any other type keeps the bare
        // delimited identifier.
        switch (fibreColumn.getBaseDataType()) {
            case Integer:
                expressionString = String.format("CAST(%s AS INTEGER)", expressionString);
                break;
            case Decimal:
                expressionString = String.format("CAST(%s AS NUMERIC)", expressionString);
                break;
            case Date:
                String dateExpressionString = SqlHelper.getDDMMYYYYSql(expressionString);
                // The time part is added only when the delimited identifier contains "time" in any
                // case: a Date column named "StartTime" shows the date, a space and the time
                // without seconds, while "StartDate" shows only the date.
                if (expressionString.toLowerCase().contains("time")) {
                    // TODO: How do we know whether to show seconds ?
                    expressionString = dateExpressionString + " || ' ' || " + SqlHelper.getTimeSql(expressionString, false);
                } else {
                    expressionString = dateExpressionString;
                }
                break;
        }
        listItemDetail.setExpressionString(expressionString);

        listItemDetail.setServerColumnName(fibreColumn.ColumnName);

        return listItemDetail;
    }

    private void updateTitle(final FibreColumn fibreColumn) {
        getModel().setTitleDetail(getDetail(fibreColumn));
        updateViewFromModel();
    }

    private void updateDetail(final int index, final FibreColumn fibreColumn) {
        getModel().setDescriptionDetail(index, getDetail(fibreColumn));
        updateViewFromModel();
    }

    private void handleDetailLabelClick(final int index) {
        selectLabel(index);
    }

    private void handleDetailValueClick(final int index) {
        String title = String.format("Select Detail %d Column", index);

        // Stored before the lookup opens, so the callback later updates the detail that was tapped
        // and not an earlier one.
        detailValueCallbackDisplayIndex = index;
        selectColumn(title, getDetailValueCallback());
    }

    private void selectLabel(final int displayIndex) {
        String title = String.format("Enter Detail %d Label", displayIndex);

        // Display indices are mapped before the bounds check, so tapping the label of a detail
        // that has no column yet shows an alert instead of opening the dialog.
        int index = ListCardItem.getInternalIndex(displayIndex);
        if (index >= getModel().getDescriptionDetailsCount()) {
            AlertHelper.showAlert(getActivity(), "No item selected", "Please select an item to display before editing the label");
            return;
        }

        // The dialog opens with the current label as its initial text; the first listener passed
        // to setListeners receives the entered value.
        EnterTextDialogFragment fragment = EnterTextDialogFragment.instanceOf(title, null, getModel().getDescriptionDetails().get(index).getLabel());

        ObjectListener listener = new ObjectListener() {
            @Override
            public void listen(Object value) {
                // The cast assumes the dialog reports its entered text as a String.
                String label = (String)value;

                handleLabelSelected(displayIndex, label);
            }
        };

        fragment.setListeners(listener, null);
        fragment.show(getFragmentManager(), null);
    }

    /**
     * Changes only the label on the existing detail; its expression and server column stay as they
     * were.
     */
    private void handleLabelSelected(final int detailIndex, final String label) {
        int index = ListCardItem.getInternalIndex(detailIndex);
        getModel().getDescriptionDetail(index).setLabel(label);
        updateViewFromModel();
    }

    private void selectColumn(final String title, final LookupListener lookupListener) {
        // Two equality filters whose placeholders are bound in order by the arguments below, so
        // only columns of this table with ColumnExists equal to 1 are offered.
        String adHocFilter = FilterHelper.combineFilters(FilterHelper.getEqualsSelectionArgFilter("TableName"), FilterHelper.getEqualsSelectionArgFilter("ColumnExists"));
        // Resolving the table here triggers its lazy load, so the first column selection runs a
        // database read.
        String[] adHocFilterArgs = new String[] { getFibreTable().TableName, "1" };

        // Looks up ColumnName in the FibreColumn table of the default database and passes the
        // chosen name to the given listener.
        LookupHelper.lookup1Line(getFragmentManager(), getSettings().getDefaultDatabase(), title, "FibreColumn", "ColumnName", adHocFilter, adHocFilterArgs, lookupListener, null, null);
    }

    /**
     * Returns null when the name is not among the cached columns; both callbacks treat that as no
     * selection.
     */
    private FibreColumn getFibreColumn(final String columnName) {
        return FibreColumn.getFibreColumn(getFibreColumns(), columnName);
    }

    private List<FibreColumn> getFibreColumns() {
        if (fibreColumns == null) {
            fibreColumns = FibreColumn.getFibreColumns(getDatabase(), getFibreTable());
        }
        return fibreColumns;
    }

    /**
     * Loaded once; a null result is not cached, so the lookup runs again on the next call.
     */
    private FibreTable getFibreTable() {
        if (fibreTable == null) {
            fibreTable = FibreTable.getByServerTableName(getDatabase(), getServerTableName());
        }
        return fibreTable;
    }

    private SQLiteDatabase getDatabase() {
        return getSettings().getDefaultDatabase();
    }

    private LookupListener getDetailValueCallback() {
        if (detailValueCallback == null) {
            detailValueCallback = (lookup, result) -> {
                // Guards a callback that fires before any detail value was tapped.
                if (detailValueCallbackDisplayIndex == null) {
                    return;
                }

                FibreColumn fibreColumn = getFibreColumn(result);
                if (fibreColumn == null) {
                    return;
                }

                // The stored display index is mapped to the model index here, the same mapping
                // used when drawing.
                updateDetail(ListCardItem.getInternalIndex(detailValueCallbackDisplayIndex), fibreColumn);
            };
        }
        return detailValueCallback;
    }



}
