/*
 * Lets the user pick a position by panning a Google map inside a dialog. The map's camera center
 * is tracked as the selected position, and the Save button passes it to the registered callback
 * before the dialog closes. Callers set the settings, and optionally the initial position, before
 * showing the dialog; without settings it closes itself. A chain of background tasks can count the
 * chainage points in view, strip markers that have left the view, then query the chainage database
 * for visible points and add one labelled marker per new point, tracked in three lookup maps.
 * Pausing or destroying the fragment cancels any of these tasks that is still pending or running.
 */
package com.albevia.fibre.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.albevia.common.classes.SelectionObject;
import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.LogHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.common.listeners.Callback;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.helpers.MapHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.tasks.GetCountTask;
import com.albevia.fibre.tasks.GetDbObjectsTask;
import com.albevia.fibre.tasks.RemoveMarkersNotInViewTask;
import com.albevia.fibre.tasks.interfaces.GetObjectInterface;
import com.albevia.fibre.tasks.interfaces.ProgressInterface;
import com.albevia.shared.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Selects a new photo location given a starting location as the preset input.
 * @param <S> the settings type
 */
public class SelectPhotoLocationDialogFragment<S extends FibreSettings> extends DialogFragment implements
        OnMapReadyCallback {

    private final static String TAG = "SelectLocationDlgFrag";

    public static final int MARKER_DISPLAY_LIMIT = 250;

    // The map fragment used.
    private SupportMapFragment mapFragment;
    // The map object used.
    private GoogleMap map;
    // The buttons.
    private Button cancelButton, saveButton;
    private ImageButton toggleMapViewButton;
    /**
     * True shows the normal road map and false shows satellite imagery. It starts as the road map
     * and flips on each press of the toggle button.
     */
    private boolean isMapView = true;

    // The camera listener.
    private GoogleMap.OnCameraChangeListener onCameraChangeListener;

    // The settings object.
    private S settings;

    // The initial starting latitude and longitude.
    private LatLng initialLatLng;

    // The currently selected lat and lng.
    private LatLng selectedLatLng;

    // The callback once a location is selected.
    private ObjectCallback<LatLng> callback;

    private ChainagePoint chainagePoint;

    // The chainage database used.
    private SQLiteDatabase chainageDatabase;


    /**
     * Optional listener that setChainagePoint passes each new value to.
     */
    private ObjectListener chainagePointChangedCallback;

    private Callback removeMarkersNotInViewCompleteListener;

    /**
     * Holds the latest marker-loading task. addObjectToMap and the row reader check whether it is
     * cancelled before producing or drawing points.
     */
    private GetDbObjectsTask<ChainagePoint,S> dbObjectsTask;

    private RemoveMarkersNotInViewTask<ChainagePoint> removeMarkersTask;

    private GetObjectInterface<ChainagePoint> chainagePointListener;

    private ProgressInterface<ChainagePoint> addObjectToMapListener;

    /**
     * The callback receives the map center as it stands when Save is pressed.
     */
    public void setOnSelectLocationListener(ObjectCallback<LatLng> callback) {
        this.callback = callback;
    }

    /**
     * Maps each chainage point _id to its marker, so addObjectToMap can skip points that are
     * already drawn.
     */
    private HashMap<Long, Marker> idMarkerMap;

    /**
     * Reverse lookups kept in step with idMarkerMap. addObjectToMap updates all three maps
     * together, and the same three are given to the removal task.
     */
    private HashMap<Marker, ChainagePoint> markerObjectMap;
    private HashMap<ChainagePoint, Marker> objectMarkerMap;

    private GetCountTask<S> visibleCountTask;

    private String[] columns;

    /**
     * Used only to read the latitude and longitude column names when building visible-bounds
     * selections.
     */
    private ChainagePoint blankChainagePoint;

    private ObjectCallback<Long> countResult;

    public S getSettings() {
        return settings;
    }

    public void setSettings(S settings) {
        this.settings = settings;
    }

    public LatLng getInitialLatLng() {
        return initialLatLng;
    }

    /**
     * Sets the initial start location.
     */
    public void setInitialLatLng(LatLng initialLatLng) {
        this.initialLatLng = initialLatLng;
    }

    /**
     * Returns the map.
     */
    private GoogleMap getMap() {
        return map;
    }

    public LatLng getSelectedLatLng() {
        return selectedLatLng;
    }

    /**
     * Runs if map is ready, or else shows an error message.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if (googleMap != null) {
            LogHelper.entry_log("SPLDF.onMapReady");
            // The map is configured only when Play services report success. Otherwise the system
            // error dialog is shown and the map field stays null, so updateMapView and
            // addObjectToMap return early.
            int googleAvailable = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            if (googleAvailable != ConnectionResult.SUCCESS) {
                GooglePlayServicesUtil.getErrorDialog(googleAvailable, getActivity(), 1).show();
            } else {
                Log.i("setupMap", "GooglePlayServices available");
                map = googleMap;

                // The my-location layer needs the fine location permission, so it is enabled only
                // when that permission is already granted; no permission is requested here.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }
                map.getUiSettings().setZoomControlsEnabled(true);
                // Applies the current isMapView choice, which the user may have toggled before the
                // map was ready.
                updateMapView();

                // listen for camera change
                map.setOnCameraChangeListener(getOnCameraChangeListener());
                loadVisibleObjects();

                // Zoom level 18 frames the preset position closely. Without an initial position
                // the camera is left where the map starts.
                if (getInitialLatLng() != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(getInitialLatLng(), 18));
                }
            }
        } else {
            showMapErrorMessageAndDismiss();
        }
    }

    /**
     * Returns early before the map exists, so the toggle button can be pressed while the map is
     * still loading.
     */
    private void updateMapView() {
        if (map == null) {
            return;
        }
        if (isMapView) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * The alert is raised before dismiss so the user sees why the dialog closed.
     */
    private void showMapErrorMessageAndDismiss() {
        AlertHelper.showAlert(getActivity(), "Oops", "The map is not loading. Please try again later.");
        dismiss();
    }

    public ChainagePoint getChainagePoint() {
        return chainagePoint;
    }

    private void setChainagePoint(ChainagePoint chainagePoint) {
        this.chainagePoint = chainagePoint;

        if (chainagePointChangedCallback != null) {
            chainagePointChangedCallback.listen(getChainagePoint());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.select_location, container, false);

        // The map is added as a child fragment into the layout's container. getMapAsync is called
        // later, in onActivityCreated, after this transaction has been committed.
        mapFragment = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.mapFragment, mapFragment);
        fragmentTransaction.commit();

        // find cancel button
        cancelButton = (Button)v.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        saveButton = (Button)v.findViewById(R.id.saveButton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleSaveClicked();
            }
        });

        toggleMapViewButton = (ImageButton)v.findViewById(R.id.toggleMapViewButton);
        toggleMapViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleToggleMapView();
            }
        });

        return v;
    }

    /**
     * Flips between map and satellite view, applies the change, and confirms the new mode with a
     * short toast.
     */
    private void handleToggleMapView() {
        isMapView = !isMapView;

        updateMapView();

        ToastHelper.showShortToast(getActivity(), "Now showing " + (isMapView ? "Map" : "Satellite") + " view");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setTitle("Select Photo Location");

        // A dialog rebuilt by the system has none of the values set through the setters.
        if (getSettings() == null) {
            dismiss();
            return;
        }

        // Map loading starts only once settings are known. onMapReady then receives the map, or
        // null on failure.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        chainagePoint = null;

        // Clears the selected chainage point and reports the null value to any registered
        // listener.
        setChainagePoint(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Cancels the count, removal and load tasks in that order. Each one that is pending or running
     * is cancelled, and the others are left alone.
     */
    private void cancelAllRunningTasks() {
        Log.d(TAG, "cancelAllRunningTasks()");
        cancelGetVisibleCountTaskIfRunning();
        cancelRemoveMarkersTaskIfRunning();
        cancelGetDbObjectsTaskIfRunning();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Background work started for this view is stopped while the dialog is not in the
        // foreground.
        cancelAllRunningTasks();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancelTaskIfRunning skips null and finished tasks, so calling it again after onPause is
        // fine.
        cancelAllRunningTasks();
    }

    /**
     * Returns the OnCameraChangeListener and creates it if necessary.
     */
    private GoogleMap.OnCameraChangeListener getOnCameraChangeListener() {
        // A single listener instance is created and reused, so later calls return the same object.
        if (onCameraChangeListener == null) {
            onCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    handleOnCameraChange();
                }
            };
        }

        return onCameraChangeListener;
    }

    /**
     * Records the camera target, which is the map center, as the selected location on every camera
     * move. It then asks for visible objects, which currently does nothing.
     */
    private void handleOnCameraChange() {
        selectedLatLng = getMap().getCameraPosition().target;
        loadVisibleObjects();
    }

    public boolean getAllowMarkerDrag() {
        return true;
    }


    public ChainagePoint getBlankChainagePoint() {
        if (blankChainagePoint == null) {
            blankChainagePoint = new ChainagePoint();
        }

        return blankChainagePoint;
    }

    /**
     * Counts the chainage points inside the visible bounds on a background task. The result goes
     * to handleGetCountResult, which starts marker removal and then a reload. Returns early when
     * no chainage database exists or when the bounds cannot be read.
     */
    protected void determineVisibleCount() {
        if (! ChainagePoint.chainageDbExists(getActivity())) {
            // no need to get count if no objects exist
            return;
        }

        LatLngBounds bounds = getVisibleBounds();

        if (bounds == null) {
            return;
        }

        SelectionObject selectionObject = MapHelper.getVisibleBoundsSelection(bounds, getBlankChainagePoint().getLatitudeColumnName(), getBlankChainagePoint().getLongitudeColumnName(), true, true);

        GetCountTask<S> task = new GetCountTask<>(getCountResult(), getSettings());

        task.execute(new GetCountTask.GetCountParameters(getChainageDatabase(), ChainagePoint.getObjectTableName(), selectionObject.selection, selectionObject.selectionArgs));
    }

    private ObjectCallback<Long> getCountResult() {
        if (countResult == null) {
            countResult = new ObjectCallback<Long>() {
                @Override
                public void listen(Long count) {
                    handleGetCountResult(count);
                }
            };
        }

        return countResult;
    }

    /**
     * A zero count leaves the existing markers untouched. Any other count leads to removing
     * markers outside the view and then reloading the visible points.
     */
    private void handleGetCountResult(Long count) {
        if (count == 0) {
            return;
        }

        removeMarkersNotInView();
    }

    /**
     * If the bounds cannot be read, nothing is removed and the reload step is never reached.
     */
    private void removeMarkersNotInView() {
        Log.d(TAG, "removeMarkersNotInView()");

        LatLngBounds visibleBounds = getVisibleBounds();

        if (visibleBounds != null) {
            removeMarkersTask = new RemoveMarkersNotInViewTask<>(getIdMarkerMap(), getMarkerObjectMap(), getObjectMarkerMap(), getRemoveMarkersNotInViewCompleteListener());

            // The task receives the same three maps that addObjectToMap fills. When it completes,
            // its listener starts performLoadVisibleObjects.
            removeMarkersTask.execute(visibleBounds);
        }
    }

    private Callback getRemoveMarkersNotInViewCompleteListener() {
        if (removeMarkersNotInViewCompleteListener == null) {
            removeMarkersNotInViewCompleteListener = new Callback() {
                @Override
                public void listen() {
                    handleMarkersRemovedComplete();
                }
            };
        }

        return removeMarkersNotInViewCompleteListener;
    }

    private void handleMarkersRemovedComplete() {
        performLoadVisibleObjects();
    }

    private HashMap<Long,Marker> getIdMarkerMap() {
        if (idMarkerMap == null) {
            idMarkerMap = new HashMap<>();
        }

        return idMarkerMap;
    }

    private HashMap<Marker,ChainagePoint> getMarkerObjectMap() {
        if (markerObjectMap == null) {
            markerObjectMap = new HashMap<>();
        }

        return markerObjectMap;
    }

    private HashMap<ChainagePoint,Marker> getObjectMarkerMap() {
        if (objectMarkerMap == null) {
            objectMarkerMap = new HashMap<>();
        }

        return objectMarkerMap;
    }

    /**
     * Any failure while reading the projection, including a null map, yields null.
     * determineVisibleCount and removeMarkersNotInView treat null as nothing to do.
     */
    private LatLngBounds getVisibleBounds() {
        LatLngBounds retval = null;

        try {
            retval = getMap().getProjection().getVisibleRegion().latLngBounds;
        } catch (Exception e) {}

        return retval;
    }

    private SQLiteDatabase getChainageDatabase() {
        // The database is fetched once and reused for both the count and the load queries.
        if (chainageDatabase == null) {
            chainageDatabase = ChainagePoint.getChainageDatabase(getActivity());
        }

        return chainageDatabase;
    }

    private void cancelGetDbObjectsTaskIfRunning() {
        Log.d(TAG, "cancelGetDbObjectsTaskIfRunning()");
        cancelTaskIfRunning(dbObjectsTask);
    }

    private void cancelRemoveMarkersTaskIfRunning() {
        Log.d(TAG, "cancelRemoveMarkersTaskIfRunning()");
        cancelTaskIfRunning(removeMarkersTask);
    }

    private void cancelGetVisibleCountTaskIfRunning() {
        Log.d(TAG, "cancelGetVisibleCountTaskIfRunning()");
        cancelTaskIfRunning(visibleCountTask);
    }

    /**
     * Only PENDING and RUNNING tasks are cancelled, with interruption allowed. FINISHED tasks and
     * null are only logged. A false return from cancel is logged and not retried.
     */
    private void cancelTaskIfRunning(AsyncTask<?,?,?> task) {
        Log.d(TAG, "cancelTaskIfRunning()");

        if (task != null) {
            Log.d(TAG, "cancelTaskIfRunning.task.getStatus() = " + task.getStatus().toString());

            switch (task.getStatus()) {
                case RUNNING: case PENDING:
                    if (task.cancel(true)) {
                        Log.d(TAG, "cancelTaskIfRunning.cancel succeeded");
                    } else {
                        Log.d(TAG, "cancelTaskIfRunning.cancel failed");
                    }
                    break;
            }
        } else {
            // no task to cancel
            Log.d(TAG, "cancelTaskIfRunning().task == null");
        }
    }

    private void loadVisibleObjects() {
        // loading of visible objects is currently disabled
    }

    private void performLoadVisibleObjects() {
        Log.d(TAG, "performLoadVisibleObjects()");

        // All earlier tasks are cancelled before the new load starts, so only this load is left
        // running.
        cancelAllRunningTasks();

        GetDbObjectsTask.Parameters parameters = getParameters();

        // Rows are turned into points by the chainage point listener, and each point is delivered
        // to the add-to-map listener as a progress update.
        dbObjectsTask = new GetDbObjectsTask<ChainagePoint,S>(getSettings(), getChainagePointListener(), getAddObjectToMapListener(), null);

        dbObjectsTask.execute(parameters);
    }

    private ProgressInterface<ChainagePoint> getAddObjectToMapListener() {
        if (addObjectToMapListener == null) {
            addObjectToMapListener = new ProgressInterface<ChainagePoint>() {
                @Override
                public void onProgressUpdate(ChainagePoint object) {
                    addObjectToMap(object);
                }
            };
        }

        return addObjectToMapListener;
    }

    /**
     * Adds one marker per point, labelled with its chainage value on a blue bitmap. The point is
     * skipped when there is no map or activity, when the load task is missing or cancelled, or
     * when its _id already has a marker, so reloading the same area adds no duplicates.
     */
    private void addObjectToMap(ChainagePoint chainagePoint) {
        if (getMap() == null || getActivity() == null) {
            return;
        }

        if (dbObjectsTask == null || dbObjectsTask.isCancelled()) {
            return;
        }

        if (getIdMarkerMap().containsKey(chainagePoint._id)) {
            return;
        }

        try {
            Bitmap bitmap = MapHelper.getMarkerSummaryBitmap(getActivity(), String.valueOf(chainagePoint.Chainage), Color.BLUE);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            markerOptions.position(chainagePoint.getLatLng());
            markerOptions.draggable(false);
            markerOptions.title(chainagePoint.getLocationString());
            Marker marker = getMap().addMarker(markerOptions);

            // All three maps are filled together, so lookups by id, by point or by marker stay
            // consistent.
            getIdMarkerMap().put(chainagePoint._id, marker);
            getObjectMarkerMap().put(chainagePoint, marker);
            getMarkerObjectMap().put(marker, chainagePoint);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private GetObjectInterface<ChainagePoint> getChainagePointListener() {
        if (chainagePointListener == null) {
            chainagePointListener = new GetObjectInterface<ChainagePoint>() {
                @Override
                public ChainagePoint getObject(Cursor cursor) {
                    // Once the load is cancelled, no point is built from the cursor row and null
                    // is returned instead.
                    if (dbObjectsTask == null || dbObjectsTask.isCancelled()) {
                        return null;
                    }

                    return new ChainagePoint(cursor);
                }
            };
        }

        return chainagePointListener;
    }

    private GetDbObjectsTask.Parameters getParameters() {
        // Selects the points inside the current visible bounds, reading only the columns from
        // getColumns and ordered by the LatLngDbObject ordering.
        SelectionObject selectionObject = MapHelper.getVisibleBoundsSelection(getVisibleBounds(), getBlankChainagePoint().getLatitudeColumnName(), getBlankChainagePoint().getLongitudeColumnName(), true, true);

        return new GetDbObjectsTask.Parameters(getChainageDatabase(), ChainagePoint.getObjectTableName(), getColumns(), selectionObject.selection, selectionObject.selectionArgs, LatLngDbObject.getOrderBy());
    }

    private String[] getColumns() {
        // The six-column projection is built on the first call and cached for every later load.
        if (columns == null) {
            ArrayList<String> columnList = new ArrayList<>();

            columnList.add("_id");
            columnList.add("Latitude");
            columnList.add("Longitude");
            columnList.add("Chainage");
            columnList.add("PrimaryLocation");
            columnList.add("Location");

            columns = columnList.toArray(new String[columnList.size()]);
        }

        return columns;
    }

    private void handleSaveClicked() {
        // Until a camera move has been reported, selectedLatLng is null, and that null is what the
        // callback receives. The dialog closes whether or not a callback is set.
        if (callback != null) {
            callback.listen(selectedLatLng);
        }

        dismiss();
    }
}
