/*
 * Base for background tasks that show progress in the superclass's dialog. Each Progress value
 * updates the dialog's message, value and maximum. Subclasses supply the log tag.
 */
package com.albevia.fibre.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

public abstract class DeterminateProgressAsyncTask<TParams, TResult>
        extends ProgressAsyncTask<TParams, Progress, TResult>
{
    @Override
    protected abstract String getTag();

    public DeterminateProgressAsyncTask(Activity activity, String message, String cancelMessage,
            AsyncTaskListener cancelListener)
    {
        super(activity, message, cancelMessage, cancelListener, false);
    }

    public DeterminateProgressAsyncTask(Activity activity, String message, String cancelMessage,
            AsyncTaskListener cancelListener,
            AsyncTaskListener postExecuteListener)
    {
        super(activity, message, cancelMessage, cancelListener, postExecuteListener, false);
    }

    @Override
    protected void onProgressUpdate(Progress... progress)
    {
        // Only the first Progress in a batch is used. A null or empty array counts as no update.
        Progress thisProgress = progress != null && progress.length > 0 ? progress[0] : null;

        if (getActivity() != null && getProgressDialog() != null && thisProgress != null)
        {
            ProgressDialog dialog = getProgressDialog();
            dialog.setMessage(thisProgress.message);
            dialog.setProgress(thisProgress.value);
            dialog.setMax(thisProgress.max);
        }
        else
        {
            // Reached whenever the activity, the dialog or the progress value is missing.
            Log.d(getTag(), "Progress updated while no Activity was attached.");
        }
    }
}
