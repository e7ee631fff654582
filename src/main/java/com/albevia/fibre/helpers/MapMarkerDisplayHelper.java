/*
 * Chooses which markers a Google map shows for its visible region, across a list of per-type map
 * helpers. Each query (count, object load, marker bounds) walks the helpers one at a time through
 * callbacks. Before each helper runs, its class-specific filter is set, and the results are added
 * up along the way. When the visible count exceeds the display limit and the camera is not at
 * maximum zoom, the view is split into a grid and one red count marker is placed per non-empty
 * cell. Otherwise each helper draws its own objects. refreshAndZoom also gathers the combined
 * marker bounds, fits the camera to them and then reloads the markers.
 */
package com.albevia.fibre.helpers;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.fibre.classes.AsyncTaskList;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.LatLngDbObjectMapHelper;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.listeners.ObjectResultCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapMarkerDisplayHelper<S extends FibreSettings> {
    public static final String TAG = "MapMarkerDisplayHelper";

    /**
     * Raw padding value, passed through ResourcesHelper.getActualPixelsInt to get the pixel
     * padding used when fitting the camera to bounds.
     */
    private static final int ZOOM_PADDING = 48;
    /**
     * Visible object count above which summary markers replace individual markers, unless the
     * camera is at maximum zoom.
     */
    private static final int MARKER_DISPLAY_LIMIT = 50;

    private SupportMapFragment mapFragment;
    private S settings;
    private GoogleMap googleMap;
    /**
     * Queried in list order; the iterate methods use list indices to chain from one helper's
     * callback to the next.
     */
    private List<LatLngDbObjectMapHelper<? extends LatLngDbObject, S>> mapHelpers;
    /**
     * Summary markers now on the map, each keyed to the grid cell it summarises, so all of them
     * can be removed before the next load.
     */
    private HashMap<Marker, LatLngBounds> summaryMarkers;
    /**
     * Pixel padding, computed lazily; null until the first zoom.
     */
    private Integer zoomPadding;
    private ObjectCallback<Long> mapCountObtainedCallback;
    /**
     * Given a helper's object class, returns the selection string that filters that helper's
     * queries; when absent, every selection is null.
     */
    private ObjectResultCallback<Class<? extends LatLngDbObject>, String> mapFilterCallback;
    /**
     * Set by refreshAndZoom so that, once marker bounds arrive, markers are cleared and loaded
     * again.
     */
    private boolean mustReloadMapObjects;
    /**
     * One-shot flag: the next non-null marker bounds move the camera to them without animation,
     * and the flag is reset.
     */
    private boolean zoomToShowAllAfterObtainingMarkerBounds;
    /**
     * Union of all helpers' marker bounds from the last bounds pass; reset to null when a new pass
     * starts.
     */
    private LatLngBounds markerBounds;
    private AsyncTaskList asyncTaskList;
    private int markerDisplayLimit;


    // Each step of a map refresh runs asynchronously; when one step completes it moves on to
    // the next map helper or the next step, so the steps happen in a fixed order.


    public MapMarkerDisplayHelper(SupportMapFragment mapFragment, S settings, GoogleMap googleMap, List<LatLngDbObjectMapHelper<? extends LatLngDbObject,S>> mapHelpers, ObjectCallback<Long> mapCountObtainedCallback, ObjectResultCallback<Class<? extends LatLngDbObject>, String> mapFilterCallback) {
        this.mapFragment = mapFragment;
        this.settings = settings;
        // Assigned before setMap because setMap pushes a non-null map into every helper in this
        // list.
        this.mapHelpers = mapHelpers;
        setMap(googleMap);
        this.markerDisplayLimit = MARKER_DISPLAY_LIMIT;
        this.mapCountObtainedCallback = mapCountObtainedCallback;
        this.mapFilterCallback = mapFilterCallback;
    }

    public GoogleMap getMap() {
        return googleMap;
    }
    public void setMap(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A null map is stored here but not passed on, so the helpers keep whatever map they
        // already had.
        if (googleMap == null) return;
        for (LatLngDbObjectMapHelper<? extends LatLngDbObject, S> mapHelper : getMapHelpers()) {
            mapHelper.setMap(googleMap);
        }
    }
    public SupportMapFragment getMapFragment() {
        return mapFragment;
    }
    public List<LatLngDbObjectMapHelper<? extends LatLngDbObject,S>> getMapHelpers() {
        return mapHelpers;
    }

    public void loadMapObjects() {
        // Loading starts with a count of what is visible; that count decides between summary
        // markers and individual markers.
        obtainVisibleMapCount();
    }
    public LatLngBounds getVisibleBounds() {
        if (getMap() == null) return null;
        // Returns null while there is no map or no visible region, in which case
        // obtainVisibleMapCount does nothing.
        if (getMap().getProjection().getVisibleRegion() == null) return null;
        return getMap().getProjection().getVisibleRegion().latLngBounds;
    }
    public AsyncTaskList getAsyncTaskList() {
        // Created lazily and shared by every refresh step, so running tasks can be cancelled and
        // finished ones pruned in one place.
        if (asyncTaskList == null) asyncTaskList = new AsyncTaskList();
        return asyncTaskList;
    }
    public int getMarkerDisplayLimit() {
        return markerDisplayLimit;
    }
    protected int getMapRowCount() {
        // Doubles MapHelper's row count for the summary grid, e.g. 3 rows there give 6 grid rows
        // here.
        return MapHelper.getMapRowCount(getMapFragment()) * 2;
    }
    protected int getMapColumnCount() {
        return MapHelper.getMapColumnCount(getMapFragment()) * 2;
    }

    public void obtainVisibleMapCount() {
        LatLngBounds visibleBounds = getVisibleBounds();
        if (visibleBounds == null) {
            return;
        }
        obtainMapCount(visibleBounds, this::handleVisibleMapCountObtained);
    }

    public void obtainMapCount(LatLngBounds bounds, ObjectCallback<Long> callback) {
        // With helpers, counts are summed in sequence from index 0 with a running total of 0. With
        // none, a non-null callback gets 0 straight away.
        if (getMapHelpers().size() > 0) {
            iterateMapHelpersToObtainVisibleMapCount(getMapHelpers().get(0), bounds, 0, 0, callback);
        }
        else {
            if (callback == null) return;
            callback.listen(0L);
        }
    }

    private void iterateMapHelpersToObtainTotalMapCount(LatLngDbObjectMapHelper<?, S> mapHelper, int index, long count, ObjectCallback<Long> callback) {
        // Adds this helper's count to the running total and moves on to the next helper. Only
        // after the last helper does the caller's callback get the sum, e.g. counts of 10, 0 and
        // 45 deliver 55.
        ObjectCallback<Long> objectCallback = (Long boundCount) -> {
            long updatedCount = count + boundCount;
            int newIndex = index+1;
            if (newIndex < getMapHelpers().size()) {
                iterateMapHelpersToObtainTotalMapCount(getMapHelpers().get(newIndex), newIndex, updatedCount, callback);
            }
            else {
                callback.listen(updatedCount);
            }
        };
        // The filter for this helper's class is set right before counting, so each helper counts
        // with its own selection.
        mapHelper.setSelection(getMapFilter(mapHelper.getBlankObject().getClass()));
        mapHelper.getCount(objectCallback);
    }

    public String getMapFilter(Class<? extends LatLngDbObject> mapHelper) {
        String selection = null;
        if (mapFilterCallback != null) {
            selection = mapFilterCallback.listen(mapHelper);
        }
        return selection;
    }

    private void iterateMapHelpersToObtainVisibleMapCount(LatLngDbObjectMapHelper<?, S> mapHelper, LatLngBounds bounds, int index, long count, ObjectCallback<Long> callback) {
        // Same chain as the total count, but each helper's getCount also receives the bounds, so
        // only objects inside them are counted.
        ObjectCallback<Long> objectCallback = (Long boundCount) -> {
            long updatedCount = count + boundCount;
            int newIndex = index+1;
            if (newIndex < getMapHelpers().size()) {
                iterateMapHelpersToObtainVisibleMapCount(getMapHelpers().get(newIndex), bounds, newIndex, updatedCount, callback);
            }
            else {
                callback.listen(updatedCount);
            }
        };
        mapHelper.setSelection(getMapFilter(mapHelper.getBlankObject().getClass()));
        mapHelper.getCount(bounds, objectCallback);
    }

    private void handleVisibleMapCountObtained(long count) {

            Log.d("VisibleCountObtained", String.valueOf(count));
        // Nothing is visible, so both summary and object markers are removed and no tasks are
        // cancelled.
        if (count == 0L) {
            clearAllMapMarkers();
            return;
        }

        // Cancels outstanding tasks, both in the shared list and in each helper, before the new
        // load begins.
        stopAllRunningTasks();

        // Exact float comparison of the camera zoom with the map's maximum zoom level.
        boolean isAtMaxZoom = getMap().getCameraPosition().zoom == getMap().getMaxZoomLevel();

        // too many objects to show individually: show summary markers instead, unless fully zoomed in
        if (!isAtMaxZoom && count > getMarkerDisplayLimit()) {
            clearAllMapMarkers();
            loadSummaryMapMarkers();
        }
        else {
            clearSummaryMarkers();
            loadVisibleMapObjects();
        }

        // Prunes tasks that have already finished from the shared list.
        getAsyncTaskList().clearFinishedTasks();
    }
    private void stopAllRunningTasks() {
        getAsyncTaskList().cancelAllRunningTasks(true);
        for (LatLngDbObjectMapHelper<? extends LatLngDbObject, S> mapHelper: getMapHelpers()) {
            mapHelper.stopAllRunningTasks();
        }
    }

    public void clearAllMapMarkers() {
        clearSummaryMarkers();
        clearObjectMarkers();
    }
    public void clearObjectMarkers() {
        for (LatLngDbObjectMapHelper<? extends LatLngDbObject, S> mapHelper : getMapHelpers()) {
            mapHelper.clearObjectsOnMap();
        }
    }
    private void clearSummaryMarkers() {
        // Each marker is removed from the map before the map entries are dropped, so none stays
        // visible untracked.
        for (Marker marker: getSummaryMarkers().keySet()) {
            marker.remove();
        }
        getSummaryMarkers().clear();
    }
    public HashMap<Marker, LatLngBounds> getSummaryMarkers() {
        if (summaryMarkers == null) {
            summaryMarkers = new HashMap<>();
        }
        return summaryMarkers;
    }

    private void loadSummaryMapMarkers() {
        Log.d(TAG, "showSummaryMarkers");

        clearAllMapMarkers();

        // split the visible region into a grid of cells, each of which may get a summary marker
        LatLngBounds bounds = getVisibleBounds();
        long rowCount = getMapRowCount();
        long columnCount = getMapColumnCount();
        // Cell size is the visible span divided by the grid counts. With rowCount 6 and
        // columnCount 8, the latitude span is divided by 8 and the longitude span by 6.
        double rowHeight = (bounds.northeast.latitude - bounds.southwest.latitude) / columnCount;
        double columnWidth = (bounds.northeast.longitude - bounds.southwest.longitude) / rowCount;

        List<LatLngBounds> cellsBounds = new ArrayList<>();
        // Cells are listed column by column, giving rowCount × columnCount cells (48 in the
        // example). LocationHelper.getCellBounds builds each cell from the visible bounds, the
        // cell sizes and the indices.
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                cellsBounds.add(LocationHelper.getCellBounds(bounds, rowHeight, columnWidth, rowIndex, columnIndex));
            }
        }

        // Cells are counted one after another; after the last one, finished tasks are pruned.
        iterateOverCellBoundsToDisplaySummaryMapMarkers(cellsBounds, 0, this::handleRefreshComplete);
    }
    private void handleRefreshComplete() {
        getAsyncTaskList().clearFinishedTasks();
    }
    private void iterateOverCellBoundsToDisplaySummaryMapMarkers(List<LatLngBounds> cellsBounds, int index, Callback callback) {
        // The first call passes index 0, so cellsBounds must hold at least one cell.
        LatLngBounds cellBounds = cellsBounds.get(index);
        // Each cell runs the full helper count chain with the cell as its bounds. Its marker is
        // placed before the next cell is counted.
        obtainMapCount(cellBounds, count -> {
            handleSummaryCountObtained(cellBounds, count);
            int newIndex = index + 1;
            if (newIndex < cellsBounds.size()) {
                iterateOverCellBoundsToDisplaySummaryMapMarkers(cellsBounds, newIndex, callback);
            } else {
                if (callback == null) return;
                callback.listen();
            }
        });
    }
    private void handleSummaryCountObtained(LatLngBounds cellBounds, long count) {

        // remember, different threads will finish at different times so some may not add
        // a summary marker and some may so don't make any assumptions

        // if there's nothing to add to this cell, forget about it
        if (count == 0L) {
            return;
        }

        // The map can be gone by the time a count arrives; then no marker is added.
        if (getMap() == null) return;

        MarkerOptions markerOptions = getSummaryMarkerOptions(cellBounds, count);
        Marker marker = getMap().addMarker(markerOptions);

        // keep track so that they can be removed from google map before they are
        // refreshed with the latest count again
        getSummaryMarkers().put(marker, cellBounds);
    }
    private MarkerOptions getSummaryMarkerOptions(LatLngBounds cellBounds, long count) {

        // handleSummaryCountObtained returns early on zero, so addMarker never receives this null.
        if (count == 0L) {
            return null;
        }

        // The marker sits at the centre of its cell, with a bitmap from MapHelper that shows the
        // count in red.
        LatLng latLng = LocationHelper.getCentralLocation(cellBounds);

        Bitmap bitmap = MapHelper.getMarkerSummaryBitmap(getMapFragment().getActivity(), count, Color.RED);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(bitmapDescriptor);
        return markerOptions;
    }



    private void loadVisibleMapObjects() {
        if (getMapHelpers().size() > 0) {
            iterateMapHelpersToDisplayVisibleObjects(getMapHelpers().get(0), getVisibleBounds(), 0, this::handleRefreshComplete);
        }
        else {
            // With no helpers, a zero count is passed back into handleVisibleMapCountObtained,
            // which clears all markers.
            handleVisibleMapCountObtained(0L);
        }
    }
    private void iterateMapHelpersToDisplayVisibleObjects(LatLngDbObjectMapHelper<?, S> mapHelper, LatLngBounds bounds, int index, Callback callback) {
        // The cursor is not used; the callback only moves on to the next helper, and after the
        // last one it calls the given callback.
        ObjectCallback<Cursor> objectCallback = (cursor) -> {
            int newIndex = index+1;
            if (newIndex < getMapHelpers().size()) {
                iterateMapHelpersToDisplayVisibleObjects(getMapHelpers().get(newIndex), bounds, newIndex, callback);
            }
            else {
                callback.listen();
            }
        };
        mapHelper.setSelection(getMapFilter(mapHelper.getBlankObject().getClass()));
        mapHelper.loadObjectsOnMap(bounds, objectCallback);
    }



    private void obtainMarkerBounds() {
        // Reset so getMarkerBounds returns null until this pass finishes.
        setMarkerBounds(null);
        if (getMapHelpers().size() > 0) {
            // The running bounds start as null, and LocationHelper.combineBounds merges each
            // helper's bounds into them.
            iterateMapHelpersToObtainMarkerBounds(getMapHelpers().get(0), 0, null, this::handleMarkerBoundsObtained);
        }
        else {
            handleMarkerBoundsObtained(null);
        }
    }
    private void iterateMapHelpersToObtainMarkerBounds(LatLngDbObjectMapHelper<?, S> mapHelper, int index, LatLngBounds bounds, ObjectCallback<LatLngBounds> callback) {
        ObjectCallback<LatLngBounds> objectCallback = (LatLngBounds otherBounds) -> {
            LatLngBounds newBounds = LocationHelper.combineBounds(bounds, otherBounds);
            int newIndex = index + 1;
            if (newIndex < getMapHelpers().size()) {
                iterateMapHelpersToObtainMarkerBounds(getMapHelpers().get(newIndex), newIndex, newBounds, callback);
            }
            else {
                callback.listen(newBounds);
            }
        };
        mapHelper.setSelection(getMapFilter(mapHelper.getBlankObject().getClass()));
        mapHelper.obtainMarkerBounds(objectCallback);
    }

    private void handleMarkerBoundsObtained(LatLngBounds bounds) {
        setMarkerBounds(bounds);

        // The flag is cleared before zooming, so later bounds passes leave the camera alone.
        // Passing false moves the camera without animation.
        if (bounds != null && getZoomToShowAllAfterObtainingMarkerBounds()) {
            zoomToShowAllAfterObtainingMarkerBounds = false;
            zoomToShowAll(false);
        }

        getAsyncTaskList().clearFinishedTasks();

        // Runs any pending reload after the zoom has been issued.
        handleEndRefreshMap();
    }
    private void handleEndRefreshMap() {

        if (getMustReloadMapObjects()) {
            setMustReloadMapObjects(false);
            // The flag is cleared before reloading, so one refreshAndZoom causes one reload.
            reloadMapObjects();
        }
    }
    protected void reloadMapObjects() {
        clearAllMapMarkers();
        loadMapObjects();
    }

    public void refreshAndZoom() {
        // Both flags are set before refreshMap starts, because handleMarkerBoundsObtained reads
        // them when the bounds pass ends.
        setMustReloadMapObjects(true);
        zoomToShowAllAfterObtainingMarkerBounds = true;
        refreshMap();
    }

    private void refreshMap() {
        // Both passes are started one after the other; each chain runs on its own callbacks, and
        // they finish independently.
        obtainMarkerBounds();
        obtainTotalMapCount();
    }
    private void obtainTotalMapCount() {
        if (getMapHelpers().size() > 0) {
            iterateMapHelpersToObtainTotalMapCount(getMapHelpers().get(0), 0, 0, this::handleTotalMapCountObtained);
        }
        else {
            handleTotalMapCountObtained(0);
        }
    }
    private void handleTotalMapCountObtained(long count) {
        // The total count ignores the visible bounds and is reported only to
        // mapCountObtainedCallback, when one was given.
        getAsyncTaskList().clearFinishedTasks();
        if (mapCountObtainedCallback != null) {
            mapCountObtainedCallback.listen(count);
        }
    }

    public boolean getZoomToShowAllAfterObtainingMarkerBounds() {
        return zoomToShowAllAfterObtainingMarkerBounds;
    }
    public LatLngBounds getMarkerBounds() {
        return markerBounds;
    }
    public void setMarkerBounds(LatLngBounds markerBounds) {
        this.markerBounds = markerBounds;
    }
    public boolean getMustReloadMapObjects() {
        return mustReloadMapObjects;
    }
    public void setMustReloadMapObjects(boolean mustReloadMapObjects) {
        this.mustReloadMapObjects = mustReloadMapObjects;
    }

    public void zoomToShowAll() {
        Log.d(TAG, "zoomToShowAll");
        zoomToShowAll(true);
    }
    public void zoomToShowAll(boolean animate) {
        Log.d(TAG, "zoomToShowAll");
        LatLngBounds bounds = getMarkerBounds();
        zoomToDisplayBounds(bounds, animate);
    }
    private void zoomToDisplayBounds(LatLngBounds bounds, boolean animate) {
        Log.d(TAG, "zoomToDisplayBounds");
        if (bounds == null) return;
        // Zooms only when all four coordinates are non-zero; bounds whose southwest longitude is
        // exactly 0, for example, leave the camera where it is.
        if (bounds.northeast.latitude != 0 && bounds.northeast.longitude != 0 && bounds.southwest.latitude != 0 && bounds.southwest.longitude != 0) {
            if (getMap() == null) return;
            // newLatLngBounds fits the bounds into the map view, with the cached pixel padding
            // around them.
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, getZoomPadding());
            if (animate) {
                getMap().animateCamera(cu);
            } else {
                getMap().moveCamera(cu);
            }
        }
    }
    private Integer getZoomPadding() {
        if (zoomPadding == null) {
            // The first call needs the fragment's activity; the result is cached after that.
            zoomPadding = ResourcesHelper.getActualPixelsInt(getMapFragment().getActivity(), ZOOM_PADDING);
        }
        return zoomPadding;
    }

}
