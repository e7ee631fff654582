/*
 * Map and list screen for emergent works belonging to the selected event, built on
 * EventMapActivity. It supplies the default sort, an incomplete-only filter, labels that depend on
 * screen size, and a marker symbol helper created on first use. Adding a work starts from the menu
 * item with ID 9000 and goes through addEmergentWork, which refuses archived, locked or
 * emergent-works-locked events. With no event selected, it asks the user to pick one and sets
 * mSelectingEventBeforeAdding. handleEventSelected then resumes the add, and a cancelled selection
 * clears the flag.
 */
package com.albevia.recover.emergentworks;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.MenuHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.recover.classes.RecoverListItemMappings;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.event.EventMapActivity;

@SuppressWarnings("unused")
public class EmergentWorksActivity extends EventMapActivity<EmergentWork> {

    //region Member Variables

    private EmergentWorkTypeSymbolHelper mSymbolHelper;

    /**
     * Raised only from the no-event alert, before the event picker opens. handleEventSelected
     * reads it to continue the add. It is cleared on selection or cancel, so a later ordinary
     * event selection does not open a new work.
     */
    private boolean mSelectingEventBeforeAdding;

    //endregion

    //region Base Overrides

    protected String getOrderBy() {
        String lOrderBy =  super.getOrderBy();
        // Falls back to EmergentWorkNumber only when the base class gives no ordering, whether
        // null or empty.
        if (TextUtils.isEmpty(lOrderBy))
            lOrderBy = "EmergentWorkNumber";
        return  lOrderBy;
    }

    //endregion

    //region Methods

    protected String getIncompleteOnlyFilter() {
        // Expands to IFNULL(Completed, '0') != '1', so rows whose Completed is NULL still count as
        // incomplete.
        return String.format("IFNULL(%s, '0') != '1'", "Completed");
    }

    //endregion

    //region Override Methods

    public boolean getAllowDelete() { return false; }

    public String getMapLabel() {
        String lLabel = "Em/Works Map";
        // Masks screenLayout down to its size bits. Only large and extra-large screens get the
        // full label, while small and normal screens keep the abbreviation.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                lLabel = "Emergent Works Map";
                break;
        }
        return lLabel;
    }

    public String getListLabel() {
        String lLabel = "Em/Works List";
        // Same size test as getMapLabel: the full wording is used only on large or extra-large
        // screens.
        switch (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                lLabel = "Emergent Works List";
                break;
        }
        return lLabel;
    }

    public EmergentWork createBlankObject() {
        return new EmergentWork();
    }

    protected RecoverSettings createAppSettings() {
        return new RecoverSettings(this);
    }

    public FibreSettings.ShowCompletedItemsFilterEnum getDefaultShowCompletedItemsFilter() {
        return FibreSettings.ShowCompletedItemsFilterEnum.ShowIncompleteOnly;
    }

    protected String getEventIDColumnName() {
        return "EventID";
    }

    public ListItemMapping getDefaultListItemMapping() {
        return RecoverListItemMappings.getEmergentWorkBuilder().createDefaultListItemMapping();
    }

    public boolean getAllowMarkerDrag() {
        return false;
    }

    public EmergentWorkTypeSymbolHelper getMarkerBitmapHelper() {
        // Built once from the app settings and then reused for every marker request.
        if (mSymbolHelper == null)
            mSymbolHelper = new EmergentWorkSymbolHelper(this.getAppSettings());
        return mSymbolHelper;
    }

    protected String getActivityPreferences() { return PREFERENCES; }

    public boolean getAllowToggleCompletedItems() {
        return true;
    }

    protected String getLabel() {
        return String.format("%s : %s", "Emergent Works", getEventLabel());
    }

    @Override
    protected void handleEventSelectCancelled() {
        super.handleEventSelectCancelled();
        mSelectingEventBeforeAdding = false;
    }

    protected void handleEventSelected(Long pPos) {
        super.handleEventSelected(pPos);
        // The add resumes only when an event actually came back and the flag was set. Clearing the
        // flag first stops a later plain selection from starting another add.
        if (this.getEvent() != null && mSelectingEventBeforeAdding) {
            mSelectingEventBeforeAdding = false;
            addEmergentWork();
        }
    }

    private void addEmergentWork() {
        // Checks run in order: no event, archived, locked, then emergent works locked. The first
        // match shows an alert and stops. Only when none match is a work created for the event at
        // the current map position and opened.
        if (this.getEvent() == null) {
            AlertHelper.showAlert(this, "No Event Selected", "Please select an Event to add an Emergent Work to", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag is raised inside the OK handler, so it is set only when the user
                    // acknowledges the alert and the picker is actually shown.
                    mSelectingEventBeforeAdding = true;
                    selectEvent();
                }
            });
            return;
        } else if (this.getEvent().Archived) {
            AlertHelper.showAlert(this, "Event Archived", "Emergent Works cannot be added to an archived event");
            return;
        } else if (this.getEvent().Locked) {
            AlertHelper.showAlert(this, "Event Locked", "Emergent Works cannot be added to a locked event");
            return;
        } else if (this.getEvent().LockEmergentWorks) {
            AlertHelper.showAlert(this, "Emergent Works Locked", "Emergent Works are locked for this event");
            return;
        }
        this.getCreateObjectHelper().createAndOpen(EmergentWork.class, this.getEvent(), this.getCurrentLatLng());
    }

    //endregion

    //region Menus

    public boolean onCreateOptionsMenu(Menu pMenu) {
        // The add item is placed on the menu before the base class adds its own items.
        addAddEmergentWorkMenuItem(pMenu);
        return super.onCreateOptionsMenu(pMenu);
    }

    private void addAddEmergentWorkMenuItem(Menu pMenu) {
        // 9000 is the item ID that onOptionsItemSelected matches to start an add; the two values
        // must stay equal.
        MenuHelper.showAddMenuItem(pMenu, 9000);
    }

    public boolean onOptionsItemSelected(MenuItem pItem) {
        switch (pItem.getItemId()) {
            case 9000: {
                addEmergentWork();
                return true;
            } default:
                return super.onOptionsItemSelected(pItem);
        }
    }

    //endregion

    //region Constants

    public static final String PREFERENCES = "EmergentWorksActivity";
    public static final String TAG = "EmergentWorksActivity";

    //endregion
}
