/*
 * Adds an asset image from the list while a simulated GPS fix is present. It checks that the new
 * record takes that position and the road, location and chainage found for it, then types a
 * sub-location, saves, and reads the row back from the database. The shared test server is started
 * before the test and stopped after it.
 */
package com.albevia.recover.assetimages;

import android.Manifest;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.albevia.recover.classes.RecoverSettings;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;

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
public class AssetImageActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    @Test
    public void addAnAssetImageWhereTheDeviceIs() throws Exception {
        openDatabase("Demo Shire");
        // Used at the end to read back the row that the screen saved.
        SQLiteDatabase database = new RecoverSettings(RuntimeEnvironment.getApplication()).getDefaultDatabase();
        // the device is at the chainage point 1200 m along Demo Road
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // Twelve steps from the base point: -27.4750 + 0.0108 = -27.4642 latitude, and 152.9900 +
        // 0.0006 = 152.9906 longitude.
        here.setLatitude(-27.4750 + 12 * 0.0009);
        here.setLongitude(152.9900 + 12 * 0.00005);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The fix reaches the app only with the permission granted and the provider enabled before
        // the location is simulated.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(here);

        AssetImagesActivity list = Robolectric.buildActivity(AssetImagesActivity.class).setup().get();
        // Menu item 9000 on the list starts AssetImageActivity for a new image, which
        // startedActivity then retrieves.
        shadowOf(list).clickMenuItem(9000);
        AssetImageActivity screen = startedActivity(list, AssetImageActivity.class);
        AssetImage image = (AssetImage) detail(screen).getObject();
        assertEquals("Asset Image", screen.getTitle().toString());
        assertTrue(detail(screen).getIsEditing());
        assertEquals(new LatLng(here.getLatitude(), here.getLongitude()), image.getLatLng());
        assertEquals("Demo Road", shown(screen, "PrimaryLocation"));
        assertEquals("Demo Road 0-2.5 km", shown(screen, "Location"));
        assertEquals("1200", shown(screen, "ChainageFrom"));

        type(screen, "SubLocation", "North verge");
        screen.findViewById(R.id.done).performClick();
        // Runs the work that the Done click posts to the main looper, so the save has finished
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        AssetImage saved = AssetImage.get(database, image.ID);
        assertEquals("North verge", saved.SubLocation);
        assertEquals(1200.0, saved.ChainageFrom, 0);
        // The journal helper's entry for the new row is expected to begin with S once it is saved.
        assertTrue(journal(database, "AssetImages", image.ID).startsWith("S"));
    }
}
