/*
 * Hosts a chainage fragment in one container once fine location permission is held. onCreate
 * checks the permission. If it is already granted, the fragment is added at once; otherwise a
 * request with code 0 is made. onRequestPermissionsResult then either adds the fragment or shows
 * an alert whose button closes the activity. Settings come from the subclass's createSettings and
 * are built lazily, then handed to the fragment when it is first created, so both share one
 * settings instance.
 */
package com.albevia.fibre.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.fragments.ChainageFragment;
import com.albevia.shared.R;

public abstract class ChainageActivity<S extends FibreSettings> extends AppCompatActivity {

    /**
     * Built on the first getSettings call and reused after that.
     */
    private S settings;

    private ChainageFragment<S> chainageFragment;

    public S getSettings() {
        if(settings==null)
        {
            settings = createSettings();
        }
        return settings;
    }

    public abstract S createSettings();

    public ChainageFragment<S> getChainageFragment() {
        if (chainageFragment == null)
        {
            // Created once per activity instance, and given its settings before it is committed to
            // the container.
            chainageFragment = new ChainageFragment<S>();
            chainageFragment.setSettings(getSettings());
        }
        return chainageFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        setTitle("Chainage Locator");

        int fineLocationCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if(fineLocationCheck== PackageManager.PERMISSION_DENIED)
        {
            // Request code 0 is the value onRequestPermissionsResult matches on, so the two must
            // change together.
            ActivityCompat.requestPermissions(this ,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},0);
        }
        else
        {
            addChainageFragment();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 0) {
            // An interrupted request delivers no results; treat it as denied
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleRequestLocationAccessGranted();
            } else {
                handleRequestLocationAccessDenied();
            }
        }
    }

    private void handleRequestLocationAccessGranted() {
        addChainageFragment();
    }

    private void handleRequestLocationAccessDenied() {
        AlertHelper.showLocationAccessDeniedAlert(this, (dialog, which) -> finish());
    }

    private void addChainageFragment() {
        ChainageFragment<S> fragment = getChainageFragment();

        // replace rather than add, so any fragment already in the container is swapped out instead
        // of stacked.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }
}
