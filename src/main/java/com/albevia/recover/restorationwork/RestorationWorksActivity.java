/*
 * Specialises the generic event map and list screen for restoration works by supplying its object
 * type, settings, filter, sort order, labels and marker symbols through overrides. Adding a work
 * is a chain: the menu item calls addRestorationWork, which first needs a current event. With no
 * event, an alert leads to event selection, and the selectingEventBeforeAdding flag makes
 * handleEventSelected restart the add, while a cancelled selection clears the flag. With an event,
 * a lookup of that event's damages calls handleDamageSelected, which loads the damage and hands
 * creation of the work to it.
 */
package com.albevia.recover.restorationwork;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.MenuHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.LookupHelper;
import com.albevia.recover.classes.RecoverListItemMappings;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.event.EventMapActivity;

/**
 * Map and list screen for the restoration works of the selected event; markers cannot be dragged
 * and works cannot be deleted here. A work is added against one of the event's damages.
 */
public class RestorationWorksActivity extends EventMapActivity<RestorationWork> {

    /**
     * Key for this screen's own preferences, handed to the base class through
     * getActivityPreferences.
     */
    public static final String PREFERENCES = "RestorationWorksActivity";

    private RestorationWorkSymbolHelper symbolHelper;

    /**
     * Set only when the add action found no event, so the add resumes once one is chosen.
     */
    private boolean selectingEventBeforeAdding;

    @Override
    public RestorationWork createBlankObject() {
        return new RestorationWork();
    }

    @Override
    protected RecoverSettings createAppSettings() {
        return new RecoverSettings(this);
    }

    @Override
    protected String getActivityPreferences() {
        return PREFERENCES;
    }

    @Override
    protected String getEventIDColumnName() {
        // Given as a literal, and also used to filter the Damage lookup, so it must name the event
        // column in both the restoration work and damage tables.
        return "EventID";
    }

    /**
     * A row is hidden only when Completed is '1'; '0', NULL or any other value keeps it.
     */
    @Override
    protected String getIncompleteOnlyFilter() {
        // A null Completed counts as incomplete.
        return String.format("IFNULL(%s, '0') != '1'", RestorationWork.C_COMPLETED);
    }

    @Override
    public FibreSettings.ShowCompletedItemsFilterEnum getDefaultShowCompletedItemsFilter() {
        return FibreSettings.ShowCompletedItemsFilterEnum.ShowIncompleteOnly;
    }

    @Override
    public ListItemMapping getDefaultListItemMapping() {
        return RecoverListItemMappings.getRestorationWorkBuilder().createDefaultListItemMapping();
    }

    @Override
    public RestorationWorkSymbolHelper getMarkerBitmapHelper() {
        // Built on the first call from the settings at that moment, then reused for every later
        // call.
        if (symbolHelper == null) {
            symbolHelper = new RestorationWorkSymbolHelper(getAppSettings());
        }
        return symbolHelper;
    }

    @Override
    public boolean getAllowMarkerDrag() {
        return false;
    }

    @Override
    public boolean getAllowDelete() {
        return false;
    }

    @Override
    public String getListLabel() {
        return "Restoration Works List";
    }

    @Override
    public String getMapLabel() {
        return "Restoration Works Map";
    }

    @Override
    protected String getLabel() {
        return String.format("%s : %s", "Restoration Works", getEventLabel());
    }

    @Override
    protected String getOrderBy() {
        // Falls back to the work number when no sort is set.
        String orderBy = super.getOrderBy();
        // TextUtils.isEmpty covers both null and "", so either falls back to the work number.
        if (TextUtils.isEmpty(orderBy)) {
            orderBy = RestorationWork.C_RESTORATION_WORK_NUMBER;
        }
        return orderBy;
    }

    @Override
    protected void handleEventSelectCancelled() {
        super.handleEventSelectCancelled();
        // Cleared so that a later, unrelated event choice does not start an add.
        selectingEventBeforeAdding = false;
    }

    @Override
    protected void handleEventSelected(Long eventID) {
        super.handleEventSelected(eventID);

        // Both checks are needed: if the selection left no event, calling the add would only show
        // the No Event alert again.
        if (getEvent() != null && selectingEventBeforeAdding) {
            // Cleared before the add so the next event choice does not start a second one.
            selectingEventBeforeAdding = false;
            addRestorationWork();
        }
    }

    /**
     * The user picks one of the event's damages; the damage then checks the event (archived,
     * locked, restoration works locked) and creates and opens the work.
     */
    private void addRestorationWork() {
        if (getEvent() == null) {
            AlertHelper.showAlert(this, "No Event Selected", "Please select an Event to add a Restoration Work to", (dialog, which) -> {
                // The flag is set inside the alert's button callback, just before selectEvent
                // opens the choice.
                selectingEventBeforeAdding = true;
                selectEvent();
            });
            return;
        }

        // Lists the Damage rows whose event column equals the current event's ID, showing the
        // damage number, and passes the chosen row id and number to handleDamageSelected.
        LookupHelper.lookup1Line(getSupportFragmentManager(), getAppSettings().getDefaultDatabase(), "Select Damage", Damage.LOCAL_TABLE_NAME,
                Damage.C_DAMAGE_NUMBER, FilterHelper.getEqualsSelectionArgFilter(getEventIDColumnName()), new String[]{getEvent().ID},
                this::handleDamageSelected, null, Damage.C_DAMAGE_NUMBER);
    }

    private void handleDamageSelected(long id, String damageNumber) {
        // The damage is reloaded by id from the default database; if no row is found, nothing
        // happens and no message is shown.
        Damage damage = Damage.get(getAppSettings().getDefaultDatabase(), id);
        if (damage != null) {
            // Creation and all event checks happen inside the damage, which gets the settings,
            // this activity and the current map position.
            damage.recordRestorationWork(getAppSettings(), this, getCurrentLatLng());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 9000 must match the id handled in onOptionsItemSelected.
        MenuHelper.showAddMenuItem(menu, 9000);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 9000 is the id given to the add item in onCreateOptionsMenu; any other item goes to the
        // base class.
        if (item.getItemId() == 9000) {
            addRestorationWork();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
