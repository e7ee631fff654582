/*
 * Runs a CustomAsyncTask behind a ProgressDialog on the attached Activity and calls optional
 * listeners on completion or cancellation. The dialog is built in onPreExecute, dismissed and
 * dropped when the base class reports the activity detached, and rebuilt when one attaches again.
 * Cancelling the dialog cancels the task, which makes AsyncTask call onCancelled instead of
 * onPostExecute. Subclasses supply the background work and a log tag.
 */
package com.albevia.fibre.classes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.util.Log;

public abstract class ProgressAsyncTask<TParams, TProgress, TResult> extends CustomAsyncTask<TParams, TProgress, TResult> {
	private ProgressDialog progressDialog;
	private String title;
	private String message;
	private boolean cancelable;
	private boolean indeterminate;
	private AsyncTaskListener callbackCompleteListener;
	private AsyncTaskListener callbackCancelListener;

	/**
	 * The user cannot cancel the dialog, and there is no cancel listener.
	 */
	public ProgressAsyncTask(Activity activity, String title, String message, AsyncTaskListener callbackCompleteListener, boolean indeterminate) {
		super(activity);
		this.title = title;
		this.message = message;
		this.callbackCompleteListener = callbackCompleteListener;
		this.cancelable = false;
		this.indeterminate = indeterminate;
	}

	/**
	 * The user can cancel the dialog, which cancels the task and then calls the cancel listener.
	 */
	public ProgressAsyncTask(Activity activity, String title, String message, AsyncTaskListener callbackCompleteListener, AsyncTaskListener callbackCancelListener, boolean indeterminate) {
		super(activity);
		this.title = title;
		this.message = message;
		this.callbackCompleteListener = callbackCompleteListener;
		this.cancelable = true;
		this.callbackCancelListener = callbackCancelListener;
		this.indeterminate = indeterminate;
	}

	protected ProgressDialog getProgressDialog() {
		return progressDialog;
	}
	
	/**
	 * Builds a new dialog on each call, replacing the field, and reads getActivity(), so an
	 * activity must be attached. Indeterminate gives a spinner; otherwise a horizontal bar that
	 * subclasses can update through getProgressDialog.
	 */
	protected void showProgressDialog() {
		this.progressDialog = new ProgressDialog(getActivity());
		this.progressDialog.setTitle(this.title);
		this.progressDialog.setMessage(this.message);
		this.progressDialog.setCancelable(this.cancelable);
		this.progressDialog.setIndeterminate(this.indeterminate);
		if(indeterminate)
		{
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		} else
		{
			this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		}
		this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				 // Passing true interrupts the worker thread if it is running.
				 cancel(true);
			}
		});
		this.progressDialog.show();
	}

	@Override
	protected void onActivityDetached() {
		// Nulling the field after dismissing stops onCancelled from trying to dismiss a dialog
		// that is already gone.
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
		
		// The catch also absorbs a NullPointerException if the dialog field is null, so completion
		// still reaches the listener.
		if (this.getActivity() != null) {
			try
			{
				this.progressDialog.dismiss();
			}
			catch (Exception ex) {}
		}
		else
		{
			Log.d(this.getTag(), "AsyncTask finished while no Activity was attached.");
		}

		// The listener receives this task, not the result.
		if (this.callbackCompleteListener != null) {
			this.callbackCompleteListener.notify(this);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Checks the dialog field, not the activity, unlike onPostExecute.
		if (this.progressDialog != null) {
			try
			{
				this.progressDialog.dismiss();
			}
			catch (Exception ex) {}
		}

		if (this.callbackCancelListener != null) {
			this.callbackCancelListener.notify(this);
		}
	}
	
	/**
	 * Used only for the log line written when the task finishes with no activity attached.
	 */
	protected abstract String getTag();
}
