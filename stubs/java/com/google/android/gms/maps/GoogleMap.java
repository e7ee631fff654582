// Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services' map
// (play-services-maps), which these machines cannot run: only the called members. It draws
// nothing; it keeps what the code gives it (markers, polylines, tile overlays, the camera, the
// listeners), works out the camera and the visible region on a Web Mercator world of 256 dp
// tiles over its view, tells the camera listeners after each move (posted, as the real map does),
// and lets a caller fire the click, drag and my-location listeners (performMarkerClick,
// performMapClick, performMarkerDrag, performMyLocationChange).
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Size used while the view has not been laid out yet. */
    private static final int UNMEASURED_SIZE_DP = 256;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);
        void onMarkerDrag(Marker marker);
        void onMarkerDragEnd(Marker marker);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private View view;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraChangeListener onCameraChangeListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMapClickListener onMapClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    /** Made by SupportMapFragment over the plain view it shows. */
    public GoogleMap(View view) {
        this.view = view;
    }

    void setView(View view) {
        this.view = view;
    }

    public List<Marker> getMarkers() { return markers; }
    public List<Polyline> getPolylines() { return polylines; }
    public List<TileOverlay> getTileOverlays() { return tileOverlays; }
    public int getMapType() { return mapType; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay tileOverlay = new TileOverlay(options);
        tileOverlays.add(tileOverlay);
        return tileOverlay;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        tileOverlays.clear();
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    /**
     * No permission check in this stub; the library throws SecurityException when no location
     * permission is granted.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    /** The device's last known position while the my-location layer is on, else null. */
    @SuppressLint("MissingPermission")
    public Location getMyLocation() {
        if (!myLocationEnabled) {
            return null;
        }
        // Reads LocationManager's last known fix, GPS then network, where the library reports the
        // my-location layer's own fix.
        LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Fixed at 21 in this stub; the library's maximum depends on the map type and the place shown.
     */
    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition position = update.position;
        // Fits bounds even before layout by sizing an unlaid view at 256 dp; the library throws
        // for newLatLngBounds(bounds, padding) on a map of size 0.
        if (position == null && update.bounds != null) {
            position = new CameraPosition(update.bounds.getCenter(), getZoomToFit(update.bounds, update.padding), 0, 0);
        } else if (position == null) {
            position = new CameraPosition(update.target, update.zoom != null ? update.zoom : cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
        }
        cameraPosition = new CameraPosition(position.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)), position.tilt, position.bearing);
        handler.post(() -> {
            if (onCameraChangeListener != null) {
                onCameraChangeListener.onCameraChange(cameraPosition);
            }
            if (onCameraIdleListener != null) {
                onCameraIdleListener.onCameraIdle();
            }
        });
    }

    /** Moves at once: there is nothing to animate. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.onCameraChangeListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        this.onCameraIdleListener = listener;
    }

    /** There is nothing to render, so the map counts as loaded straight away. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) {
            handler.post(callback::onMapLoaded);
        }
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        this.onMarkerDragListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.onMyLocationChangeListener = listener;
    }

    /** A new fix of the my-location layer. */
    public void performMyLocationChange(Location location) {
        if (onMyLocationChangeListener != null) {
            onMyLocationChangeListener.onMyLocationChange(location);
        }
    }

    /** A tap on a marker: unless the listener consumes it, the info window opens and the camera centres on it. */
    public void performMarkerClick(Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
            moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
    }

    public void performMapClick(LatLng point) {
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    /** A long press and drag of a draggable marker to a new position. */
    public void performMarkerDrag(Marker marker, LatLng position) {
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(position);
        if (onMarkerDragListener != null) {
            onMarkerDragListener.onMarkerDrag(marker);
            onMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** The bounds the camera shows over the view. */
    LatLngBounds getVisibleBounds() {
        double worldSize = getTileSize() * Math.pow(2, cameraPosition.zoom);
        double halfWidth = getWidth() / worldSize / 2;
        double halfHeight = getHeight() / worldSize / 2;
        double x = (cameraPosition.target.longitude + 180) / 360;
        double y = getWorldY(cameraPosition.target.latitude);
        double west = halfWidth >= 0.5 ? -180 : (x - halfWidth) * 360 - 180;
        double east = halfWidth >= 0.5 ? 179.999999 : (x + halfWidth) * 360 - 180;
        return new LatLngBounds(new LatLng(getLatitude(y + halfHeight), west), new LatLng(getLatitude(y - halfHeight), east));
    }

    private float getZoomToFit(LatLngBounds bounds, int padding) {
        double spanX = ((bounds.northeast.longitude - bounds.southwest.longitude) % 360 + 360) % 360 / 360;
        double spanY = getWorldY(bounds.southwest.latitude) - getWorldY(bounds.northeast.latitude);
        double zoomX = spanX == 0 ? MAX_ZOOM : log2((getWidth() - 2 * padding) / (getTileSize() * spanX));
        double zoomY = spanY == 0 ? MAX_ZOOM : log2((getHeight() - 2 * padding) / (getTileSize() * spanY));
        return (float) Math.min(zoomX, zoomY);
    }

    private double getTileSize() {
        return 256 * view.getResources().getDisplayMetrics().density;
    }

    private double getWidth() {
        return view.getWidth() > 0 ? view.getWidth() : UNMEASURED_SIZE_DP * view.getResources().getDisplayMetrics().density;
    }

    private double getHeight() {
        return view.getHeight() > 0 ? view.getHeight() : UNMEASURED_SIZE_DP * view.getResources().getDisplayMetrics().density;
    }

    /** Web Mercator: 0 at the north edge of the world, 1 at the south. */
    private static double getWorldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double getLatitude(double worldY) {
        double y = Math.max(0, Math.min(1, worldY));
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI))) - 90;
    }

    private static double log2(double value) {
        return Math.log(Math.max(value, 1)) / Math.log(2);
    }
}
