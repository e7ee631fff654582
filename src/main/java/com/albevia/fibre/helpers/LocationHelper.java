/*
 * One LocationHelper instance requests a single fix from the first enabled provider and arms a
 * timeout on the main looper. Whichever comes first, the fix or the timeout, cancels the other and
 * calls finish. finish stores the location, tells the optional task handler and passes a result,
 * or null, to the callback. The static methods are plain arithmetic on LatLng and LatLngBounds:
 * converting metres to degrees, haversine distance, combining bounds, splitting them into grid
 * cells and writing the SQL filter for a box.
 */
package com.albevia.fibre.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.albevia.common.listeners.AsyncTaskHandler;
import com.albevia.fibre.listeners.ObjectCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

/**
 * Obtains a one-shot device location, and does the position arithmetic (bounds, distances, grid
 * cells) that the maps and queries share.
 */
public class LocationHelper {

    private static final String TAG = "LocationHelper";

    /**
     * A request that gets no fix within this time finishes with no location.
     */
    private static final long TIMEOUT_MILLIS = 30000;

    /**
     * Mean Earth radius, shared by the metres-to-degrees conversion in getLatLngBounds and the
     * haversine distance.
     */
    private static final double EARTH_RADIUS_METRES = 6371000;

    /**
     * What an obtained location is for: the record's own position, or the chainage at its start or
     * end.
     */
    public enum GetLatLongTypeEnum {
        UpdateLocation,
        UpdateChainageFrom,
        UpdateChainageTo
    }

    /**
     * Built only when a fix arrived, so location is never null inside a result that is passed on.
     */
    public static class ObtainLocationResult {
        public Location location;
        public GetLatLongTypeEnum obtainLatLngType;
    }

    private final Context context;
    private final AsyncTaskHandler handler;
    /**
     * Written by every finish, so a failed request replaces an earlier fix with null.
     */
    private Location location;

    public LocationHelper(Context context) {
        this(context, null);
    }

    /**
     * The handler, which may be null, is told when obtainLocation finishes; getLocation then holds
     * the result.
     */
    public LocationHelper(Context context, AsyncTaskHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public Location getLocation() {
        return location;
    }

    public void obtainLocation() {
        obtainLocation(GetLatLongTypeEnum.UpdateLocation, null);
    }

    public void obtainLocation(ObjectCallback<ObtainLocationResult> callback) {
        obtainLocation(GetLatLongTypeEnum.UpdateLocation, callback);
    }

    /**
     * Asks the GPS provider (else the network provider) for one fix. The callback gets a result
     * echoing the type, or null when no fix came (no provider, no permission or the timeout).
     */
    @SuppressLint("MissingPermission")
    public void obtainLocation(final GetLatLongTypeEnum type, final ObjectCallback<ObtainLocationResult> callback) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Both the update and the timeout run on the main looper, so the listener and the timeout
        // Runnable run on one thread and never interleave.
        final Handler timeoutHandler = new Handler(Looper.getMainLooper());

        final LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location newLocation) {
                // Drops the pending timeout so it cannot call finish a second time after this fix.
                timeoutHandler.removeCallbacksAndMessages(null);
                locationManager.removeUpdates(this);
                finish(newLocation, type, callback);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };

        String provider = getEnabledProvider(locationManager);
        // With no provider, finish runs at once, so the callback fires before obtainLocation
        // returns.
        if (provider == null) {
            finish(null, type, callback);
            return;
        }

        try {
            locationManager.requestSingleUpdate(provider, listener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "No location permission");
            finish(null, type, callback);
            return;
        }

        // The timeout is posted only after the request was accepted, so the early returns above
        // never leave a timer running.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removing the listener stops a late fix from calling finish after the timeout has
                // already reported null.
                locationManager.removeUpdates(listener);
                finish(null, type, callback);
            }
        }, TIMEOUT_MILLIS);
    }

    private void finish(Location location, GetLatLongTypeEnum type, ObjectCallback<ObtainLocationResult> callback) {
        this.location = location;

        // The handler is told before the callback runs, and on failure as well; both see the field
        // already updated.
        if (handler != null) {
            handler.onTaskCompleted();
        }

        if (callback != null) {
            ObtainLocationResult result = null;
            if (location != null) {
                result = new ObtainLocationResult();
                result.location = location;
                result.obtainLatLngType = type;
            }
            callback.listen(result);
        }
    }

    private static String getEnabledProvider(LocationManager locationManager) {
        // GPS wins when both providers are on; the network provider is used only when GPS is off.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager counts as GPS off rather than throwing.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static LatLng getLatLng(Location location) {
        if (location == null) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * For example "-36.848460, 174.763332"; null gives an empty string.
     */
    public static String getLatLngString(LatLng latLng) {
        if (latLng == null) {
            return "";
        }
        // Six decimals of a degree is about 0.11 m of latitude. Locale.US keeps the decimal point
        // a dot whatever the device locale.
        return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
    }

    /**
     * The square of side 2 x metres centred on latLng, or null when latLng is null.
     */
    public static LatLngBounds getLatLngBounds(LatLng latLng, double metres) {
        if (latLng == null) {
            return null;
        }

        // Arc length over radius gives radians. For example, 1000 m / 6,371,000 m = 0.000157 rad,
        // which is about 0.009 degrees.
        double latitudeOffset = Math.toDegrees(metres / EARTH_RADIUS_METRES);
        // A degree of longitude shrinks with cos(latitude). At 60° the cosine is 0.5, so the same
        // 1000 m needs about 0.018 degrees; the offset keeps growing as the latitude nears ±90.
        double longitudeOffset = latitudeOffset / Math.cos(Math.toRadians(latLng.latitude));

        return new LatLngBounds(
                new LatLng(latLng.latitude - latitudeOffset, latLng.longitude - longitudeOffset),
                new LatLng(latLng.latitude + latitudeOffset, latLng.longitude + longitudeOffset));
    }

    public static double distanceBetweenPointsInMetres(LatLng a, LatLng b) {
        // Both points must be non-null; their fields are read directly.
        return distanceBetweenPointsInMetres(a.latitude, a.longitude, b.latitude, b.longitude);
    }

    /**
     * Great-circle (haversine) distance.
     */
    public static double distanceBetweenPointsInMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // For points one degree of latitude apart, dLat = 0.017453 rad, h = sin²(0.0087265) ≈
        // 7.615e-5 and sqrt(h) ≈ 0.0087264, so the result is about 12,742,000 × 0.0087265 ≈
        // 111,195 m.
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        // Rounding can push sqrt(h) just above 1 for nearly antipodal points, and asin of that
        // would be NaN; the clamp keeps it at 1.
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    public static LatLng getCentralLocation(LatLngBounds bounds) {
        return bounds.getCenter();
    }

    /**
     * Either bounds may be null; the result then is the other one.
     */
    public static LatLngBounds combineBounds(LatLngBounds a, LatLngBounds b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        // Extending a by b's two corners makes the smallest box that holds both.
        return a.including(b.southwest).including(b.northeast);
    }

    /**
     * The cell of a grid over bounds. As in GetSummaryMarkersTaskBase, the column index steps the
     * latitude by rowHeight and the row index steps the longitude by columnWidth.
     */
    public static LatLngBounds getCellBounds(LatLngBounds bounds, double rowHeight, double columnWidth, int row, int column) {
        // For example, with southwest (10, 20), rowHeight 0.5, columnWidth 0.25, row 2 and column
        // 1, the cell runs from (10.5, 20.5) to (11.0, 20.75).
        LatLng southwest = new LatLng(bounds.southwest.latitude + column * rowHeight, bounds.southwest.longitude + row * columnWidth);
        LatLng northeast = new LatLng(bounds.southwest.latitude + (column + 1) * rowHeight, bounds.southwest.longitude + (row + 1) * columnWidth);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * A WHERE clause for the Latitude and Longitude columns inside bounds. The bounds are numbers,
     * written in with a fixed locale, because the caller runs the query with no arguments.
     */
    public static String getBoundingBoxFilter(LatLngBounds bounds) {
        // All four comparisons are inclusive, so a point on an edge shared by two boxes matches
        // both filters.
        return String.format(Locale.US, "Latitude >= %.8f AND Latitude <= %.8f AND Longitude >= %.8f AND Longitude <= %.8f",
                bounds.southwest.latitude, bounds.northeast.latitude, bounds.southwest.longitude, bounds.northeast.longitude);
    }
}
