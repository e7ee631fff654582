/*
 * Runs a subclass's performTask on AsyncTask's background thread and hands the outcome to the
 * callbacks given at construction. The result listener is called after normal completion, and the
 * cancel listener after cancellation; either may be null and is then skipped.
 */
package com.albevia.fibre.classes;

import android.os.AsyncTask;
import android.util.Log;

import com.albevia.common.listeners.Callback;
import com.albevia.fibre.listeners.ObjectCallback;

public abstract class ListenerAsyncTask<TParams, TProgress, TResult> extends AsyncTask<TParams, TProgress, TResult> {

    private ObjectCallback<TResult> resultListener;
    private Callback cancelListener;

    public abstract TResult performTask(TParams params);

    protected abstract String getTag();

    public ListenerAsyncTask(ObjectCallback<TResult> resultListener, Callback cancelListener) {

        this.resultListener = resultListener;
        this.cancelListener = cancelListener;
    }

    @Override
    protected TResult doInBackground(TParams... params) {

        Log.d(getTag(), "doInBackground()");

        TResult result;

        // Only the first execute argument reaches performTask; with none, performTask receives
        // null.
        if (params == null || params.length == 0) {
            result = performTask(null);
        } else {
            result = performTask(params[0]);
        }

        return result;
    }

    @Override
    protected void onPostExecute(TResult result) {

        super.onPostExecute(result);

        Log.d(getTag(), "onPostExecute()");

        // Runs on the UI thread. AsyncTask skips it when the task was cancelled, so both listeners
        // do not fire for one run.
        if (resultListener != null) {
            resultListener.listen(result);
        }
    }

    @Override
    protected void onCancelled() {

        Log.d(getTag(), "onCancelled()");

        super.onCancelled();

        if (cancelListener != null) {
            cancelListener.listen();
        }
    }
}
