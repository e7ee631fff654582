/*
 * Schedules one periodic job that runs the location logging service and survives device reboots.
 * The active and inactive variants differ only in the requested interval and a battery condition.
 */
package com.albevia.fibre.helpers;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.albevia.fibre.locationlogging.LocationLogService;

public class JobScheduleHelper {

    public static void scheduleLocationLoggingJobActive(Context context) {

        ComponentName logService = new ComponentName(context, LocationLogService.class);
        // Both variants use job id 0, so scheduling either one replaces whichever job is already
        // scheduled under that id.
        JobInfo.Builder builder = new JobInfo.Builder(0, logService);
        builder.setPeriodic(5000L);
        // Defers the active job while the battery is low.
        builder.setRequiresBatteryNotLow(true);
        builder.setPersisted(true);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }

    public static void scheduleLocationLoggingJobInactive(Context context) {

        ComponentName logService = new ComponentName(context, LocationLogService.class);
        JobInfo.Builder builder = new JobInfo.Builder(0, logService);
        // Requests a longer interval than the active variant and has no battery condition.
        builder.setPeriodic(60000L);
        builder.setPersisted(true);
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());
    }
}
