/*
 * Shows the chainage point nearest to the device in four label and value rows, using the fields
 * chosen in the chainage display settings. Each resume starts a location request. Its result picks
 * the nearest local point, updates the status and rows, and schedules the next request ten seconds
 * later on the main thread; onPause cancels that schedule. Each resume also runs a task that lists
 * the chainage points along the logged positions. The Customise menu edits a fresh copy of the
 * display settings and keeps it only on save.
 */
package com.albevia.fibre.fragments;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.albevia.common.helpers.MenuHelper;
import com.albevia.fibre.classes.ChainageDisplaySettings;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.helpers.LocationHelper;
import com.albevia.fibre.tasks.GetNearestChainagePointsFromLocationLogTask;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Chainage Locator: shows the chainage point nearest to the current position, with the fields
 * chosen in the user's chainage display settings, and refreshes it while the screen is shown.
 * Below it lists the chainage points along the positions in the location log.
 */
public class ChainageFragment<S extends FibreSettings> extends Fragment {

    /**
     * Menu item ids, used to tell the items apart in onOptionsItemSelected.
     */
    private static final int MENU_REFRESH = 9023;
    private static final int MENU_CUSTOMISE = 9024;
    /**
     * The delay between a location result and the next request.
     */
    private static final long REFRESH_INTERVAL_MILLISECONDS = 10000;

    private S settings;
    /**
     * Loaded lazily by getDisplaySettings and replaced when Customise is saved.
     */
    private ChainageDisplaySettings displaySettings;
    /**
     * Null until a point is found, and reset to null when no location is obtained; updateDisplay
     * then shows "-" in every row.
     */
    private ChainagePoint nearestPoint;
    /**
     * Set while a request is in flight, so refresh taps and timer runs do not overlap it.
     */
    private boolean isObtainingLocation;

    private TextView statusText;
    private TextView[] labelTexts;
    private TextView[] valueTexts;
    private ListView logPointsList;

    /**
     * Bound to the main looper, so the refresh runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks can cancel exactly the scheduled refresh.
     */
    private final Runnable refreshRunnable = this::obtainLocation;

    public S getSettings() {
        return settings;
    }

    public void setSettings(S settings) {
        this.settings = settings;
    }

    public SQLiteDatabase getChainageDatabase() {
        return getSettings().getChainageDatabase();
    }

    private ChainageDisplaySettings getDisplaySettings() {
        if (displaySettings == null) {
            displaySettings = ChainageDisplaySettings.getChainageDisplaySettings(getSettings());
        }
        return displaySettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This makes the fragment receive onCreateOptionsMenu and onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chainage, container, false);

        statusText = (TextView) view.findViewById(R.id.title);
        // The display has four fixed rows; updateDisplay walks these arrays by index.
        labelTexts = new TextView[]{
                (TextView) view.findViewById(R.id.row_1_label),
                (TextView) view.findViewById(R.id.row_2_label),
                (TextView) view.findViewById(R.id.row_3_label),
                (TextView) view.findViewById(R.id.row_4_label)};
        valueTexts = new TextView[]{
                (TextView) view.findViewById(R.id.row_1_text),
                (TextView) view.findViewById(R.id.row_2_text),
                (TextView) view.findViewById(R.id.row_3_text),
                (TextView) view.findViewById(R.id.row_4_text)};
        logPointsList = (ListView) view.findViewById(android.R.id.list);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rows are filled before any location arrives, so labels appear at once with "-" values.
        updateDisplay();
        obtainLocation();
        // The task runs on every resume, so the log list is rebuilt each time the screen returns.
        new GetNearestChainagePointsFromLocationLogTask<S>(this::handleLogPointsObtained).execute(getSettings());
    }

    @Override
    public void onPause() {
        super.onPause();
        // This stops the timer; a request already in flight still completes, but
        // handleLocationObtained returns without rescheduling once the fragment is not resumed.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MenuItem item = MenuHelper.addVisibleMenuItem(menu, MENU_REFRESH, "Refresh");
        item.setIcon(R.drawable.ic_menu_refresh);
        MenuHelper.addOverflowMenuItem(menu, MENU_CUSTOMISE, "Customise");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REFRESH) {
            obtainLocation();
            return true;
        } else if (item.getItemId() == MENU_CUSTOMISE) {
            openCustomise();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void obtainLocation() {
        // Cancelling first keeps a manual refresh from leaving a second timer queued.
        handler.removeCallbacks(refreshRunnable);

        // These early returns schedule nothing, so refreshing stops until the next resume or
        // Refresh.
        if (!ChainagePoint.chainageDbExists(getActivity())) {
            statusText.setText("No chainage data. Download it from the Database Manager.");
            return;
        }
        if (!LocationHelper.isGpsEnabled(getActivity())) {
            statusText.setText("GPS is disabled. Enable it to locate the nearest chainage.");
            return;
        }
        if (isObtainingLocation) {
            return;
        }

        isObtainingLocation = true;
        // An existing reading stays on screen while it is refreshed; the waiting message appears
        // only when there is none.
        if (nearestPoint == null) {
            statusText.setText("Obtaining your location...");
        }
        new LocationHelper(getActivity(), null).obtainLocation(this::handleLocationObtained);
    }

    private void handleLocationObtained(LocationHelper.ObtainLocationResult result) {
        // The flag is cleared before the resume check, so a later resume can start a new request.
        isObtainingLocation = false;
        if (!isResumed()) {
            return;
        }

        LatLng latLng = result == null ? null : LocationHelper.getLatLng(result.location);
        if (latLng == null) {
            nearestPoint = null;
            statusText.setText("Unable to obtain your location");
        } else {
            // Only points within the configured distance of the position are loaded; the nearest
            // of them is taken, or null if there are none.
            nearestPoint = ChainagePoint.getNearestPoint(
                    ChainagePoint.getLocalPoints(getChainageDatabase(), latLng, getSettings().getChainageDistanceInMetres()), latLng);
            // "%.0f" rounds the distance; for example, 12.6 becomes "13 m from the nearest
            // chainage point".
            statusText.setText(nearestPoint == null ? ChainagePoint.NO_NEARBY_POINT
                    : String.format(Locale.getDefault(), "%.0f m from the nearest chainage point", nearestPoint.DistanceInMetres));
        }
        updateDisplay();

        // The next request is timed from this result, so requests are at least ten seconds apart.
        handler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MILLISECONDS);
    }

    /**
     * One row per display field; a blank field hides its row.
     */
    private void updateDisplay() {
        for (int i = 0; i < labelTexts.length; i++) {
            String columnName = getDisplaySettings().getColumnName(i);
            // A row with no field chosen is hidden along with its label.
            int visibility = TextUtils.isEmpty(columnName) ? View.GONE : View.VISIBLE;
            labelTexts[i].setVisibility(visibility);
            valueTexts[i].setVisibility(visibility);
            if (visibility == View.GONE) {
                continue;
            }

            labelTexts[i].setText(ChainageDisplaySettings.getLabel(columnName));
            String value = nearestPoint == null ? null : nearestPoint.getStringValue(getActivity(), columnName);
            // A missing point or an empty value shows "-".
            valueTexts[i].setText(TextUtils.isEmpty(value) ? "-" : value);
        }
    }

    /**
     * Points met by several logged positions are listed once.
     */
    private void handleLogPointsObtained(List<ChainagePoint> points) {
        // Results arriving after onPause are dropped.
        if (!isResumed()) {
            return;
        }

        // LinkedHashSet keeps the first-seen order and drops repeated location strings.
        LinkedHashSet<String> locations = new LinkedHashSet<>();
        if (points != null) {
            for (ChainagePoint point : points) {
                locations.add(point.getLocationString());
            }
        }
        logPointsList.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>(locations)));
    }

    /**
     * The dialog edits a copy, so its changes are kept only when it is saved.
     */
    private void openCustomise() {
        // A fresh load rather than the cached object, so an unsaved dialog leaves the display
        // unchanged.
        final ChainageDisplaySettings editedSettings = ChainageDisplaySettings.getChainageDisplaySettings(getSettings());

        CustomiseChainageViewFragment<S> fragment = new CustomiseChainageViewFragment<>();
        fragment.setSettings(getSettings());
        fragment.setDisplaySettings(editedSettings);
        fragment.setSaveListener(() -> {
            // The edits are saved first, then become the cached settings, and the rows are redrawn
            // with them.
            editedSettings.save(getSettings());
            displaySettings = editedSettings;
            updateDisplay();
        });
        fragment.show(getFragmentManager(), null);
    }
}
