/*
 * Fixes ProgressAsyncTask's progress type to String and passes true as its final constructor
 * argument; the second constructor also forwards an error callback.
 */
package com.albevia.fibre.classes;

import android.app.Activity;

public abstract class IndeterminateProgressAsyncTask <TParams, TResult> extends ProgressAsyncTask<TParams, String, TResult> {

    public IndeterminateProgressAsyncTask(Activity context, String title, String message, AsyncTaskListener callback) {
        super(context, title, message, callback, true);
    }

    public IndeterminateProgressAsyncTask(Activity context, String title, String message, AsyncTaskListener callback, AsyncTaskListener errorCallback) {
        super(context, title, message, callback, errorCallback, true);
    }
}
