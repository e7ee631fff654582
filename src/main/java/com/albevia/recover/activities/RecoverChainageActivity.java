/*
 * Supplies the recover app's settings and chainage fragment to the shared chainage screen, for the
 * recover app's own settings type.
 */
package com.albevia.recover.activities;

import com.albevia.fibre.activities.ChainageActivity;
import com.albevia.fibre.fragments.ChainageFragment;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.fragments.RecoverChainageFragment;

public class RecoverChainageActivity extends ChainageActivity<RecoverSettings> {

    @Override
    public RecoverSettings createSettings() {
        return new RecoverSettings(this);
    }

    private RecoverChainageFragment chainageFragment;

    @Override
    public ChainageFragment<RecoverSettings> getChainageFragment() {
        // The fragment is created on first request and the same instance is returned on every
        // later call.
        if (chainageFragment == null)
            chainageFragment = new RecoverChainageFragment();
        return chainageFragment;
    }
}
