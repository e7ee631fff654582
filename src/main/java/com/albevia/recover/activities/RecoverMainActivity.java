/*
 * Main menu screen of the recover app, built on the shared main activity: it turns off the
 * database picker, allows menu items to be configured, and adds four custom menu entries that each
 * start a feature activity by Intent. Settings are created lazily and shared by the database name
 * lookup and the asset-image check. The asset-image entry opens its list only when the local table
 * already exists in the default database; otherwise it shows a synchronisation alert.
 */
package com.albevia.recover.activities;

import android.content.Intent;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.fibre.activities.FibreMainActivity;
import com.albevia.fibre.classes.FibreMenuItem;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.recover.R;
import com.albevia.recover.assetimages.AssetImage;
import com.albevia.recover.assetimages.AssetImagesActivity;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.DamagesActivity;
import com.albevia.recover.emergentworks.EmergentWorksActivity;
import com.albevia.recover.restorationwork.RestorationWorksActivity;

import java.util.ArrayList;

public class RecoverMainActivity extends FibreMainActivity<RecoverSettings> {

    public boolean displayDatabasePicker()
    {
        return false;
    }

    protected boolean getAllowConfigureMenuItems() { return true; }

    public void openChainage()
    {
        Intent chainage = new Intent(this, RecoverChainageActivity.class);
        startActivity(chainage);
    }

    private void openDamage()
    {
        Intent form = new Intent(this, DamagesActivity.class);
        startActivity(form);
    }

    private void openAssetImages()
    {

        // Checked against the settings' default database; when the table is absent no activity
        // starts and the alert names the table to synchronise.
        if (DbObject.tableExistsLocally(this.getSettings().getDefaultDatabase(), AssetImage.LOCAL_TABLE_NAME))
        {
            Intent intent = new Intent(this, AssetImagesActivity.class);
            startActivity(intent);
        }
        else
        {
            AlertHelper.showSynchronisationRequiredAlert(this, AssetImage.LOCAL_TABLE_NAME);
        }
    }

    private void openEmergentWorks()
    {
        Intent worksForm = new Intent(this, EmergentWorksActivity.class);
        startActivity(worksForm);
    }

    private void openRestorationWork()
    {
        Intent intent = new Intent(this, RestorationWorksActivity.class);
        startActivity(intent);
    }

    private void openTest()
    {

    }

    private RecoverSettings settings;

    /**
     * Created on first call and cached, so every caller in this activity shares one settings
     * object.
     */
    protected RecoverSettings getSettings()
    {
        if (settings == null)
            settings = new RecoverSettings(this);
        return settings;
    }

    @Override
    protected void openSettingsActivity() {
        Intent settings = new Intent(this, RecoverSettingsActivity.class);
        startActivity(settings);
    }

    @Override
    protected int getBannerResourceId() {
        return R.drawable.recover_banner;
    }

    protected String getDatabaseName()
    {
        return getSettings().getDatabaseName();
    }

    /**
     * Menu order follows the order of these additions, and each click lambda ignores the view and
     * calls the matching private opener.
     */
    protected ArrayList<FibreMenuItem> getCustomMenuItems() {
        ArrayList<FibreMenuItem> result = new ArrayList<FibreMenuItem>();
        result.add(new FibreMenuItem("Emergent Works", 0, view -> openEmergentWorks()));
        result.add(new FibreMenuItem("Damages", 0, view -> openDamage()));
        result.add(new FibreMenuItem("Restoration Works", 0, view -> openRestorationWork()));
        result.add(new FibreMenuItem("Asset Images", 0, view -> openAssetImages()));
        return result;
    }
}
