/*
 * Same dialog lifecycle as a progress task, built in onPreExecute, dropped when the activity
 * detaches and rebuilt when one attaches. On success the typed result goes to an ObjectCallback;
 * on cancellation a plain Callback is called. The dialog is always cancelable, and cancelling it
 * cancels the task.
 */
package com.albevia.fibre.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.albevia.common.listeners.Callback;
import com.albevia.fibre.listeners.ObjectCallback;

public abstract class ProgressAsyncTask2<TParams, TProgress, TResult> extends CustomAsyncTask<TParams, TProgress, TResult> {
	private ProgressDialog progressDialog;
	private String title;
	private String message;
	private boolean cancelable;
	private boolean indeterminate;

	private Callback callbackCancelListener;
	private ObjectCallback<TResult> callbackCompleteListener;

	/**
	 * The only constructor, so the dialog is always cancelable; either callback may be null and is
	 * then skipped.
	 */
	public ProgressAsyncTask2(Activity activity, String title, String message, ObjectCallback<TResult> callbackCompleteListener, Callback callbackCancelListener, boolean indeterminate) {
		super(activity);
		this.title = title;
		this.message = message;
		this.callbackCompleteListener = callbackCompleteListener;
		this.cancelable = true;
		this.callbackCancelListener = callbackCancelListener;
		this.indeterminate = indeterminate;
	}

	protected ProgressDialog getProgressDialog() {
		return this.progressDialog;
	}
	
	/**
	 * Needs an attached activity; a spinner when indeterminate, otherwise a horizontal bar
	 * reachable through getProgressDialog.
	 */
	protected void showProgressDialog() {
		this.progressDialog = new ProgressDialog(getActivity());
		this.progressDialog.setTitle(this.title);
		this.progressDialog.setMessage(this.message);
		this.progressDialog.setCancelable(this.cancelable);
		this.progressDialog.setIndeterminate(this.indeterminate);

		if(this.indeterminate) {
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		else {
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}

		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				 // Interrupts the worker if running; AsyncTask then calls onCancelled instead of
				 // onPostExecute.
				 cancel(true);
			}
		});

		this.progressDialog.show();
	}

	@Override
	protected void onActivityDetached() {
		// Nulling the field keeps later hooks from touching a dialog whose window has gone.
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
			this.progressDialog = null;
		}
	}

	@Override
	protected void onActivityAttached() {
		this.showProgressDialog();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.showProgressDialog();
	}


	@Override
	protected void onPostExecute(TResult result) {
		super.onPostExecute(result);

		// With no activity the dialog was already dismissed on detach, so only a log line is
		// written.
		if (this.getActivity() != null) {
			try {
				this.progressDialog.dismiss();
			}
			catch (Exception ex) {}
		}
		else {
			Log.d(this.getTag(), "AsyncTask finished while no Activity was attached.");
		}

		if (this.callbackCompleteListener != null) {
			// Hands over the TResult itself.
			this.callbackCompleteListener.listen(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Checks the activity rather than the dialog; a null dialog while attached is absorbed by
		// the catch.
		if (this.getActivity() != null) {
			try {
				this.progressDialog.dismiss();
			}
			catch (Exception ex) {}
		}

		if (this.callbackCancelListener != null) {
			this.callbackCancelListener.listen();
		}
	}
	
	/**
	 * Tag for the log line written when the task ends detached.
	 */
	protected abstract String getTag();
}
