/*
 * Application base class that, on top of FibreApplication's setup, starts the subclass's
 * differential synchronisation service at creation and on request, but only when the settings
 * report that differential synchronisation is supported.
 */
package com.albevia.fibre.classes;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class FibreDifferentialSynchronisationApplication<S extends FibreSettings, R extends PeriodicTaskReceiver> extends FibreApplication<S> {

    public abstract Class<?> getDifferentialSynchronisationServiceClass();


    private static final String TAG = "FibreDiffSyncApp";

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate()");

        startDifferentialSynchronisationService();
    }

    /**
     * For a service already running, startService delivers another start command rather than
     * creating a second instance.
     */
    public void restartDifferentialSynchronisationService() {
        startDifferentialSynchronisationService();
    }

    private void startDifferentialSynchronisationService() {
        Context applicationContext = this.getApplicationContext();
        if (getSettings().getAppSupportsDifferentialSynchronisation()) {
            Intent differentialSynchronisationIntent = new Intent(applicationContext, getDifferentialSynchronisationServiceClass());
            startService(differentialSynchronisationIntent);
        }
    }

}
