/*
 * Shows a map of chainage points around a given location and lets the user pick one, reporting
 * each change of choice to a listener. Map setup waits until the map is ready and runs once per
 * created activity, whichever of onMapReady or onResume reaches it first. Once the map has loaded,
 * the camera fits a box of the configured radius around the location. From then on, each camera
 * idle reloads the points in view through the map helper. Tapping a marker looks its point up in
 * the chainage database, and tapping empty map clears the choice.
 */
package com.albevia.fibre.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;

import com.albevia.common.classes.ThreadControl;
import com.albevia.common.listeners.ObjectListener;
import com.albevia.fibre.classes.AsyncTaskList;
import com.albevia.fibre.classes.DbObjectIdentifier;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.LatLngDbObjectMapHelper;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.helpers.ChainagePointSymbolHelper;
import com.albevia.fibre.helpers.LocationHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

public class SelectChainagePointFragment<S extends FibreSettings> extends FibreMapFragment<S> implements OnMapReadyCallback {

    /**
     * The selected point, null when nothing is chosen; listeners hear of it only through
     * setChainagePoint.
     */
    private ChainagePoint chainagePoint;
    /**
     * Centre of the pick area, used both for the initial bounds and for the fallback zoom.
     */
    private LatLng latLng;

    private ObjectListener chainagePointChangedCallback;
    /**
     * Held as Integer so null means the setting has not been read yet.
     */
    private Integer defaultDistanceRadiusInMetres;

    private GoogleMap.OnCameraIdleListener googleMapOnCameraIdleListener;
    private GoogleMap.OnMapLoadedCallback googleMapOnMapLoadedCallback;
    private GoogleMap.OnMapClickListener onMapClickListener;
    private GoogleMap.OnMarkerClickListener onMarkerClickListener;

    private ChainagePointSymbolHelper<S> symbolHelper;
    private ChainagePoint blankChainagePoint;
    private LatLngDbObjectMapHelper<ChainagePoint, S> mapHelper;

    private SQLiteDatabase chainageDatabase;
    private ThreadControl threadControl;
    private AsyncTaskList asyncTaskList;

    /**
     * Set by onMapReady; setupMap does nothing until it is true.
     */
    private boolean isMapReady;
    /**
     * Stops setupMap from registering listeners twice; it is reset when the activity is created
     * again.
     */
    private boolean isMapSetup;

    public AsyncTaskList getAsyncTaskList() {
        if (this.asyncTaskList == null) {
            this.asyncTaskList = new AsyncTaskList();
        }

        return this.asyncTaskList;
    }

    /**
     * Settings must be supplied here, because the lazy helper getters and onActivityCreated all
     * read getAppSettings.
     */
    public static <S extends FibreSettings> SelectChainagePointFragment<S> instanceOf(S appSettings, LatLng latLng){
        SelectChainagePointFragment<S> selectChainagePointFragment = new SelectChainagePointFragment<S>();
        selectChainagePointFragment.setAppSettings(appSettings);
        selectChainagePointFragment.setLatLng(latLng);

        return selectChainagePointFragment;
    }

    public ChainagePointSymbolHelper<S> getSymbolHelper() {
        if(symbolHelper == null){
            symbolHelper = new ChainagePointSymbolHelper<>(getAppSettings());
        }

        return symbolHelper;
    }

    public ChainagePoint getBlankChainagePoint() {
        if(blankChainagePoint == null){
            blankChainagePoint = new ChainagePoint();
        }

        return blankChainagePoint;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public int getDefaultDistanceRadiusInMetres() {
        if(defaultDistanceRadiusInMetres == null){
            defaultDistanceRadiusInMetres = getAppSettings().getChainageDistanceInMetres();
        }

        return defaultDistanceRadiusInMetres;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        isMapReady = true;
        setupMap();
    }

    public void setOnChainagePointChangedListener(ObjectListener chainagePointChangedCallback) {
        this.chainagePointChangedCallback = chainagePointChangedCallback;
    }

    public ChainagePoint getChainagePoint() {
        return chainagePoint;
    }

    /**
     * The listener is called with the new value even when it is null, so it also hears when a
     * choice is cleared.
     */
    private void setChainagePoint(ChainagePoint chainagePoint) {
        this.chainagePoint = chainagePoint;

        if (this.chainagePointChangedCallback != null) {
            this.chainagePointChangedCallback.listen(getChainagePoint());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.chainagePoint = null;
        this.isMapSetup = false;
        // Besides clearing the field, this tells any listener that no point is chosen.
        this.setChainagePoint(null);
        // A fragment rebuilt by the system has no settings, and its dialog closes.
        if (this.getAppSettings() == null)
            return;
        // The map calls back into onMapReady, which performs the setup.
        this.getMapAsync(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the map is not ready yet, setupMap returns at once and onMapReady finishes the job
        // later.
        this.setupMap();
    }

    /**
     * Built once from settings, so getAppSettings must be non-null by the time the map is set up.
     */
    public LatLngDbObjectMapHelper<ChainagePoint, S> getMapHelper() {
        if (this.mapHelper == null) {
            this.mapHelper = new LatLngDbObjectMapHelper<ChainagePoint, S>(this.getAsyncTaskList(), this.getThreadControl(),
                    this.getAppSettings(), this.getAppSettings().getChainageDatabase(), this.getBlankChainagePoint(), this.getSymbolHelper(),
                    false);
        }

        return this.mapHelper;
    }

    private void setupMap() {
        if (!this.isMapReady) {
            return;
        }

        if (this.isMapSetup) {
            return;
        }

        GoogleMap googleMap = this.getMap();

        if (googleMap == null) {
            return;
        }

        // Marker taps go to handleOnMarkerClick through the base class callback, not through
        // getOnMarkerClickListener.
        this.setIsTracking(false);
        this.setOnMarkerClickCallback(this::handleOnMarkerClick);

        googleMap.setOnMapClickListener(this.getOnMapClickListener());
        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // Keeps the current centre but resets tilt to 0, so the view is flat from above.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(googleMap.getCameraPosition().target)
                .tilt(0)
                .build()
        ));

        // Fitting the camera waits for the load callback, because bounds-based moves need the map
        // to have a size.
        googleMap.setOnMapLoadedCallback(this.getGoogleMapOnMapLoadedCallback());
        this.getMapHelper().setMap(googleMap);

        this.isMapSetup = true;
    }

    public GoogleMap.OnCameraIdleListener getGoogleMapOnCameraIdleListener() {
        if (this.googleMapOnCameraIdleListener == null) {
            this.googleMapOnCameraIdleListener = this::handleCameraIdle;
        }

        return googleMapOnCameraIdleListener;
    }

    private void handleCameraIdle() {
        this.loadObjects();
    }

    public GoogleMap.OnMapLoadedCallback getGoogleMapOnMapLoadedCallback() {
        if (this.googleMapOnMapLoadedCallback == null) {
            this.googleMapOnMapLoadedCallback = this::handleOnMapLoaded;
        }

        return googleMapOnMapLoadedCallback;
    }

    private void handleOnMapLoaded() {
        // A null box ends the method, so the camera stays put, no idle listener is attached and
        // nothing is loaded.
        LatLngBounds latLngBounds = LocationHelper.getLatLngBounds(this.getLatLng(), this.getDefaultDistanceRadiusInMetres());

        if (latLngBounds == null) {
            return;
        }

        // Converts 24 dp of padding to pixels; at a density of 2.0 this gives 48.
        float padding = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                24,
                this.getResources().getDisplayMetrics()
        );

        // If the bounds move throws, the camera centres on latLng one level below maximum zoom,
        // for example 20 when the maximum is 21.
        try {
            this.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, (int) padding));
        } catch (Exception e) {
            this.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(this.getLatLng(), this.getMap().getMaxZoomLevel() - 1));
        }
        // The idle listener is attached only after the first fit, so points reload after each
        // later pan or zoom.
        this.getMap().setOnCameraIdleListener(this.getGoogleMapOnCameraIdleListener());
        this.loadObjects();
    }

    public GoogleMap.OnMapClickListener getOnMapClickListener() {
        if (onMapClickListener == null) {
            // A tap on empty map clears the choice rather than choosing a location.
            this.onMapClickListener = latLng -> this.setChainagePoint(null);
        }

        return this.onMapClickListener;
    }

    public GoogleMap.OnMarkerClickListener getOnMarkerClickListener() {
        if (this.onMarkerClickListener == null) {
            this.onMarkerClickListener = this::handleOnMarkerClick;
        }

        return this.onMarkerClickListener;
    }

    /**
     * An identifier of null means the helper does not know the marker, and the choice is cleared.
     */
    private boolean handleOnMarkerClick(Marker marker) {
        DbObjectIdentifier<ChainagePoint> dbObjectIdentifier = this.getMapHelper().getIdentifier(marker);
        this.setChainagePoint(dbObjectIdentifier != null ? this.getObject(dbObjectIdentifier.getObjectClass(), dbObjectIdentifier.getId()) : null);

        marker.showInfoWindow();

        // Returning false keeps the map's default marker handling; the info window is also shown
        // directly above.
        return false;
    }

    /**
     * Reads from this fragment's own chainage database, which is opened from the activity.
     */
    protected <T extends DbObject> T getObject(Class<T> objectClass, long attractionId) {
        return DbObject.getDbObject(objectClass, this.getChainageDatabase(), attractionId);
    }

    @SuppressWarnings("unchecked")
    protected void loadObjects() {
        LatLngBounds visibleBounds = this.getVisibleBounds();

        // Skip loading while the map does not yet report real visible bounds
        if (visibleBounds.northeast.latitude == 0) {
            return;
        }

        // Loads the points inside the current view through the shared map helper.
        this.getMapHelper().loadObjectsOnMap(this.getVisibleBounds(), null);
    }

    /**
     * Opened on first use from the host activity, so the fragment must be attached at that point.
     */
    private SQLiteDatabase getChainageDatabase() {
        if (this.chainageDatabase == null) {
            this.chainageDatabase = ChainagePoint.getChainageDatabase(this.getActivity());
        }

        return this.chainageDatabase;
    }

    private ThreadControl getThreadControl() {
        if (this.threadControl == null) {
            this.threadControl = new ThreadControl();
        }

        return this.threadControl;
    }
}
