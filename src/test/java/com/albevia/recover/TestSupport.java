/*
 * Shared helpers for the app's Robolectric tests. startServer launches a FibreServer in its own
 * process on a free port with a fresh store folder. It closes databases the app cached from
 * earlier tests and points the server setting at the new URL, and stopServer ends the process. The
 * other helpers drive the real screens as a user would, through list items, menu options, dialog
 * buttons and field controls. waitFor polls the main looper until background work shows its
 * result. The static fields hold the one running server, so tests call startServer and stopServer
 * in pairs.
 */
package com.albevia.recover;

import android.app.Dialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteOpenHelper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentActivity;

import com.albevia.fibre.activities.DatabaseManagerActivity;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.adapters.ExpandablePublicationAdapter;
import com.albevia.fibre.classes.MenuItemAdapter;
import com.albevia.fibre.fragments.FibreListFragment;
import com.albevia.fibre.fragments.DatabaseManagerFragment;
import com.albevia.fibre.fragments.DbObjectDetailFragment;
import com.albevia.fibre.fragments.LoginFragment;
import com.albevia.fibre.valueobjects.Publication;
import com.albevia.recover.activities.RecoverMainActivity;
import com.albevia.shared.R;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import org.robolectric.RuntimeEnvironment;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.recover.classes.RecoverApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import fibreserver.FibreServer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The stand-in Fibre server in its own process, the app pointed at it, and waiting for the app's background work. */
public final class TestSupport {
    /**
     * The running server process, null before the first start and after stopServer.
     */
    private static Process server;
    private static String serverUrl;
    /**
     * The temp folder the current server keeps its data in, read by serverSql and serverStore.
     */
    private static File store;

    /** Starts a server with a fresh store and points the app's server setting at it; returns its base URL. */
    public static String startServer() throws Exception {
        int port;
        // Opening a socket on port 0 makes the system pick a free port, which is released again
        // for the server process to bind.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Each start gets a new folder under target, so no server data carries over between tests.
        store = Files.createTempDirectory(new File("target").toPath(), "fibre-server").toFile();
        server = FibreServer.startProcess(port, store);
        serverUrl = "http://127.0.0.1:" + port + "/";
        RecoverApplication application = (RecoverApplication) RuntimeEnvironment.getApplication();
        // Closed before the URL changes, so no database cached by an earlier test stays open.
        forgetOpenDatabases();
        application.getSettings().setString(FibreSettings.PREFERENCE_SERVER_URL, serverUrl);
        // a device has an id, which the credential header carries
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        return serverUrl;
    }

    /** The running server's store folder (store.db, logs/fibre.log, uploads). */
    public static File serverStore() {
        return store;
    }

    /** The app keeps its open databases in a static cache, which would outlive the test (and files) they belong to. */
    private static void forgetOpenDatabases() throws Exception {
        // Reads the private static field by reflection, and a null map means nothing was opened
        // yet.
        Field field = ApplicationDatabaseManager.class.getDeclaredField("databaseHelpers");
        field.setAccessible(true);
        Map<?, ?> helpers = (Map<?, ?>) field.get(null);
        if (helpers == null) return;
        // Each helper is closed before the map is emptied, so no open database is dropped
        // unclosed.
        for (Object helper : helpers.values()) ((SQLiteOpenHelper) helper).close();
        helpers.clear();
    }

    /** Runs one statement on the running server's store.db; returns the first value of a query's first row. */
    public static String serverSql(String sql, Object... args) throws Exception {
        // Opens a new JDBC connection to store.db in the current store folder on every call, so
        // startServer must have run.
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + new File(store, "store.db"));
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // JDBC parameters count from 1, so args[0] binds the first placeholder.
            for (int i = 0; i < args.length; i++) statement.setObject(i + 1, args[i]);
            // execute returns false for an update or any statement without a result set, and that
            // gives null.
            if (!statement.execute()) return null;
            try (ResultSet result = statement.getResultSet()) {
                // Only the first column of the first row comes back as text, and an empty result
                // gives null.
                return result.next() ? result.getString(1) : null;
            }
        }
    }

    public static void stopServer() throws Exception {
        // Does nothing when no server is running, and clearing the field makes a second call do
        // nothing too.
        if (server != null) {
            FibreServer.stop(server);
            server = null;
        }
    }

    /** Logs in from the main screen as the given user, as a user would: the Login item, the dialog, its Login button. */
    public static RecoverMainActivity login(String user, String password) throws Exception {
        // A fresh main screen is built for each login.
        RecoverMainActivity main = mainScreen();
        ListView list = main.findViewById(android.R.id.list);
        // Clicks the first row of the main list, which this helper takes as the Login item.
        list.performItemClick(list.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, the last LoginFragment added is the dialog the click just showed.
        LoginFragment login = fragment(main.getSupportFragmentManager(), LoginFragment.class);
        ((EditText) login.getView().findViewById(R.id.username)).setText(user);
        ((EditText) login.getView().findViewById(R.id.password)).setText(password);
        // Returns right after the click while the login completes in the background, so callers
        // wait for its effect.
        login.getView().findViewById(R.id.done).performClick();
        return main;
    }

    /** Logs in as demo and opens the named server database through the database manager, as its Open button does. */
    public static DatabaseManagerActivity openDatabase(String publicationName) throws Exception {
        RecoverMainActivity main = login("demo", "demo");
        // The database manager must be the next screen the main screen starts after the login.
        DatabaseManagerActivity manager = startedActivity(main, DatabaseManagerActivity.class);
        DatabaseManagerFragment fragment = (DatabaseManagerFragment) manager.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // A one-slot array lets the lambda hand the found publication out.
        Publication[] found = new Publication[1];
        // Waits until the publication appears in the manager's adapter.
        waitFor(() -> (found[0] = findPublication(fragment.getAdapter(), publicationName)) != null);
        // The handler is called directly rather than through a click on the row.
        fragment.handleOpenPublicationRequested(found[0]);
        waitFor(() -> {
            // Each poll confirms a Download Complete alert if one shows, and the wait ends once a
            // Database Opened alert appears.
            if ("Download Complete".equals(alertTitle())) pressAlertButton(DialogInterface.BUTTON_POSITIVE);
            return "Database Opened".equals(alertTitle());
        });
        return manager;
    }

    /**
     * Walks every child of every group in order and returns the first publication with that name,
     * or null.
     */
    public static Publication findPublication(ExpandablePublicationAdapter adapter, String publicationName) {
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                Publication publication = (Publication) adapter.getChild(group, child);
                if (publicationName.equals(publication.publicationName)) return publication;
            }
        }
        return null;
    }

    /** The main screen as the user comes (back) to it. */
    public static RecoverMainActivity mainScreen() {
        // Builds and fully starts a new main activity on every call rather than reusing an earlier
        // one.
        return Robolectric.buildActivity(RecoverMainActivity.class).setup().get();
    }

    /** The main screen's options menu, built as the activity builds it. */
    public static RoboMenu optionsMenu(RecoverMainActivity main) {
        // A Robolectric RoboMenu filled by the activity's own onCreateOptionsMenu.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        return menu;
    }

    /** Selects the main screen's option with that title. */
    public static void selectOption(RecoverMainActivity main, String title) {
        RoboMenu menu = optionsMenu(main);
        for (int i = 0; i < menu.size(); i++) {
            // Titles are compared as plain strings, so a styled CharSequence title still matches
            // its text.
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                // Only the first item with that title is selected, and idling runs what it queued.
                main.onOptionsItemSelected(menu.getItem(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reaching here means no item had that title, and the test fails.
        fail("No option " + title);
    }

    /** Taps the main screen's item of that title, as a user would, and starts the screen it asks for (null when none). */
    public static <T extends FragmentActivity> T openFromMainList(String title, Class<T> screenClass) {
        Intent intent = mainListIntent(title);
        // A null intent means the tap started no screen, and then no screen is built.
        return intent == null ? null : Robolectric.buildActivity(screenClass, intent).setup().get();
    }

    /** Taps the main screen's item of that title; the intent of the screen it asks for (null when none). */
    public static Intent mainListIntent(String title) {
        RecoverMainActivity main = mainScreen();
        ListView list = main.findViewById(android.R.id.list);
        MenuItemAdapter adapter = (MenuItemAdapter) list.getAdapter();
        // Every item with the title is clicked, not just the first, and the clicks pass a null
        // view.
        for (int position = 0; position < adapter.getCount(); position++) {
            if (title.equals(adapter.getItem(position).getTitle())) list.performItemClick(null, position, 0);
        }
        // Takes the next intent the main screen started, or null when the tap started none.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The titles of the rows of a list-and-map screen's list, in order. */
    public static List<String> listTitles(FragmentActivity screen) {
        List<String> titles = new ArrayList<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Titles come from every list fragment on the screen, in fragment order, read from
            // each row's Title column.
            if (fragment instanceof FibreListFragment) {
                ListAdapter adapter = ((FibreListFragment<?>) fragment).getListAdapter();
                // A list whose adapter is not set yet adds nothing.
                for (int position = 0; adapter != null && position < adapter.getCount(); position++) {
                    Cursor cursor = (Cursor) adapter.getItem(position);
                    titles.add(cursor.getString(cursor.getColumnIndex("Title")));
                }
            }
        }
        return titles;
    }

    /** Picks an item of the list alert on show, e.g. the first event of "Select Event". */
    public static void chooseAlertItem(int position) {
        // The latest dialog must be an AppCompat AlertDialog that shows a list.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The click passes the position as the row id too.
        items.performItemClick(items.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The title of the alert on show (the app's alerts are AppCompat ones), or null. */
    public static String alertTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is not an AppCompat AlertDialog, or is no longer showing, counts as no
        // alert.
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) return null;
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        // A dialog without a title view gives null.
        return title == null ? null : title.getText().toString();
    }

    public static String alertMessage() {
        // Reads the message view of the latest dialog whether or not it is still showing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks a button of the latest alert, given as a DialogInterface constant such as
     * BUTTON_POSITIVE, then runs the work the click queued.
     */
    public static void pressAlertButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, letting background tasks finish, until the condition holds (fails after 20 s). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s from the call.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling before each check gives queued callbacks the chance to run first.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so a condition met on the last poll
            // still passes.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // The short sleep gives background threads time between polls.
            Thread.sleep(20);
        }
    }

    /** The activity that from started last, created and resumed (waits for it while background work runs). */
    public static <A extends Activity> A startedActivity(Activity from, Class<A> type) throws InterruptedException {
        // peek leaves the intent in place so that the next line can take it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The class name doubles as the failure message, showing which screen started instead.
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last added fragment of the type in the manager, or null. */
    public static <F extends Fragment> F fragment(FragmentManager manager, Class<F> type) {
        F found = null;
        for (Fragment fragment : manager.getFragments()) {
            // Later matches overwrite earlier ones, so the last in the manager's list wins.
            if (type.isInstance(fragment)) found = type.cast(fragment);
        }
        return found;
    }

    /** The editing part of a record screen. */
    public static DbObjectDetailFragment<?, ?> detail(FragmentActivity screen) {
        // A record screen keeps its detail fragment in R.id.fragment_container.
        return (DbObjectDetailFragment<?, ?>) screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A record screen's field: its value as shown. */
    public static String shown(FragmentActivity screen, String column) {
        // String.valueOf shows a null value as the text null.
        return String.valueOf(detail(screen).getLabelValueControl(column).getValue());
    }

    /** Presses one of a field's buttons (R.id.lookup, text_lookup, open, refresh, clear). */
    public static void press(FragmentActivity screen, String column, int button) {
        // The button is looked up inside this field's own layout, so the same id in another field
        // is not pressed.
        detail(screen).getLabelValueControl(column).getRootLayout().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field and waits until the field reports the settled value. */
    public static void type(FragmentActivity screen, String column, String text) {
        ((EditText) detail(screen).getLabelValueControl(column).getRootLayout().findViewById(R.id.edit_text)).setText(text);
        // Advances the main looper's clock by two seconds, so work the text change posted with a
        // delay of up to that long runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Opens a field's lookup (its lookup button) and picks the row showing value. */
    public static void pickFromLookup(FragmentActivity screen, String column, String value) throws InterruptedException {
        View field = detail(screen).getLabelValueControl(column).getRootLayout();
        // Uses the lookup button when it is visible, and the text lookup button otherwise.
        press(screen, column, field.findViewById(R.id.lookup).getVisibility() == View.VISIBLE ? R.id.lookup : R.id.text_lookup);
        // The lookup dialog is taken as the last DialogFragment added after the press.
        pick(fragment(screen.getSupportFragmentManager(), DialogFragment.class), value);
    }

    /** Picks the row of a lookup dialog's list that shows value in any column, once the rows are loaded. */
    public static void pick(DialogFragment lookup, String value) throws InterruptedException {
        ListView list = lookup.getView().findViewById(android.R.id.list);
        // Waits until the list has an adapter with at least one row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            Cursor row = (Cursor) list.getAdapter().getItem(position);
            for (int column = 0; column < row.getColumnCount(); column++) {
                // A value in any column picks the row, and the first matching row wins.
                if (value.equals(row.getString(column))) {
                    // The click passes the adapter's row id with the position.
                    list.performItemClick(null, position, list.getAdapter().getItemId(position));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // No loaded row showed the value, so the test fails.
        throw new AssertionError("no row " + value);
    }

    /** The Journal's actions for one row in order (S saved, D deleted): what the next synchronisation sends. */
    public static String journal(SQLiteDatabase database, String table, String rowId) {
        StringBuilder actions = new StringBuilder();
        // Rows are ordered by _id, so a row saved and then deleted gives SD, and no entries give
        // an empty string.
        try (Cursor cursor = database.rawQuery("SELECT Action FROM Journal WHERE TableName = ? AND RowId = ? ORDER BY _id", new String[]{table, rowId})) {
            while (cursor.moveToNext()) actions.append(cursor.getString(0));
        }
        return actions.toString();
    }
}
