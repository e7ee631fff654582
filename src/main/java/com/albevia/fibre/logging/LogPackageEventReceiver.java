/*
 * Starts LogService when the device finishes booting or when this app's package is replaced or
 * added. The service then checks the battery and schedules the log upload heartbeat again.
 */
package com.albevia.fibre.logging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LogPackageEventReceiver extends BroadcastReceiver {

public static final String TAG = "LogPackageEventReceiver";

private static final String ANDROID_INTENT_ACTION_MY_PACKAGE_REPLACED = "android.intent.action.MY_PACKAGE_REPLACED";
private static final String ANDROID_INTENT_ACTION_MY_PACKAGE_ADDED = "android.intent.action.MY_PACKAGE_ADDED";
private static final String ANDROID_INTENT_ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	
@Override
public void onReceive(Context context, Intent intent) {
	android.util.Log.d(TAG, "onReceive(" + intent.getAction() + ")");

	// All three actions lead to the same service start, and any other action is only logged.
	if (intent.getAction().equals(ANDROID_INTENT_ACTION_BOOT_COMPLETED) ||
			intent.getAction().equals(ANDROID_INTENT_ACTION_MY_PACKAGE_REPLACED) ||
			intent.getAction().equals(ANDROID_INTENT_ACTION_MY_PACKAGE_ADDED))  {
		Intent serviceIntent = new Intent(context, LogService.class);
		context.startService(serviceIntent);
	}
	
}
}
