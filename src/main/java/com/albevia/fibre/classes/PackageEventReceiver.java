package com.albevia.fibre.classes;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * This class is meant to be extended so that an {@link android.app.IntentService} can be started from {@link PackageEventReceiver#onReceive(Context, Intent)}.
 * To use the background service you have to add an action and subsequently a receiver to your own Android Manifest.
 * For your actions, use constants {@link PackageEventReceiver#ANDROID_INTENT_ACTION_MY_PACKAGE_REPLACED} and {@link PackageEventReceiver#ANDROID_INTENT_ACTION_BOOT_COMPLETED} as shown below.
 * For your receiver, replace the {@link android.app.IntentService} name with your own IntentService name, but everything else can stay the same.
 * 
 *		<action android:name="android.intent.action.MY_PACKAGE_REPLACED" />
 *		<action android:name="android.intent.action.BOOT_COMPLETED" />
 * 
 *		<service
 *			android:name="com.albevia.fibre.helpers.DatabaseSyncService"
 *			android:label="DatabaseSyncService"
 *			android:exported="true" >
 *			<intent-filter>
 *			</intent-filter>
 *		</service>
 */
public abstract class PackageEventReceiver extends BroadcastReceiver {
	/**
	 * This holds the platform MY_PACKAGE_REPLACED action string, and the string must match the
	 * manifest action exactly. The same applies to the boot constant below.
	 */
	public static final String ANDROID_INTENT_ACTION_MY_PACKAGE_REPLACED = "android.intent.action.MY_PACKAGE_REPLACED";
	public static final String ANDROID_INTENT_ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	/**
	 * Perform needed action.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// We get two actions here, we only care when the app restarts:
		// ANDROID_INTENT_ACTION_MY_PACKAGE_REPLACED or ANDROID_INTENT_ACTION_BOOT_COMPLETED). This is because
		// of the existence of the IntentFilter on the receiver.
		if (intent.getAction().equals(ANDROID_INTENT_ACTION_BOOT_COMPLETED) || intent.getAction().equals(ANDROID_INTENT_ACTION_MY_PACKAGE_REPLACED)) {
			Intent serviceIntent = new Intent(context, this.getServiceClass());
			context.startService(serviceIntent);
		}
	}
	
	/**
	 * Subclasses give the Service started on boot or package events. It is started with
	 * startService, so platform limits on background services apply.
	 */
	public abstract <S extends Service> Class<S> getServiceClass();
}
