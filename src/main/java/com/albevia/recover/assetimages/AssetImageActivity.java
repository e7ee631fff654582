/*
 * Edit screen for one asset image, built on the shared latitude/longitude object activity. It
 * creates blank AssetImage objects and RecoverSettings and allows editing and adding images. Every
 * save, load, discard and open hook is empty, so those events do nothing extra here.
 */
package com.albevia.recover.assetimages;

import com.albevia.fibre.activities.LatLngDbObjectActivityBase;
import com.albevia.fibre.mvc.LabelValueControl;
import com.albevia.recover.classes.RecoverSettings;

public class AssetImageActivity extends LatLngDbObjectActivityBase<AssetImage, RecoverSettings> {

    @Override
    protected AssetImage createBlankObject() {
        return new AssetImage();
    }

    @Override
    protected RecoverSettings createAppSettings() {
        return new RecoverSettings(this);
    }

    @Override
    protected String getFieldSettingsName() {
        // Taken from the currently loaded object, not from a constant.
        return getObject().getFieldSettingsSettingName();
    }

    @Override
    protected boolean getAllowAddImage() {
        return true;
    }

    @Override
    protected boolean getAllowEdit() {
        return true;
    }

    /**
     * Only admins may customise field settings.
     */
    @Override
    protected boolean getAllowCustomiseFieldSettings() { return getAppSettings().getIsAdmin(); }

    @Override
    protected String[] getDefaultableProperties() {
        // Returns an empty array, so no properties are offered as defaults.
        return new String[0];
    }

    @Override
    protected String getLabel() {
        return AssetImage.LABEL_SINGLE;
    }

    @Override
    protected void handleDiscardChanges() {
    }

    @Override
    public Boolean getStageExists() {
        return false;
    }

    @Override
    protected void handleBeforeSave() {

    }

    @Override
    protected void handleAfterSave() {

    }

    @Override
    protected void handleObjectLoaded() {

    }

    @Override
    protected void handleOpenRequested(LabelValueControl sender) {

    }
}
