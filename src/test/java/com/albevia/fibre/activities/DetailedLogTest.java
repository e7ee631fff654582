/*
 * Checks end to end that damage actions reach the server log, with the TestSupport server running
 * and the Demo Shire database open. It opens damage 1 in DamageActivity, clicks menu item 9005,
 * done, then menu item 9004 and confirms the delete prompt, and synchronises from the main screen
 * with item 105. It then waits for the server log to hold a Detailed Logging entry, checks the
 * four actions for DM00001 are in it, and waits for the local entries file to go. setUp and
 * tearDown start and stop the server around each test.
 */
package com.albevia.fibre.activities;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;

import com.albevia.recover.TestSupport;
import com.albevia.recover.activities.RecoverMainActivity;
import com.albevia.recover.classes.RecoverApplication;
import com.albevia.recover.damage.DamageActivity;
import com.albevia.shared.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailedLogTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.openDatabase("Demo Shire");
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test even when it fails, so a server is never left running for the next
        // test.
        TestSupport.stopServer();
    }

    /** Opening, editing, saving and deleting a damage writes audit entries, which the next synchronisation sends to the server's log. */
    @Test
    public void auditEntriesReachServer() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        DamageActivity damage = Robolectric.buildActivity(DamageActivity.class,
                DbObjectActivityBase.createIntent(application, DamageActivity.class, 1, false)).setup().get();
        shadowOf(damage).clickMenuItem(9005);
        damage.findViewById(R.id.done).performClick();
        shadowOf(damage).clickMenuItem(9004);
        // the delete prompt is a platform alert
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the activity to finish after the delete, so its entries are written before the
        // sync starts.
        TestSupport.waitFor(damage::isFinishing);

        RecoverMainActivity main = TestSupport.mainScreen();
        File entries = ((RecoverApplication) application).getSettings().getCurrentPublication().getDetailedLoggingFile(application);
        // Checked before synchronising, so its later disappearance shows the entries were used up.
        assertTrue(entries.exists());
        shadowOf(main).clickMenuItem(105);
        File log = new File(TestSupport.serverStore(), "logs/fibre.log");
        TestSupport.waitFor(() -> read(log).contains("Detailed Logging"));
        // (?s) lets .* cross line breaks, and .* is greedy, so everything up to and including the
        // last tab-delimited Detailed Logging marker is dropped, leaving only the sent payload.
        String sent = read(log).replaceAll("(?s).*\tDetailed Logging\t", "");
        for (String action : new String[]{"Open Window", "Before Save Changes", "After Save Changes", "Delete"}) {
            // Each action is matched as a JSON fragment with recordNumber directly before action,
            // so a change to the field order fails here.
            assertTrue(action, sent.contains("\"recordNumber\":\"DM00001\",\"action\":\"" + action + "\""));
        }
        // sent once: the synchronisation's fresh database starts a new log
        TestSupport.waitFor(() -> !entries.exists());
    }

    /**
     * Returns an empty string on any failure, so waitFor can keep polling a log that does not
     * exist yet.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
