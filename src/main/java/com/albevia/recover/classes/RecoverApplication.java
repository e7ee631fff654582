/*
 * Supplies this app's settings object, settings screen, notification icon and preferences name to
 * the shared application base class.
 */
package com.albevia.recover.classes;

import androidx.appcompat.app.AppCompatActivity;

import com.albevia.fibre.classes.FibreApplication;
import com.albevia.recover.R;
import com.albevia.recover.activities.RecoverSettingsActivity;

public class RecoverApplication extends FibreApplication<RecoverSettings> {
    private RecoverSettings settings;

    @Override
    public RecoverSettings getSettings() {
        // Created on first use with the application context and reused on every later call.
        if (settings == null) {
            settings = new RecoverSettings(getApplicationContext());
        }
        return settings;
    }

    @Override
    public Class<? extends AppCompatActivity> getSettingsActivityClass() {
        return RecoverSettingsActivity.class;
    }

    @Override
    public int getNotificationIconResourceId() {
        return R.drawable.recover_3_128x128;
    }

    @Override
    public String getSharedPreferencesName() {
        // Same name that RecoverSettings passes to its superclass constructor.
        return RecoverSettings.PREFERENCES;
    }
}
