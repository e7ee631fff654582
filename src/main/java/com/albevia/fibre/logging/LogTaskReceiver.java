/*
 * Drives periodic log uploads with a chain of one-shot exact alarms. Each heartbeat broadcast
 * cancels the pending alarm and, when a network is available, authenticates against the gatekeeper
 * service. Once authentication succeeds it uploads the log entries, and it then schedules the next
 * alarm one minute ahead. Battery low and okay broadcasts set the shared
 * BackgroundServiceBatteryControl flag and stop or restart the chain. restartPeriodicTaskHeartBeat
 * only schedules while that flag is true. LogService also calls it directly after writing the flag
 * from its own battery reading.
 */
package com.albevia.fibre.logging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.fibre.classes.FibreApplication;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.ClientServiceAuthenticateTask;
import com.albevia.fibre.tasks.ClientServiceUploadLogEntriesTask;

public class LogTaskReceiver extends BroadcastReceiver {

	private static final String TAG = "LogTaskReceiver";
	
	/**
	 * The delay between heartbeats is 60 * 1000 = 60000 ms, one minute of elapsed real time.
	 */
	private static final int ENABLED_INTERVAL = 60 * 1000;
	/**
	 * This custom action is set on the alarm intent, and onReceive runs the periodic task only for
	 * this action.
	 */
	private static final String INTENT_ACTION = "com.albevia.fibre.LOG_HEART_BEAT";
	private static final String ANDROID_INTENT_ACTION_BATTERY_LOW = "android.intent.action.BATTERY_LOW";
	private static final String ANDROID_INTENT_ACTION_BATTERY_OKAY = "android.intent.action.BATTERY_OKAY";

	public LogTaskReceiver() {
		super();
	}
	
	private SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences("Logging", Context.MODE_PRIVATE);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		android.util.Log.d(TAG, "onReceive()");
		
		// Broadcasts without an action are ignored.
		if (!TextUtils.isEmpty(intent.getAction())) {

			SharedPreferences sharedPreferences = getSharedPreferences(context);
			if (intent.getAction().equals(ANDROID_INTENT_ACTION_BATTERY_LOW)) {
				// Because false is written before stopping, later restart calls schedule nothing
				// until a battery okay broadcast or LogService writes true.
				sharedPreferences.edit().putBoolean("BackgroundServiceBatteryControl", false).commit();
				stopPeriodicTaskHeartBeat(context);
			} else if (intent.getAction().equals(ANDROID_INTENT_ACTION_BATTERY_OKAY)) {
				sharedPreferences.edit().putBoolean("BackgroundServiceBatteryControl", true).commit();
				restartPeriodicTaskHeartBeat(context);
			} else if (intent.getAction().equals(INTENT_ACTION)) {
				doPeriodicTask(context);
			}			
		}
	}
	
	private void doPeriodicTask(final Context context) {		
		android.util.Log.d(TAG, "doPeriodicTask()");
		
		// The pending alarm is cancelled before the work starts, and the restart at the end
		// schedules the next one.
		stopPeriodicTaskHeartBeat(context);
		if (ApplicationHelper.isNetworkAvailable(context)) {
			try {
				FibreApplication application = (FibreApplication)context.getApplicationContext();
				final FibreSettings settings = application.getSettings();
				final ClientService gatekeeperService = settings.createGatekeeperService(settings.getContext());
				// If the settings give no gatekeeper service, nothing is uploaded this round, but
				// the next heartbeat is still scheduled.
				if (gatekeeperService != null) {
		 			ObjectCallback objectCallback = new ObjectCallback<AuthenticateResult>() {
						
						@Override
						public void listen(AuthenticateResult result) {
							// The upload runs only after a successful authentication and uses the
							// token it returned. A failed authentication skips this round.
							if (result.success)							
								uploadLogEntries(settings, gatekeeperService, result.authenticationToken);
						}
						
					};
					final ClientServiceAuthenticateTask authenticateTask = new ClientServiceAuthenticateTask(settings.getContext(), gatekeeperService, settings.getUsername(), settings.getPassword(), false, objectCallback);
					authenticateTask.execute();
				}				
			} catch (Exception e) {
				// Any exception while setting up authentication is only logged, so the restart
				// below still runs.
				android.util.Log.e(TAG, "Log upload failed", e);
			}
		}
		
		// This line is reached whether or not the network was available or an exception was
		// caught, which keeps the alarm chain going.
		restartPeriodicTaskHeartBeat(context);
		
	}

	private <S extends FibreSettings> void uploadLogEntries(S settings, ClientService clientService, String authenticationToken) {
		android.util.Log.d(TAG, "uploadLogEntries()");
		
		try {
			// No callback is passed, so the outcome of the upload is not observed here.
			final ClientServiceUploadLogEntriesTask uploadLogEntriesTask = new ClientServiceUploadLogEntriesTask(settings.getContext(), clientService, authenticationToken, settings, false, null);
			uploadLogEntriesTask.execute();		
		} catch (Exception e) {
			android.util.Log.e(TAG, "Log upload failed", e);
		}
		
     }
	
	public void restartPeriodicTaskHeartBeat(Context context) {
		android.util.Log.d(TAG, "restartPeriodicTaskHeartBeat()");
		// The flag defaults to true when it has never been written.
		boolean shouldRun = getSharedPreferences(context).getBoolean("BackgroundServiceBatteryControl", true);
		
		// if we are not supposed to be running, don't come back
		// if we are already running, don't start another instance
		Intent heartBeatIntent = new Intent(context, LogTaskReceiver.class);
		// FLAG_NO_CREATE returns null rather than creating a PendingIntent, so a non-null result
		// means a matching one already exists.
		boolean isAlreadyRunning = (PendingIntent.getBroadcast(context, 0, heartBeatIntent, PendingIntent.FLAG_NO_CREATE) != null);
		if (shouldRun && !isAlreadyRunning) {
			// create a pending intent
			AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			heartBeatIntent.setAction(INTENT_ACTION);
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, heartBeatIntent, 0);		
			// ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
			// device when the alarm fires one minute from now.
			alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+ ENABLED_INTERVAL, sender);
		}	
	}
	
	public void stopPeriodicTaskHeartBeat(Context context) {
		android.util.Log.d(TAG, "stopPeriodicTaskHeartBeat()");
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent heartBeatIntent = new Intent(context, LogTaskReceiver.class);
		heartBeatIntent.setAction(INTENT_ACTION);
		// The intent is built with the same action and request code 0 as the scheduled alarm, so
		// that cancel matches it.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, heartBeatIntent, 0);
		alarmManager.cancel(sender);	
	}

}
