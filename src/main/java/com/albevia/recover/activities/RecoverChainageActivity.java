package com.albevia.recover.activities;

import com.albevia.fibre.activities.ChainageActivity;
import com.albevia.recover.classes.RecoverSettings;

/**
 * Chainage screen bound to the Recover settings type, so chainage lookups read this app's
 * configuration.
 */
public class RecoverChainageActivity extends ChainageActivity<RecoverSettings> {

    @Override
    public RecoverSettings createSettings() {
        return new RecoverSettings(this);
    }
}
