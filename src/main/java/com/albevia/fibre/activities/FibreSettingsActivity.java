package com.albevia.fibre.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.fragments.GeneralSettingsFragment;
import com.albevia.shared.R;

/**
 * Settings screen: the framework's general settings, followed by the app's own settings fragment
 * when the subclass supplies one.
 */
public abstract class FibreSettingsActivity<S extends FibreSettings> extends AppCompatActivity {

    protected abstract S getSettings();

    /**
     * The app's own settings, shown below the general settings. None by default.
     */
    protected Fragment getCustomFragment() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitle("Settings");

        // The settings must be set before the fragment's onActivityCreated reads them.
        GeneralSettingsFragment<S> generalSettingsFragment = new GeneralSettingsFragment<>();
        generalSettingsFragment.setSettings(getSettings());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.general_settings_container, generalSettingsFragment);

        Fragment customFragment = getCustomFragment();
        if (customFragment != null) {
            transaction.replace(R.id.custom_settings_container, customFragment);
        }

        // Committed at once, so fragments restored after recreation are replaced before they
        // read their settings.
        transaction.commitNow();
    }
}
