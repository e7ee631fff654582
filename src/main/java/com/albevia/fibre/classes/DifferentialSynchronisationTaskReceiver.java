/*
 * Runs a differential synchronisation from a periodic background trigger and may post a
 * notification when it ends. performPeriodicTask skips the run if one is already going, if there
 * is no network, or if the settings say now is not the time; performDifferentialSynchronisation
 * also skips it while editing is in progress, then hands the settings to
 * DifferentialSynchronisationManager. The isSynchronising flag, set before the run and cleared in
 * the completion callback, keeps two runs on the same receiver from overlapping. Subclasses supply
 * the settings and decide whether the notification appears and with what title, text and icon.
 */
package com.albevia.fibre.classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.fibre.callbacks.DifferentialSynchronisationCompleteCallback;
import com.albevia.fibre.results.DifferentialSynchronisationCompleteResult;
import com.albevia.fibre.results.FibreResult;

public abstract class DifferentialSynchronisationTaskReceiver<S extends FibreDifferentialSynchronisationSettings> extends PeriodicTaskReceiver {


    private static final String TAG = "DiffSyncTaskReceiver";

    /**
     * Per-instance flag, so it only guards runs started through this receiver object.
     */
    private boolean isSynchronising;

    public abstract S getSettings(Context context);

    public abstract boolean showNotification(Context context, DifferentialSynchronisationCompleteResult lastResult);

    public abstract String getNotificationTitle(Context context, DifferentialSynchronisationCompleteResult lastResult);

    public abstract String getNotificationText(Context context, DifferentialSynchronisationCompleteResult lastResult);

    public abstract int getAppIconDrawableResId();

    /**
     * Read from the settings on each call, so a changed interval applies the next time it is asked
     * for.
     */
    public int getIntervalSeconds(Context context) {
        return getSettings(context).getBackgroundSynchronisationIntervalSeconds();
    }

    public void performPeriodicTask(Context context) {
        Log.d(TAG, "performPeriodicTask");
        if (isSynchronising) {
            Log.d(TAG, "already Synchronising");
            return;
        } else if (!ApplicationHelper.isNetworkAvailable(context)) {
            Log.d(TAG, "Network not available");
            return;
        } else {
            Log.d(TAG, "Network available");
        }

        if (getSettings(context).getShouldSynchronisationOccurNow()) {
            performDifferentialSynchronisation(context);
        }
    }

    public void performDifferentialSynchronisation(Context context) {
        Log.d(TAG, "performDifferentialSynchronisation()");

        S settings = getSettings(context);

        // Returns before the flag is set, so a skipped run leaves no state behind.
        if (settings.getIsEditingInProgress()) {
            return;
        }

        isSynchronising = true;
        DifferentialSynchronisationManager.performDifferentialSynchronisation(settings, new DifferentialSynchronisationCompleteCallback() {
            @Override
            public void onComplete(FibreResult lastResult) {
                // Cleared before the try, so a failure while building the notification cannot
                // leave the receiver thinking a run is still going.
                isSynchronising = false;
                try {
                    Log.d(TAG, String.format("performDifferentialSynchronisation().onComplete().result = %s", lastResult.success ? "success" : lastResult.message));
                    // Only complete results lead to a notification; any other FibreResult is just
                    // logged.
                    if (lastResult instanceof DifferentialSynchronisationCompleteResult) {
                        notifyUserThatSynchronisationIsComplete(context, (DifferentialSynchronisationCompleteResult)lastResult);
                    }

                } catch (Exception ex) {
                    Log.e(TAG, ex.getMessage());
                }
            }
        });

    }

    private void notifyUserThatSynchronisationIsComplete(Context context, DifferentialSynchronisationCompleteResult lastResult) {
        boolean showNotification = showNotification(context, lastResult);

        if (showNotification) {
            displayDiffSyncNotification(context, lastResult);
        }
    }

    private void displayDiffSyncNotification(Context context, DifferentialSynchronisationCompleteResult lastResult) {
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification.Builder notificationBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel, so this
            // can run for every notification.
            NotificationChannel notificationChannel = new NotificationChannel("ID", "Name", NotificationManager.IMPORTANCE_DEFAULT);
            mNotifyMgr.createNotificationChannel(notificationChannel);
            notificationBuilder = new Notification.Builder(context, notificationChannel.getId());
        } else {
            notificationBuilder = new Notification.Builder(context);
        }

        notificationBuilder.setSmallIcon(getAppIconDrawableResId());
        notificationBuilder.setContentTitle(getNotificationTitle(context, lastResult));
        notificationBuilder.setContentText(getNotificationText(context, lastResult));
        notificationBuilder.setAutoCancel(true);
        // On Android O and later the channel's importance governs how the notification is shown
        // rather than this priority.
        notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setVibrate(new long[0]);
        }
        Notification notification = notificationBuilder.getNotification();

        // A fixed id makes each new notification replace the one posted before instead of stacking
        // up.
        int mNotificationId = 1;
        mNotifyMgr.notify(mNotificationId, notification);
    }
}
