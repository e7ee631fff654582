/*
 * Shows a database manager fragment and passes it the settings object held by the application. On
 * a fresh start the fragment is built from those settings and added. After recreation the fragment
 * manager already holds it, so it is looked up by id and given the settings again. onResume passes
 * the settings once more each time the activity comes back to the foreground.
 */
package com.albevia.fibre.activities;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.albevia.common.helpers.MenuHelper;
import com.albevia.fibre.classes.FibreApplication;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.fragments.DatabaseManagerFragment;
import com.albevia.shared.R;

public class DatabaseManagerActivity<S extends FibreSettings> extends FragmentActivity {

    private DatabaseManagerFragment<S> fragment;
    private S settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MenuHelper.enforceOverflowMenu(this);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.single_fragment);

        FragmentManager fm = getSupportFragmentManager();
        // Unchecked cast; this is null on a fresh start and holds the restored fragment after
        // recreation.
        fragment = (DatabaseManagerFragment<S>) fm.findFragmentById(R.id.fragment);
        if(fragment ==null) {
            fm.beginTransaction()
                    .add(R.id.fragment, getFragment()).commit();
        } else {
            fragment.setSettings(getSettings());
        }
    }

    @NonNull
    private DatabaseManagerFragment<S> getFragment() {
        // Builds the fragment from the settings only when onCreate found none to restore.
        if(fragment ==null) {
            fragment = DatabaseManagerFragment.instanceOf(getSettings());
        }
        return fragment;
    }

    private S getSettings() {
        if(settings ==null) {
            // Unchecked cast of the application's settings to S, so the type argument must match
            // what the application returns.
            settings = (S) ((FibreApplication)getApplication()).getSettings();
        }
        return settings;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the fragment's settings on every resume. The fragment always exists by now,
        // because onCreate either restores it or builds it through getFragment.
        fragment.setSettings(getSettings());
    }
}
