/*
 * Abstract screen whose subclasses supply the settings, the object types, the labels, the
 * permissions and the marker bitmaps, while this base wires the list and map fragments into a
 * two-page pager. One filter helper per object type is created lazily and cached, and both the
 * list query and the map markers read it through getFilter. refresh() reloads the list through an
 * async task every time, but it reloads the map only once the map is ready, because
 * mapDisplayHelper is built in handleOnMapReady. Applying a filter sets mustReloadMapObjects, so
 * the next refresh rebuilds the markers and zooms to them instead of reloading the visible area.
 */
package com.albevia.fibre.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.albevia.common.classes.ThreadControl;
import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.MenuHelper;
import com.albevia.fibre.adapters.ListItemMappingCursorAdapter;
import com.albevia.fibre.adapters.MultiTabViewPagerAdapter;
import com.albevia.fibre.classes.AsyncTaskList;
import com.albevia.fibre.classes.DbObjectIdentifier;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.LatLngDbObjectMapHelper;
import com.albevia.fibre.classes.ListItemMapping;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.filtering.FilterSql;
import com.albevia.fibre.filtering.FilterVersion2Helper;
import com.albevia.fibre.fragments.DbObjectDialogFragment;
import com.albevia.fibre.fragments.EditListItemDetailDialogFragment;
import com.albevia.fibre.fragments.FibreListFragment;
import com.albevia.fibre.fragments.FibreMapFragment;
import com.albevia.fibre.helpers.CreateDbObjectHelper;
import com.albevia.fibre.helpers.DbObjectHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.helpers.MapMarkerBitmapHelperBase;
import com.albevia.fibre.helpers.MapMarkerDisplayHelper;
import com.albevia.fibre.tasks.GetListItemMappingCursorTask;
import com.albevia.shared.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Two-tab screen, a list of one object type and a map of one or more, sharing one filter per type.
 * Tapping a row or a marker shows the object's dialog, from which it can be opened.
 */
public abstract class MapListActivityBase<S extends FibreSettings> extends AppCompatActivity {

    // 9009 (sort) is added by the list fragment, 9050 by SingleObjectTypeMapListActivity and 9053
    // (customise list) by MenuHelper.
    private static final int FILTER_MENU_ITEM_ID = 9008;
    /**
     * onOptionsItemSelected matches on this value, so it has to stay equal to the id MenuHelper
     * gives the customise-list item.
     */
    private static final int CUSTOMISE_LIST_MENU_ITEM_ID = 9053;

    /**
     * Created on first use by getAppSettings, so always read it through that getter, even in
     * onCreate.
     */
    private S appSettings;
    private FibreListFragment<S> listFragment;
    private FibreMapFragment<S> mapFragment;
    /**
     * Built lazily by getListAdapter; handleListItemMappingSaved drops it so that the next call
     * builds one with the new mapping.
     */
    private ListItemMappingCursorAdapter listAdapter;
    /**
     * Null until the map is ready, and refresh() checks for that before touching the map.
     */
    private MapMarkerDisplayHelper<S> mapDisplayHelper;
    /**
     * One helper per object class, keyed by that class; getMapHelper is the only method that puts
     * entries here, always under the helper's own type.
     */
    private final HashMap<Class<?>, LatLngDbObjectMapHelper<?, S>> mapHelpers = new HashMap<>();
    private final HashMap<Class<?>, FilterVersion2Helper<S>> filterHelpers = new HashMap<>();
    /**
     * Every list-loading task is added here, and the same list is handed to each map helper.
     */
    private final AsyncTaskList asyncTaskList = new AsyncTaskList();
    /**
     * A single instance is shared by all map helpers.
     */
    private final ThreadControl threadControl = new ThreadControl();
    private CreateDbObjectHelper<S> createObjectHelper;
    /**
     * Set by openFilter through setMustReloadMapObjects and cleared by refresh once it has acted
     * on it.
     */
    private boolean mustReloadMapObjects;
    /**
     * Passed into AlertHelper and replaced by its result, so repeated getFilter calls with the
     * same invalid filter do not stack alerts.
     */
    private boolean isInvalidFilterAlertShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_list);

        listFragment = new FibreListFragment<>();
        listFragment.setAppSettings(getAppSettings());
        // This is the same cached helper that getFilter and getOrderBy read, so a sort applied in
        // the fragment changes the next list query.
        listFragment.setFilterHelper(getFilterVersion2Helper(getListObjectType()));
        listFragment.setObjectSelectedCallback(this::handleListObjectSelected);
        listFragment.setOnSortAppliedCallback(this::refresh);
        listFragment.setListAdapter(getListAdapter());

        mapFragment = new FibreMapFragment<>();
        mapFragment.setAppSettings(getAppSettings());
        // The fragment keeps the map first, then the screen wires its markers to it.
        mapFragment.getMapAsync(googleMap -> {
            mapFragment.onMapReady(googleMap);
            handleOnMapReady();
        });

        ViewPager pager = findViewById(R.id.pager);
        // Page 0 is the list and page 1 is the map; the fragments are the fields created above,
        // not new instances.
        pager.setAdapter(new MultiTabViewPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getFragment(int position) {
                return position == 0 ? listFragment : mapFragment;
            }

            @Override
            public String getTitle(int position) {
                return position == 0 ? getListLabel() : getMapLabel();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
    }

    @Override
    protected void onResume() {
        // On the first resume the map is usually not ready yet, so only the list loads;
        // handleOnMapReady then loads the markers itself.
        super.onResume();
        // Picks up records added, edited or deleted in the screens opened from here.
        refresh();
    }

    /**
     * Reloads the list and the map; the map is reloaded and zoomed to show everything only when a
     * reload was asked for, otherwise the visible markers are simply loaded again.
     */
    public void refresh() {
        loadListObjects();
        invalidateOptionsMenu();

        // Before the map is ready there are no markers to update.
        if (mapDisplayHelper == null) {
            return;
        }

        if (mustReloadMapObjects) {
            // The flag is cleared first, so later refreshes go back to reloading only the visible
            // markers.
            mustReloadMapObjects = false;
            mapDisplayHelper.refreshAndZoom();
        } else {
            // The markers are cleared and loaded again for the current view, keeping the camera
            // where the user left it.
            mapDisplayHelper.clearAllMapMarkers();
            mapDisplayHelper.loadMapObjects();
        }
    }

    public void setMustReloadMapObjects(boolean value) {
        mustReloadMapObjects = value;
    }

    /**
     * Called from the getMapAsync callback once the fragment holds the map, so getMap() is not
     * null here.
     */
    protected void handleOnMapReady() {
        GoogleMap map = mapFragment.getMap();

        // Following the device would undo every pan and the zoom to the markers.
        mapFragment.setIsTracking(false);
        mapFragment.setOnMarkerClickCallback(this::handleMarkerClick);

        List<LatLngDbObjectMapHelper<? extends LatLngDbObject, S>> helpers = new ArrayList<>();
        // getMapHelper returns the cached instances, so handleMarkerClick and the display helper
        // see the same helpers.
        for (Class<? extends LatLngDbObject> objectType : getObjectTypes()) {
            helpers.add(getMapHelper(objectType));
        }
        // The map is given after construction: the constructor hands it to the helpers before it
        // has kept the helper list.
        mapDisplayHelper = new MapMarkerDisplayHelper<>(mapFragment, getAppSettings(), null, helpers, null, this::getFilter);
        mapDisplayHelper.setMap(map);

        // Each time the camera stops moving, the markers for the new view are loaded.
        map.setOnCameraIdleListener(mapDisplayHelper::loadMapObjects);
        // Any reload request made before the map was ready is satisfied by the zoom just below.
        mustReloadMapObjects = false;
        mapDisplayHelper.refreshAndZoom();
    }

    // -- SETTINGS

    protected abstract S createAppSettings();

    public S getAppSettings() {
        if (appSettings == null) {
            appSettings = createAppSettings();
        }
        return appSettings;
    }

    protected abstract String getActivityPreferences();

    // -- OBJECT TYPES

    public abstract List<Class<? extends LatLngDbObject>> getObjectTypes();

    public abstract Class<? extends LatLngDbObject> getListObjectType();

    public abstract <Y extends LatLngDbObject> Y createBlankObject(Class<Y> objectType);

    public String getPluralLabel(Class<? extends DbObject> objectType) {
        return DbObject.getTableInfo(objectType).labelPlural();
    }

    protected abstract <Y extends DbObject> boolean getAllowDelete(Class<Y> objectType);

    protected abstract <T extends DbObject> boolean getAllowOpen(Class<T> objectType);

    protected abstract <Y extends LatLngDbObject> boolean getAllowUserFiltering(Class<Y> objectType);

    public abstract <Y extends LatLngDbObject> boolean getAllowMarkerDrag(Class<Y> objectType);

    public abstract <Y extends LatLngDbObject> FibreSettings.ShowCompletedItemsFilterEnum getDefaultShowCompletedItemsFilter(Class<Y> objectType);

    public abstract <U extends LatLngDbObject> MapMarkerBitmapHelperBase<S> getMarkerBitmapHelper(Class<U> objectType);

    // -- FILTERS

    /**
     * One helper per type, kept for the life of the screen. The list type's filter is stored
     * under the screen's preferences name. The completed-items clause is left to the subclasses
     * (no completion date column is given), which know how their records mark completion.
     */
    protected <T extends LatLngDbObject> FilterVersion2Helper<S> getFilterVersion2Helper(Class<T> objectType) {
        FilterVersion2Helper<S> helper = filterHelpers.get(objectType);
        if (helper == null) {
            // The list type uses the preferences name itself, and other types append their table
            // name, e.g. preferences "P" and table "T" give "P.T", so each type keeps its own
            // saved filter.
            String viewName = objectType == getListObjectType() ? getActivityPreferences() : getActivityPreferences() + "." + DbObject.getTableName(objectType);
            helper = new FilterVersion2Helper<>(getAppSettings(), DbObject.getTableInfo(objectType).serverTableName(), viewName, null, getDefaultShowCompletedItemsFilter(objectType));
            filterHelpers.put(objectType, helper);
        }
        return helper;
    }

    protected <Y extends LatLngDbObject> void openFilter(Class<Y> objectType) {
        // Once a filter is applied, the reload flag is set before refresh so the map is rebuilt
        // and zoomed to the filtered markers.
        getFilterVersion2Helper(objectType).openFilter(getSupportFragmentManager(), () -> {
            setMustReloadMapObjects(true);
            refresh();
        });
    }

    /**
     * An invalid filter is left out and reported once.
     */
    protected <Y extends LatLngDbObject> String getFilter(Class<Y> objectType) {
        // Called both when the list loads and by the map display helper, which received
        // this::getFilter.
        FilterSql filterSql = getFilterVersion2Helper(objectType).getFilterSql();
        if (!filterSql.isValid()) {
            isInvalidFilterAlertShowing = AlertHelper.showInvalidFilterAlertIfRequired(this, filterSql.getMessage(), isInvalidFilterAlertShowing);
        }
        return filterSql.getSql();
    }

    protected <Y extends LatLngDbObject> String getFilterText(Class<Y> objectType) {
        return getFilterVersion2Helper(objectType).getFilterName();
    }

    /**
     * The sort always comes from the list type's helper; the map has no ordering.
     */
    protected String getOrderBy() {
        return getFilterVersion2Helper(getListObjectType()).getSortSql();
    }

    // -- LIST

    public abstract ListItemMapping getDefaultListItemMapping();

    public abstract String getListLabel();

    public abstract String getMapLabel();

    public boolean getAllowCustomiseList() {
        return false;
    }

    /**
     * The user's customised mapping when there is one, otherwise the default.
     */
    private ListItemMapping getListItemMapping() {
        // The saved mapping is looked up under this screen's preferences name, so each subclass
        // screen customises its list separately.
        ListItemMapping mapping = ListItemMapping.getFromUserSettings(getAppSettings(), getActivityPreferences());
        return mapping != null ? mapping : getDefaultListItemMapping();
    }

    private ListItemMappingCursorAdapter getListAdapter() {
        if (listAdapter == null) {
            // It starts with no cursor; loadListObjects fills it.
            listAdapter = new ListItemMappingCursorAdapter(this, getListItemMapping(), null);
        }
        return listAdapter;
    }

    private void loadListObjects() {
        // Captured now, so a result arriving after the list was customised is not put into the new
        // adapter.
        ListItemMappingCursorAdapter adapter = getListAdapter();
        // The query columns come from the captured adapter's mapping, so they match the adapter
        // that receives the cursor.
        GetListItemMappingCursorTask.Parameters parameters = new GetListItemMappingCursorTask.Parameters(adapter.getListItemMapping(),
                getAppSettings().getDefaultDatabase(), DbObject.getTableName(getListObjectType()), getFilter(getListObjectType()), null, getOrderBy());
        GetListItemMappingCursorTask task = new GetListItemMappingCursorTask((Cursor cursor) -> adapter.changeCursor(cursor));
        task.execute(parameters);
        // The task is tracked in asyncTaskList, which is shared with the map helpers.
        asyncTaskList.add(task);
    }

    private void customiseList() {
        EditListItemDetailDialogFragment<S> fragment = new EditListItemDetailDialogFragment<>();
        fragment.setSettings(getAppSettings());
        fragment.setServerTableName(DbObject.getTableInfo(getListObjectType()).serverTableName());
        // getListItemMapping re-reads the settings on every call, and the dialog is handed copy()
        // of that result.
        fragment.setListItemMapping(getListItemMapping().copy());
        fragment.setSaveCallback(this::handleListItemMappingSaved);
        fragment.show(getSupportFragmentManager(), null);
    }

    /**
     * A null mapping is the reset to the default. The card layout depends on the detail count, so
     * a new adapter is made.
     */
    private void handleListItemMappingSaved(ListItemMapping mapping) {
        if (mapping == null) {
            ListItemMapping.deleteFromUserSettings(getAppSettings(), getActivityPreferences());
        } else {
            mapping.saveToUserSettings(getAppSettings(), getActivityPreferences());
        }

        // The old adapter's cursor is released before the adapter is dropped.
        getListAdapter().changeCursor(null);
        // Setting this to null makes getListAdapter build a new adapter from the mapping that was
        // just saved.
        listAdapter = null;
        listFragment.setListAdapter(getListAdapter());
        // refresh loads data into the new adapter, which starts without a cursor.
        refresh();
    }

    private void handleListObjectSelected(Long id) {
        DbObject object = DbObject.getDbObject(getListObjectType(), getAppSettings().getDefaultDatabase(), id);
        // A null result, e.g. a record that no longer loads, shows no dialog.
        if (object != null) {
            showObjectDialog(object);
        }
    }

    // -- MAP

    public <T extends LatLngDbObject> LatLngDbObjectMapHelper<T, S> getMapHelper(Class<T> objectType) {
        @SuppressWarnings("unchecked")
        LatLngDbObjectMapHelper<T, S> helper = (LatLngDbObjectMapHelper<T, S>) mapHelpers.get(objectType);
        if (helper == null) {
            // The blank object of the type is passed to the helper, and all helpers share the one
            // task list and thread control.
            helper = new LatLngDbObjectMapHelper<>(asyncTaskList, threadControl, getAppSettings(), getAppSettings().getDefaultDatabase(),
                    createBlankObject(objectType), getMarkerBitmapHelper(objectType), getAllowMarkerDrag(objectType));
            mapHelpers.put(objectType, helper);
        }
        return helper;
    }

    /**
     * A summary marker zooms to its cell; an object marker shows the object's dialog.
     */
    private boolean handleMarkerClick(Marker marker) {
        // Only summary markers have an entry in this map, so a null result means an object marker
        // or a marker this screen does not know.
        LatLngBounds cellBounds = mapDisplayHelper.getSummaryMarkers().get(marker);
        if (cellBounds != null) {
            mapFragment.getMap().animateCamera(CameraUpdateFactory.newLatLngBounds(cellBounds, 0));
            return true;
        }

        // The first helper that recognises the marker handles it; true is returned even when the
        // object fails to load, so the click still counts as handled.
        for (LatLngDbObjectMapHelper<? extends LatLngDbObject, S> helper : mapDisplayHelper.getMapHelpers()) {
            DbObjectIdentifier<? extends LatLngDbObject> identifier = helper.getIdentifier(marker);
            if (identifier != null) {
                DbObject object = DbObject.getDbObject(identifier.getObjectClass(), getAppSettings().getDefaultDatabase(), identifier.getId());
                if (object != null) {
                    showObjectDialog(object);
                }
                return true;
            }
        }
        // No helper knows this marker, so the click is reported as not handled.
        return false;
    }

    /**
     * The device position shown on the map, or null when it is not known (yet).
     */
    public LatLng getCurrentLatLng() {
        // The map is null until the map fragment is ready.
        GoogleMap map = mapFragment.getMap();
        if (map == null) {
            return null;
        }
        return LocationHelper.getLatLng(map.getMyLocation());
    }

    // -- OBJECTS

    public CreateDbObjectHelper<S> getCreateObjectHelper() {
        if (createObjectHelper == null) {
            // Created on first use and kept for the life of the screen.
            createObjectHelper = new CreateDbObjectHelper<>(getAppSettings(), this);
        }
        return createObjectHelper;
    }

    /**
     * Objects that offer custom functions (e.g. a Damage's "Add Restoration Work") show them.
     */
    protected <T extends DbObject> void showObjectDialog(T object) {
        // The current location is passed as well and may be null; the open and delete options
        // follow the subclass's rules for the object's class.
        DbObjectHelper.showObjectDialog(this, getAppSettings(), object, getCurrentLatLng(), getAllowOpen(object.getClass()), this::openObject,
                getAllowDelete(object.getClass()), this::handleObjectDeleted, true);
    }

    protected <T extends DbObject> void showObjectDialogWithoutCustomFunctions(T object) {
        // Same open and delete callbacks as showObjectDialog, but the dialog fragment is built
        // directly here instead of through DbObjectHelper.
        DbObjectDialogFragment<T, S> dialogFragment = DbObjectDialogFragment.instanceOf(getAppSettings(), object, false, null, null, true, getAllowOpen(object.getClass()));
        dialogFragment.setOpenRequestCallback(this::openObject);
        dialogFragment.setObjectDeletedCallback(this::handleObjectDeleted);
        dialogFragment.setAllowDelete(getAllowDelete(object.getClass()));
        dialogFragment.show(getSupportFragmentManager(), null);
    }

    private <T extends DbObject> void openObject(T object) {
        object.open(this, false);
    }

    private <T extends DbObject> void handleObjectDeleted(T object) {
        // A deleted object disappears from the list and, since the map helper exists by then, from
        // the markers too.
        refresh();
    }

    // -- MENU

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the list type gets a filter menu item; the other map types' filters are opened
        // through openFilter by subclasses.
        if (getAllowUserFiltering(getListObjectType())) {
            getFilterVersion2Helper(getListObjectType()).createFilterMenuItem(this, menu, FILTER_MENU_ITEM_ID);
        }
        if (getAllowCustomiseList()) {
            MenuHelper.addCustomiseListMenuItem(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case FILTER_MENU_ITEM_ID:
                openFilter(getListObjectType());
                return true;
            case CUSTOMISE_LIST_MENU_ITEM_ID:
                customiseList();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
