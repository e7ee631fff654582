/*
 * Drives one emergent work from the list through numbering, lookups, one priced resource line,
 * saving and deletion against the demo database. It checks the screen, the in-memory object and
 * the stored rows. The test sets the current event and raises the server's maximum number before
 * the list opens, since both feed the new record.
 */
package com.albevia.recover.emergentworks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;

import com.albevia.common.fragments.SelectDecimalDialogFragment;
import com.albevia.fibre.fragments.CustomLookupDialogFragment;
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

import static com.albevia.recover.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmergentWorkActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    @Test
    public void addEditSaveAndDeleteAnEmergentWork() throws Exception {
        openDatabase("Demo Shire");
        RecoverSettings settings = new RecoverSettings(RuntimeEnvironment.getApplication());
        settings.setCurrentEventID("5c9e1f20-1a2b-4c3d-8e4f-000000000001");
        SQLiteDatabase database = settings.getDefaultDatabase();
        // the server has given out emergent work numbers up to 7, so the new one follows them
        database.execSQL("UPDATE MaxNumber SET MaxNumber = ? WHERE TableName = ?", new Object[]{7, "EmergentWorks"});

        EmergentWorksActivity list = Robolectric.buildActivity(EmergentWorksActivity.class).setup().get();
        // Menu item 9000 starts a new emergent work in EmergentWorkActivity.
        shadowOf(list).clickMenuItem(9000);
        EmergentWorkActivity screen = startedActivity(list, EmergentWorkActivity.class);
        EmergentWork work = (EmergentWork) detail(screen).getObject();
        assertTrue(work.EmergentWorkNumber, work.EmergentWorkNumber.matches("EW\\d{5}"));
        // The UPDATE changes only an existing EmergentWorks row; with the maximum at 7 the next
        // number is 8, padded to EW00008.
        assertEquals("EW00008", work.EmergentWorkNumber);
        // Copied from the current event.
        assertEquals("FN-2024-01", shown(screen, "FinanceNumber"));

        pickFromLookup(screen, "AssetType", "Unsealed Road");
        pickFromLookup(screen, "EmergentWorkType", "Road Closure");
        assertEquals("Road Closure", shown(screen, "EmergentWorkType"));
        pickFromLookup(screen, "WorkTeam", "South Crew");

        // its resources price the work: 4 hours of a labourer at $65
        press(screen, "Resources", R.id.open);
        // Resources opens a cost-line dialog; Add opens the lookup in the activity's fragment
        // manager, then the quantity entry appears among that dialog's child fragments.
        EmergentWorkResourcesDialogFragment resources = fragment(screen.getSupportFragmentManager(), EmergentWorkResourcesDialogFragment.class);
        resources.getView().findViewById(R.id.add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(fragment(screen.getSupportFragmentManager(), CustomLookupDialogFragment.class), "Labourer");
        SelectDecimalDialogFragment quantity = fragment(resources.getChildFragmentManager(), SelectDecimalDialogFragment.class);
        ((EditText) quantity.getView().findViewById(R.id.value)).setText("4");
        quantity.getView().findViewById(R.id.done).performClick();
        // Each idle runs the posted work of the click before it, so the next dialog is there to be
        // found.
        shadowOf(Looper.getMainLooper()).idle();
        resources.getView().findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[1 resource allocated]", shown(screen, "Resources"));
        // 4 × 65 = 260, set on the object shown by the screen before any save.
        assertEquals(260.0, work.EmergentWorkCost, 0);

        screen.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        EmergentWork saved = EmergentWork.get(database, work.ID);
        assertEquals("Road Closure", saved.EmergentWorkType);
        assertEquals("South Crew", saved.WorkTeam);
        assertEquals(260.0, saved.EmergentWorkCost, 0);
        EmergentWorkResource resource = saved.getResources(database).get(0);
        assertEquals("Labourer", resource.Resource);
        assertTrue(journal(database, "EmergentWorks", work.ID).startsWith("S"));
        // Both the work and its resource line are expected to have journal entries starting with
        // S.
        assertTrue(journal(database, "EmergentWorkResources", resource.ID).startsWith("S"));

        // a tap opens it; Delete asks, then removes it
        saved.open(list, false);
        EmergentWorkActivity viewing = startedActivity(list, EmergentWorkActivity.class);
        assertEquals(saved.EmergentWorkNumber, viewing.getTitle().toString());
        shadowOf(viewing).clickMenuItem(9004);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the removal confirmed by the prompt's positive button run before the row is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(EmergentWork.get(database, work.ID));
        // After the delete, the journal entry is expected to end with D.
        assertTrue(journal(database, "EmergentWorks", work.ID).endsWith("D"));
    }
}
