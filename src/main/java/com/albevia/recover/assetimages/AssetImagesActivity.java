/*
 * Map-and-list browser for asset images, built on the shared single-object-type map list activity.
 * Records use the default list mapping from RecoverListItemMappings, and each map marker uses a
 * lazily created camera icon with the text "A". The options menu gains an add item that creates a
 * new asset image at the current location and opens it; all other selections go to the base class.
 * Completed-item toggling and marker dragging are turned off, and only admins may customise the
 * list.
 */
package com.albevia.recover.assetimages;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.albevia.common.helpers.MenuHelper;
import com.albevia.fibre.activities.SingleObjectTypeMapListActivity;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.classes.MapCursorOptimiser;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.helpers.BasicSymbolHelper;
import com.albevia.fibre.helpers.MapMarkerBitmapHelperBase;
import com.albevia.recover.R;
import com.albevia.recover.classes.RecoverListItemMappings;
import com.albevia.recover.classes.RecoverSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class AssetImagesActivity extends SingleObjectTypeMapListActivity<AssetImage, RecoverSettings> {

    /**
     * Serves as both the filter view name and the activity preferences key, so filters and
     * preferences for this screen share one name.
     */
    public static final String PREFERENCES = "AssetImagesActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void handleOnMapReady() {
        super.handleOnMapReady();
        // The default marker is set only after the base class has handled map readiness.
        getMapHelper(AssetImage.class).setDefaultMarker(getDefaultMarker());
    }

    public AssetImage createBlankObject() {
        return new AssetImage();
    }

    @Override
    protected RecoverSettings createAppSettings() {
        return new RecoverSettings(this);
    }

    @Override
    public ListItemMapping getDefaultListItemMapping() {
        return RecoverListItemMappings.getAssetImageBuilder().createDefaultListItemMapping();
    }

    @Override
    public FibreSettings.ShowCompletedItemsFilterEnum getDefaultShowCompletedItemsFilter() {
        return FibreSettings.ShowCompletedItemsFilterEnum.ShowIncompleteOnly;
    }

    /**
     * Whatever the default says, this override always reports ShowAll as the current filter;
     * toggling is also disabled further down.
     */
    @Override
    public FibreSettings.ShowCompletedItemsFilterEnum getShowCompletedItemsFilter() {
        return FibreSettings.ShowCompletedItemsFilterEnum.ShowAll;
    }

    private BitmapDescriptor defaultMarker;

    public BitmapDescriptor getDefaultMarker() {
        // Decoded from the drawable on first call and reused for every later call.
        if (defaultMarker == null)
            defaultMarker = BitmapDescriptorFactory.fromResource(R.drawable.ic_photo_camera);
        return defaultMarker;
    }

    @Override
    protected String getLabel() {
        return AssetImage.LABEL_PLURAL;
    }

    public String getListLabel() {
        return AssetImage.LABEL_PLURAL + " List";
    }

    public String getMapLabel() {
        return AssetImage.LABEL_PLURAL + " Map";
    }

    public String getFilterViewName() {
        return PREFERENCES;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The add item is inserted before the base class fills in the rest of the menu.
        addAddAssetImageMenuItem(menu);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Menu id matched in onOptionsItemSelected; a base-class item with the same id would be caught
     * by this case instead.
     */
    private final int ADD_ASSET_IMAGE_MENU_ITEM_ID = 9000;

    private void addAddAssetImageMenuItem(Menu menu) {
        MenuHelper.showAddMenuItem(menu, ADD_ASSET_IMAGE_MENU_ITEM_ID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case ADD_ASSET_IMAGE_MENU_ITEM_ID:
                addAssetImage();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void addAssetImage() {

        // Creates the record at the current map position and opens it.
        getCreateObjectHelper().createAndOpen(AssetImage.class, getCurrentLatLng());
    }

    protected <T extends DbObject> void showObjectDialog(T object) {
        // Shows the tapped object's dialog without the base class's custom functions.
        super.showObjectDialogWithoutCustomFunctions(object);
    }

    private BasicSymbolHelper<RecoverSettings> symbolHelper;

    public MapMarkerBitmapHelperBase<RecoverSettings> getMarkerBitmapHelper() {

        if (symbolHelper == null) {
            // Built once and cached; it supplies no custom symbol columns, title or description.
            symbolHelper = new BasicSymbolHelper<RecoverSettings>(getAppSettings()) {

                @Override
                public String[] getCustomSymbolColumnNames() {
                    return null;
                }

                @Override
                public String getSymbolText(MapCursorOptimiser optimiser) {
                    // Every marker gets the same letter, whatever row the optimiser is on.
                    return "A";
                }

                @Override
                public String getTitle(MapCursorOptimiser optimiser) {
                    return null;
                }

                @Override
                public String getDescription(MapCursorOptimiser optimiser) {
                    return null;
                }
            };
        }
        return symbolHelper;
    }

    @Override
    protected String getActivityPreferences() {
        return PREFERENCES;
    }

    @Override
    public boolean getAllowToggleCompletedItems() {
        // No toggle for completed items and no marker dragging on this screen.
        return false;
    }

    @Override
    public boolean getAllowMarkerDrag() {
        return false;
    }

    @Override
    public boolean getAllowCustomiseList() {
        // Only admins may customise the list.
        return getAppSettings().getIsAdmin();
    }
}
