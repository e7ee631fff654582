/*
 * UI and support helpers shared by the screens: showing or hiding unit-of-measure columns, a
 * validated time picker, starting a sync for the current publication, probing the database,
 * version and welcome text, opening the database manager screen, and reporting exceptions by
 * email. Every method is static and works only from its arguments and FibreSettings. The error
 * path runs promptToEmailErrorMessage, which asks the user first. It then calls
 * emailErrorMessageToSupport, which builds the subject and body from the settings and from
 * getStackTrace.
 */
package com.albevia.fibre.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.albevia.common.fragments.TimePickerDialogFragment;
import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.EmailHelper;
import com.albevia.common.listeners.DateListener;
import com.albevia.fibre.activities.DatabaseManagerActivity;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.SynchronisationManager;
import com.albevia.fibre.columns.UIColumn;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.SynchroniseResult;
import com.albevia.fibre.valueobjects.Publication;
import com.albevia.shared.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FibreHelper {
	public static void updateUOMColumn(List<UIColumn> columns, String columnName, String uomSuffix){
		updateUOMColumn(columns, columnName, uomSuffix, true);
	}

	/**
	 * With hideIfEmpty false the column stays visible even without a suffix; with it true, an
	 * empty or null suffix hides the column's whole root layout. A column name that matches
	 * nothing is ignored.
	 */
	public static void updateUOMColumn(List<UIColumn> columns, String columnName, String uomSuffix, boolean hideIfEmpty){
		UIColumn column = getUIColumn(columns, columnName);
		if(column == null){
			return;
		}

		if(!TextUtils.isEmpty(uomSuffix) || !hideIfEmpty){
			column.setLabelSuffix(uomSuffix);
			column.getRootLayout().setVisibility(View.VISIBLE);
		} else {
			column.getRootLayout().setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the first column whose id matches ignoring case, skipping null entries, or null when
	 * none match.
	 */
	public static UIColumn getUIColumn(List<UIColumn> columns, String columnName){
		for(UIColumn column : columns){
			if(column != null && column.getId().equalsIgnoreCase(columnName)){
				return column;
			}
		}

		return null;
	}

	/**
	 * The picker opens at currentValue as HH:mm, or at the current time when currentValue is null.
	 * A chosen time is checked against validationDate with Date.after and Date.before, so a value
	 * equal to validationDate passes either rule. On failure an alert is shown and objectCallback
	 * is not called.
	 */
	public static void promptForTimeSelection(final Activity context, FragmentManager fragmentManager, final String title, Date currentValue, final Date validationDate, final boolean cannotBeAfter, final boolean cannotBeBefore, final ObjectCallback<Date> objectCallback){
		if(currentValue == null){
			currentValue = new Date();
		}

		String startTimeString = DateFormatHelper.formatDate(currentValue, "HH:mm");

		TimePickerDialogFragment notesDialog = TimePickerDialogFragment.instanceOf(new DateListener() {
			@Override
			public void listen(Date date) {
				boolean success = true;
				if(validationDate != null){
					String validationDateString = DateFormatHelper.formatDate(validationDate, "HH:mm");

					// cannotBeAfter is checked first; for example title "End time", validation
					// 17:00 and a later pick give "End time cannot be after 17:00".
					if(cannotBeAfter && date.after(validationDate)){
						String message = String.format("%s cannot be after %s", title, validationDateString);
						AlertHelper.showAlert(context, "Please try again", message);
						success = false;
					} else if(cannotBeBefore && date.before(validationDate)){
						String message = String.format("%s cannot be before %s", title, validationDateString);
						AlertHelper.showAlert(context, "Please try again", message);
						success = false;
					}
				}

				if(success && objectCallback != null){
					objectCallback.listen(date);
				}
			}
		}, startTimeString, true);
		notesDialog.show(fragmentManager, null);
	}

	/**
	 * Builds a new SynchronisationManager on each call and syncs the publication currently chosen
	 * in settings; the outcome is passed to completionCallback.
	 */
	public static <S extends FibreSettings> void synchronise(FragmentActivity activity, S settings, ObjectCallback<SynchroniseResult> completionCallback){
		Publication publication = settings.getCurrentPublication();
		SynchronisationManager<S> syncManager = new SynchronisationManager<>(activity, settings);
		syncManager.synchronise(publication, true, completionCallback);
	}

	/**
	 * Probes the Journal table; any exception, such as the table not existing, marks the database
	 * invalid and is logged.
	 */
	public static boolean isDatabaseValid(SQLiteDatabase db){
		try {
			String sql = "SELECT * FROM Journal LIMIT 0, 1";
			Cursor cursor = db.rawQuery(sql, null);
			return true;
		}catch(Exception ex){
			Log.e("isDatabaseValid", ex.getMessage());
		}

		return false;
	}

	/**
	 * Shows text such as "Version 1.2 (Android ...)"; debug builds add a second line with the
	 * package's last update time. Any failure leaves the view's text unchanged.
	 */
	public static void setVersion(Context context, TextView subHeadingTextView){
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);

			String text;
			text = String.format("Version %s (Android %s)", packageInfo.versionName, ApplicationHelper.getAndroidVersionName());

			if(ApplicationHelper.isDebugBuild(context)) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(packageInfo.lastUpdateTime);

				text = String.format("%s\n%s", text, cal.getTime().toString());
			}

			subHeadingTextView.setText(text);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Returns null for null settings. With a publication, the resource format is filled with first
	 * name, last name and publication name; without one, a fixed two-argument format is used.
	 */
	public static String getPublicationAndUserString(Context context, FibreSettings settings){
		if (settings == null){
			return null;
		}

		String welcomeFormat = context.getResources().getString(R.string.welcome_subscribed);

		Publication pub = settings.getCurrentPublication();

		if (pub == null) {
			welcomeFormat = "Logged in as %s %s";

			return String.format(welcomeFormat, settings.getFirstName(), settings.getLastName());
		}

		return String.format(welcomeFormat, settings.getFirstName(), settings.getLastName(), pub.publicationName);
	}

	/**
	 * Passes the application id and name as extras; the screen's result comes back to the
	 * activity's onActivityResult with requestCode.
	 */
	public static void openDatabaseManager(Activity activity, FibreSettings fibreSettings, int requestCode){
		Intent intent = new Intent(activity, DatabaseManagerActivity.class);
		intent.putExtra("ApplicationId", fibreSettings.getApplicationId());
		intent.putExtra("ApplicationName", fibreSettings.getApplicationName());

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Supplies a default title; a null context returns before any dialog is built.
	 */
	public static void promptToEmailErrorMessage(final Activity context, final FibreSettings settings, final Exception exception){
		if(context == null){
			return;
		}

		promptToEmailErrorMessage(context, settings, "An error has occured", exception);
	}

	public static void promptToEmailErrorMessage(final Activity context, final FibreSettings settings, String title, final Exception exception){
		if(context == null){
			return;
		}

		// Only Yes sends the email; No has no listener, so nothing is sent.
		AlertHelper.showYesNoAlert(context, title, "Send email with details to support?", "Yes", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				emailErrorMessageToSupport(context, settings, exception);
			}
		}, "No", null);
	}

	/**
	 * The version lookup is best effort: on failure versionName stays empty, and the trailing
	 * space it otherwise carries keeps the subject spacing right in both cases.
	 */
	public static void emailErrorMessageToSupport(Context context, FibreSettings settings, Exception exception){
		if(context == null){
			return;
		}

		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = String.format("Version %s ", packageInfo.versionName);
		} catch (Exception ex) {
		}

		// Example with no publication selected: "An error has occured in Android App Version 2.0
		// (no publication) for First Last (user)".
		String subject = String.format("An error has occured in Android %s %s(" +
						"%s publication) for %s %s (%s)", settings.getApplicationName(),
				versionName, settings.getCurrentPublication() != null ? settings.getCurrentPublication().publicationName : "no", settings.getFirstName(),
				settings.getLastName(), settings.getUsername());

		// The body uses \r\n line breaks and holds the subject, the exception message and the full
		// stack trace, in that order.
		String message = String.format("%s\r\nThe exception details are:\r\n\r\n%s\r\n\r\nStack trace: \r\n\r\n%s",
				subject, exception.getMessage(), getStackTrace(exception));
		EmailHelper.sendEmail(context, "support@helpdesk.example",
				null, null, subject, message, null, false);
	}

	/**
	 * printStackTrace writes the trace, including any causes, into the StringWriter, whose buffer
	 * becomes the returned text.
	 */
	public static String getStackTrace(final Throwable throwable) {
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		throwable.printStackTrace(pw);
		return sw.getBuffer().toString();
	}
}
