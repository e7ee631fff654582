package com.albevia.fibre.classes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

/**
 * Runs a repeating alarm that broadcasts back to the subclass. Battery broadcasts turn it off and
 * on, and the state is kept in the BackgroundServiceBatteryControl preference.
 */
public abstract class PeriodicTaskReceiver extends BroadcastReceiver {
	/**
	 * Retrieve from this receiver when the battery is low.
	 */
	public static final String ANDROID_INTENT_ACTION_BATTERY_LOW = "android.intent.action.BATTERY_LOW";
	/**
	 * Retrieve from this receiver when the battery level is okay again.
	 */
	public static final String ANDROID_INTENT_ACTION_BATTERY_OKAY = "android.intent.action.BATTERY_OKAY";
	/**
	 * 1000 milliseconds. Can be useful for other things.
	 */
	public static final int ONE_SECOND = 1000;
	private static final String TAG = "PeriodicTaskReceiver";

	public int getIntervalMilliseconds(Context context) {
		// For example, 300 seconds times 1000 gives 300000 ms. A very large seconds value
		// overflows int.
		return this.getIntervalSeconds(context.getApplicationContext()) * ONE_SECOND;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive()");

		if (!TextUtils.isEmpty(intent.getAction())) {

			SharedPreferences sharedPreferences = this.getSharedPreferences(context.getApplicationContext());

			if (intent.getAction().equals(ANDROID_INTENT_ACTION_BATTERY_LOW)) {
				// we stop the periodic task
				sharedPreferences.edit().putBoolean("BackgroundServiceBatteryControl", false).commit();
				// The preference is written to false before the alarm is cancelled, so a later
				// restart call will not schedule again until the battery is okay.
				this.stopPeriodicTaskHeartBeat(context);
			}
			else if (intent.getAction().equals(ANDROID_INTENT_ACTION_BATTERY_OKAY)) {
				// we restart the periodic task (reverting the battery
				// control setting)
				sharedPreferences.edit().putBoolean("BackgroundServiceBatteryControl", true).commit();
				// restart checks the preference, so it has to be written to true first. With
				// commit() the write finishes before the check.
				this.restartPeriodicTaskHeartBeat(context); // reschedule service
			}
			else if (intent.getAction().equals(this.getIntentAction(context.getApplicationContext()))) { // periodic task needs to run...
				this.performPeriodicTask(context);
			}
		}
	}

	public abstract void performPeriodicTask(Context context);

	public abstract SharedPreferences getSharedPreferences(Context context);

	public abstract String getIntentAction(Context context);

	public abstract int getIntervalSeconds(Context context);

	/**
	 * Call from the app start-up actions, for example onResume in your initial Activity including if the app receives an intent.
	 * It restarts (or starts if needed) the periodic task.
	 * Can be called multiple times by each Activity or BroadCastReceiver, but you should only do this once for each activity, and/or once for the app start by BootReceiver.
	 * 
	 * @param context
	 */
	public void restartPeriodicTaskHeartBeat(Context context) {
		// we check that a pending intent does not exist prior to scheduling

		Log.d(TAG, "restartPeriodicTaskHeartBeat()");

		SharedPreferences sharedPreferences = this.getSharedPreferences(context.getApplicationContext());
		// The default of true means the alarm schedules normally when the preference has never
		// been written.
		boolean batteryOkay = sharedPreferences.getBoolean("BackgroundServiceBatteryControl", true);
		Intent intent = new Intent(context, this.getClass());
		intent.setAction(this.getIntentAction(context.getApplicationContext()));
		// FLAG_NO_CREATE only probes. This intent carries the same action as the scheduled one,
		// so the probe matches an existing alarm.
		boolean pendingIntentExists = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) != null;

		if (batteryOkay && !pendingIntentExists) {
			// Create an alarm to have your app re-called.
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			intent.setAction(this.getIntentAction(context.getApplicationContext()));
			// Request code 0 and the action must match the PendingIntent used in
			// stopPeriodicTaskHeartBeat, or cancel will not find this alarm.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
			int milliseconds = this.getIntervalMilliseconds(context);

			// activate the pending intent (which will be triggered every
			// following interval)
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime(),
					milliseconds, pendingIntent);
		}
	}

	/**
	 * Stop the periodic task from being run.
	 * 
	 * @param context
	 *            Current context.
	 */
	public void stopPeriodicTaskHeartBeat(Context context) {
		Log.d(TAG, "stopPeriodicTaskHeartBeat()");

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, this.getClass());
		// Rebuilds the same class, action and request code as the scheduled intent, so cancel
		// matches it.
		intent.setAction(this.getIntentAction(context.getApplicationContext()));
		// The pending intent is cancelled too, so the restart's probe no longer finds it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
		alarmManager.cancel(pendingIntent);
		pendingIntent.cancel();
	}
}
