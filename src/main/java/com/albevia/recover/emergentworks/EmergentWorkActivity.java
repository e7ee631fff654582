/*
 * Drives the edit screen for one EmergentWork record on top of LatLngDbObjectActivityBase,
 * supplying the blank object, settings, label and field-settings name that the base class asks
 * for. Editing, deleting and adding images are gated by getRestorationWorksEnabled. That method
 * first checks the record's Status against a fixed set of statuses and against a comma-separated
 * user setting, and then asks the record whether its event allows edits. Opening the "Resources"
 * control shows a dialog over the record's resources. When the dialog completes, the returned list
 * is set on the record, costs are recomputed and the screen is refreshed.
 */
package com.albevia.recover.emergentworks;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.activities.LatLngDbObjectActivityBase;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.mvc.LabelValueControl;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.dbobjects.Organisation;
import com.albevia.recover.event.Event;

import java.util.List;

public class EmergentWorkActivity extends LatLngDbObjectActivityBase<EmergentWork, RecoverSettings> {
    @Override
    protected boolean getAllowCustomiseFieldSettings() {
        // Only administrators may customise field settings; the same admin flag also decides
        // loadFromServer when the resources dialog opens.
        return getAppSettings().getIsAdmin();
    }

    @Override
    protected LocationHelper.GetLatLongTypeEnum getChainageType(LabelValueControl labelValueControl) {
        // Starts from the base class choice and overrides it only for the control with id
        // "ToLatLng" (any case), so picking that location updates the end chainage.
        LocationHelper.GetLatLongTypeEnum type = super.getChainageType(labelValueControl);
        if (labelValueControl.getId().equalsIgnoreCase("ToLatLng")) {
            type = LocationHelper.GetLatLongTypeEnum.UpdateChainageTo;
        }
        return type;
    }

    @Override
    protected EmergentWork createBlankObject() {
        return new EmergentWork();
    }

    @Override
    protected RecoverSettings createAppSettings() {
        return new RecoverSettings(this);
    }

    protected Event getEvent(SQLiteDatabase database) {
        // Returns null when no object is loaded yet instead of dereferencing it.
        if (getObject() == null) return null;
        Event event = getObject().getEvent(getDatabase());
        return event;
    }

    @Override
    protected String getFieldSettingsName() {
        // Depends on the loaded record, so this needs an object to be loaded first.
        return getObject().getFieldSettingsSettingName();
    }

    @Override
    protected String[] getDefaultableProperties() {
        return EmergentWork.getDefaultableProperties();
    }

    @Override
    protected void handleObjectLoaded() {

    }

    @Override
    protected String getLabel() {
        return getObject().EmergentWorkNumber;
    }

    @Override
    protected void handleDiscardChanges() {

    }

    @Override
    public boolean getAllowDelete() {
        // Delete needs both the status and event check and whatever the base class allows; when
        // restoration works are disabled, the base rule is never consulted.
        if (!getRestorationWorksEnabled()) return false;
        return super.getAllowDelete();
    }

    @Override
    protected boolean getAllowEdit() {
        // Edit and image-adding follow getRestorationWorksEnabled alone, with no base-class check.
        return getRestorationWorksEnabled();
    }

    @Override
    protected boolean getAllowAddImage() {
        return getRestorationWorksEnabled();
    }

    @Override
    protected void handleBeforeSave() {

    }

    @Override
    protected void handleAfterSave() {

    }

    @Override
    protected void handleOpenRequested(LabelValueControl labelValueControl) {
        // Only the control with id "Resources" opens anything; other open requests are ignored.
        if (labelValueControl.getId().equalsIgnoreCase("Resources")) {
            openResources();
        }
    }



    private String[] getStatusToCheckUserSetting() {
        // Null means no setting. Otherwise the text is trimmed and split on commas with
        // surrounding whitespace, e.g. " Closed , Cancelled " becomes ["Closed", "Cancelled"].
        String disableEditForStatusIn = UserSetting.getDisableEditForStatusIn(getAppSettings(), EmergentWork.getViewName());
        if (disableEditForStatusIn == null) return null;
        return disableEditForStatusIn.trim().split("\\s*,\\s*");
    }

    private boolean getIsEditableBaseOnStatus() {
        String status = getObject().Status;
        // A null or empty status is always editable, and this must be checked before the
        // equalsIgnoreCase calls below.
        if (status == null) return true;
        if (status.isEmpty()) return true;
        // When Organisation.isNSWCustomer is true, "approved", "endorsed" and "submitted" in any
        // case lock the record, regardless of the user setting.
        if (status!=null  && Organisation.isNSWCustomer(getAppSettings(), getDatabase()) && (status.equalsIgnoreCase("approved") || status.equalsIgnoreCase("endorsed") || status.equalsIgnoreCase("submitted"))) {
            return false;
        }
        String[] statuses = getStatusToCheckUserSetting();
        // An empty setting string splits to one empty entry, which never matches the non-empty
        // status, so the record stays editable.
        if (statuses == null) return true;
        if (statuses.length == 0) return true;
        for (String statusToCheck : statuses) {
            // Matching ignores case, and the split drops spaces, so "Closed, Cancelled" gives
            // "Cancelled".
            if (status.equalsIgnoreCase(statusToCheck)) return false;
        }
        return  true;
    }

    private boolean getRestorationWorksEnabled() {
       // The status check runs first; only if it passes is the record's event consulted through
       // the database.
       if (!getIsEditableBaseOnStatus()) return false;
        return getObject().getIsEventEditableForEmergentWorks(getDatabase());
    }

    private void  openResources() {
        // Admins get loadFromServer true, passed as the last dialog argument, which the dialog
        // constructor names allowEdit; getIsEditing() passes the screen's edit mode.
        boolean loadFromServer = getAppSettings().getIsAdmin();
        EmergentWorkResourcesDialogFragment emergentWorkResourcesDialogFragment = new EmergentWorkResourcesDialogFragment(getObject(), getEmergentWorkResources(), this::handleEditResourcesComplete, getIsEditing(), loadFromServer);
        emergentWorkResourcesDialogFragment.show(getSupportFragmentManager(), null);
    }
    private List<EmergentWorkResource> getEmergentWorkResources() {
        EmergentWork emergentWork = getObject();
        // Resources are fetched through the record with the open database each time this is
        // called.
        List<EmergentWorkResource> list = emergentWork.getResources(getDatabase());
        return list;
    }
    private void handleEditResourcesComplete(List<EmergentWorkResource> emergentWorkResourceList) {
        EmergentWork emergentWork = getObject();
        // Completion callback from the dialog: the edited list is stored on the record before
        // costs are recalculated.
        emergentWork.setResources(emergentWorkResourceList);
        refreshCosts();
    }

    private void refreshCosts() {
        EmergentWork emergentWork = getObject();
        // Costs are recomputed from a fresh getEmergentWorkResources call made after setResources,
        // and refresh() redraws the screen with the new figures.
        emergentWork.updateCosts(getDatabase(), getEmergentWorkResources());
        refresh();
    }

}
