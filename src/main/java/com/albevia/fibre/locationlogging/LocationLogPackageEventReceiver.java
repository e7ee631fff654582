/*
 * Broadcast receiver that starts LocationLogService when the device finishes booting, when this
 * app's package is replaced, or on a package-added broadcast; any other action is only logged. The
 * three action strings are copied from Intent constants, and the service is started with a plain
 * explicit Intent carrying no extras.
 */
package com.albevia.fibre.locationlogging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LocationLogPackageEventReceiver extends BroadcastReceiver {
    public static final String TAG = "LocationLogPackageEventReceiver";

    private static final String ANDROID_INTENT_ACTION_MY_PACKAGE_REPLACED = Intent.ACTION_MY_PACKAGE_REPLACED;
    /**
     * Intent.ACTION_PACKAGE_ADDED is the system-wide broadcast sent for any newly installed
     * package, not one limited to this app.
     */
    private static final String ANDROID_INTENT_ACTION_MY_PACKAGE_ADDED = Intent.ACTION_PACKAGE_ADDED;
    private static final String ANDROID_INTENT_ACTION_BOOT_COMPLETED = Intent.ACTION_BOOT_COMPLETED;
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(" + intent.getAction() + ")");
        if (intent.getAction().equals(ANDROID_INTENT_ACTION_BOOT_COMPLETED) ||
                intent.getAction().equals(ANDROID_INTENT_ACTION_MY_PACKAGE_REPLACED)||
                intent.getAction().equals(ANDROID_INTENT_ACTION_MY_PACKAGE_ADDED)) {
            Intent serviceIntent = new Intent(context, LocationLogService.class);
            context.startService(serviceIntent);
        }
    }
}
