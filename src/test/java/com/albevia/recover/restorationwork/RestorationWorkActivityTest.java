/*
 * Adds a restoration work to a fixture damage from the restoration-work list and checks that it
 * starts from the damage's position, location and chainage. It saves the work with the damage
 * marked restored, then checks that a second add for the same damage asks first. The count of
 * existing works is read up front, since both prompts depend on it.
 */
package com.albevia.recover.restorationwork;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.albevia.fibre.fragments.CustomLookupDialogFragment;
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

import static com.albevia.recover.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RestorationWorkActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    @Test
    public void addARestorationWorkToADamageAndSaveItComplete() throws Exception {
        openDatabase("Demo Shire");
        RecoverSettings settings = new RecoverSettings(RuntimeEnvironment.getApplication());
        settings.setCurrentEventID("5c9e1f20-1a2b-4c3d-8e4f-000000000001");
        SQLiteDatabase database = settings.getDefaultDatabase();
        Damage damage = Damage.get(database, "9d000000-0000-4000-8000-000000000001");
        // Works already recorded for this damage before the test; the count decides whether the
        // first add prompts.
        long works = damage.getRestorationWorkCount(database);

        RestorationWorksActivity list = Robolectric.buildActivity(RestorationWorksActivity.class).setup().get();
        addTo(list, damage);
        // With earlier works present the add is confirmed first, as the last assert checks for the
        // second add.
        if (works > 0) pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        RestorationWorkActivity screen = startedActivity(list, RestorationWorkActivity.class);
        RestorationWork work = (RestorationWork) detail(screen).getObject();

        // the work starts where the damage is, with its number, location and chainage
        assertTrue(work.RestorationWorkNumber, work.RestorationWorkNumber.matches("RW\\d{5}"));
        assertEquals("DM00001", shown(screen, "DamageNumber"));
        assertEquals(damage.getLatLng(), work.getLatLng());
        assertEquals("Demo Road 0-2.5 km", work.Location);
        // The location and chainage 500 come from the damage, not from any input.
        assertEquals(500.0, work.ChainageFrom, 0);

        pickFromLookup(screen, "RestorationWorkType", "Pavement Repair");
        // saving asks whether the damage is now restored
        screen.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Damage Status", alertTitle());
        // The test expects answering yes here to leave the saved work Completed.
        pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        RestorationWork saved = RestorationWork.get(database, work.ID);
        assertEquals("Pavement Repair", saved.RestorationWorkType);
        assertTrue(saved.Completed);
        assertEquals(damage.ID, saved.DamageID);
        assertTrue(journal(database, "RestorationWorks", work.ID).startsWith("S"));

        // another work for the same damage is confirmed first
        addTo(list, damage);
        assertEquals("Add Restoration Work", alertTitle());
        // works + 1 counts the one saved above. With none before, it reads "There is already 1
        // Restoration Work"; with 2 before, "There are already 3 Restoration Works".
        assertEquals(String.format("There %s already %d Restoration Work%s for this Damage. Add another?",
                works == 0 ? "is" : "are", works + 1, works == 0 ? "" : "s"), alertMessage());
    }

    /** "+" offers the event's damages; the one picked records a restoration work. */
    private static void addTo(RestorationWorksActivity list, Damage damage) throws Exception {
        shadowOf(list).clickMenuItem(9000);
        // The idle lets the damage lookup appear before pick finds the damage by its number.
        shadowOf(Looper.getMainLooper()).idle();
        pick(fragment(list.getSupportFragmentManager(), CustomLookupDialogFragment.class), damage.DamageNumber);
    }
}
