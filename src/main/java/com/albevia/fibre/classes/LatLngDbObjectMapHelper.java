/*
 * Displays rows of one located-object table as Google Maps markers and answers count and bounds
 * queries over the same rows. Queries restrict the latitude/longitude columns to map bounds and
 * add the optional selection filter; they run as asynchronous tasks that are registered in a
 * shared task list, and results come back through callbacks. Marker loading streams rows through
 * the inner cursor task, which skips ids that already have a marker and builds marker options for
 * the rest. Each added marker is recorded in two maps, one per lookup direction, that change
 * together. loadObjectsOnMap does nothing until setMap has supplied a map.
 */
package com.albevia.fibre.classes;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.albevia.common.classes.SelectionObject;
import com.albevia.common.classes.ThreadControl;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.MapHelper;
import com.albevia.fibre.helpers.MapMarkerBitmapHelperBase;
import com.albevia.fibre.helpers.SqlHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tasks.GetCountTask;
import com.albevia.fibre.tasks.GetCursorWithProgressTask;
import com.albevia.fibre.tasks.GetLatLngBoundsTask;
import com.albevia.fibre.tasks.parameters.GetCursorParameters;
import com.albevia.shared.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class LatLngDbObjectMapHelper<T extends LatLngDbObject, S extends FibreSettings> {
    private static final String TAG = "LatLngDbObjectMapHelper";

    private GoogleMap map;
    private BitmapDescriptor defaultMarker;

    private String localTableName;
    private final SQLiteDatabase database;
    private final T blankObject;
    private String selection;
    private final boolean allowMarkerDrag;
    private AsyncTaskList asyncTaskList;
    private final S settings;
    private final ThreadControl threadControl;
    private MapMarkerBitmapHelperBase<S> markerBitmapHelper;

    /**
     * Identifier-to-marker and marker-to-identifier views of the same pairs; addMarkerToMap fills
     * both and clearObjectsOnMap empties both, so a marker tapped on the map can be resolved back
     * to its row.
     */
    private HashMap<DbObjectIdentifier<T>, Marker> idMarkers;
    private HashMap<Marker,DbObjectIdentifier<T>> markerIds;

    public LatLngDbObjectMapHelper(AsyncTaskList asyncTaskList, ThreadControl threadControl, S settings, SQLiteDatabase database, T blankObject, MapMarkerBitmapHelperBase<S> markerBitmapHelper, boolean allowMarkerDrag) {
        this.asyncTaskList = asyncTaskList;
        this.settings = settings;
        this.database = database;
        this.blankObject = blankObject;
        this.localTableName = blankObject.getLocalTableName();
        this.threadControl = threadControl;
        this.allowMarkerDrag = allowMarkerDrag;
        this.markerBitmapHelper = markerBitmapHelper;

        // Asks the blank object to prepare its latitude/longitude index at construction, before
        // any query from this helper runs.
        getBlankObject().createLatLngIndexIfNotPresent(getSettings());
    }

    /**
     * Built on first request and cached; passing null to setDefaultMarker makes the next call
     * build it again.
     */
    public BitmapDescriptor getDefaultMarker() {
        if (defaultMarker == null) {
            defaultMarker = BitmapDescriptorFactory.defaultMarker();
        }
        return defaultMarker;
    }

    public void setDefaultMarker(BitmapDescriptor defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    private SQLiteDatabase getDatabase() {
        return this.database;
    }

    public T getBlankObject() {
        return blankObject;
    }

    private String getLocalTableName() {
        return this.localTableName;
    }

    /**
     * Later queries use the new table, but the latitude/longitude column names still come from the
     * blank object or the marker bitmap helper.
     */
    public void setLocalTableName(String localTableName) {
        this.localTableName = localTableName;
    }

    private String getLatitudeColumnName() {
        return getBlankObject().getLatitudeColumnName();
    }

    private String getLongitudeColumnName() {
        return getBlankObject().getLongitudeColumnName();
    }

    private boolean isAllowMarkerDrag() {
        return this.allowMarkerDrag;
    }

    private ThreadControl getThreadControl() {
        return threadControl;
    }

    private MapMarkerBitmapHelperBase<S> getMarkerBitmapHelper() {
        return markerBitmapHelper;
    }

    public void setMarkerBitmapHelper(MapMarkerBitmapHelperBase<S> markerBitmapHelper) {
        this.markerBitmapHelper = markerBitmapHelper;
    }

    /**
     * The runtime class of the blank object, which createIdentifier pairs with each row id, so
     * every identifier made here shares that class.
     */
    public Class<T> getObjectClass() {
        return (Class<T>) getBlankObject().getClass();
    }

    private S getSettings() {
        return this.settings;
    }

    private GoogleMap getMap() {
        return this.map;
    }

    public void setMap(GoogleMap map) {
        this.map = map;
    }

    private String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * Restricts the marker bitmap helper's latitude/longitude columns to the bounds, then combines
     * that clause with the extra selection set through setSelection.
     */
    private SelectionObject getSelectionObject(LatLngBounds visibleBounds) {
        SelectionObject result = MapHelper.getVisibleBoundsSelection(visibleBounds, getMarkerBitmapHelper().getLatitudeColumnName(), getMarkerBitmapHelper().getLongitudeColumnName());
        result.selection = FilterHelper.combineFilters(result.selection, getSelection());

        return result;
    }

    /**
     * Null when no map is set or the projection has no visible region; getCount turns a null here
     * into a count of zero.
     */
    private LatLngBounds getVisibleBounds() {
        if (getMap() == null) {
            return null;
        }

        if (getMap().getProjection().getVisibleRegion() == null) {
            return null;
        }

        return getMap().getProjection().getVisibleRegion().latLngBounds;
    }

    /**
     * Filtered only by the selection, not by visible bounds, and run on the settings' default
     * database; the task passes its result to the callback.
     */
    public void obtainMarkerBounds(ObjectCallback<LatLngBounds> callback) {
        Log.d(TAG, "obtainMarkerBounds");

        GetLatLngBoundsTask<S> task = new GetLatLngBoundsTask<S>(callback, getSettings());
        task.execute(new GetLatLngBoundsTask.Parameters(getSettings().getDefaultDatabase(), getLocalTableName(), getLatitudeColumnName(), getLongitudeColumnName(), getSelection(), null));
        getAsyncTaskList().add(task);
    }

    /**
     * Counts every row matching the selection, whatever is on screen.
     */
    public void getCount(ObjectCallback<Long> callback) {
        getCount(getSelection(), callback);
    }

    public void getVisibleCount(ObjectCallback<Long> callback) {
        getCount(getVisibleBounds(), callback);
    }

    /**
     * With no bounds, no task starts: the callback gets 0 at once, or nothing happens when there
     * is no callback.
     */
    public void getCount(LatLngBounds bounds, ObjectCallback<Long> callback) {
        if (bounds == null) {
            if (callback == null) {
                return;
            }

            callback.listen(0L);
            return;
        }

        SelectionObject selection = getSelectionObject(bounds);
        getCount(selection, callback);
    }

    /**
     * Wraps a bare selection string with no selection arguments.
     */
    private void getCount(String selection, ObjectCallback<Long> callback) {
        SelectionObject selectionObject = new SelectionObject();
        selectionObject.selection = selection;

        getCount(selectionObject, callback);
    }

    private void getCount(SelectionObject selection, final ObjectCallback<Long> callback) {
        // Wrapped so the task list prunes finished tasks before the caller's callback runs.
        ObjectCallback<Long> internalCallback = new ObjectCallback<Long>() {
            @Override
            public void listen(Long count) {
                handleGetCountObtained(callback, count);
            }
        };

        GetCountTask<S> task = new GetCountTask<S>(internalCallback, getSettings());
        // Runs on the settings' default database, not the database passed to the constructor.
        task.execute(new GetCountTask.GetCountParameters(getSettings().getDefaultDatabase(), getLocalTableName(), selection.selection, selection.selectionArgs));
        getAsyncTaskList().add(task);
    }

    private void handleGetCountObtained(ObjectCallback<Long> callback, Long count) {
        getAsyncTaskList().clearFinishedTasks();

        if (callback == null) {
            return;
        }

        callback.listen(count);
    }

    /**
     * Returns without calling finishCallback when the map or the bounds are missing, so callers
     * get no completion signal in that case.
     */
    public void loadObjectsOnMap(LatLngBounds bounds, ObjectCallback<Cursor> finishCallback) {
        if (getMap() == null) {
            return;
        }

        if (bounds == null) {
            return;
        }

        // Called once for each row the task turns into marker options, adding the marker to the
        // map.
        ObjectCallback<MarkerOptionsObject> perObjectCallback = new ObjectCallback<MarkerOptionsObject>() {
            @Override
            public void listen(MarkerOptionsObject object) {
                addMarkerToMap(object.getMarkerOptions(), object.getId());
            }
        };

        MapHelperTask getLatLngDataTask = new MapHelperTask(getThreadControl(), getSettings(), finishCallback, perObjectCallback);

        String tableName = getLocalTableName();
        String[] columns = getMarkerBitmapHelper().getAllSymbolColumnNames();
        SelectionObject selection = getSelectionObject(bounds);
        // Rows come sorted by longitude and then latitude, both qualified with the table name.
        String orderBy = String.format("%s, %s", DbObject.getColumnName(tableName, getMarkerBitmapHelper().getLongitudeColumnName(), false), DbObject.getColumnName(tableName, getMarkerBitmapHelper().getLatitudeColumnName(), false));

        String sql = SqlHelper.getSql(tableName, columns, selection.selection, null, orderBy, true);
        // Runs on the database given to the constructor, unlike the count and bounds queries.
        getLatLngDataTask.execute(new GetCursorParameters(getDatabase(), sql, selection.selectionArgs));
        getAsyncTaskList().add(getLatLngDataTask);
    }

    /**
     * Removes every marker from the map and forgets both lookups, so a later load adds markers for
     * every matching row again.
     */
    public void clearObjectsOnMap() {
        for (Marker m : getIdMarkers().values()) {
            m.remove();
        }

        getIdMarkers().clear();
        getMarkerIds().clear();
    }

    public void reloadObjectsOnMap(LatLngBounds bounds, ObjectCallback<Cursor> finishCallback) {
        // Running tasks are cancelled before the markers are cleared, so tasks from an earlier
        // load do not go on adding markers after the clear.
        stopAllRunningTasks();
        clearObjectsOnMap();
        loadObjectsOnMap(bounds, finishCallback);
    }

    public void stopAllRunningTasks() {
        getAsyncTaskList().cancelAllRunningTasks(true);
        getAsyncTaskList().clearFinishedTasks();
    }

    private HashMap<DbObjectIdentifier<T>,Marker> getIdMarkers() {
        if (idMarkers == null) {
            idMarkers = new HashMap<>();
        }
        return idMarkers;
    }

    private HashMap<Marker,DbObjectIdentifier<T>> getMarkerIds() {
        if (markerIds == null) {
            markerIds = new HashMap<>();
        }
        return markerIds;
    }

    /**
     * Skips ids that already have a marker; the check relies on identifiers built from the same
     * class and id matching as map keys.
     */
    private void addMarkerToMap(MarkerOptions markerOptions, long id) {
        Log.d(TAG, "addMarkerToMap");
        DbObjectIdentifier<T> identifier = createIdentifier(id);
        if (getIsMarkerLoaded(identifier)) return;

        Marker m = getMap().addMarker(markerOptions);
        getIdMarkers().put(identifier, m);
        getMarkerIds().put(m, identifier);
    }

    /**
     * Null for a marker this helper did not add, or one added before the last clear.
     */
    public DbObjectIdentifier<T> getIdentifier(Marker marker) {
        return getMarkerIds().get(marker);
    }

    private DbObjectIdentifier<T> createIdentifier(long id) {
        return new DbObjectIdentifier<>(getObjectClass(), id);
    }

    public Marker getMarker(long id) {
        return getMarker(createIdentifier(id));
    }

    private Marker getMarker(DbObjectIdentifier<T> identifier) {
        return getIdMarkers().get(identifier);
    }

    private boolean getIsMarkerLoaded(DbObjectIdentifier<T> identifier) {
        return getIdMarkers().containsKey(identifier);
    }

    /**
     * Created on demand when the constructor was given a null list.
     */
    private AsyncTaskList getAsyncTaskList() {
        if (this.asyncTaskList == null) {
            this.asyncTaskList = new AsyncTaskList();
        }
        return this.asyncTaskList;
    }

    /**
     * Carries a row id together with its built marker options from the cursor task to the
     * per-object callback.
     */
    private class MarkerOptionsObject {
        private final long id;
        private final MarkerOptions markerOptions;

        MarkerOptionsObject(long id, MarkerOptions markerOptions) {
            this.id = id;
            this.markerOptions = markerOptions;
        }

        long getId() {
            return this.id;
        }

        MarkerOptions getMarkerOptions() {
            return this.markerOptions;
        }
    }

    /**
     * Given the finish and per-object callbacks; decides for each cursor row whether to build
     * marker options and builds them from the current row.
     */
    private class MapHelperTask extends GetCursorWithProgressTask<MarkerOptionsObject, S> {
        private MapCursorOptimiser cursorOptimiser;

        MapHelperTask(ThreadControl threadControl, S settings, ObjectCallback<Cursor> finishCallback, ObjectCallback<MarkerOptionsObject> objectCallback) {
            super(threadControl, settings, finishCallback, objectCallback);
        }

        @Override
        protected MapCursorOptimiser getCursorOptimiser() {
            // Created once per task, reading the marker bitmap helper's latitude/longitude
            // columns.
            if (cursorOptimiser == null) {
                cursorOptimiser = new MapCursorOptimiser(getMarkerBitmapHelper().getLatitudeColumnName(), getMarkerBitmapHelper().getLongitudeColumnName());
            }
            return cursorOptimiser;
        }

        @Override
        public void onMove(CursorOptimiser cursorOptimiser) {

        }

        @Override
        public boolean shouldParseObject(CursorOptimiser cursorOptimiser) {
            // Rows whose id already has a marker are not parsed, so loading after a pan builds
            // options only for new rows; addMarkerToMap checks again when adding.
            long id = getCursorOptimiser().getId();
            DbObjectIdentifier<T> identifier = createIdentifier(id);
            return !getIdMarkers().containsKey(identifier);
        }

        @Override
        public MarkerOptionsObject getObject(CursorOptimiser cursorOptimiser) {
            long id = getCursorOptimiser().getId();
            LatLng latLng = getCursorOptimiser().getLatLng();

            MarkerOptions options = new MarkerOptions();
            options.position(latLng);

            String title = getMarkerBitmapHelper().getSnippetTitle(getCursorOptimiser());
            String snippet = getMarkerBitmapHelper().getSnippet(getCursorOptimiser());
            // Both texts are needed: with title "A" and an empty snippet, neither is set and the
            // marker shows no info text.
            if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(snippet)) {
                options.title(title);
                options.snippet(snippet);
            }

            Bitmap b = getMarkerBitmapHelper().createMapMarkerBitmap(getCursorOptimiser());
            // A null bitmap falls back to the packaged pin drawable.
            if (b == null) {
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.google_map_marker_pin));
            } else {
                options.icon(BitmapDescriptorFactory.fromBitmap(b));
            }

            // Drag permission is fixed at construction for every marker.
            options.draggable(isAllowMarkerDrag());

            return new MarkerOptionsObject(id, options);
        }
    }
}
