/*
 * Runs background work while it can show a ProgressDialog, then hands the result to a completion
 * callback. Subclasses supply the context, log tag and dialog settings. When showDialog is set,
 * onPreExecute builds and shows the dialog. Progress published from the background thread is
 * applied to it on the UI thread, and both onPostExecute and onCancelled dismiss it. Only a normal
 * finish reaches the callback, so a cancelled task never calls it, including one cancelled from
 * the dialog.
 */
package com.albevia.fibre.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.albevia.fibre.classes.Progress;
import com.albevia.fibre.listeners.ObjectCallback;

public abstract class ProgressTask<Parameters, Result> extends AsyncTask<Parameters, Progress, Result> {

	// Progress Constants
	//
	public static final String MESSAGE_THIS_MAY_TAKE_A_FEW_MOMENTS = "This may take a few moments depending on your connection speed.";
	public static final String MESSAGE_SERVER_PREPARING_DATA_THIS_MAY_TAKE_SEVERAL_MINUTES = "The server is preparing the data. This may take several minutes.";
	public static final String MESSAGE_FINISHING = "Finishing.";
	public static final String MESSAGE_CONTACTING_THE_SERVER = "Contacting the server.";

	// Constants
	//
	public static final String TAG = "ProgressTask";

	// Properties
	//
	private boolean showDialog;
	/**
	 * Receives the result after the dialog is dismissed; when it is null, completion is silent.
	 */
	private ObjectCallback<Result> completeCallback;

	// Dependencies
	//
	protected abstract Context getContext();
	protected abstract String getDialogTitle();
	protected abstract String getDialogMessage();
	protected abstract boolean getDialogIsIndeterminate();
	protected abstract boolean getDialogIsCancellable();
	protected abstract String getTag();

	// Dialog
	//
	private ProgressDialog progressDialog;
	protected ProgressDialog getProgressDialog() { return progressDialog; }
	protected boolean getShowDialog() { return showDialog; }
	public void setShowDialog(boolean value) { showDialog = value; }

	// Constructor
	//
	public ProgressTask(ObjectCallback<Result> completeCallback) {
		// The dialog is shown by default.
		this(true, completeCallback);
	}
	public ProgressTask(boolean showDialog, ObjectCallback<Result> completeCallback) {
		this.showDialog = showDialog;
		this.completeCallback = completeCallback;
	}

	@Override
	@SuppressWarnings("ConstantConditions")
	protected void onProgressUpdate(Progress... values) {
		// Only the first value is applied; any further values in the same batch are ignored. The
		// one-argument call resolves to the private overload below rather than AsyncTask's varargs
		// publishProgress, so it updates the dialog instead of republishing.
		if (values == null || values.length == 0) return;
		publishProgress(values[0]);
	}

	protected void updateMax(Integer max) {
		if (max==null) return;
		// A null max is ignored, and nothing happens while the dialog is disabled or not yet
		// created.
		if (!canPublishProgress()) return;
		getProgressDialog().setMax(max);
	}

	protected void updateProgress(Integer progress) {
		if (progress==null) return;
		if (!canPublishProgress()) return;
		ProgressDialog dialog = getProgressDialog();
		if (dialog == null) return;
		dialog.setProgress(progress);
	}

	/**
	 * True only when the dialog is enabled, a context exists and the dialog has been created; a
	 * missing context or dialog is logged under the subclass tag.
	 */
	protected boolean canPublishProgress() {

		boolean showDialog = getShowDialog();
		if (!showDialog) return false;

		Context context = getContext();
		if (context==null) {
			Log.d(getTag(), "Progress updated while no context is available.");
			return false;
		}

		ProgressDialog progressDialog = getProgressDialog();
		if (progressDialog==null) {
			Log.d(getTag(), "Progress updated while no dialog is available.");
			return false;
		}

		return true;
	}

	private void publishProgress(Progress progress) {

		if (progress == null) return;
		if (!canPublishProgress()) return;

		ProgressDialog progressDialog = getProgressDialog();

		// All four dialog fields come from one Progress snapshot, so message, value, format and
		// max stay consistent.
		progressDialog.setMessage(progress.message);
		progressDialog.setProgress(progress.value);
		progressDialog.setProgressNumberFormat(progress.getProgressNumberFormat());
		progressDialog.setMax(progress.max);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// With the dialog disabled none is created, so later progress and dismiss calls do
		// nothing.
		if (!getShowDialog()) return;
		showProgressDialog();
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// The dialog is dismissed first, then the callback receives the result.
		dismissDialog();
		if (completeCallback == null) return;
		completeCallback.listen(result);
	}

	@Override
	protected void onCancelled(Result result) {
		super.onCancelled(result);
		dismissDialog();
	}

	private void dismissDialog() {

		// Skipped when there is no context or the dialog was never created; any exception from
		// dismiss is discarded.
		if (getContext() == null) return;
		if (progressDialog == null) return;

		try {
			progressDialog.dismiss();
		} catch (Exception ex) {
		}
	}

	protected void showProgressDialog() {

		try {
			// Any failure while building or showing the dialog is logged, and the task runs on
			// without a visible dialog.
			progressDialog = new ProgressDialog(getContext());
			progressDialog.setCanceledOnTouchOutside(false);

			progressDialog.setTitle(getDialogTitle());
			progressDialog.setMessage(getDialogMessage());
			progressDialog.setCancelable(getDialogIsCancellable());
			progressDialog.setIndeterminate(getDialogIsIndeterminate());

			// Indeterminate dialogs show a spinner; determinate ones show a bar with the
			// byte-count text from getProgressNumberFormat.
			if (getDialogIsIndeterminate()) {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

			} else {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgressNumberFormat(getProgressNumberFormat());
			}

			// Cancelling the dialog (back key when cancellable; outside touches are disabled
			// above) cancels the task with interrupt, which leads to onCancelled and no callback.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					ProgressTask.this.cancel(true);
				}
			});

			progressDialog.show();
		}catch (Exception ex) {
			Log.e("ProgressTask", ex.getMessage());
		}
	}

	/**
	 * Format for the horizontal bar, progress then max with grouping separators: 1234 of 5678
	 * shows as "1,234 / 5,678 bytes" in an English locale. Subclasses may override it.
	 */
	public String getProgressNumberFormat() {
		return "%1$,d / %2$,d bytes";
	}
}
