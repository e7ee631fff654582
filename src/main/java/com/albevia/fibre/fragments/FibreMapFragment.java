/*
 * Stores the GoogleMap handed to onMapReady, turns on zoom controls, sends marker clicks through a
 * callback that can be swapped at any time and, if fine location permission is granted, turns on
 * the my-location layer and button. Each location change the map reports moves the camera to that
 * fix while isTracking is true, which it is from construction. getMap and getVisibleBounds read
 * the stored map, so they have nothing to give until onMapReady has run. The settings object is
 * only held here, for callers.
 */
package com.albevia.fibre.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.core.content.ContextCompat;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.helpers.LocationHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Map fragment that keeps the map once it is ready, shows the device location when permission has
 * been granted and, while tracking, keeps the camera on it. Whoever uses it asks for the map with
 * getMapAsync and passes it on to onMapReady.
 */
public class FibreMapFragment<S extends FibreSettings> extends SupportMapFragment implements OnMapReadyCallback {

    private S appSettings;
    private GoogleMap map;
    private boolean isTracking = true;
    /**
     * While this is null the marker listener returns false, so the map keeps its own default
     * handling of the click.
     */
    private GoogleMap.OnMarkerClickListener onMarkerClickCallback;

    public S getAppSettings() {
        return appSettings;
    }

    public void setAppSettings(S appSettings) {
        this.appSettings = appSettings;
    }

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        // One listener for the life of the map, so the callback can be set before or after this.
        map.setOnMarkerClickListener(marker -> onMarkerClickCallback != null && onMarkerClickCallback.onMarkerClick(marker));
        // Registered whatever the permission state; handleMyLocationChange moves the camera only
        // while tracking is on.
        map.setOnMyLocationChangeListener(this::handleMyLocationChange);

        // Permission is checked only here, once the map is ready, so a grant made later shows no
        // location layer until onMapReady runs again.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
        }
    }

    /**
     * Tracking is on until turned off.
     */
    public void setIsTracking(boolean isTracking) {
        this.isTracking = isTracking;
    }

    private void handleMyLocationChange(Location location) {
        // getLatLng returns null for a null location, so such a fix is skipped rather than handed
        // to the camera.
        if (isTracking && location != null) {
            map.animateCamera(CameraUpdateFactory.newLatLng(LocationHelper.getLatLng(location)));
        }
    }

    /**
     * The callback's result is the map's: true when it has handled the click.
     */
    public void setOnMarkerClickCallback(GoogleMap.OnMarkerClickListener onMarkerClickCallback) {
        this.onMarkerClickCallback = onMarkerClickCallback;
    }

    /**
     * Null until the map is ready.
     */
    public LatLngBounds getVisibleBounds() {
        if (map == null) {
            return null;
        }
        // The projection reflects the camera at the time of the call, so the result changes
        // whenever the map is panned or zoomed.
        return map.getProjection().getVisibleRegion().latLngBounds;
    }
}
