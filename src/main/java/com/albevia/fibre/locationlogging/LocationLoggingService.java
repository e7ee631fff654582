/*
 * Adds a foreground notification and a binder to LocationLogService. onStartCommand puts the
 * service in the foreground before handing over to the parent's start logic. A bound client gets
 * this service instance from the binder and calls setTrackingEnabled: true schedules the next
 * heartbeat alarm, while false stops the heartbeat, clears the active flag in the settings and
 * takes the service out of the foreground and down.
 */
package com.albevia.fibre.locationlogging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.albevia.fibre.classes.FibreApplication;

/**
 * The location logging service that the application starts (in the foreground) and binds while the
 * location logging preference is on. Starting it resets the logging state and starts the
 * LocationLogTaskReceiver heartbeat, as LocationLogService does; turning tracking off stops the
 * heartbeat and the service.
 */
public class LocationLoggingService extends LocationLogService {

    private static final String NOTIFICATION_CHANNEL_ID = "LocationLogging";
    private static final int NOTIFICATION_ID = 1;

    public class LocationServiceBinder extends Binder {
        public LocationLoggingService getService() {
            return LocationLoggingService.this;
        }
    }

    /**
     * One binder per service instance; getService returns this service, so clients call its
     * methods directly.
     */
    private final IBinder binder = new LocationServiceBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started with startForegroundService on Android O and later, which requires this.
        startForeground(NOTIFICATION_ID, getNotification());
        // The parent's start logic runs only after the service is already in the foreground.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setTrackingEnabled(boolean enabled) {
        LocationLogTaskReceiver taskReceiver = new LocationLogTaskReceiver();
        if (enabled) {
            // Enabling only schedules the next alarm; it does not start the service or change the
            // active flag.
            taskReceiver.setNextAlarm(this);
        } else {
            taskReceiver.stopPeriodicTaskHeartBeat(this);
            // The flag is cleared before the service stops, so the settings already show logging
            // as off.
            FibreApplication.getApplicationFromContext(this).getSettings().setIsLocationLoggingActive(false);
            // true also removes the notification.
            stopForeground(true);
            stopSelf();
        }
    }

    private Notification getNotification() {
        // Channels exist only from Android O on; creating the same channel again on each start is
        // harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Low importance shows the notification without sound.
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Location logging", NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(FibreApplication.getApplicationFromContext(this).getNotificationIconResourceId())
                .setContentTitle("Location logging")
                .setContentText("Your location is being logged")
                .setOngoing(true)
                .build();
    }
}
