/*
 * Settings screen for the recover app, built on the shared settings activity. It creates its
 * settings and custom fragment lazily.
 */
package com.albevia.recover.activities;

import androidx.fragment.app.Fragment;

import com.albevia.fibre.activities.FibreSettingsActivity;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.fragments.RecoverSettingsFragment;

public class RecoverSettingsActivity extends FibreSettingsActivity<RecoverSettings> {

    private RecoverSettings settings;

    protected RecoverSettings getSettings() {
        if (settings == null)
            settings = new RecoverSettings(this);
        return settings;
    }

    private RecoverSettingsFragment customFragment;

    @Override
    protected Fragment getCustomFragment() {

        // Created through the fragment's factory on first request and reused afterwards, so the
        // screen always shows one fragment instance.
        if (customFragment == null)
            customFragment = RecoverSettingsFragment.instanceOf();
        return customFragment;
    }
}
