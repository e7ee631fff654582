/*
 * Tests the main menu's list-and-map screens. Each event screen first asks for an event. It then
 * shows that event's incomplete records as list rows and map markers, and a menu toggle switches
 * to the completed ones. Because loading is asynchronous, each check polls until both the list
 * titles and the marker latitudes match. Markers are compared as sorted sets of latitudes, so
 * marker order and repeated latitudes do not matter. The asset images screen needs no event, but
 * it refuses to open and asks for synchronisation once its table is gone.
 */
package com.albevia.recover.activities;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.albevia.fibre.fragments.DbObjectDialogFragment;
import com.albevia.fibre.fragments.FibreListFragment;
import com.albevia.fibre.fragments.FibreMapFragment;
import com.albevia.recover.TestSupport;
import com.albevia.recover.assetimages.AssetImagesActivity;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.DamagesActivity;
import com.albevia.recover.emergentworks.EmergentWorkActivity;
import com.albevia.recover.emergentworks.EmergentWorksActivity;
import com.albevia.recover.restorationwork.RestorationWorksActivity;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's list-and-map screens on the Demo Shire database of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MapListScreensTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        TestSupport.openDatabase("Demo Shire");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    /** Also: a row's quick-view dialog stays up when the screen comes back to the foreground, and its Open button opens the record. */
    @Test
    public void emergentWorks() throws Exception {
        // The controller is kept, unlike in the other tests, because this test later pauses and
        // resumes the activity.
        ActivityController<EmergentWorksActivity> controller = Robolectric.buildActivity(EmergentWorksActivity.class, TestSupport.mainListIntent("Emergent Works")).setup();
        EmergentWorksActivity screen = controller.get();
        checkEventScreen(screen, "Emergent Works : EV0001 - March Floods",
                Arrays.asList("EW00001", "EW00002"), Arrays.asList(-27.4615, -27.457), Arrays.asList("EW00003"), Arrays.asList(-27.4705));

        ListView list = TestSupport.fragment(screen.getSupportFragmentManager(), FibreListFragment.class).getListView();
        // The item id is taken from the adapter so the click carries the same id a real tap on row
        // 0 would. The row view itself is passed as null.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // Idling lets the quick-view dialog fragment be shown before the pause.
        shadowOf(Looper.getMainLooper()).idle();
        // A pause followed by a resume stands for leaving the screen and coming back. The dialog
        // must survive this cycle.
        controller.pause().resume();
        DbObjectDialogFragment<?, ?> dialog = TestSupport.fragment(screen.getSupportFragmentManager(), DbObjectDialogFragment.class);
        assertTrue(dialog.getDialog().isShowing());
        dialog.getView().findViewById(R.id.open).performClick();
        // The Open button must start the single-record activity rather than just close the dialog.
        assertEquals(EmergentWorkActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Also: a damage type that the server sends with no symbol colours still gets its markers. */
    @Test
    public void damages() throws Exception {
        // Both symbol colours of the Pothole type are set to NULL before the screen opens. The
        // marker checks below still expect every record's latitude, so null colours must not drop
        // any marker.
        new RecoverSettings(RuntimeEnvironment.getApplication()).getDefaultDatabase().execSQL(
                "UPDATE EventDamageTypes SET SymbolFontColor = NULL, SymbolFontBackColor = NULL WHERE DamageType = ?", new Object[]{"Pothole"});
        checkEventScreen(TestSupport.openFromMainList("Damages", DamagesActivity.class), "Damages : EV0001 - March Floods",
                Arrays.asList("DM00001", "DM00002", "DM00004"), Arrays.asList(-27.4705, -27.457, -27.448), Arrays.asList("DM00003"), Arrays.asList(-27.466));
    }

    @Test
    public void restorationWorks() throws Exception {
        checkEventScreen(TestSupport.openFromMainList("Restoration Works", RestorationWorksActivity.class), "Restoration Works : EV0001 - March Floods",
                Arrays.asList("RW00001", "RW00002"), Arrays.asList(-27.4705, -27.457), Arrays.asList("RW00003"), Arrays.asList(-27.466));
    }

    /** All the asset images, with no event; a database without their table asks for a synchronisation instead. */
    @Test
    public void assetImages() throws Exception {
        FragmentActivity screen = TestSupport.openFromMainList("Asset Images", AssetImagesActivity.class);
        // Two rows and two markers are awaited together, because the list and the map load
        // independently.
        TestSupport.waitFor(() -> TestSupport.listTitles(screen).size() == 2 && markers(screen).size() == 2);
        assertEquals("Asset Images", screen.getTitle().toString());
        assertEquals(Arrays.asList("Demo Road", "Demo Road"), TestSupport.listTitles(screen));
        // The TreeSet sorts ascending, so -27.475 comes before -27.4525 whatever order the markers
        // were added in.
        assertEquals(Arrays.asList(-27.475, -27.4525), new ArrayList<>(markers(screen)));

        new RecoverSettings(screen).getDefaultDatabase().execSQL("DROP TABLE AssetImages");
        // With the table dropped, opening the screen is expected to give no activity and only the
        // synchronisation alert.
        assertNull(TestSupport.openFromMainList("Asset Images", AssetImagesActivity.class));
        assertEquals("Synchronisation Required", TestSupport.alertTitle());
    }

    /**
     * With no event chosen the screen asks for one; then it lists the event's incomplete records
     * with their markers, and the show-completed toggle swaps them for the completed ones.
     */
    private static void checkEventScreen(FragmentActivity screen, String title, List<String> incomplete, List<Double> incompleteLatitudes,
                                         List<String> completed, List<Double> completedLatitudes) throws Exception {
        // The event prompt is the first alert. Item 0 is the event that appears in every expected
        // title, EV0001.
        assertEquals("Select Event", TestSupport.alertTitle());
        TestSupport.chooseAlertItem(0);
        // The expected latitudes become a TreeSet to match markers(), so duplicate latitudes in
        // the list would count once.
        TestSupport.waitFor(() -> TestSupport.listTitles(screen).equals(incomplete) && markers(screen).equals(new TreeSet<>(incompleteLatitudes)));
        assertEquals(title, screen.getTitle().toString());

        // This menu item is the show-completed toggle. Afterwards only completed records may
        // remain in both the list and the map.
        shadowOf(screen).clickMenuItem(9050);
        TestSupport.waitFor(() -> TestSupport.listTitles(screen).equals(completed) && markers(screen).equals(new TreeSet<>(completedLatitudes)));
    }

    /** The latitudes of the markers on the map stand-in. */
    private static TreeSet<Double> markers(FragmentActivity screen) {
        // Because a set is used, two markers at the same latitude count as one.
        TreeSet<Double> latitudes = new TreeSet<>();
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // A map fragment whose map is not ready yet adds nothing. The result is then smaller
            // than expected and waitFor keeps polling.
            if (fragment instanceof FibreMapFragment && ((FibreMapFragment<?>) fragment).getMap() != null) {
                for (Marker marker : ((FibreMapFragment<?>) fragment).getMap().getMarkers()) latitudes.add(marker.getPosition().latitude);
            }
        }
        return latitudes;
    }
}
