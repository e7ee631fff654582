/*
 * Checks the battery level each time the service is started and stores whether background logging
 * may run. The result goes into the Logging shared preferences under
 * BackgroundServiceBatteryControl. It then asks a LogTaskReceiver to schedule the next heartbeat.
 * LogTaskReceiver reads the same key and also rewrites it on battery low and battery okay
 * broadcasts.
 */
package com.albevia.fibre.logging;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.BatteryManager;
import android.os.IBinder;

public class LogService extends Service {
private static final String TAG = "LogService";
private static final String ANDROID = "android";
private static final String CONFIG_LOW_BATTERY_WARNING_LEVEL = "config_lowBatteryWarningLevel";
private static final String INTEGER = "integer";
private static final String MISSING_LOW_BATTERY_THRESHOLD_RESOURCE = "Missing low battery threshold resource";

	public LogService() {
		super();
	}

	private LogTaskReceiver mTaskReceiver;

	/**
	 * Created on first use, this instance is only used to call restartPeriodicTaskHeartBeat and is
	 * never registered as a receiver.
	 */
	private LogTaskReceiver getTaskReceiver() {
		if (mTaskReceiver == null)
			mTaskReceiver = new LogTaskReceiver();		
		return mTaskReceiver;
	}

	private SharedPreferences getSharedPreferences() {
		return getSharedPreferences("Logging", Context.MODE_PRIVATE);
	}

    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		android.util.Log.d(TAG, "onStartCommand()");
		
		// determine current battery level
		SharedPreferences sharedPreferences = getSharedPreferences();
		// Passing a null receiver registers nothing and returns the last sticky battery broadcast,
		// or null if there is none.
		Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent != null) {
		    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// The charge fraction is level over scale, for example level 45 with scale 100 gives
			// 0.45.
			float batteryLevel = level / (float)scale;
			
			float thresholdLevel;
			try {
				// The system's low-battery warning level is scaled the same way, for example a
				// value of 15 with scale 100 gives 0.15. If the resource is absent, a fixed 0.14
				// is used instead.
				thresholdLevel = Resources.getSystem().getInteger(Resources.getSystem().getIdentifier(CONFIG_LOW_BATTERY_WARNING_LEVEL, INTEGER, ANDROID)) / (float)scale;
			} catch (Resources.NotFoundException e) {
				android.util.Log.e(TAG, MISSING_LOW_BATTERY_THRESHOLD_RESOURCE);
				thresholdLevel = 0.14F;
			}
			
			boolean batteryOK = batteryLevel >= thresholdLevel;
		    sharedPreferences.edit().putBoolean("BackgroundServiceBatteryControl", batteryOK).commit();
		} else {
		    // if we cannot get a reading, then assume the battery is full
		    sharedPreferences.edit().putBoolean("BackgroundServiceBatteryControl", true).commit();
		}

		getTaskReceiver().restartPeriodicTaskHeartBeat(this);
		// The system will not recreate the service after killing it, so the next start comes from
		// another onStartCommand call.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
