/*
 * Tests the damage screens against the demo database with a fixed current event. They cover
 * adding, editing, saving and deleting a damage; cost lines that reprice it; numbering by prefix
 * against both the server's maximum and local rows; locks from the event and from a status
 * setting; and refusing a save while errors remain or until a warning is confirmed. setUp opens
 * the database and sets the event before taking the shared database. open and save stand in for a
 * list tap and a Done press, and addCostLine drives the cost-line dialogs.
 */
package com.albevia.recover.damage;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.albevia.common.fragments.DatePickerDialogFragment;
import com.albevia.common.fragments.SelectDecimalDialogFragment;
import com.albevia.fibre.activities.LatLngDbObjectActivityBase;
import com.albevia.fibre.fragments.CustomLookupDialogFragment;
import com.albevia.fibre.fragments.MoneyObjectListDialogFragment;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.shared.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import static com.albevia.recover.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DamageActivityTest {
    /**
     * Fixture row IDs: the event set as current in setUp, and two damages that the tests open;
     * they must exist in the demo database.
     */
    private static final String EVENT_ID = "5c9e1f20-1a2b-4c3d-8e4f-000000000001";
    private static final String DAMAGE_ID = "9d000000-0000-4000-8000-000000000001";
    private static final String SCOUR_ID = "9d000000-0000-4000-8000-000000000002";

    private RecoverSettings settings;
    private SQLiteDatabase database;

    @Before
    public void setUp() throws Exception {
        startServer();
        openDatabase("Demo Shire");
        settings = new RecoverSettings(RuntimeEnvironment.getApplication());
        settings.setCurrentEventID(EVENT_ID);
        database = settings.getDefaultDatabase();
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    /** A tap on a damage in the list opens it as DamagesActivity does. */
    private DamageActivity open(String damageID) {
        // The flag false is the one that damage.open(list, false) uses in the first test, where
        // the screen opens without editing.
        Damage damage = Damage.get(database, damageID);
        return Robolectric.buildActivity(DamageActivity.class,
                LatLngDbObjectActivityBase.createIntent(RuntimeEnvironment.getApplication(), DamageActivity.class, damage._id, false)).setup().get();
    }

    private void save(DamageActivity screen) {
        screen.findViewById(R.id.done).performClick();
        // Runs what the Done click posts to the main looper, so the save and any prompt it raises
        // are in place before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addEditSaveAndDeleteADamage() throws Exception {
        DamagesActivity list = Robolectric.buildActivity(DamagesActivity.class).setup().get();
        shadowOf(list).clickMenuItem(9000);
        DamageActivity screen = startedActivity(list, DamageActivity.class);
        Damage damage = (Damage) detail(screen).getObject();

        // a new damage is numbered, takes the event's details and opens for editing
        assertTrue(damage.DamageNumber, damage.DamageNumber.matches("DM\\d{5}"));
        assertEquals(damage.DamageNumber, screen.getTitle().toString());
        assertEquals("March Floods", damage.EventName);
        // The event name and finance number are copied from the current event set in setUp.
        assertEquals("FN-2024-01", shown(screen, "FinanceNumber"));
        assertTrue(detail(screen).getIsEditing());

        pickFromLookup(screen, "AssetType", "Sealed Road");
        pickFromLookup(screen, "DamageType", "Pothole");
        // the damage type brings its units, and its formula works out the first quantity from the others
        assertEquals("Quantity2 (Length m)", detail(screen).getLabelValueControl("Quantity2").getLabel());
        // Quantity1 is derived: 2 × 1.5 = 3, shown as 3 and saved as 3.0 below.
        type(screen, "Quantity2", "2");
        type(screen, "Quantity3", "1.5");
        assertEquals("3", shown(screen, "Quantity1"));
        pickFromLookup(screen, "PrimaryLocation", "Demo Road");
        pickFromLookup(screen, "Location", "Demo Road 2.5-4.9 km");
        pickFromLookup(screen, "Cause", "Flood water");
        press(screen, "TargetDate", R.id.lookup);
        DialogFragment dates = fragment(screen.getSupportFragmentManager(), DatePickerDialogFragment.class);
        ((DatePicker) dates.getView().findViewById(R.id.datePicker)).updateDate(2030, Calendar.JANUARY, 15);
        dates.getView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar.JANUARY is month 0; the screen shows the date day first, as 15/01/2030.
        assertEquals("15/01/2030", shown(screen, "TargetDate"));

        save(screen);
        assertTrue(screen.isFinishing());
        Damage saved = Damage.get(database, damage.ID);
        assertEquals("Pothole", saved.DamageType);
        assertEquals(3.0, saved.Quantity1, 0);
        assertEquals("Demo Road", saved.PrimaryLocation);
        assertEquals("Demo Road 2.5-4.9 km", saved.Location);
        // Never typed here: the test expects it to be filled in once the location was picked.
        assertEquals("Gravel section", saved.LocationDescription);
        assertEquals("Flood water", saved.Cause);
        // The journal helper's entry for the row should start with S after a save and, further
        // down, end with D after the delete.
        assertTrue(journal(database, "Damages", damage.ID).startsWith("S"));

        // a tap opens it for viewing; Delete asks, then removes it
        damage.open(list, false);
        DamageActivity viewing = startedActivity(list, DamageActivity.class);
        assertFalse(detail(viewing).getIsEditing());
        // Menu item 9004 raises the delete prompt; the row is checked gone after its positive
        // button.
        shadowOf(viewing).clickMenuItem(9004);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Delete Damage", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewing.isFinishing());
        assertNull(Damage.get(database, damage.ID));
        assertTrue(journal(database, "Damages", damage.ID).endsWith("D"));
    }

    @Test
    public void costLinesRecalculateTheDamageCosts() throws Exception {
        DamageActivity screen = open(DAMAGE_ID);
        // Menu item 9005 comes before the field presses; the lock test expects this item to vanish
        // when editing is locked.
        shadowOf(screen).clickMenuItem(9005);

        press(screen, "ResourceCost", R.id.open);
        // Each cost button opens its own list dialog in the activity's fragment manager, which
        // addCostLine then fills with one line.
        addCostLine(screen, fragment(screen.getSupportFragmentManager(), DamageResourcesDialogFragment.class), "Grader", "2.5");
        press(screen, "TreatmentTypeCost", R.id.open);
        addCostLine(screen, fragment(screen.getSupportFragmentManager(), DamageTreatmentTypesDialogFragment.class), "Patch", "3");

        // 2.5 h of grader at $180 and 3 m2 of patching at $85 replace the estimate; the rate is per unit of the first quantity (3)
        assertEquals("$450.00", shown(screen, "ResourceCost"));
        assertEquals("$255.00", shown(screen, "TreatmentTypeCost"));
        assertEquals("$705.00", shown(screen, "EstimatedRestorationCost"));
        assertEquals("$705.00", shown(screen, "TotalEstimatedRestorationCost"));
        // Totals: 2.5 × 180 = 450 and 3 × 85 = 255 give 705, and the rate is 705 / 3 = 235.
        assertEquals("235", shown(screen, "Rate"));

        save(screen);
        Damage saved = Damage.get(database, DAMAGE_ID);
        assertEquals(705.0, saved.TotalEstimatedRestorationCost, 0);
        // Each list holds the single line added above, so get(0) is that line.
        DamageResource resource = saved.getResources(database).get(0);
        assertEquals(450.0, resource.Total, 0);
        DamageTreatmentType treatmentType = saved.getTreatmentTypes(database).get(0);
        assertEquals("Patch", treatmentType.TreatmentType);
        assertEquals("S", journal(database, "DamageResources", resource.ID).substring(0, 1));
        assertEquals("S", journal(database, "DamageTreatmentTypes", treatmentType.ID).substring(0, 1));
    }

    private static void addCostLine(DamageActivity screen, MoneyObjectListDialogFragment<?, ?, ?, ?> lines, String item, String quantity) throws Exception {
        lines.getView().findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The item lookup opens in the activity's fragment manager, while the quantity entry is a
        // child of the cost-line dialog; each is found where it is shown.
        pick(fragment(screen.getSupportFragmentManager(), CustomLookupDialogFragment.class), item);
        SelectDecimalDialogFragment entry = fragment(lines.getChildFragmentManager(), SelectDecimalDialogFragment.class);
        ((EditText) entry.getView().findViewById(R.id.value)).setText(quantity);
        entry.getView().findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shown costs are read only after this Done, so the lines dialog is closed before the
        // caller checks them.
        lines.getView().findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void damageNumbersTakeThePrefixSettingAndFollowTheHighestNumber() {
        // With no prefix stored, DM is the default.
        assertEquals("DM", Damage.getDamageNumberPrefix(settings));

        Damage.setDamageNumberPrefix(settings, "XY");
        // With no server maximum or local damage for XY yet, numbering starts at 1, zero-padded to
        // five digits.
        assertEquals("XY00001", Damage.getNextDamageNumber(settings));
        // numbers the server has issued elsewhere are not reused
        ContentValues serverMax = new ContentValues();
        serverMax.put("TableName", "Damages");
        serverMax.put("Sitename", "Demo Shire");
        serverMax.put("Prefix", "XY");
        serverMax.put("MaxNumber", 40);
        // The server's maximum is matched by table, site and prefix; 40 makes the next number 41.
        database.insert("MaxNumber", null, serverMax);
        assertEquals("XY00041", Damage.getNextDamageNumber(settings));
        Damage local = new Damage();
        local.initialise(settings);
        assertEquals("XY00041", local.DamageNumber);
        local.DamageNumber = "XY00057";
        local.save(settings);
        // The next number is one past the higher of the server's 40 and the local 57, giving 58.
        assertEquals("XY00058", Damage.getNextDamageNumber(settings));

        // an empty prefix goes back to the default
        Damage.setDamageNumberPrefix(settings, "");
        assertEquals("DM", Damage.getDamageNumberPrefix(settings));
    }

    @Test
    public void editingIsLockedByArchivedOrLockedEventsAndDisabledStatuses() {
        assertNotNull(shadowOf(open(DAMAGE_ID)).getOptionsMenu().findItem(9005));

        for (String lock : new String[]{"Archived", "Locked", "LockDamages"}) {
            // Each flag is set alone and cleared again after its check, so one iteration cannot
            // leak into the next.
            setEvent(lock, 1);
            DamageActivity screen = open(DAMAGE_ID);
            // The lock name is the assert message, naming the flag that failed.
            assertNull(lock, shadowOf(screen).getOptionsMenu().findItem(9005));
            assertNull(lock, shadowOf(screen).getOptionsMenu().findItem(9004));
            setEvent(lock, 0);
        }

        // the site's setting disables editing for the statuses it names, spaces after its commas aside
        ContentValues setting = new ContentValues();
        setting.put("SettingValue", "Reported, Completed");
        database.update("UserSettings", setting, "SettingName = ?", new String[]{"Mobile.Disable.Edit.For.Status.In.[Damages]"});
        ContentValues status = new ContentValues();
        status.put("Status", "Completed");
        // Setting the fixture damage to Completed brings it under the status setting.
        database.update("Damages", status, "ID = ?", new String[]{DAMAGE_ID});
        assertNull(shadowOf(open(DAMAGE_ID)).getOptionsMenu().findItem(9005));
    }

    private void setEvent(String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        database.update("Events", values, "ID = ?", new String[]{EVENT_ID});
    }

    @Test
    public void saveIsRefusedWhileAMandatoryFieldIsEmptyAndWarningsAsk() throws Exception {
        // the event wants a photo of each damage, as a warning; DM00002 has none
        ContentValues photos = new ContentValues();
        // The photo rule is set to Warning, so a missing photo gives a warning rather than an
        // error.
        photos.put("DamagesPhotoSettings", "Warning");
        database.update("Events", photos, "ID = ?", new String[]{EVENT_ID});
        DamageActivity screen = open(SCOUR_ID);
        shadowOf(screen).clickMenuItem(9005);
        press(screen, "DamageType", R.id.clear);
        // Errors and warnings are listed one per line, the error first.
        assertEquals("ERROR: DamageType may not be left empty\nWARNING: At least one image is required for this Damage",
                ((TextView) screen.findViewById(R.id.invalid_text)).getText().toString());

        save(screen);
        assertEquals("Unresolved Issues", alertTitle());
        // The two lines above count as 1 issue: the warning is not counted.
        assertEquals("There is 1 unresolved issue. Please resolve these before saving", alertMessage());
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail(screen).getIsEditing());
        // The refused save left the stored damage type unchanged.
        assertEquals("Scour", Damage.get(database, SCOUR_ID).DamageType);

        // once valid, a damage without a photo asks before it is saved
        pickFromLookup(screen, "DamageType", "Scour");
        type(screen, "Quantity1", "25");
        save(screen);
        assertEquals("Warning", alertTitle());
        assertTrue(alertMessage(), alertMessage().endsWith("Save anyway?"));
        pressAlertButton(DialogInterface.BUTTON_NEGATIVE);
        // Cancelling the warning keeps the stored quantity at the fixture's 20.
        assertEquals(20.0, Damage.get(database, SCOUR_ID).Quantity1, 0);
        save(screen);
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        // After the confirmed save the screen is no longer editing, and the new quantity 25 is
        // stored.
        assertFalse(detail(screen).getIsEditing());
        assertEquals(25.0, Damage.get(database, SCOUR_ID).Quantity1, 0);
    }
}
