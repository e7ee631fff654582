/*
 * Fixes ProgressAsyncTask2's progress type to String and forwards a typed success callback for the
 * result and a plain error callback, with true as the final constructor argument.
 */
package com.albevia.fibre.classes;

import android.app.Activity;

import com.albevia.common.listeners.Callback;
import com.albevia.fibre.listeners.ObjectCallback;

public abstract class IndeterminateProgressAsyncTask2 <TParams, TResult> extends ProgressAsyncTask2<TParams, String, TResult> {

    public IndeterminateProgressAsyncTask2(
            Activity activity,
            String title,
            String message,
            ObjectCallback<TResult> successCallback,
            Callback errorCallback) {

        super(activity, title, message, successCallback, errorCallback, true);
    }
}
