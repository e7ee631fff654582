/*
 * Builds and shows the app's alert, progress and confirmation dialogs for an Activity, returning
 * each dialog so callers can dismiss it. The fixed-text alerts, such as the network, permission,
 * synchronisation and not-yet-implemented messages, all funnel into the four-argument showAlert,
 * which adds a single OK button. The yes/no helpers build a two-button dialog, and
 * promptToCancelEditing uses them to confirm leaving an edit screen. showAlert, the progress
 * builder, the no-button builder and the yes/no builder return null when the activity is null.
 */
package com.albevia.common.helpers;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.albevia.common.listeners.Callback;

public class AlertHelper {


	public static Dialog showNoNetworkMessage(Activity activity){
		final String title = "No Internet Connection";
		final String message = "Please ensure you have a wifi or data connection available.";
		return showAlert(activity, title, message);
	}

	public static Dialog showNYI(Activity activity){
		return showNYI(activity, "Not Yet Implemented");
	}

	public static Dialog showNYI(Activity activity, String title){
		final String message = "This function has not yet been implemented";
		return showAlert(activity, title, message);
	}

	public static Dialog showSynchronisationRequiredAlert(Activity activity, String tableName){
		final String title = "Synchronisation Required";
		final String message = String.format("The table '%s' is missing. Synchronising your database may resolve this issue.", tableName);
		return showAlert(activity, title, message, null);
	}
	
	public static Dialog showAlert(Activity activity, String title, String message){
		return showAlert(activity, title, message, null);
	}

	public static Dialog showLocationAccessRequiredToSaveEntryAlert(Activity activity, DialogInterface.OnClickListener onClickListener){
		ApplicationHelper.getApplicationName(activity);
		final String title = "Access to Location denied";
		// The app name is read from the application label through the package manager and inlined
		// into the message.
		final String message = "If you deny " + activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString() + " access to your location, you may not be able to record the latitude / longitude against entries, which in many cases are required to be able to save the entry.";
		return showAlert(activity, title, message, onClickListener);
	}

	public static Dialog showLocationAccessDeniedAlert(Activity activity, DialogInterface.OnClickListener onClickListener){
		final String title = "Access to Location denied";
		final String message = "This function cannot be used without permission to access your current location";
		return showAlert(activity, title, message, onClickListener);
	}
	
	public static Dialog showCameraAccessDeniedAlert(Activity activity, DialogInterface.OnClickListener onClickListener){
		final String title = "Access to Camera denied";
		final String message = "You will not be able to use the camera until you grant the app access to it";
		return showAlert(activity, title, message, onClickListener);
	}
	
	public static Dialog showExternalStorageAccessDeniedAlert(Activity activity, DialogInterface.OnClickListener onClickListener){
		final String title = "Access to External Storage denied";
		final String message = "You will not be able to use the external storage until you grant the app access to it";
		return showAlert(activity, title, message, onClickListener);
	}

	public static Dialog showAlert(Activity activity, String title, CharSequence message, DialogInterface.OnClickListener onClickListener){
		Dialog dialog = null;
		// Nothing is built for a null or finishing activity, and the method then returns null.
		if(activity != null && (activity==null || !activity.isFinishing())){

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);

			// An empty or null title or message is left unset rather than shown blank.
			if(!TextUtils.isEmpty(title)){
				builder.setTitle(title);
			}
			if(!TextUtils.isEmpty(message)){
				builder.setMessage(message);
			}

			String okText = "OK";
			// OK is always added; with a null listener, pressing it just dismisses the dialog.
			builder.setPositiveButton(okText, onClickListener);

			if(onClickListener != null){
				// With a listener, the back key cannot close the dialog, so it is closed through
				// OK and its listener.
				builder.setCancelable(false);
			}

			AlertDialog alertDialog = builder.create();
			// Checked again before show; if the activity is finishing, the built but unshown
			// dialog is still returned.
			if(!activity.isFinishing()) {
				alertDialog.show();
			}
			dialog = alertDialog;
		}
		return dialog;
	}

	public static boolean showInvalidFilterAlertIfRequired(Activity activity, String filterMessage, boolean isDialogAlreadyShowing){

		// only show the alert if the dialog isn't already visible
		if(isDialogAlreadyShowing) return isDialogAlreadyShowing;

		// cut the filterMessage after its second ':' to prevent a massive message being shown in the alert...
		try {

			// The loop runs lineCount - 1 = 2 times, leaving pos just past the second colon: for
			// "a:b:c:d" indexOf gives 1 then 3, pos ends at 4 and the text is cut to "a:b:". With
			// only one colon, the second search returns -1, pos becomes 0 and the text is cut to
			// empty; a null message throws inside the try and is left as it was.
			int lineCount = 3;
			int pos = 0;
			for (int i = 0; i < lineCount - 1; i++) {
				pos = filterMessage.indexOf(":", pos) + 1;
			}
			filterMessage = filterMessage.substring(0, pos);
		} catch(Exception ex){}

		String message = String.format("The filter you have selected contains fields that aren't in the database on this device:\n\n%s\n\nPlease select another filter, or remove the filter completely.", filterMessage);
		AlertHelper.showAlert(activity, "Invalid Filter", message);

		// Returns true so the caller can pass it back as isDialogAlreadyShowing and suppress
		// repeat alerts.
		return true;
	}

	public static Dialog showProgressAlertWithoutButton(Activity activity, String title, String message){
		if(activity == null) return null;

		// An indeterminate spinner with no buttons; the caller must dismiss the returned dialog.
		ProgressDialog dlg = new ProgressDialog(activity);
		dlg.setTitle(title);
		dlg.setMessage(message);
		dlg.setIcon(0);
		dlg.setIndeterminate(true);
		dlg.show();

		return dlg;
	}

	public static Dialog showAlertWithoutButton(Activity activity, String title, String message){
		if(activity == null) return null;

		// No buttons are added, so the dialog closes only when the user cancels it or the caller
		// dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		Dialog dialog = builder.create();
		dialog.show();

		return dialog;
	}

	public static Dialog showYesNoAlert(Activity activity, String title, String message, final DialogInterface.OnClickListener yesOnClickListener, final DialogInterface.OnClickListener noOnClickListener){
		return showYesNoAlert(activity, title, message, "Yes", yesOnClickListener, "No", noOnClickListener);
	}

	public static Dialog showYesNoAlert(Activity activity, String title, String message, String yesLabel, final DialogInterface.OnClickListener yesOnClickListener, String noLabel, final DialogInterface.OnClickListener noOnClickListener){
		if(activity == null) return null;

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(yesLabel, yesOnClickListener);
		// Either listener may be null; its button then only dismisses the dialog.
		builder.setNegativeButton(noLabel, noOnClickListener);
		Dialog dialog = builder.create();
		dialog.show();

		return dialog;
	}
	
	public static void promptToCancelEditing(final Activity activity, final Callback onCancelListener){
		if(activity == null) return;

		AlertHelper.showYesNoAlert(activity, "Cancel Editing", "You will lose any unsaved changes. Continue anyway?", "Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (onCancelListener != null) {
					onCancelListener.listen();
				}
				// On Yes the callback runs first, then the activity is finished; No gets no
				// listener, so it only closes the prompt.
				activity.finish();
			}
		}, "No", null);
	}
}
