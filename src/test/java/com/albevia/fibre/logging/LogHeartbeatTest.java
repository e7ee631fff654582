/*
 * Drives the log upload heartbeat end to end against a server process started before the test and
 * stopped after it. A boot broadcast starts LogService, whose start sets an alarm. Firing that
 * alarm must run the upload task and set a new alarm. The waits poll the main looper because login
 * and the upload run as background work.
 */
package com.albevia.fibre.logging;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.albevia.recover.TestSupport;
import com.albevia.recover.classes.RecoverApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogHeartbeatTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    /** After boot the log service sets the heartbeat alarm; when it fires, the receiver authenticates, runs the upload task and sets the next one. */
    @Test
    public void heartbeatRunsUploadTask() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        RecoverApplication recover = (RecoverApplication) application;
        TestSupport.login("demo", "demo");
        // login returns before authentication finishes, so the test waits until the username is
        // saved in settings.
        TestSupport.waitFor(() -> "demo".equals(recover.getSettings().getUsername()));

        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(application.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(application).getNextStartedService();
        assertEquals(LogService.class.getName(), start.getComponent().getClassName());
        // The service is built from the intent the boot broadcast produced, so it starts exactly
        // as asked.
        Robolectric.buildService(LogService.class, start).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm's saved intent must carry the log heartbeat action.
        assertEquals("com.albevia.fibre.LOG_HEART_BEAT", shadowOf(alarm.operation).getSavedIntent().getAction());
        alarm.operation.send();
        // The upload task writing under its log tag is the sign that it ran.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("CSUploadLogEntriesTask").size() > 0);
        // A different alarm object means the heartbeat scheduled a new one.
        assertNotSame(alarm, alarms.getNextScheduledAlarm());
    }
}
