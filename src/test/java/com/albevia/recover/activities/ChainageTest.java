/*
 * Robolectric tests of the chainage features, each run against a freshly started test server with
 * the Demo Shire database open. The first test drives the chainage screen through its
 * location-permission request. Denying it must raise an alert that finishes the screen. Granting
 * it must report the chainage point nearest a simulated GPS fix, plus the chainage points of the
 * logged positions. The second test builds a chainage tile provider. Its first request for a tile
 * returns null and starts the generator service. Once the test runs that service, a PNG lands in
 * the tiles folder and the provider serves it.
 */
package com.albevia.recover.activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.albevia.fibre.classes.ChainageTileGeneratorService;
import com.albevia.fibre.helpers.TileHelper;
import com.albevia.fibre.locationlogging.LocationLog;
import com.albevia.fibre.locationlogging.LocationLogDatabaseHelper;
import com.albevia.fibre.tileproviders.ChainageTileProvider;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import com.albevia.recover.TestSupport;
import com.albevia.shared.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChainageTest {

    @Before
    public void setUp() throws Exception {
        // The server is started before the database is opened. tearDown stops it again, so every
        // test gets its own server.
        TestSupport.startServer();
        TestSupport.openDatabase("Demo Shire");
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServer();
    }

    /**
     * The options item opens the locator. Refused the location permission, it says so and closes; allowed it, it shows
     * the chainage point nearest to the device and how far it is, and the chainage points of the logged positions.
     */
    @Test
    public void locatorShowsNearestPoint() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the screen opens so the screen's location requests have a live
        // provider. The fix simulated below is delivered on this same provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RecoverMainActivity main = TestSupport.mainScreen();

        shadowOf(main).clickMenuItem(107);
        // This first opening happens before the permission is granted, so setup() makes the
        // activity request ACCESS_FINE_LOCATION, as the next line checks.
        RecoverChainageActivity refused = Robolectric.buildActivity(RecoverChainageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(refused).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records permission requests but never answers them, so the denial is fed
        // back to the activity by hand.
        refused.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Access to Location denied", TestSupport.alertTitle());
        // Pressing the positive button of the denial alert is what ends the screen.
        TestSupport.pressAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(refused.isFinishing());

        // The grant is made at application level, so the second screen built below finds the
        // permission already held.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the log helper is a static one that outlives a test: start from an empty log
        LocationLog.clearLog(LocationLogDatabaseHelper.getDatabase(application));
        // Exactly one position is logged, next to chainage 100. The list below must therefore hold
        // one entry ending in 100.0.
        new LocationLog(new LatLng(-27.4741, 152.99005)).save(LocationLogDatabaseHelper.getDatabase(application)); // 1 m from chainage 100
        shadowOf(main).clickMenuItem(107);
        // A new menu click yields a new intent, so this is a second activity instance, not the
        // refused one reopened.
        RecoverChainageActivity chainage = Robolectric.buildActivity(RecoverChainageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // between chainage 1000 (-27.4660, 152.9905) and 1100 (-27.4651, 152.99055), a third of the way on
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Latitude goes from -27.4660 to -27.4651 between chainage 1000 and 1100, a change of
        // 0.0009. -27.4657 is 0.0003 along, a third. So the fix is about 33 m past 1000 and about
        // 67 m short of 1100, which makes 1000 nearest.
        location.setLatitude(-27.4657);
        location.setLongitude(152.990515);
        shadowOf(locationManager).simulateLocation(location);
        // The location reaches the screen asynchronously, so the test polls until the title has
        // its final wording before asserting.
        TestSupport.waitFor(() -> ((TextView) chainage.findViewById(R.id.title)).getText().toString().endsWith("m from the nearest chainage point"));

        assertEquals("33 m from the nearest chainage point", ((TextView) chainage.findViewById(R.id.title)).getText().toString());
        assertEquals("1000", ((TextView) chainage.findViewById(R.id.row_3_text)).getText().toString());
        // below, the chainage points of the logged positions
        ListView logged = chainage.findViewById(android.R.id.list);
        // The adapter is set only once the logged positions are loaded, so it may still be null
        // right after the fix.
        TestSupport.waitFor(() -> logged.getAdapter() != null);
        assertEquals(1, logged.getAdapter().getCount());
        // A row reads road, section and chainage, separated by " | ". The chainage prints as a
        // double.
        assertEquals("Demo Road | Demo Road 0-2.5 km | 100.0", logged.getAdapter().getItem(0));
    }

    /** The map's chainage layer (as the record map makes it) asks for a tile: the first request has the service draw it into the cache, the next serves it. */
    @Test
    public void mapTileIsGeneratedAndServed() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        TileProvider provider = new ChainageTileProvider(application, ChainageTileProvider.getTilesFolder(application));

        // The tile coordinates are those of the zoom-15 tile containing chainage point 1000, so
        // the tile covers chainage.
        Point tile = TileHelper.getTilePoint(new LatLng(-27.4660, 152.9905), 15);
        // Null means the tile is not in the cache yet. Instead of drawing it, the provider starts
        // the generator service, and the next line captures the intent it sent.
        assertNull(provider.getTile(tile.x, tile.y, 15));
        Intent request = shadowOf(application).getNextStartedService();
        assertEquals(ChainageTileGeneratorService.class.getName(), request.getComponent().getClassName());
        // Robolectric does not run started services itself, so the service is built from the
        // captured intent and given one start command (flags 0, start id 1).
        Robolectric.buildService(ChainageTileGeneratorService.class, request).create().startCommand(0, 1);
        Tile[] served = new Tile[1];
        // A lambda cannot assign a local variable, so the served tile is kept in a one-element
        // array. Polling ends when the provider finds the generated file.
        TestSupport.waitFor(() -> (served[0] = provider.getTile(tile.x, tile.y, 15)) != null);

        // The cache file is named ch_<x>_<y>_<zoom>.png, here with zoom 15.
        assertTrue(new File(ChainageTileProvider.getTilesFolder(application), String.format("ch_%s_%s_%s.png", tile.x, tile.y, 15)).exists());
        Bitmap bitmap = BitmapFactory.decodeByteArray(served[0].data, 0, served[0].data.length);
        // Decoding proves the served bytes are a real image whose width matches the Tile's
        // reported width.
        assertEquals(served[0].width, bitmap.getWidth());
    }
}
