/*
 * Started service that, on each start command, clears the location logging flags in the app
 * settings and records in the LocationLogging shared preferences whether the battery is at or
 * above the low-battery threshold. It then asks a LocationLogTaskReceiver to restart its periodic
 * heartbeat. It returns START_NOT_STICKY, so the system does not recreate it on its own after the
 * process is killed, and it cannot be bound.
 */
package com.albevia.fibre.locationlogging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import com.albevia.fibre.classes.FibreApplication;
import com.albevia.fibre.classes.FibreSettings;

public class LocationLogService extends Service {

    private static final String TAG = "LocationLogService";

    private LocationLogTaskReceiver mTaskReceiver;

    /**
     * Lazily creates one receiver per service instance and reuses it on later start commands.
     */
    private LocationLogTaskReceiver getTaskReceiver() {
        if (mTaskReceiver == null)
            mTaskReceiver = new LocationLogTaskReceiver();
        return mTaskReceiver;
    }

    private static final String ANDROID = "android";
    private static final String INTEGER = "integer";

    private static final String CONFIG_LOW_BATTERY_WARNING_LEVEL = "config_lowBatteryWarningLevel";
    private static final String MISSING_LOW_BATTERY_THRESHOLD_RESOURCE = "Missing low battery threshold resource";

    @Override
    public int onStartCommand(final Intent intent, final int flags, int startId) {
        Log.d(TAG, "onStartCommand()");

        FibreSettings settings = FibreApplication.getApplicationFromContext(this).getSettings();
        settings.setIsLocationLoggingActive(false);
        FibreApplication.getApplicationFromContext(this).getSettings().setIsLocationLoggingObtainingLocation(false);

        SharedPreferences sharedPref = getSharedPreferences("LocationLogging", Context.MODE_PRIVATE);

        // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just returns
        // its latest Intent, or null, without leaving a registration behind.
        Intent batteryIntent = this.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            // Fraction of full charge, e.g. level 42 on scale 100 gives 0.42.
            float batteryPct = batteryLevel / (float) batteryScale;

            // low battery threshold from the system resources, with a default if unavailable
            float threshold;
            try {
                // The system value is a level on the same scale, so dividing by batteryScale makes
                // it comparable, e.g. 15 over 100 gives 0.15.
                threshold = Resources.getSystem().getInteger(Resources.getSystem().getIdentifier(CONFIG_LOW_BATTERY_WARNING_LEVEL, INTEGER, ANDROID)) / (float) batteryScale;
            } catch (Resources.NotFoundException ex) {
                Log.e(TAG, MISSING_LOW_BATTERY_THRESHOLD_RESOURCE);
                threshold = 0.14f;
            }
            // Stores true when charge is at or above the threshold: 0.42 against 0.15 stores true,
            // 0.10 stores false; commit writes synchronously before the heartbeat restarts.
            sharedPref.edit().putBoolean("BackgroundServiceBatteryControl", batteryPct >= threshold).commit();
        } else {
            // Without a battery reading, the control flag is set to true.
            sharedPref.edit().putBoolean("BackgroundServiceBatteryControl", true).commit();
        }

        getTaskReceiver().restartPeriodicTaskHeartBeat(this);

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses any bind request, so the service can only be started.
        return null;
    }
}
