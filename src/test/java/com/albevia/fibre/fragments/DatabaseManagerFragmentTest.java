/*
 * Drives the database manager screen from start to finish through Robolectric. Each test reaches
 * the screen either from the main screen's Database Manager option or from the screen started
 * after login. It then presses row buttons and waits on alerts through the shared test helpers.
 * The static helpers at the end find rows by forcing a layout of the expandable list and reading
 * each laid-out child's name text, so rows() and press() only see what that layout holds.
 * settings() and damage() read the application's own settings and active database, so they reflect
 * whichever database is open at the moment they are called.
 */
package com.albevia.fibre.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.albevia.fibre.activities.DatabaseManagerActivity;
import com.albevia.fibre.classes.FibreMenuItem;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.albevia.recover.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The database manager as the main screen opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerFragmentTest {
    /**
     * The server runs for one test only: it is started here and stopped in tearDown, which JUnit
     * runs even when the test fails.
     */
    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    /** The device and server lists, the search box, and only the device list without a network. */
    @Test
    public void listsDeviceAndServerDatabasesAndFiltersThem() throws Exception {
        // The alert raised by opening the database is accepted before the main screen is used to
        // reach the manager.
        openDatabase("Demo Shire");
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        DatabaseManagerActivity manager = openManager(mainScreen());
        ExpandableListView list = manager.findViewById(android.R.id.list);
        // The server list may fill after the device list, so the test waits for the server row
        // before reading all four lines; the open database is listed on the device with (ACTIVE)
        // after its name.
        waitFor(() -> row(list, "Training Shire") != null);
        assertEquals(Arrays.asList("On Device", "Demo Shire (ACTIVE)", "On Server", "Training Shire"), rows(list));
        // turning the device keeps one manager, with its lists
        DatabaseManagerActivity turned = Robolectric.buildActivity(DatabaseManagerActivity.class, manager.getIntent()).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
        waitFor(() -> row((ExpandableListView) turned.findViewById(android.R.id.list), "Training Shire") != null);

        SearchView search = manager.findViewById(R.id.search);
        // Matching ignores case, so TRAIN finds Training Shire; a group with no matching rows
        // loses its header too, so On Device is not listed.
        search.setQuery("TRAIN", false);
        assertEquals(Arrays.asList("On Server", "Training Shire"), rows(list));
        // The words may match in any order, so "shire demo" finds Demo Shire, and this time the
        // server group drops out.
        search.setQuery("shire demo", false);
        assertEquals(Arrays.asList("On Device", "Demo Shire (ACTIVE)"), rows(list));
        // An empty query brings back all four lines: two group headers and two databases.
        search.setQuery("", false);
        assertEquals(4, rows(list).size());

        // With no active network, a newly opened manager shows the no-connection notice and lists
        // only the device group with its database.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        DatabaseManagerActivity offline = openManager(mainScreen());
        ExpandableListView offlineList = offline.findViewById(android.R.id.list);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.no_internet_connection).getVisibility());
        assertEquals(Arrays.asList("On Device", "Demo Shire (ACTIVE)"), rows(offlineList));
    }

    /** Two server databases downloaded from their rows one after the other, then a switch back on the device. */
    @Test
    public void downloadsTwoServerDatabasesAndSwitchesBetweenThem() throws Exception {
        // After login the main screen starts the manager itself, so the test waits for that
        // started intent and builds the manager from it.
        RecoverMainActivity main = login("demo", "demo");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        DatabaseManagerActivity manager = Robolectric.buildActivity(DatabaseManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Open on a server row downloads the database and opens it; waitForOpened accepts the
        // alerts and checks that the manager closes.
        press(manager, "Demo Shire", R.id.open_button);
        waitForOpened(manager);
        RecoverMainActivity demo = mainScreen();
        // The opened database fills the main menu with four items, and the user line names the
        // database in parentheses.
        assertEquals(Arrays.asList("Emergent Works", "Damages", "Restoration Works", "Asset Images"), mainItems(demo));
        assertTrue(userDisplay(demo).endsWith("(Demo Shire)"));
        // The edit is saved into Demo Shire's database, so finding it again after switching away
        // and back shows that the device copy was kept and reopened.
        Damage damage = damage("DM00001");
        damage.DamageDetails = "Edited before switching";
        damage.save(settings());

        DatabaseManagerActivity second = openManager(demo);
        press(second, "Training Shire", R.id.open_button);
        waitForOpened(second);
        RecoverMainActivity training = mainScreen();
        assertEquals(4, mainItems(training).size());
        assertTrue(userDisplay(training).endsWith("(Training Shire)"));
        // DM00001 is only in Demo Shire here, so its absence shows that the active database really
        // changed.
        assertNull(damage("DM00001"));

        DatabaseManagerActivity third = openManager(training);
        ExpandableListView list = third.findViewById(android.R.id.list);
        // Both databases are now on the device, so no On Server group is listed, and only the
        // active one carries (ACTIVE).
        assertEquals(Arrays.asList("On Device", "Training Shire (ACTIVE)", "Demo Shire"), rows(list));
        press(third, "Demo Shire", R.id.open_button);
        waitForOpened(third);
        assertTrue(userDisplay(mainScreen()).endsWith("(Demo Shire)"));
        assertEquals("Edited before switching", damage("DM00001").DamageDetails);
    }

    /** Download refused: the server no longer accepts the stored password, so nothing is downloaded or opened. */
    @Test
    public void downloadFailsWhenTheServerRefusesTheLogin() throws Exception {
        RecoverMainActivity main = login("demo", "demo");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        DatabaseManagerActivity manager = Robolectric.buildActivity(DatabaseManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ExpandableListView list = manager.findViewById(android.R.id.list);
        waitFor(() -> row(list, "Demo Shire") != null);
        // The stored password is changed on the server after the rows are listed, so the list
        // still loads but the download's login is refused.
        serverSql("UPDATE Users SET Password = 'changed' WHERE UserName = 'demo'");
        press(manager, "Demo Shire", R.id.open_button);
        waitFor(() -> "Download Failed".equals(alertTitle()));
        assertEquals("Download error: Invalid username or password", alertMessage());
        // A refused download must leave things as they were: no current publication, and the
        // manager still open for another try.
        assertNull(settings().getCurrentPublication());
        assertFalse(manager.isFinishing());
    }

    /** A stored database and then the open one are removed; both go back to the server list. */
    @Test
    public void removesStoredAndOpenDatabases() throws Exception {
        openDatabase("Demo Shire");
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        DatabaseManagerActivity manager = openManager(mainScreen());
        press(manager, "Training Shire", R.id.open_button);
        waitForOpened(manager);
        // After Training Shire is opened, the stored but inactive Demo Shire is found in a folder
        // named by its publication id under the app's files directory, holding its recover.db.
        File demoFolder = new File(RuntimeEnvironment.getApplication().getFilesDir(), settings().getDevicePublications().stream()
                .filter(p -> p.publicationName.equals("Demo Shire")).findFirst().get().publicationId);
        assertTrue(new File(demoFolder, "recover.db").exists());

        DatabaseManagerActivity remover = openManager(mainScreen());
        ExpandableListView list = remover.findViewById(android.R.id.list);
        press(remover, "Demo Shire", R.id.remove_button);
        // Removing a database first asks for confirmation and then reports completion; the folder
        // is checked only after both alerts are accepted.
        assertEquals("Warning!", alertTitle());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Remove Database Complete", alertTitle());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(demoFolder.exists());
        // Once removed, Demo Shire comes back under On Server. Group 0 is expanded again because
        // rows() only counts laid-out children, and the device rows are among them only while
        // their group is open.
        waitFor(() -> row(list, "Demo Shire") != null);
        list.expandGroup(0);
        assertEquals(Arrays.asList("On Device", "Training Shire (ACTIVE)", "On Server", "Demo Shire"), rows(list));

        press(remover, "Training Shire", R.id.remove_button);
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Remove Database Complete", alertTitle());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // Removing the active database deletes the one at the app's default database path, not a
        // publication folder, and it also clears the current publication.
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("recover.db").exists());
        assertNull(settings().getCurrentPublication());
        waitFor(() -> row(list, "Training Shire") != null);
        // The device header stays even with no rows under it, and the main menu then offers only
        // Download Database.
        assertEquals(Arrays.asList("On Device", "On Server", "Demo Shire", "Training Shire"), rows(list));
        assertEquals(Arrays.asList("Download Database"), mainItems(mainScreen()));
    }

    /** Synchronise from the manager: the row's Sync button uploads an edit, which the server then holds, and re-downloads. */
    @Test
    public void synchronisesFromTheRowSyncButton() throws Exception {
        openDatabase("Demo Shire");
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        Damage damage = damage("DM00001");
        damage.DamageDetails = "Edited in the field";
        damage.save(settings());
        DatabaseManagerActivity manager = openManager(mainScreen());
        press(manager, "Demo Shire", R.id.synchronise_button);
        // The sync's result comes later, so the test waits for the completion alert before
        // checking both sides.
        waitFor(() -> "Synchronisation complete".equals(alertTitle()));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // The edit reaches the server and stays on the device, and the Journal table is left with
        // no rows once synchronised.
        assertEquals("Edited in the field", serverSql("SELECT DamageDetails FROM Damages WHERE DamageNumber = 'DM00001'"));
        assertEquals("Edited in the field", damage("DM00001").DamageDetails);
        assertEquals(0, DatabaseUtils.queryNumEntries(settings().getDefaultDatabase(), "Journal"));
        ExpandableListView list = manager.findViewById(android.R.id.list);
        // Group 0 is expanded so that the Demo Shire row is laid out before its last-synchronised
        // text is read.
        list.expandGroup(0);
        TextView status = row(list, "Demo Shire").findViewById(R.id.last_synchronised_text);
        assertTrue(status.getText().toString().startsWith("Last synchronised "));
    }

    /** The row's Chainage button downloads the chainage data; a newer file on the server is offered when synchronising. */
    @Test
    public void downloadsChainageAndOffersNewerChainage() throws Exception {
        openDatabase("Demo Shire");
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        File chainage = RuntimeEnvironment.getApplication().getDatabasePath("chainage.db");
        // The chainage database is deleted first, so the 50 rows counted afterwards can only have
        // come from the row's download.
        assertTrue(chainage.delete());
        DatabaseManagerActivity manager = openManager(mainScreen());
        press(manager, "Demo Shire", R.id.download_chainage_button);
        waitFor(() -> "Download Complete".equals(alertTitle()));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(50, DatabaseUtils.longForQuery(settings().getChainageDatabase(), "SELECT COUNT(*) FROM Chainage", null));
        ExpandableListView list = manager.findViewById(android.R.id.list);
        list.expandGroup(0);
        TextView status = row(list, "Demo Shire").findViewById(R.id.chainage_status_text);
        // Once the file is present, the row's chainage status starts with the chainage_downloaded
        // string.
        assertTrue(status.getText().toString().startsWith(manager.getString(R.string.chainage_downloaded)));

        // A far-future update time on the server makes its chainage newer than the device's copy.
        // Changing one point's street gives a value that only the new download can bring.
        serverSql("UPDATE Publications SET ChainageUpdatedOn = '2099-01-01T00:00:00' WHERE PublicationName = 'Demo Shire'");
        String point = "0c000000-0000-4000-8000-000000000000";
        serverSql("UPDATE Chainage SET Street = ? WHERE ID = ?", "New Road", point);
        // Synchronising from the main screen first offers the newer chainage. Accepting downloads
        // it, and the synchronisation then completes.
        selectOption(mainScreen(), "Synchronise Data");
        waitFor(() -> "Chainage Updates Available".equals(alertTitle()));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Download Complete".equals(alertTitle()));
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "Database Synchronised".equals(alertTitle()));
        // the app reads the new chainage at once
        assertEquals("New Road", DatabaseUtils.stringForQuery(settings().getChainageDatabase(),
                "SELECT Street FROM Chainage WHERE ID = ?", new String[]{point}));
    }

    /** The row's Email button asks for storage first (refused: the way to the settings), then sends the exported file. */
    @Test
    public void emailsTheDatabaseOnceStorageMayBeWritten() throws Exception {
        openDatabase("Demo Shire");
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        DatabaseManagerActivity manager = openManager(mainScreen());
        // Storage permission is not yet granted, so the first press asks for it instead of
        // exporting.
        press(manager, "Demo Shire", R.id.email_button);
        ShadowActivity.PermissionsRequest request = shadowOf(manager).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The test delivers the refusal itself and idles the main looper so that the resulting
        // alert is shown.
        manager.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Permission Denied", alertTitle());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting the Permission Denied alert starts the app's details page in the system
        // settings, where the permission can be granted.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(manager).getNextStartedActivity().getAction());

        // With the permission granted, a second press exports the database and starts a chooser
        // wrapping a send intent to the support address, with the exported recover.db attached.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(manager, "Demo Shire", R.id.email_button);
        Intent chooser = shadowOf(manager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("support@vendor.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(attachment.toString().endsWith("/recover.db"));
        // The exported copy sits in the app's external Downloads folder and has the same length as
        // the live database.
        File exported = new File(manager.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "recover.db");
        assertEquals(RuntimeEnvironment.getApplication().getDatabasePath("recover.db").length(), exported.length());
    }

    /**
     * Reads the application's shared settings object, so it follows whichever publication is
     * current at the time of the call.
     */
    static RecoverSettings settings() {
        return ((RecoverApplication) RuntimeEnvironment.getApplication()).getSettings();
    }

    /**
     * Looks up a damage by its number in the active database; the switch test relies on a null
     * result when that database has no such damage.
     */
    static Damage damage(String number) {
        return DbObject.getObject(Damage.class, settings().getDefaultDatabase(), "DamageNumber", number);
    }

    /**
     * Chooses the option on the main screen, then builds the manager from the intent that choice
     * started. getNextStartedActivity consumes the intent, so each manager needs a fresh choice.
     */
    static DatabaseManagerActivity openManager(RecoverMainActivity main) {
        selectOption(main, "Database Manager");
        return Robolectric.buildActivity(DatabaseManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * A download shows Download Complete first, which is accepted inside the wait, while a
     * database already on the device goes straight to Database Opened. After that alert is
     * accepted, the manager must be finishing.
     */
    static void waitForOpened(DatabaseManagerActivity manager) throws Exception {
        waitFor(() -> {
            if ("Download Complete".equals(alertTitle())) pressAlertButton(DialogInterface.BUTTON_POSITIVE);
            return "Database Opened".equals(alertTitle());
        });
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(manager.isFinishing());
    }

    /**
     * Returns the main screen's user line, which the tests expect to end with the open database's
     * name in parentheses.
     */
    static String userDisplay(RecoverMainActivity main) {
        return ((TextView) main.findViewById(R.id.user_display)).getText().toString();
    }

    /**
     * Reads the titles from the adapter rather than from laid-out views, so every menu item is
     * counted.
     */
    static List<String> mainItems(RecoverMainActivity main) {
        ListView list = main.findViewById(android.R.id.list);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(((FibreMenuItem) list.getAdapter().getItem(i)).getTitle());
        return items;
    }

    /** Presses a button on the named row, once the row is listed. */
    static void press(DatabaseManagerActivity manager, String name, int button) throws Exception {
        // The row may not be listed yet, so this waits for it. Idling the main looper afterwards
        // runs whatever the click posted, such as showing a dialog.
        ExpandableListView list = manager.findViewById(android.R.id.list);
        waitFor(() -> row(list, name) != null);
        row(list, name).findViewById(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The list's group titles and row names, as laid out. */
    static List<String> rows(ExpandableListView list) {
        // Group headers are plain TextViews, while database rows are found through their name
        // text.
        layout(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            names.add(((TextView) (child instanceof TextView ? child : child.findViewById(R.id.database_name_text))).getText().toString());
        }
        return names;
    }

    /**
     * Returns the first laid-out row whose name starts with the given name, so Demo Shire also
     * matches Demo Shire (ACTIVE). Headers have no name text and are skipped; the result is null
     * when nothing matches.
     */
    static View row(ExpandableListView list, String name) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.database_name_text);
            if (text != null && text.getText().toString().startsWith(name)) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Lays the list out at exactly 480 by 4000 pixels, tall enough for every header and row in
     * these tests to get a child view; anything below that height would not be seen.
     */
    private static void layout(ExpandableListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }
}
