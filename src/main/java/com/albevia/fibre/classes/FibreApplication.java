/*
 * Application base class that installs a crash handler and keeps a location logging service in
 * step with the user's settings. onCreate wraps the existing default uncaught-exception handler,
 * registers a preference listener and calls refreshLocationLoggingService. That method starts and
 * binds the service when logging is enabled and none is bound, enables tracking on a bound
 * service, or disables and stops a bound service when logging is off. The service connection
 * stores the bound service and calls refresh again, so tracking is switched on only once binding
 * completes. Subclasses provide the settings, preference file name, notification icon and settings
 * activity.
 */
package com.albevia.fibre.classes;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.albevia.fibre.locationlogging.LocationLoggingService;
import com.albevia.fibre.locationlogging.LocationLoggingService.LocationServiceBinder;

public abstract class FibreApplication<S extends FibreSettings> extends Application {


    public abstract int getNotificationIconResourceId();

    public abstract Class<? extends AppCompatActivity> getSettingsActivityClass();

    public abstract S getSettings();

    public abstract String getSharedPreferencesName();

    private SharedPreferences sharedPreferences;

    public static FibreApplication<?> getApplicationFromContext(Context context) {
        // The cast is unchecked, so a context whose application is not a FibreApplication subclass
        // throws ClassCastException.
        return (FibreApplication<?>) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the listener and service start, so a crash in the rest of onCreate
        // already reaches the custom handler.
        Thread.setDefaultUncaughtExceptionHandler(new CustomUncaughtExceptionHandler(handler, getSettings()));

        // The listener comes from a field so it stays reachable, because SharedPreferences keeps
        // only weak references to its listeners.
        getSettings().getPreferences().registerOnSharedPreferenceChangeListener(getSharedPreferenceChangeListener());

        refreshLocationLoggingService();

    }

    public SharedPreferences getSharedPreferences() {
        // Private mode makes the file readable only by this app.
        return getSharedPreferences(getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    private void startLocationLoggingService() {

        Intent trackerIntent = getLocationLoggingServiceIntent();
        // From Android O, an app in the background cannot start a plain service, so the foreground
        // variant is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(trackerIntent);
        } else {
            startService(trackerIntent);
        }
        // Binding delivers the service to getServiceConnection, whose onServiceConnected calls
        // refresh again to switch tracking on.
        bindService(trackerIntent, getServiceConnection(), 1); // 1 = auto create

    }

    public boolean isTrackingEnabled() {
        return getSettings().getIsLocationLoggingEnabled();
    }

    public String getLoggingStartTime()
    {
        return getSettings().getLocationLoggingStartTime();
    }

    public String getLoggingEndTime()
    {
        return getSettings().getLocationLoggingEndTime();
    }

    public void refreshLocationLoggingService() {

        // Tracking on and nothing bound: start and bind, with tracking enabled later by the
        // connection callback. Tracking on and bound: just enable. Tracking off and bound:
        // disable, then stop. Tracking off with nothing bound does nothing.
        LocationLoggingService locationLoggingService = getLocationLoggingService();

        if (isTrackingEnabled()) {
            if (locationLoggingService == null) {
                startLocationLoggingService();
            } else {
                locationLoggingService.setTrackingEnabled(true);
            }
        } else {
            if (locationLoggingService != null) {
                locationLoggingService.setTrackingEnabled(false);
                stopLocationLoggingService();
            }
        }
    }

    public void stopLocationLoggingService() {
        stopService(getLocationLoggingServiceIntent());
    }

    /**
     * Cached so start, bind and stop all use the same intent object.
     */
    @Nullable
    private Intent backgroundServiceIntent;

    @NonNull
    public Intent getLocationLoggingServiceIntent() {
        if (backgroundServiceIntent == null) {
            backgroundServiceIntent = new Intent(this, LocationLoggingService.class);
        }
        return backgroundServiceIntent;
    }

    private boolean isALocationLoggingPreference(String key) {
        return FibreSettings.isALocationLoggingPreference(key);
    }

    @Nullable
    private OnSharedPreferenceChangeListener sharedPreferenceChangeListener;

    public OnSharedPreferenceChangeListener getSharedPreferenceChangeListener() {
        if (sharedPreferenceChangeListener == null) {
            sharedPreferenceChangeListener = new OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    // Only keys FibreSettings treats as location logging keys trigger a refresh;
                    // other preference changes are ignored.
                    if (isALocationLoggingPreference(key)) {
                        refreshLocationLoggingService();
                    }
                }
            };
        }
        return sharedPreferenceChangeListener;
    }

    @Nullable
    private ServiceConnection serviceConnection;

    @NonNull
    public ServiceConnection getServiceConnection() {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    LocationServiceBinder binder = (LocationServiceBinder) iBinder;
                    // Storing the service before refreshing makes the refresh take the bound
                    // branch instead of starting the service again.
                    locationLoggingService = binder.getService();
                    refreshLocationLoggingService();
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    // getClassName() returns the fully qualified class name
                    if (componentName.getClassName().equals(LocationLoggingService.class.getName())) {
                        // Once cleared, the next refresh with logging enabled starts and binds the
                        // service again.
                        locationLoggingService = null;
                    }
                }
            };
        }
        return serviceConnection;
    }

    @Nullable
    private LocationLoggingService locationLoggingService;

    @Nullable
    public LocationLoggingService getLocationLoggingService() {
        return locationLoggingService;
    }

}
