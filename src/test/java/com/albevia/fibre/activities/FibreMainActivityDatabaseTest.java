/*
 * Exercises the main screen's database options end to end against the TestSupport server with the
 * Demo Shire database open. Each test changes damage DM00001 through its DbObject, picks a menu
 * option by title, waits for the resulting alert, prompt or snackbar, then checks the server copy
 * with serverSql and the local copy by reloading. The helper damage() queries afresh on every call
 * and settings() goes through the application each time, so each check sees the database as it is
 * at that moment.
 */
package com.albevia.fibre.activities;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;


import com.albevia.common.fragments.EnterTextDialogFragment;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.recover.activities.RecoverMainActivity;
import com.albevia.recover.classes.RecoverApplication;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.shared.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.io.File;

import static com.albevia.recover.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's Synchronise, Export and Import options with a database open. */
@RunWith(RobolectricTestRunner.class)
public class FibreMainActivityDatabaseTest {
    @Before
    public void setUp() throws Exception {
        startServer();
        openDatabase("Demo Shire");
        // Presses the positive button of the alert showing once the database is open, so each test
        // starts from the plain main screen.
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    /** An edit and then a deletion are uploaded; the server holds both, and the re-downloaded database keeps the edit. */
    @Test
    public void synchroniseUploadsEditsAndDeletions() throws Exception {
        Damage damage = damage();
        damage.DamageDetails = "Edited in the field";
        // Saved locally first; the sync below is what carries it to the server.
        damage.save(settings());
        RecoverMainActivity main = mainScreen();
        selectOption(main, "Synchronise Data");
        waitFor(() -> "Database Synchronised".equals(alertTitle()));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // The server is queried directly to prove the upload, and the next line reloads locally to
        // show the re-downloaded database kept the edit.
        assertEquals("Edited in the field", serverSql("SELECT DamageDetails FROM Damages WHERE DamageNumber = 'DM00001'"));
        assertEquals("Edited in the field", damage().DamageDetails);
        // The sync must leave no rows in Journal.
        assertEquals(0, DatabaseUtils.queryNumEntries(settings().getDefaultDatabase(), "Journal"));

        // The second sync's alert is left open, since the test ends after these checks.
        assertTrue(damage().delete(settings()));
        selectOption(main, "Synchronise Data");
        waitFor(() -> "Database Synchronised".equals(alertTitle()));
        // Expects no matching row on the server, and damage() expects none locally.
        assertNull(serverSql("SELECT ID FROM Damages WHERE DamageNumber = 'DM00001'"));
        assertNull(damage());
    }

    /** Synchronise refused: a wrong stored password is asked for again and the synchronisation retried; no network stops it at once. */
    @Test
    public void synchroniseAsksAgainForARefusedPasswordAndNeedsANetwork() throws Exception {
        // A stored password the server refuses, so the sync must ask for another.
        settings().setPassword("wrong");
        RecoverMainActivity main = mainScreen();
        selectOption(main, "Synchronise Data");
        // A one-element array lets the lambda store the fragment it finds, because a lambda can
        // only capture effectively final locals.
        EnterTextDialogFragment[] prompt = new EnterTextDialogFragment[1];
        waitFor(() -> (prompt[0] = fragment(main.getSupportFragmentManager(), EnterTextDialogFragment.class)) != null);
        ((EditText) prompt[0].getView().findViewById(R.id.value)).setText("demo");
        prompt[0].getView().findViewById(R.id.done).performClick();
        waitFor(() -> "Database Synchronised".equals(alertTitle()));
        // The password typed into the prompt replaces the wrong one in settings.
        assertEquals("demo", settings().getPassword());

        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // Clearing the active network makes the device look offline; the alert is read at once
        // with no wait, so the refusal comes before any background work.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        selectOption(main, "Synchronise Data");
        assertEquals("No Internet Connection", alertTitle());
    }

    /** Export and Import are offered on a debug build only; they copy the open database out and back. */
    @Test
    public void exportsAndImportsTheDatabaseOnADebugBuild() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        RoboMenu release = optionsMenu(mainScreen());
        // On the default build no option title ends with " Database", so Export and Import are
        // absent.
        for (int i = 0; i < release.size(); i++)
            assertFalse(String.valueOf(release.getItem(i).getTitle()).endsWith(" Database"));
        // Setting FLAG_DEBUGGABLE makes the app look like a debug build; a new main screen is
        // built afterwards so its menu sees the flag.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        RecoverMainActivity main = mainScreen();
        File exported = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "recover.db");

        // without the storage permission it is asked for and nothing is exported
        selectOption(main, "Export Database");
        // Without the permission the screen asks for it and no file is written.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(exported.exists());

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        selectOption(main, "Export Database");
        assertEquals("Database file exported", snackbar(main));
        assertTrue(exported.exists());

        Damage damage = damage();
        String details = damage.DamageDetails;
        // Changed after the export, so the import must bring back the exported value.
        damage.DamageDetails = "Changed after the export";
        damage.save(settings());
        selectOption(main, "Import Database");
        assertEquals("Database file imported", snackbar(main));
        assertEquals(details, damage().DamageDetails);
    }

    /** The text of the snackbar (the app's "toast") on show. */
    private static String snackbar(RecoverMainActivity main) {
        // Idling the main looper runs pending UI work, so a shown snackbar is in the view tree
        // before it is looked up; null means none was found.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView text = main.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    private static RecoverSettings settings() {
        return ((RecoverApplication) RuntimeEnvironment.getApplication()).getSettings();
    }

    private static Damage damage() {
        // Looked up by DamageNumber, not by row id, and null once the damage is deleted.
        return DbObject.getObject(Damage.class, settings().getDefaultDatabase(), "DamageNumber", "DM00001");
    }
}
