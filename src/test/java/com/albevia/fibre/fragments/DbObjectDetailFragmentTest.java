/*
 * Opens one Demo Shire damage in DamageActivity and checks three things its detail fragment does:
 * filling position and chainage from simulated GPS locations, reordering and hiding fields through
 * the field settings dialog, and saving a field's value as the default for new damages. setUp
 * starts the server, opens the database, sets a current event and keeps the settings and database
 * for the tests. openDamage must run before the screen helpers, and it keeps the controller so a
 * test can recreate the last screen opened. Helpers from TestSupport press buttons inside a named
 * field's control and read its shown text.
 */
package com.albevia.fibre.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.albevia.common.fragments.DatePickerDialogFragment;
import com.albevia.fibre.activities.LatLngDbObjectActivityBase;
import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.dslv.DragSortListView;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;
import com.albevia.recover.damage.DamageActivity;
import com.albevia.recover.damage.DamagesActivity;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import static com.albevia.recover.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the record screens share, seen on the damage screen: position and chainage, field settings, default values. */
@RunWith(RobolectricTestRunner.class)
public class DbObjectDetailFragmentTest {
    /**
     * The damage every test opens, looked up in the database for its local _id.
     */
    private static final String DAMAGE_ID = "9d000000-0000-4000-8000-000000000001";

    private RecoverSettings settings;
    private SQLiteDatabase database;
    /**
     * Set by each openDamage call, so recreate acts on the most recently opened screen.
     */
    private ActivityController<DamageActivity> screenController;

    @Before
    public void setUp() throws Exception {
        startServer();
        openDatabase("Demo Shire");
        settings = new RecoverSettings(RuntimeEnvironment.getApplication());
        settings.setCurrentEventID("5c9e1f20-1a2b-4c3d-8e4f-000000000001");
        database = settings.getDefaultDatabase();
    }

    @After
    public void tearDown() throws Exception {
        stopServer();
    }

    private DamageActivity openDamage() {
        // The intent carries the damage's _id from the database rather than DAMAGE_ID itself;
        // setup takes the activity through to resumed.
        screenController = Robolectric.buildActivity(DamageActivity.class, LatLngDbObjectActivityBase.createIntent(
                RuntimeEnvironment.getApplication(), DamageActivity.class, Damage.get(database, DAMAGE_ID)._id, false)).setup();
        return screenController.get();
    }

    /** Where the chainage point so many hundred metres along Demo Road lies. */
    private static Location chainagePoint(double hundredMetres) {
        // Each hundred metres moves the point by 0.0009 degrees of latitude and 0.00005 of
        // longitude. For 30 that gives -27.448 and 152.9915, which the first check reads back as
        // shown text.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-27.4750 + hundredMetres * 0.0009);
        location.setLongitude(152.9900 + hundredMetres * 0.00005);
        return location;
    }

    @Test
    public void thePositionComesFromTheDeviceAndTheChainageFromTheNearestPoint() throws Exception {
        // Fine location permission is granted and the GPS provider enabled so that the refresh
        // buttons can receive the simulated locations.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DamageActivity screen = openDamage();
        shadowOf(screen).clickMenuItem(9005);

        // Refresh on LatLng waits for a location. The one simulated at 30 hundred metres arrives
        // when the looper idles and sets the position, a ChainageFrom of 3000, and the Location
        // text of the range holding 3000.
        press(screen, "LatLng", R.id.refresh);
        shadowOf(locationManager).simulateLocation(chainagePoint(30));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-27.448000,  152.991500", shown(screen, "LatLng"));
        assertEquals("3000", shown(screen, "ChainageFrom"));
        assertEquals("Demo Road 2.5-4.9 km", ((Damage) detail(screen).getObject()).Location);

        // the end of the damage sets the chainage-to only
        press(screen, "To Latitude / Longitude", R.id.refresh);
        // At 35 hundred metres ChainageTo becomes 3500, and ChainageFrom keeps its 3000.
        shadowOf(locationManager).simulateLocation(chainagePoint(35));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3500", shown(screen, "ChainageTo"));
        assertEquals("3000", shown(screen, "ChainageFrom"));

        // asked to prompt always, the user picks a point on a map of the points nearby, here not the nearest
        UserSetting prompt = UserSetting.create(settings, "ChainagePrompt");
        // The setting is saved before the next refresh, so that refresh reads it.
        prompt.SettingValue = "3";
        prompt.save(settings);
        press(screen, "LatLng", R.id.refresh);
        // 20.4 lies nearest the point at 20, but the map is used to pick the point at 21, so a
        // result of 2100 shows that the picked point wins over the nearest.
        shadowOf(locationManager).simulateLocation(chainagePoint(20.4));
        shadowOf(Looper.getMainLooper()).idle();
        SelectChainagePointDialogFragment<?> select = fragment(screen.getSupportFragmentManager(), SelectChainagePointDialogFragment.class);
        SelectChainagePointFragment<?> map = fragment(select.getChildFragmentManager(), SelectChainagePointFragment.class);
        LatLng wanted = new LatLng(chainagePoint(21).getLatitude(), chainagePoint(21).getLongitude());
        Marker[] marker = new Marker[1];
        // Markers are added to the map after the dialog shows, so the search is polled; a marker
        // is matched on latitude alone, within 1e-7 degrees.
        waitFor(() -> {
            for (Marker each : map.getMap().getMarkers()) {
                if (Math.abs(each.getPosition().latitude - wanted.latitude) < 1e-7) marker[0] = each;
            }
            return marker[0] != null;
        });
        map.getMap().performMarkerClick(marker[0]);
        select.getView().findViewById(R.id.select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2100", shown(screen, "ChainageFrom"));

        // the screen rebuilt while the map of points is up closes it
        press(screen, "LatLng", R.id.refresh);
        shadowOf(locationManager).simulateLocation(chainagePoint(20.4));
        shadowOf(Looper.getMainLooper()).idle();
        // The controller's recreate gives the rebuilt activity; after idling, its fragment manager
        // no longer holds the point dialog.
        DamageActivity turned = screenController.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(turned.getSupportFragmentManager(), SelectChainagePointDialogFragment.class));
    }

    @Test
    public void fieldSettingsReorderAndHideFields() throws Exception {
        DamageActivity screen = openDamage();
        // a field unticked and cancelled comes back ticked
        CustomiseFieldSettingsDialogFragment dialog = customiseFieldSettings(screen);
        DragSortListView fields = dialog.getView().findViewById(android.R.id.list);
        // getChildAt(2) is the third row on screen, which is adapter position 2 while the list is
        // not scrolled.
        fields.getChildAt(2).findViewById(R.id.checked_text).performClick();
        dialog.getView().findViewById(R.id.cancel).performClick();
        dialog = customiseFieldSettings(screen);
        fields = dialog.getView().findViewById(android.R.id.list);
        assertTrue(((FieldSetting) fields.getAdapter().getItem(2)).isVisible);
        assertEquals("PrimaryLocation", label(fields, 2));

        // PrimaryLocation is dragged to the top, Location unticked
        View row = fields.getChildAt(2);
        long time = SystemClock.uptimeMillis();
        // The touch goes down at the middle of row 2, and the looper then runs a second of queued
        // time so any delayed handling of the held press has run. The touch then moves and lifts
        // near the top of the list, so the row lands at position 0.
        fields.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, row.getTop() + row.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        fields.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, row.getHeight(), 0));
        fields.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The rows above shift down by one, leaving Location at position 3; it is then unticked
        // and the dialog closed with done.
        assertEquals("PrimaryLocation", label(fields, 0));
        assertEquals("Location", label(fields, 3));
        fields.getChildAt(3).findViewById(R.id.checked_text).performClick();
        dialog.getView().findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The detail fragment is rebuilt with PrimaryLocation first and no control for Location; a
        // newly opened screen shows the same, so the order and the hiding were saved.
        assertEquals("PrimaryLocation", firstFieldLabel(screen));
        assertNull(detail(screen).getLabelValueControl("Location"));
        // and so it opens next time
        DamageActivity again = openDamage();
        assertEquals("PrimaryLocation", firstFieldLabel(again));
        assertNull(detail(again).getLabelValueControl("Location"));
    }

    /** Field Settings from the record screen's menu, then its Customise button. */
    private static CustomiseFieldSettingsDialogFragment customiseFieldSettings(DamageActivity screen) {
        // Menu item 9013 opens the field settings dialog, and its Customise button brings up the
        // list of fields used by the caller; both steps idle so the views exist.
        shadowOf(screen).clickMenuItem(9013);
        shadowOf(Looper.getMainLooper()).idle();
        CustomiseFieldSettingsDialogFragment dialog = fragment(screen.getSupportFragmentManager(), CustomiseFieldSettingsDialogFragment.class);
        dialog.getView().findViewById(R.id.customise).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static String label(ListView fields, int position) {
        return ((FieldSetting) fields.getAdapter().getItem(position)).label;
    }

    private static String firstFieldLabel(DamageActivity screen) {
        // A ScrollView has a single child, here holding one row per shown field; the label of its
        // first row is the first field on screen.
        ViewGroup fields = (ViewGroup) ((ScrollView) detail(screen).getView().findViewById(R.id.scroll)).getChildAt(0);
        return ((TextView) fields.getChildAt(0).findViewById(R.id.label)).getText().toString();
    }

    @Test
    public void aDefaultValueSetOnOneDamageFillsTheNextNewOne() throws Exception {
        DamageActivity screen = openDamage();
        shadowOf(screen).clickMenuItem(9005);
        // Lookup on TargetDate opens the date picker dialog; the date is set on its DatePicker and
        // confirmed with OK.
        press(screen, "TargetDate", R.id.lookup);
        DatePickerDialogFragment dates = fragment(screen.getSupportFragmentManager(), DatePickerDialogFragment.class);
        ((DatePicker) dates.getView().findViewById(R.id.datePicker)).updateDate(2030, Calendar.JANUARY, 15);
        dates.getView().findViewById(R.id.ok_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a long press on the field offers its value as the default
        AlertDialog menu = longPress(screen, "TargetDate");
        // The first row of the long-press menu offers to make the current value the default, shown
        // in year-month-day form; the row's text doubles as the failure message.
        assertTrue(menu.getListView().getAdapter().getItem(0).toString(), menu.getListView().getAdapter().getItem(0).toString().startsWith("Set to '2030-01-15"));
        menu.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        // A new list screen is built with no intent; menu item 9000 starts a DamageActivity, which
        // startedActivity returns.
        DamagesActivity list = Robolectric.buildActivity(DamagesActivity.class).setup().get();
        shadowOf(list).clickMenuItem(9000);
        DamageActivity added = startedActivity(list, DamageActivity.class);
        // The default fills the new damage's TargetDate, shown in day/month/year form.
        assertEquals("15/01/2030", shown(added, "TargetDate"));

        // the menu then offers to clear it
        menu = longPress(added, "TargetDate");
        // With a default set, the second row offers to clear it; taking it leaves no default for
        // TargetDate.
        assertTrue(menu.getListView().getAdapter().getItem(1).toString().startsWith("Clear (currently '2030-01-15"));
        menu.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((Damage) detail(added).getObject()).getDefaultValue(settings, "TargetDate"));
    }

    private static AlertDialog longPress(DamageActivity screen, String column) {
        // The long press goes to the lookup button inside the field's control. idle lets the
        // dialog show, and ShadowDialog returns the latest one, cast to AlertDialog.
        detail(screen).getLabelValueControl(column).getRootLayout().findViewById(R.id.lookup).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
