/*
 * Drives the edit screen for one Damage record on top of a generic lat/long database-object
 * activity, which asks it for the blank object, settings, label, field settings name and
 * defaultable properties. Editing, deleting and adding images all pass through one gate that
 * combines the record's status, a "ReadOnly" intent extra and whether the damage's event allows
 * damage edits. Quantity fields switch between edit and display mode depending on whether the
 * linked event damage type has a value for the paired cost caption. Two dialogs edit resources and
 * treatment types; when one completes, its list is stored on the damage, costs are recomputed and
 * the screen is redrawn.
 */
package com.albevia.recover.damage;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.albevia.fibre.activities.LatLngDbObjectActivityBase;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.mvc.LabelValueControl;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.dbobjects.Organisation;
import com.albevia.recover.event.Event;
import com.albevia.recover.event.EventDamageType;

import java.util.List;

public class DamageActivity extends LatLngDbObjectActivityBase<Damage, RecoverSettings> {

    /**
     * Null until getForceReadOnly first reads the intent, then holds the cached answer.
     */
    private Boolean forceReadOnly;

    @Override
    protected boolean getAllowCustomiseFieldSettings() {
        // Only admins may customise field settings.
        return getAppSettings().getIsAdmin();
    }

    @Override
    protected Damage createBlankObject() {
        return new Damage();
    }

    @Override
    protected RecoverSettings createAppSettings() {
        return new RecoverSettings(this);
    }

    @Override
    protected String getFieldSettingsName() {
        // The name comes from the loaded Damage, so an object must be loaded before this is asked.
        return getObject().getFieldSettingsSettingName();
    }

    @Override
    protected LocationHelper.GetLatLongTypeEnum getChainageType(LabelValueControl field) {
        LocationHelper.GetLatLongTypeEnum baseChainageType = super.getChainageType(field);

        // The field ID is compared against the caption text, so the field's ID must be exactly
        // this caption, ignoring case.
        String labelCaption = field.getId();
        if (labelCaption.equalsIgnoreCase("To Latitude / Longitude")) {
            // The "to" coordinate field updates the chainage "to" end; every other field keeps the
            // base class's choice.
            return LocationHelper.GetLatLongTypeEnum.UpdateChainageTo;
        }

        return baseChainageType;
    }

    @Override
    protected void handleObjectLoaded() {

    }

    @Override
    protected String getLabel() {
        return getObject().DamageNumber;
    }

    @Override
    protected void handleBeforeSave() {

    }

    @Override
    protected void handleAfterSave() {

    }

    @Override
    protected void handleDiscardChanges() {

    }

    protected Event getEvent(SQLiteDatabase db)
    {
        if (getObject() == null){
            return null;
        }
        // Reads through the activity's own database, not the passed one; null before an object is
        // loaded.
        return getObject().getEvent(getDatabase());
    }

    @Override
    protected void handleViewUpdated(LabelValueControl updatedEditor) {
        super.handleViewUpdated(updatedEditor);

        String fieldCaption = updatedEditor.getId();
        // Only quantity fields are adjusted; others keep what the base class set.
        if (Damage.isAQuantityField(fieldCaption)){
            boolean showClear;

            EventDamageType eventDamageType = getObject().getEventDamageType(getDatabase());

            if (eventDamageType == null){
                // With no event damage type there is no cost to look up, so the field stays
                // editable with a clear button.
                showClear = true;
            }
            else {
                // Maps the quantity field's caption to the caption of its paired cost value on the
                // event damage type.
                String captionName = (String) Damage.getQuantityPairs().get(fieldCaption);
                String costCaption = eventDamageType.getStringValue(this,captionName);
                // A non-empty cost value makes the field display-only; an empty or null one keeps
                // it editable.
                showClear = TextUtils.isEmpty(costCaption);
            }

            updatedEditor.getDisplayParams().setDisplayClear(showClear);
            LabelValueControl.LabelValueDisplayParams.ViewTypeEnum viewTypeEnum = showClear
                    ? LabelValueControl.LabelValueDisplayParams.ViewTypeEnum.Edit
                    : LabelValueControl.LabelValueDisplayParams.ViewTypeEnum.Display;
            updatedEditor.getDisplayParams().setViewType(viewTypeEnum);
            // Redraws the editor so the new view type and clear button take effect.
            updatedEditor.refresh();
        }
    }

    @Override
    protected String[] getDefaultableProperties() {
        return Damage.getDefaultableProperties();
    }

    /**
     * Returns null when the user setting is absent. The value is split on commas, and spaces
     * around each entry are dropped, so "Closed, Done" gives "Closed" and "Done".
     */
    private @Nullable String[] getStatusToCheckUserSetting() {
        String pairs = UserSetting.getDisableEditForStatusIn(getAppSettings(), Damage.getViewName());
        if (pairs == null) {
            return null;
        }

        // A blank setting trims to "" and splits into one empty entry, not an empty array; a
        // non-empty status never matches it, so the record stays editable.
        String[] statusToCheckValues = pairs.trim().split("\\s*,\\s*");
        return statusToCheckValues;
    }

    /**
     * Checks run in order: a null or empty status is editable, NSW customers lock approved,
     * endorsed and submitted records, then the user setting's list locks any status it names,
     * ignoring case.
     */
    private boolean getIsEditableBaseOnStatus() {
        String currentStatus = getObject().Status;
        if (currentStatus == null) {
            return true;
        } else if (currentStatus.isEmpty()) {
            return true;
        }

        if (currentStatus != null && Organisation.isNSWCustomer(getAppSettings(),this.getDatabase()))
        {
            if (currentStatus.equalsIgnoreCase("approved") ||
                    currentStatus.equalsIgnoreCase("endorsed") ||
                    currentStatus.equalsIgnoreCase("submitted"))
            {
                return false;
            }
        }

        String[] statusToCheckValues = getStatusToCheckUserSetting();
        if (statusToCheckValues == null) {
            return true;
        }
        else if(statusToCheckValues.length == 0) {
            return true;
        }

        for (String status : statusToCheckValues) {
            if (currentStatus.equalsIgnoreCase(status)) {
                return false;
            }
        }
        return true;
    }

    private boolean getAllowEditDamage() {
        // The status check runs first, then the intent flag, then the event rule; any one failing
        // makes the record read-only.
        if (!getIsEditableBaseOnStatus()) {
            return false;
        }

        if (getForceReadOnly()) {
            return false;
        }

        return getObject().getIsEventEditableForDamages(getDatabase());
    }

    @Override
    protected boolean getAllowAddImage() {
        return getAllowEditDamage();
    }

    @Override
    public boolean getAllowDelete() {
        if (!getAllowEditDamage()) {
            return false;
        }
        // Even an editable record is deletable only if the base class also allows it.
        return super.getAllowDelete();
    }

    @Override
    protected boolean getAllowEdit() {
        return getAllowEditDamage();
    }

    @Override
    protected void handleOpenRequested(LabelValueControl button) {
        // Button IDs pick which dialog opens; any other ID does nothing.
        String buttonLabel = button.getId();
        if (buttonLabel.equalsIgnoreCase("TreatmentTypeCost")){
            openTreatmentTypes();
        }
        else if(buttonLabel.equalsIgnoreCase("ResourceCost")){
            openResources();
        }
    }

    private void openResources() {
        // Admins, or non-admins given the setting, may manage resources; the current editing state
        // is passed so the dialog can match it.
        boolean allowManageResources = getAppSettings().getIsAdmin() ||
                getAppSettings().getAllowNonAdminDamageResource();

        DamageResourcesDialogFragment fragment = new DamageResourcesDialogFragment(
                getObject(),
                getDamageResources(),
                this::handleEditResourcesComplete,
                getIsEditing(),
                allowManageResources);

        fragment.show(getSupportFragmentManager(),null);
    }

    private void handleEditResourcesComplete(List<DamageResource> updatedResources) {
        DamageActivity.this.getObject().setResources(updatedResources);
        // Costs must be rebuilt after the list changes, or the displayed totals would be stale.
        refreshCosts();
    }

    private List<DamageResource> getDamageResources() {
        return getObject().getResources(getDatabase());
    }

    private void refreshCosts() {
        // Recomputes costs from both the resource and treatment-type lists, then redraws the whole
        // screen.
        getObject().updateCosts(getDatabase(),getDamageResources(), getTreatmentTypes());
        refresh();
    }

    private void openTreatmentTypes() {
        // Same permission rule as resources, using the treatment-type setting.
        boolean allowManageTreatmentTypes = getAppSettings().getIsAdmin() ||
                getAppSettings().getAllowNonAdminDamageTreatmentType();

        DamageTreatmentTypesDialogFragment fragment = new DamageTreatmentTypesDialogFragment(
                getObject(),
                getTreatmentTypes(),
                this::handleEditTreatmentTypesComplete,
                getIsEditing(),
                allowManageTreatmentTypes);

        fragment.show(getSupportFragmentManager(),null);
    }

    private void handleEditTreatmentTypesComplete(List<DamageTreatmentType> updatedTreatmentTypes) {
        // Stores the edited list on the object before costs are rebuilt from it.
        getObject().setTreatmentTypes(updatedTreatmentTypes);
        refreshCosts();
    }

    private List<DamageTreatmentType> getTreatmentTypes() {
        return getObject().getTreatmentTypes(getDatabase());
    }
    public boolean getForceReadOnly() {
        // The "ReadOnly" extra is read once, defaulting to false, and cached for later calls.
        if (forceReadOnly == null) {
            Intent startIntent = getIntent();
            forceReadOnly = startIntent.getBooleanExtra("ReadOnly",false);
        }
        return forceReadOnly;
    }
}
