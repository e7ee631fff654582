/*
 * Narrows a map and list screen to one event's records. getEvent caches the Event and reloads it
 * only when the current event ID in settings differs from the cached one. getFilter joins the
 * event condition, the complete or incomplete condition and the superclass filter. Choosing an
 * event from the dialog, opened at start or from the overflow item, stores its ID, flags the map
 * objects for reload and refreshes. Subclasses name the event ID column and the incomplete
 * condition.
 */
package com.albevia.recover.event;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.MenuHelper;
import com.albevia.fibre.activities.SingleObjectTypeMapListActivity;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.recover.classes.RecoverSettings;

import java.util.List;

/**
 * Map and list of one record type for the current event (RecoverSettings.getCurrentEventID). With
 * no event chosen the screen asks for one and shows nothing until then.
 */
public abstract class EventMapActivity<T extends LatLngDbObject> extends SingleObjectTypeMapListActivity<T, RecoverSettings> {

    /**
     * ID of the overflow item, matched in onOptionsItemSelected.
     */
    private static final int SELECT_EVENT_MENU_ITEM_ID = 9051;

    /**
     * Cached copy; read it through getEvent, which keeps it in step with the settings.
     */
    private Event event;

    protected abstract String getEventIDColumnName();

    /**
     * The condition a record meets while it is not complete.
     */
    protected abstract String getIncompleteOnlyFilter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no current event, the picker opens straight away.
        if (getEvent() == null) {
            selectEvent();
        }
    }

    /**
     * Read again whenever the current event ID changes.
     */
    public Event getEvent() {
        String eventID = getAppSettings().getCurrentEventID();
        if (eventID == null) {
            event = null;
        } else if (event == null || !TextUtils.equals(event.ID, eventID)) {
            event = Event.get(getAppSettings().getDefaultDatabase(), eventID);
        }
        return event;
    }

    public String getEventLabel() {
        Event event = getEvent();
        return event == null ? "No Event Selected" : event.toString();
    }

    public void selectEvent() {
        List<Event> events = Event.getWithFilteredDamageCounts(getAppSettings().getDefaultDatabase(), null);
        if (events.isEmpty()) {
            AlertHelper.showAlert(this, "No Events", "There are no Events on this device, please synchronise");
            // An empty list ends the same way as a cancelled dialog, so subclasses react in one
            // place.
            handleEventSelectCancelled();
            return;
        }

        String[] labels = new String[events.size()];
        for (int index = 0; index < labels.length; index++) {
            labels[index] = events.get(index).toString();
        }

        new AlertDialog.Builder(this)
                .setTitle("Select Event")
                .setItems(labels, (dialog, which) -> handleEventSelected(events.get(which)._id))
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> handleEventSelectCancelled())
                .show();
    }

    /**
     * The current event stays as it was.
     */
    protected void handleEventSelectCancelled() {
    }

    protected void handleEventSelected(Long eventID) {
        Event selectedEvent = Event.get(getAppSettings().getDefaultDatabase(), eventID);
        // Stores the event's text ID, not _id; if no row is found for _id, the current event is
        // cleared.
        getAppSettings().setCurrentEventID(selectedEvent == null ? null : selectedEvent.ID);

        // Without this flag the map would keep the previous event's objects.
        setMustReloadMapObjects(true);
        refresh();
    }

    @Override
    public FibreSettings.ShowCompletedItemsFilterEnum getShowCompletedItemsFilter() {
        return getFilterVersion2Helper().getShowCompletedItemsFilter();
    }

    @Override
    public boolean getAllowToggleCompletedItems() {
        return true;
    }

    /**
     * The event's records only (none without an event), complete or incomplete as chosen, within
     * the user's filter.
     */
    @Override
    public String getFilter() {
        Event event = getEvent();
        // "1 = 2" is never true, so no records match while no event is chosen.
        String eventFilter = event == null ? "1 = 2" : FilterHelper.getEqualsFilter(getEventIDColumnName(), event.ID);

        String completedItemsFilter = null;
        // Any other choice leaves the completion condition null.
        switch (getShowCompletedItemsFilter()) {
            case ShowIncompleteOnly:
                completedItemsFilter = getIncompleteOnlyFilter();
                break;
            case ShowCompleteOnly:
                // The parentheses keep the whole condition negated: "A OR B" becomes "NOT (A OR
                // B)".
                completedItemsFilter = String.format("NOT (%s)", getIncompleteOnlyFilter());
                break;
        }

        return FilterHelper.combineFilters(true, eventFilter, completedItemsFilter, super.getFilter());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuHelper.addOverflowMenuItem(menu, SELECT_EVENT_MENU_ITEM_ID, "Select Event");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SELECT_EVENT_MENU_ITEM_ID) {
            selectEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
