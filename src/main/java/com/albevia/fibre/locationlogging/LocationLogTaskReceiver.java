/*
 * Runs location logging on an AlarmManager heartbeat that re-arms itself. Battery low and okay
 * broadcasts write a flag to the "LocationLogging" preferences and then stop or restart the
 * heartbeat. Each heartbeat broadcast runs doPeriodicTask, which checks app support, the enabled
 * setting, the day of week and the start/end time window. Every branch of doPeriodicTask ends in
 * setNextAlarm, which reschedules: a one-shot 5 second exact alarm while logging is marked active,
 * otherwise a 60 second inexact repeating alarm. Fixes delivered to the listener purge expired
 * rows at most once a day, then extend an existing LocationLog entry within 5 metres or insert a
 * new one.
 */
package com.albevia.fibre.locationlogging;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.fibre.classes.FibreApplication;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.helpers.LocationHelper;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Calendar;
import java.util.Date;

public class LocationLogTaskReceiver extends BroadcastReceiver {

    private static final String TAG = "LocationLogTaskReceiver";

    // Pre-defined intent actions
    private static final String ANDROID_INTENT_ACTION_BATTERY_LOW = "android.intent.action.BATTERY_LOW";
    private static final String ANDROID_INTENT_ACTION_BATTERY_OKAY = "android.intent.action.BATTERY_OKAY";

    // Custom intent actions
    private static final String INTENT_ACTION = "com.albevia.fibre.LOCATION_LOG_HEART_BEAT";

    /**
     * setExact fires only once, so the 5 second cadence continues only because each doPeriodicTask
     * run calls setNextAlarm again.
     */
    private static final int ENABLED_INTERVAL = 1000 * 5; // wake up every 5 seconds if location tracking is enabled.
    /**
     * Used both as the first delay and as the repeat period of setInexactRepeating, so the system
     * may shift the actual firings.
     */
    private static final int DISABLED_INTERVAL = 1000 * 60; // wake up every 60 seconds if location tracking is disabled to check if it has been enabled

    /**
     * Compared with distanceBetweenPointsInMetres, so it is a radius in metres; it is also passed
     * to getLatLngBounds to build the SQL prefilter.
     */
    private static final int DISTANCE_TOLERANCE = 5;

    /**
     * Created lazily by getLatLngListener and held per receiver instance.
     */
    private LocationObtainer.LatLngListener latLngListener;

    /**
     * This "active" flag, not the user-facing enabled setting, decides which alarm cadence
     * restartPeriodicTaskHeartBeat picks.
     */
    private boolean getIsLoggingEnabled(Context context){
        return FibreApplication.getApplicationFromContext(context).getSettings().getIsLocationLoggingActive();
    }

    private void setIsLoggingEnabled(Context context, boolean isLocationLoggingActive) {
        FibreApplication.getApplicationFromContext(context).getSettings().setIsLocationLoggingActive(isLocationLoggingActive);
    }

    /**
     * Null before the first purge, which clearObsoleteLogData treats as meaning a purge is due.
     */
    private Date getLastClearedDate(Context context){
        return FibreApplication.getApplicationFromContext(context).getSettings().getLocationLoggingLastLogClearance();
    }

    private void setLastClearedDate(Context context, Date date) {
        FibreApplication.getApplicationFromContext(context).getSettings().setLocationLoggingLastLogClearance(date);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Broadcasts without an action are ignored, which also keeps the equals calls below from
        // running on a null action.
        if(TextUtils.isEmpty(intent.getAction())){
            return;
        }

        // restartPeriodicTaskHeartBeat reads "BackgroundServiceBatteryControl" with a default of
        // true; while it is false, no new alarm is scheduled.
        SharedPreferences prefs = context.getSharedPreferences("LocationLogging", Context.MODE_PRIVATE);

        if(intent.getAction().equals(ANDROID_INTENT_ACTION_BATTERY_LOW)){
            // On low battery the alarm is only cancelled, and because the flag is now false, later
            // restarts schedule nothing until the battery is okay again.
            prefs.edit().putBoolean("BackgroundServiceBatteryControl", false).commit();
            stopPeriodicTaskHeartBeat(context);
        }
        else if(intent.getAction().equals(ANDROID_INTENT_ACTION_BATTERY_OKAY)){
            // The flag must be written before the restart, because restartPeriodicTaskHeartBeat
            // reads it to decide whether to schedule.
            prefs.edit().putBoolean("BackgroundServiceBatteryControl", true).commit();
            restartPeriodicTaskHeartBeat(context);
        }
        else if(intent.getAction().equals(INTENT_ACTION)){
            doPeriodicTask(context);
        }
    }

    private void ensureLoggingInactive(Context context) {
        boolean wasEnabled = getIsLoggingEnabled(context);
        // Clearing the active flag before rescheduling makes setNextAlarm choose the 60 second
        // repeating alarm.
        setIsLoggingEnabled(context, false);
        setNextAlarm(context);
    }

    private void ensureLoggingActive(Context context) {
        boolean wasEnabled = getIsLoggingEnabled(context);
        setIsLoggingEnabled(context, true);
        // The obtaining-location setting is reset only on a switch from inactive to active;
        // repeated active heartbeats leave it untouched.
        if(!wasEnabled)
            FibreApplication.getApplicationFromContext(context).getSettings().setIsLocationLoggingObtainingLocation(false);
        // The active flag is set first so the rescheduled alarm is the 5 second exact one.
        setNextAlarm(context);
    }

    private void doPeriodicTask(final Context context) {
        // The cast assumes the application context is a FibreApplication.
        FibreApplication app = (FibreApplication)context.getApplicationContext();
        final FibreSettings settings = app.getSettings();

        // Check whether location logging is supported by the app. If it isn't, logging is made inactive.
        if(!settings.getAppSupportsLocationLogging()){
            ensureLoggingInactive(context);
            return;
        }

        // Check whether location logging is enabled. If not, logging is made inactive.
        if(!settings.getIsLocationLoggingEnabled()){
            ensureLoggingInactive(context);
            return;
        }

        // Check location logging enabled for current DoW
        boolean currentDoWActive = false;
        // Compared against the Calendar day constants; any other value leaves currentDoWActive
        // false, so logging goes inactive.
        switch(DateHelper.getDayOfWeek()){
            case Calendar.SUNDAY:
                currentDoWActive = settings.getIsLocationLoggingEnabledSunday();
                break;
            case Calendar.MONDAY:
                currentDoWActive = settings.getIsLocationLoggingEnabledMonday();
                break;
            case Calendar.TUESDAY:
                currentDoWActive = settings.getIsLocationLoggingEnabledTuesday();
                break;
            case Calendar.WEDNESDAY:
                currentDoWActive = settings.getIsLocationLoggingEnabledWednesday();
                break;
            case Calendar.THURSDAY:
                currentDoWActive = settings.getIsLocationLoggingEnabledThursday();
                break;
            case Calendar.FRIDAY:
                currentDoWActive = settings.getIsLocationLoggingEnabledFriday();
                break;
            case Calendar.SATURDAY:
                currentDoWActive = settings.getIsLocationLoggingEnabledSaturday();
                break;
        }

        if(!currentDoWActive){
            ensureLoggingInactive(context);
            return;
        }

        // Check current time is between configured start & end time
        String startTimeString = settings.getLocationLoggingStartTime();
        String endTimeString = settings.getLocationLoggingEndTime();
        Date startTime = DateHelper.getDateTime(startTimeString);
        Date endTime = DateHelper.getDateTime(endTimeString);
        Date now = new Date();

        // before and after are strict comparisons, so a now exactly equal to startTime or endTime
        // still counts as inside the window and logging proceeds.
        if(now.before(startTime)){
            ensureLoggingInactive(context);
            return;
        }

        if(now.after(endTime)){
            ensureLoggingInactive(context);
            return;
        }

        // Request location
        LocationObtainer locationObtainer = new LocationObtainer(context.getApplicationContext(), getLatLngListener());
        // The fix is handed to the listener from getLatLngListener. Logging is then marked active
        // and the 5 second alarm is armed.
        locationObtainer.requestLocation();
        ensureLoggingActive(context);
    }

    private LocationObtainer.LatLngListener getLatLngListener(){
        if(latLngListener == null)
            latLngListener = new LocationObtainer.LatLngListener() {
                @Override
                public void listen(LatLng latLng, Context context) {
                    // A null fix is dropped, so no row is written or extended.
                    if(latLng != null)
                        writeLocationToLogIfRequired(latLng, context);
                }
            };
        return latLngListener;
    }

    private void writeLocationToLogIfRequired(LatLng latLng, Context context) {
        try {
            LocationLogDatabaseHelper locationLogDatabaseHelper = LocationLogDatabaseHelper.getInstance(context);
            SQLiteDatabase db = locationLogDatabaseHelper.getWritableDatabase();

            // Purging before the lookup means expired rows can't be matched and extended.
            clearObsoleteLogData(context, db);

            boolean saveRequired = true;
            // The bounding box narrows the candidate rows in SQL; each candidate is then checked
            // with the exact distance below.
            LatLngBounds bounds = LocationHelper.getLatLngBounds(latLng, DISTANCE_TOLERANCE);

            String query = String.format("SELECT * FROM %s WHERE %s", "LocationLog", LocationHelper.getBoundingBoxFilter(bounds));
            Cursor c = db.rawQuery(query, null);
            if(c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        double lat = c.getDouble(CursorHelper.getColumnIndexIgnoreCase(c, "Latitude"));
                        double lng = c.getDouble(CursorHelper.getColumnIndexIgnoreCase(c, "Longitude"));
                        LatLng logLocation = new LatLng(lat, lng);

                        double distanceBetweenPoints = LocationHelper.distanceBetweenPointsInMetres(latLng, logLocation);
                        // The first row within tolerance gets its EndDateTime set to now and the
                        // insert is skipped. For example, a row 3 m away is extended, while one 6
                        // m away is passed over and scanning continues.
                        if (distanceBetweenPoints <= DISTANCE_TOLERANCE) {
                            saveRequired = false;
                            LocationLog locationLog = new LocationLog(c);
                            locationLog.EndDateTime = new Date();
                            locationLog.save(db);
                            break;
                        } else
                            c.moveToNext();
                    }
                }
                c.close();
            }

            // Reached when no row lies within tolerance or the cursor was null, so the fix becomes
            // a new entry.
            if (saveRequired) {
                LocationLog locationLog = new LocationLog(latLng);
                locationLog.save(db);
            }
        }
        catch(Exception ex){
            // Any database or query failure is logged and swallowed, so the broadcast completes
            // and the heartbeat keeps going.
            Log.e(TAG, ex.getMessage());
        }
    }

    private void clearObsoleteLogData(Context context, SQLiteDatabase db) {

        try {
            Date today = DateHelper.getStart(DateHelper.DatePartEnum.Day);
            // Purges at most once per calendar day: the last cleared date is set to the start of
            // today, so later calls that day find today not after it.
            boolean clearLog = getLastClearedDate(context) == null || today.after(getLastClearedDate(context));

            if(clearLog) {
                int daysToRetain = FibreApplication.getApplicationFromContext(context).getSettings().getLocationLoggingRetentionDays();
                // Retention between 1 and 7 days. This check catches any silly data being stored.
                daysToRetain = Math.max(1, Math.min(7, daysToRetain));

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(today);
                // Worked example: with 3 retention days and today at Wednesday 00:00, subtracting
                // 2 days gives Monday 00:00. Rows with Time before that are deleted, which keeps
                // Monday through Wednesday.
                calendar.add(Calendar.DATE, -(daysToRetain - 1));
                Date earliestDateToRetain = calendar.getTime();

                db.delete("LocationLog", String.format("%s < ?", "Time"), new String[]{DateFormatHelper.formatStorageDate(earliestDateToRetain)});
                // This is recorded only after the delete returns; if the delete throws, the next
                // fix tries the purge again.
                setLastClearedDate(context, today);
            }
        }
        catch(Exception ex){
            Log.e(TAG, ex.getMessage());
        }

    }

    /**
     * Cancelling first replaces any earlier alarm, including a repeating 60 second one, with an
     * alarm whose interval matches the current active flag.
     */
    public void setNextAlarm(Context context){
        stopPeriodicTaskHeartBeat(context);
        restartPeriodicTaskHeartBeat(context);
    }

    public void restartPeriodicTaskHeartBeat(Context context){
        SharedPreferences prefs = context.getSharedPreferences("LocationLogging", Context.MODE_PRIVATE);

        boolean activateBackgroundService = prefs.getBoolean("BackgroundServiceBatteryControl", true);

        // Check if heart beat is already running.
        Intent intent = new Intent(context, LocationLogTaskReceiver.class);
        // With FLAG_NO_CREATE, getBroadcast returns null when no matching PendingIntent exists and
        // creates nothing.
        PendingIntent logHeartBeatAlreadyRunning = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
        boolean logHeartBeatIsNull = (logHeartBeatAlreadyRunning == null);

        // An alarm is scheduled only when the battery flag allows it and no existing PendingIntent
        // was found.
        if (activateBackgroundService && logHeartBeatIsNull) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            intent.setAction(INTENT_ACTION);
            // Request code 0 and the same component and action as in stopPeriodicTaskHeartBeat, so
            // the cancel there matches this alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            // Active logging gets a one-shot exact wake-up 5 seconds out; inactive logging gets a
            // wake-up every 60 seconds to check whether logging should start.
            if(getIsLoggingEnabled(context))
                alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + ENABLED_INTERVAL, sender);
            else
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + DISABLED_INTERVAL, DISABLED_INTERVAL, sender);
        }
    }

    public void stopPeriodicTaskHeartBeat(Context context){
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Rebuilds an equivalent PendingIntent (same component, action and request code 0) so
        // AlarmManager.cancel matches the scheduled alarm.
        Intent intent = new Intent(context, LocationLogTaskReceiver.class);
        intent.setAction(INTENT_ACTION);
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.cancel(sender);
    }
}
