/*
 * Runs the location logging service under Robolectric with a settings object that reports location
 * logging as supported. setUp grants fine location, turns on the GPS provider, opens the logging
 * window for the whole day, empties the log and registers the service's binder for bindService.
 * The tests drive the service through settings, the heartbeat alarm or broadcast, and simulated
 * GPS fixes. They read the LocationLog table directly. Every helper idles the main looper, because
 * service starts, alarms and location callbacks are all queued there.
 */
package com.albevia.fibre.locationlogging;

import android.Manifest;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.recover.classes.RecoverApplication;
import com.albevia.recover.classes.RecoverSettings;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Location logging is framework work that Recover does not offer (its settings say the app does not support it, which
 * also hides the preference), so these tests run the app as one that does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocationLoggingTest.LoggingApplication.class)
public class LocationLoggingTest {

    /**
     * Used as the application for this class, so that getSettings returns a settings subclass with
     * location logging supported.
     */
    public static class LoggingApplication extends RecoverApplication {
        private RecoverSettings settings;

        @Override
        public RecoverSettings getSettings() {
            // Created once and kept, so the test and the app read and write the same settings
            // object.
            if (settings == null) {
                settings = new RecoverSettings(getApplicationContext()) {
                    @Override
                    public boolean getAppSupportsLocationLogging() {
                        return true;
                    }
                };
            }
            return settings;
        }
    }

    private LoggingApplication application;
    private FibreSettings settings;
    private LocationManager locationManager;
    private ServiceController<LocationLoggingService> controller;

    @Before
    public void setUp() throws Exception {
        application = (LoggingApplication) RuntimeEnvironment.getApplication();
        settings = application.getSettings();
        // Granted and enabled up front, so every test starts with a usable GPS provider.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the window closes at 23:59 today: a run in the day's last minute waits for the next day
        while (new Date().after(DateHelper.getDateTime("23:58"))) Thread.sleep(1000);
        // A window of 00:00 to 23:59 covers the whole day, so only a test's own changes close it.
        settings.setLocationLoggingStartTime("00:00");
        settings.setLocationLoggingEndTime("23:59");
        // the log helper is a static one that outlives a test: start from an empty log
        LocationLog.clearLog(LocationLogDatabaseHelper.getDatabase(application));
        // the binding that bindService hands to the application's connection
        controller = Robolectric.buildService(LocationLoggingService.class).create();
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, LocationLoggingService.class), controller.get().onBind(null));
    }

    /**
     * With the preference on, the application starts and binds the logging service, whose heartbeat logs the device's
     * position; with it off, the service and its heartbeat stop.
     */
    @Test
    public void preferenceStartsAndStopsLogging() throws Exception {
        settings.setIsLocationLoggingEnabled(true);
        // Idling runs the queued work the preference change set off, including the service start.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(LocationLoggingService.class.getName(), started.getComponent().getClassName());
        // The started intent is delivered by hand to the service the controller already created,
        // with start id 1.
        controller.withIntent(started).startCommand(0, 1);
        // The application holds the very instance the controller built, reached through the binder
        // registered in setUp.
        assertSame(controller.get(), application.getLocationLoggingService());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        // Firing the scheduled alarm runs one heartbeat, and the simulated fix that follows is
        // what gets logged.
        alarms.getNextScheduledAlarm().operation.send();
        simulateLocation(-27.4660, 152.9905);
        // Exact equality on the stored coordinates holds because the same double values are
        // written and compared.
        assertEquals("1", rows("SELECT COUNT(*) FROM LocationLog WHERE Latitude = -27.466 AND Longitude = 152.9905"));
        assertTrue(settings.getIsLocationLoggingActive());

        settings.setIsLocationLoggingEnabled(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Turning the preference off stops the service, leaves no alarm scheduled and clears the
        // active flag.
        assertEquals(LocationLoggingService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(settings.getIsLocationLoggingActive());
    }

    /**
     * A heartbeat logs only on an enabled day inside the start and end times. A position within 5 m of a logged one
     * extends that row; a farther one adds a row; rows older than the retention days go at the first write of a day.
     */
    @Test
    public void loggingWindowAndMerge() throws Exception {
        settings.setIsLocationLoggingEnabled(true);
        SQLiteDatabase db = LocationLogDatabaseHelper.getDatabase(application);
        LocationLog old = new LocationLog(new LatLng(-27.0, 152.0));
        // Dated three days back, so the retention rule must remove it at today's first write.
        old.DateTime = DateHelper.add(DateHelper.DatePartEnum.Day, -3, new Date());
        old.save(db);

        // An end time of 00:00 closes today's window, so this heartbeat logs nothing.
        settings.setLocationLoggingEndTime("00:00");
        heartbeat(-27.4660, 152.9905);
        assertFalse(settings.getIsLocationLoggingActive());
        settings.setLocationLoggingEndTime("23:59");
        // The window is open again but today's weekday is turned off, so logging stays inactive
        // and only the old row remains.
        setToday(false);
        heartbeat(-27.4660, 152.9905);
        assertFalse(settings.getIsLocationLoggingActive());
        assertEquals("1", rows("SELECT COUNT(*) FROM LocationLog"));

        setToday(true);
        heartbeat(-27.4660, 152.9905);
        assertTrue(settings.getIsLocationLoggingActive());
        // Only the new latitude is left, because the first write of the day also dropped the
        // three-day-old row at -27.0.
        assertEquals("-27.466", rows("SELECT group_concat(Latitude) FROM LocationLog"));
        // The row's start time, which a later merge must leave unchanged.
        String start = rows("SELECT Time FROM LocationLog");

        // A pause of just over a second lets the merged row's end time come out later than its
        // start.
        Thread.sleep(1100);
        // 0.00003° of latitude is about 3.3 m, under 5 m, so the existing row is extended and no
        // row is added.
        heartbeat(-27.46603, 152.9905); // 3.3 m on
        assertEquals("-27.466", rows("SELECT group_concat(Latitude) FROM LocationLog"));
        assertEquals(start, rows("SELECT Time FROM LocationLog"));
        assertTrue(DateFormatHelper.getStorageDate(rows("SELECT EndDateTime FROM LocationLog")).after(DateFormatHelper.getStorageDate(start)));

        // This fix is only about 4.4 m from the previous one but 7.8 m from the row's logged
        // point, so a second row shows that distance is measured from the logged point.
        heartbeat(-27.46607, 152.9905); // 7.8 m from the logged point
        assertEquals("2", rows("SELECT COUNT(*) FROM LocationLog"));
    }

    private void heartbeat(double latitude, double longitude) {
        // The explicit class sends the heartbeat action straight to LocationLogTaskReceiver.
        application.sendBroadcast(new Intent("com.albevia.fibre.LOCATION_LOG_HEART_BEAT").setClass(application, LocationLogTaskReceiver.class));
        simulateLocation(latitude, longitude);
    }

    private void simulateLocation(double latitude, double longitude) {
        // Idling first runs whatever the broadcast or alarm queued before the fix is delivered,
        // and idling afterwards runs what the fix set off.
        shadowOf(Looper.getMainLooper()).idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setToday(boolean enabled) {
        // Only today's weekday flag changes, and the default branch can only be Saturday, the one
        // Calendar day not matched above.
        switch (DateHelper.getDayOfWeek()) {
            case Calendar.SUNDAY: settings.setIsLocationLoggingEnabledSunday(enabled); break;
            case Calendar.MONDAY: settings.setIsLocationLoggingEnabledMonday(enabled); break;
            case Calendar.TUESDAY: settings.setIsLocationLoggingEnabledTuesday(enabled); break;
            case Calendar.WEDNESDAY: settings.setIsLocationLoggingEnabledWednesday(enabled); break;
            case Calendar.THURSDAY: settings.setIsLocationLoggingEnabledThursday(enabled); break;
            case Calendar.FRIDAY: settings.setIsLocationLoggingEnabledFriday(enabled); break;
            default: settings.setIsLocationLoggingEnabledSaturday(enabled); break;
        }
    }

    private String rows(String sql) {
        // Returns the first column of the first row as text, and every query here returns exactly
        // one row.
        return DatabaseUtils.stringForQuery(LocationLogDatabaseHelper.getDatabase(application), sql, null);
    }
}
