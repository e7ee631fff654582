/*
 * Runs background work for an Activity that can be swapped while the task runs, calling
 * onActivityAttached or onActivityDetached as setActivity receives an Activity or null. The task
 * registers with AsyncTaskHelper under its current Activity before it runs and deregisters when it
 * finishes or is cancelled. Subclasses that override onPreExecute, onPostExecute or onCancelled
 * must call the superclass method to keep that registration correct.
 */
package com.albevia.fibre.classes;

import android.app.Activity;
import android.os.AsyncTask;

import com.albevia.fibre.helpers.AsyncTaskHelper;

/**
 * Generic task whose Activity can be detached and reattached while it runs.
 */
public abstract class CustomAsyncTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult> {
    private Activity mActivity;

    public CustomAsyncTask(Activity activity) {
        this.mActivity = activity;
    }

    protected Activity getActivity() {
        return this.mActivity;
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;

        if(this.mActivity == null) {
            onActivityDetached();
        } else {
            onActivityAttached();
        }
    }

    protected void onActivityAttached() {}

    protected void onActivityDetached() {}

    @Override
    protected void onPreExecute() {
        // Registers under whatever Activity is held at start, which may be null if it was detached
        // first.
        AsyncTaskHelper.addTask(this.mActivity, this);
    }

    @Override
    protected void onPostExecute(TResult result) {
        AsyncTaskHelper.removeTask(this);
    }

    @Override
    protected void onCancelled() {
        AsyncTaskHelper.removeTask(this);
    }
}
