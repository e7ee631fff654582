/*
 * Reads the application's settings from the context and claims the obtaining-location flag. It
 * then asks a new LocationHelper for a one-shot fix; on a fix or on failure it clears the flag and
 * passes the position, or null, to the listener along with the stored context.
 */
package com.albevia.fibre.locationlogging;

import android.content.Context;

import com.albevia.fibre.classes.FibreApplication;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.google.android.gms.maps.model.LatLng;

/**
 * Obtains one location fix for the location log from a receiver's context. Only one request runs
 * at a time: the settings' obtaining-location flag is set while it runs.
 */
public class LocationObtainer {

    public interface LatLngListener {
        /**
         * latLng is null when no fix was obtained.
         */
        void listen(LatLng latLng, Context context);
    }

    private final Context appContext;
    private final LatLngListener listener;

    public LocationObtainer(Context appContext, LatLngListener listener) {
        this.appContext = appContext;
        this.listener = listener;
    }

    public void requestLocation() {
        final FibreSettings settings = FibreApplication.getApplicationFromContext(appContext).getSettings();
        // While a request is already running this returns without calling the listener, so this
        // caller gets no answer.
        if (settings.getIsLocationLoggingObtainingLocation()) {
            return;
        }
        settings.setIsLocationLoggingObtainingLocation(true);

        new LocationHelper(appContext).obtainLocation(new ObjectCallback<LocationHelper.ObtainLocationResult>() {
            @Override
            public void listen(LocationHelper.ObtainLocationResult result) {
                // Every outcome of obtainLocation calls back, so the flag is always released. It
                // is cleared before the listener runs, so the listener can start a new request.
                settings.setIsLocationLoggingObtainingLocation(false);
                listener.listen(result == null ? null : LocationHelper.getLatLng(result.location), appContext);
            }
        });
    }
}
