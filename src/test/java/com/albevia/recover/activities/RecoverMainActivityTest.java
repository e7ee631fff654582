/*
 * Tests the main screen's account and menu jobs, each run against a freshly started test server.
 * Only the tests that need a database open Demo Shire; the rest start logged out. The helpers read
 * the list rows as FibreMenuItem titles. They also build the options menu afresh and select items
 * by title, idling the main looper so dialogs and started activities are in place before the
 * asserts. Stored state is checked through a new RecoverSettings each time, so asserts see what
 * was saved rather than an older object.
 */
package com.albevia.recover.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.albevia.fibre.activities.DatabaseManagerActivity;
import com.albevia.fibre.classes.FibreMenuItem;
import com.albevia.recover.R;
import com.albevia.recover.TestSupport;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.emergentworks.EmergentWork;
import com.albevia.recover.restorationwork.RestorationWork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's jobs: log in, log out, about, hide and unhide menu items, settings. */
@RunWith(RobolectricTestRunner.class)
public class RecoverMainActivityTest {

    @Before
    public void setUp() throws Exception {
        // No database is opened here, so the main screen starts logged out unless a test opens
        // Demo Shire itself.
        TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    @Test
    public void opensLoggedOutWithLogin() {
        RecoverMainActivity main = TestSupport.mainScreen();

        assertEquals(Arrays.asList("Login"), rows(main));
        assertEquals("Not Logged In", ((TextView) main.findViewById(R.id.user_display)).getText().toString());
        assertNotNull(option(main, "About"));
        assertNull(option(main, "Logout"));
    }

    @Test
    public void loginWithGoodUserOpensDatabaseManagerAndWithWrongPasswordShowsTheError() throws Exception {
        // The login runs asynchronously, so the test waits for the error alert. It then checks
        // that no activity was started and the rows did not change.
        RecoverMainActivity refused = TestSupport.login("demo", "wrong");
        TestSupport.waitFor(() -> "Login Error".equals(TestSupport.alertTitle()));
        assertEquals("Invalid username or password", TestSupport.alertMessage());
        assertNull(shadowOf(refused).peekNextStartedActivity());
        assertEquals(Arrays.asList("Login"), rows(refused));

        RecoverMainActivity main = TestSupport.login("demo", "demo");
        // A successful login ends by starting the database manager. The test waits for that before
        // checking the new rows and the stored username.
        TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(DatabaseManagerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("Download Database"), rows(main));
        assertEquals("demo", settings().getUsername());
    }

    @Test
    public void logoutClearsTheUserAndTheDatabases() throws Exception {
        TestSupport.openDatabase("Demo Shire");
        RecoverMainActivity main = TestSupport.mainScreen();

        select(main, "Logout");
        // The latest framework alert is the logout confirmation. Confirming it and then idling
        // lets the posted logout work finish before the checks.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("Login"), rows(main));
        assertEquals("Not Logged In", ((TextView) main.findViewById(R.id.user_display)).getText().toString());
        // Logout must leave status 0, an empty username and no current publication.
        assertEquals(0, settings().getStatus());
        assertEquals("", settings().getUsername());
        assertNull(settings().getCurrentPublication());
    }

    @Test
    public void hiddenMenuItemIsRemovedAndConfigureMenuBringsItBack() throws Exception {
        TestSupport.openDatabase("Demo Shire");
        RecoverMainActivity main = TestSupport.mainScreen();
        List<String> all = Arrays.asList("Emergent Works", "Damages", "Restoration Works", "Asset Images");
        assertEquals(all, rows(main));

        // long-press "Damages": its context menu holds the one "Hide" item
        ListView list = main.findViewById(android.R.id.list);
        // Index 1 is Damages, following the order of the all list above.
        list.getChildAt(1).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog contextMenu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hide menu item 'Damages'", contextMenu.getListView().getAdapter().getItem(0).toString());
        // Item 0 is the only item, Hide. Choosing it removes the row at once and shows a
        // confirming alert.
        shadowOf(contextMenu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Menu Item Hidden", TestSupport.alertTitle());
        assertEquals(Arrays.asList("Emergent Works", "Restoration Works", "Asset Images"), rows(main));
        // A second main screen is opened to show the hidden state is stored, not just held by the
        // first activity.
        RecoverMainActivity reopened = TestSupport.mainScreen();
        assertEquals(Arrays.asList("Emergent Works", "Restoration Works", "Asset Images"), rows(reopened));

        select(reopened, "Configure Menu");
        // This dialog is an appcompat AlertDialog. ShadowAlertDialog tracks only framework alerts,
        // so it is fetched through ShadowDialog.
        androidx.appcompat.app.AlertDialog configure = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The configure list holds the hidden items, and Damages is the only one.
        assertEquals("Damages", configure.getListView().getAdapter().getItem(0));
        // Checking the row and confirming with the positive button unhides Damages, restoring the
        // full list.
        configure.getListView().performItemClick(configure.getListView().getChildAt(0), 0, 0);
        TestSupport.pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(all, rows(reopened));
    }

    @Test
    public void settingsScreenSavesAChangedValue() throws Exception {
        TestSupport.openDatabase("Demo Shire");
        RecoverMainActivity main = TestSupport.mainScreen();

        select(main, "Settings");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecoverSettingsActivity.class.getName(), intent.getComponent().getClassName());
        RecoverSettingsActivity screen = Robolectric.buildActivity(RecoverSettingsActivity.class, intent).setup().get();

        ((EditText) screen.findViewById(R.id.damage_prefix)).setText("DX");
        ((EditText) screen.findViewById(R.id.restoration_work_prefix)).setText("RX");
        ((EditText) screen.findViewById(R.id.emergent_work_prefix)).setText("EX");
        CheckBox closeAfterSave = screen.findViewById(R.id.close_new_object_after_save);
        // The stored value is read before the click, so the check holds whichever default the
        // setting starts from.
        boolean closed = settings().getCloseNewObjectAfterSave();
        closeAfterSave.performClick();

        assertEquals("DX", Damage.getDamageNumberPrefix(settings()));
        assertEquals("RX", RestorationWork.getRestorationWorkNumberPrefix(settings()));
        assertEquals("EX", EmergentWork.getEmergentWorkNumberPrefix(settings()));
        assertEquals(!closed, settings().getCloseNewObjectAfterSave());
    }

    @Test
    public void aboutShowsTheVersion() {
        RecoverMainActivity main = TestSupport.mainScreen();

        select(main, "About");
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("About Recover", ((TextView) about.findViewById(android.R.id.title)).getText().toString());
        assertEquals("Version 2024.09.0A", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    private static RecoverSettings settings() {
        // A new instance on each call, so every read reflects what is stored now.
        return new RecoverSettings(RuntimeEnvironment.getApplication());
    }

    private static List<String> rows(RecoverMainActivity main) {
        ListView list = main.findViewById(android.R.id.list);
        List<String> titles = new ArrayList<>();
        // Titles are read from the adapter, not from child views, so rows that were never laid out
        // are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((FibreMenuItem) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** The options menu item with this title, as the menu is built now. */
    private static MenuItem option(RecoverMainActivity main, String title) {
        // A new RoboMenu on each call rebuilds the menu for the current login state. An item that
        // is absent in that state yields null.
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(menu.getItem(i).getTitle().toString())) return menu.getItem(i);
        }
        return null;
    }

    private static void select(RecoverMainActivity main, String title) {
        // Idling runs any dialog or activity start the selection posted, so the caller can inspect
        // it straight away.
        main.onOptionsItemSelected(option(main, title));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
