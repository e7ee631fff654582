/*
 * Screen for viewing and editing one restoration work, built on the shared lat/long object
 * activity. Whether the work can be edited, deleted or given images depends on the state of the
 * work's event. The two cost rows open dialogs for resources and treatment types. When either
 * dialog finishes, its list is stored on the work, costs are recalculated from both lists and the
 * screen refreshes. Saving first asks whether the damage is complete, sets Completed from the
 * answer, and only then runs the base save.
 */
package com.albevia.recover.restorationwork;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.fibre.activities.LatLngDbObjectActivityBase;
import com.albevia.fibre.dbobjects.Image;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.mvc.LabelValueControl;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.event.Event;

import java.util.HashMap;
import java.util.List;

public class RestorationWorkActivity extends LatLngDbObjectActivityBase<RestorationWork, RecoverSettings> {

    // -- SETTINGS
    @Override
    protected RecoverSettings createAppSettings() {
        return new RecoverSettings(this);
    }

    @Override
    protected boolean getAllowCustomiseFieldSettings() {
        // Only admin users can customise field settings.
        return getAppSettings().getIsAdmin();
    }

    /**
     * Looks up the event through getDatabase() rather than the db argument, and returns null
     * before any object is loaded.
     */
    protected Event getEvent(SQLiteDatabase db) {

        if (this.getObject() == null) {
            return null;
        }

        return this.getObject().getEvent(getDatabase());
    }

    // -- CREATION
    @Override
    protected RestorationWork createBlankObject() {
        return new RestorationWork();
    }

    @Override
    protected String getFieldSettingsName() {
        return getObject().getFieldSettingsSettingName();
    }

    @Override
    protected String getLabel() {
        return getObject().RestorationWorkNumber;
    }

    // -- UI
    // -- CHAINAGE TYPES
    @Override
    protected LocationHelper.GetLatLongTypeEnum getChainageType(LabelValueControl labelValueControl) {

        LocationHelper.GetLatLongTypeEnum result = super.getChainageType(labelValueControl);

        // The "To Latitude / Longitude" control updates the end chainage; every other control
        // keeps the base type.
        if (labelValueControl.getId().equalsIgnoreCase("To Latitude / Longitude")) {
            result = LocationHelper.GetLatLongTypeEnum.UpdateChainageTo;
        }

        return result;
    }

    // -- RESTRICTIONS
    @Override
    protected boolean getAllowAddImage() {
        return getObject().getIsEventEditableForRestorationWorks(getDatabase());
    }

    // -- TABLET / MAP
    @Override
    protected HashMap<Image, LatLngDbObject> getImagesToAddToMap() {

        // Adds the linked damage's images to the base map images, each paired with the damage as
        // its location; with no damage, only the base images are returned.
        HashMap<Image, LatLngDbObject> result = super.getImagesToAddToMap();

        Damage damage = getObject().getDamage(getDatabase());
        if (damage == null) {
            return result;
        }

        List<Image> damageImages = damage.getImages(getAppSettings());

        for (Image image : damageImages) {
            result.put(image, damage);
        }

        return result;
    }

    // -- NEW
    @Override
    protected String[] getDefaultableProperties() {
        return RestorationWork.getDefaultableProperties();
    }

    @Override
    protected void handleBeforeSave() {

    }

    @Override
    protected void handleDiscardChanges() {

    }

    @Override
    protected void handleObjectLoaded() {

    }

    @Override
    public boolean getAllowDelete() {
        // A read-only event blocks delete even when the base class would allow it.
        if (getObject().getIsEventReadOnlyForRestorationWorks(getDatabase())) {
            return false;
        }

        return super.getAllowDelete();
    }

    @Override
    protected boolean getAllowEdit() {
        return getObject().getIsEventEditableForRestorationWorks(getDatabase());
    }

    @Override
    protected void handleOpenRequested(LabelValueControl labelValueControl) {

        String labelValueControlID = labelValueControl.getId();

        // Control IDs are compared ignoring case; any other ID does nothing.
        if (labelValueControlID.equalsIgnoreCase("TreatmentTypeCost")) {
            this.openTreatmentTypes();
        } else if (labelValueControlID.equalsIgnoreCase("ResourceCost")) {
            this.openResources();
        }
    }

    // -- RESOURCES
    private void openResources() {
        // The admin flag is passed as the dialog's viewAllData argument; the dialog's editing
        // state follows the activity's.
        boolean allowSelectNewOrExisting = getAppSettings().getIsAdmin();

        RestorationResourcesDialogFragment resourcesDialogFragment = new RestorationResourcesDialogFragment(getObject(), this.getRestorationResources(), this::handleEditResourcesComplete, getIsEditing(), allowSelectNewOrExisting);
        resourcesDialogFragment.show(getSupportFragmentManager(), null);
    }

    private void handleEditResourcesComplete(List<RestorationResource> restorationResources) {
        // The edited list is stored on the work first, so refreshCosts reads it back together with
        // the treatment types.
        getObject().setResources(restorationResources);

        this.refreshCosts();
    }

    private void refreshCosts() {
        // Both lists are read from the database on every refresh, so a change to resources also
        // reloads the treatment types.
        getObject().updateCosts(getDatabase(), this.getRestorationResources(), this.getTreatmentTypes());
        this.refresh();
    }

    // -- TREATMENT TYPES
    private void openTreatmentTypes() {
        boolean allowSelectNewOrExisting = getAppSettings().getIsAdmin();

        RestorationWorkTreatmentTypesDialogFragment treatmentTypesFragment = new RestorationWorkTreatmentTypesDialogFragment(getObject(), this.getTreatmentTypes(), this::handleEditTreatmentTypesComplete, getIsEditing(), allowSelectNewOrExisting);
        treatmentTypesFragment.show(getSupportFragmentManager(), null);
    }

    private void handleEditTreatmentTypesComplete(List<RestorationWorkTreatmentType> restorationTreatmentTypes) {
        getObject().setTreatmentTypes(restorationTreatmentTypes);

        this.refreshCosts();
    }

    private List<RestorationWorkTreatmentType> getTreatmentTypes() {
        return getObject().getTreatmentTypes(getDatabase());
    }

    private List<RestorationResource> getRestorationResources() {
        return getObject().getResources(getDatabase());
    }

    @Override
    protected void handleSaveClick() {

        // Ask whether the damage is complete before saving
        AlertHelper.showYesNoAlert(this, "Damage Status",
                "Is the damage restoration complete, or is further work still required?",
                "Damage Complete", (dialogInterface, i) -> {
                    getObject().Completed = true;

                    handleIsDamageCompletePromptFinished();

                },
                "Further Work Required", (dialogInterface, i) -> {

                    getObject().Completed = false;

                    handleIsDamageCompletePromptFinished();
                });
    }

    private void handleIsDamageCompletePromptFinished() {
        // Calls the base save directly; calling this.handleSaveClick here would show the prompt
        // again.
        super.handleSaveClick();
    }

    @Override
    protected void handleAfterSave() {

    }
}
