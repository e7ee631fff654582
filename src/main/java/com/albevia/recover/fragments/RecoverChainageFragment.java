/*
 * Adapts the generic chainage fragment to RecoverSettings, building the settings from the host
 * activity on first request and taking its database from ChainagePoint.
 */
package com.albevia.recover.fragments;

import android.database.sqlite.SQLiteDatabase;

import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.fragments.ChainageFragment;
import com.albevia.recover.classes.RecoverSettings;

public class RecoverChainageFragment extends ChainageFragment<RecoverSettings> {
    private RecoverSettings settings;

    @Override
    public RecoverSettings getSettings() {
        // Built from getActivity() on the first call and reused after that, so later calls return
        // the same object.
        if (this.settings == null)
            this.settings = new RecoverSettings(getActivity());
        return this.settings;
    }

    public RecoverChainageFragment() { super(); }

    @Override
    public SQLiteDatabase getChainageDatabase() { return ChainagePoint.getChainageDatabase(this.getActivity()); }
}
