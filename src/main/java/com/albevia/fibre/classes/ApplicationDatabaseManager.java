/*
 * Manages the publications kept on the device. It holds the current and device publication lists
 * in the settings object. It opens a publication either by copying its stored database files into
 * the active location or by synchronising it from the server. It downloads chainage data through a
 * chain of asynchronous callbacks (client service, then authentication, then file download, then
 * unzip and copy), and it removes, exports or emails publication databases. A static table shared
 * by every instance caches one SQLiteOpenHelper per database name, and helpers are closed before
 * their active files are deleted or overwritten.
 */
package com.albevia.fibre.classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.EmailHelper;
import com.albevia.common.helpers.FileHelper;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.listeners.PublicationResultListener;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.results.DownloadFileResult;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.results.SynchroniseResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.ClientServiceAuthenticateTask;
import com.albevia.fibre.tasks.ClientServiceDownloadChainageTask;
import com.albevia.fibre.tileproviders.ChainageTileProvider;
import com.albevia.fibre.valueobjects.Publication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * S is the settings type; every read or write of the current publication and the device list goes
 * through it.
 */
public class ApplicationDatabaseManager<S extends FibreSettings> {
	private static final String TAG = "ApplicationDbManager";
	public static final String ERROR_UNABLE_TO_SAVE_CHAINAGE_DATA = "Unable to save the chainage data";
	public static final String ERROR_UNABLE_TO_SAVE_OFFLINE_MAP_DATA = "Unable to save the offline map data";
	public static final String OFFLINE_MAPS_DB_FILE = "offlinemaps.db";
	/**
	 * Shared by all instances and keyed by the name passed to getDatabaseHelper, so each name maps
	 * to at most one helper for the whole process; it is created lazily by getDatabaseHelpers.
	 */
	private static Hashtable<String, SQLiteOpenHelper> databaseHelpers;

	private final S settings;
	private final FragmentActivity fragmentActivity;
	/**
	 * Listener of the latest openServerPublication call, read when the shared synchronise callback
	 * fires; a second open made before the first finishes replaces it.
	 */
	private PublicationResultListener completeListener;
	/**
	 * Created once and then reused for every server open; it only forwards to
	 * handleOpenServerPublicationComplete.
	 */
	private ObjectCallback<SynchroniseResult> openServerPublicationCompleteListener;

	public ApplicationDatabaseManager(FragmentActivity fragmentActivity, S settings) {
		this.fragmentActivity = fragmentActivity;
		this.settings = settings;
	}

	/**
	 * Returns the cached helper for the name, creating and caching one on the first request;
	 * repeated calls return the same instance until closeAndRemoveDatabaseHelper drops it.
	 */
	public static SQLiteOpenHelper getDatabaseHelper(Context context, String databaseName) {
		if (!(getDatabaseHelpers().containsKey(databaseName))) {
			ApplicationDatabaseManager.setDatabaseHelper(context, databaseName);
		}
		return getDatabaseHelpers().get(databaseName);
	}

	/**
	 * Closes the cached helper and removes it from the table, so the next getDatabaseHelper builds
	 * a fresh one; does nothing when no helper is cached under that name.
	 */
	public static void closeAndRemoveDatabaseHelper(Context context, String databaseName) {
		if (getDatabaseHelpers().containsKey(databaseName)) {
			SQLiteOpenHelper helper = getDatabaseHelper(context, databaseName);
			helper.close();
			getDatabaseHelpers().remove(databaseName);
		}
	}

	/**
	 * Builds a helper at schema version 1 whose onCreate and onUpgrade do nothing, so it never
	 * creates or migrates tables and an existing file is used as it stands. The same name is both
	 * the helper's database name and the cache key.
	 */
	private static void setDatabaseHelper(Context context, String databaseFullPath) {
		SQLiteOpenHelper dbHelper = new SQLiteOpenHelper(context, databaseFullPath, null, 1) {

			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		getDatabaseHelpers().put(databaseFullPath, dbHelper);
	}

	private static Hashtable<String, SQLiteOpenHelper> getDatabaseHelpers() {
		if (databaseHelpers == null) {
			databaseHelpers = new Hashtable<String, SQLiteOpenHelper>();
		}

		return databaseHelpers;
	}

	/**
	 * When settings hold a publication, it is flagged current and its synchronisation status is
	 * read from its files; otherwise null is returned.
	 */
	public Publication getCurrentPublication() {
		Publication currentPublication = getSettings().getCurrentPublication();

		if (currentPublication != null) {
			currentPublication.isCurrentPublication = true;
			currentPublication.synchronisationStatus = currentPublication
					.getSynchronisationStatus(getFragmentActivity());
		}

		return currentPublication;
	}

	public void setCurrentPublication(Publication publication) {
		getSettings().setCurrentPublication(publication);
	}

	public List<Publication> getDevicePublications() {
		return getSettings().getDevicePublications();
	}

	/**
	 * Flags the publication as current and on the device before merging, in both the add case and
	 * the remove case.
	 */
	public void setDevicePublications(Publication publication,
									  boolean removePublication) {
		publication.isCurrentPublication = true;
		publication.isOnDevice = true;

		updateDevicePublication(publication, removePublication);
	}

	/**
	 * Rebuilds the device list instead of editing it in place. Entries whose id matches, ignoring
	 * case, are either replaced by the passed object in the same position or dropped when
	 * removing. Every other entry is kept and marked as on the device, and if nothing matched, the
	 * publication is appended. Example: stored [a, B, c] updated with b gives [a, b, c] holding
	 * the new b object.
	 */
	public void updateDevicePublication(Publication publication, boolean removePublication) {
		List<Publication> devicePublications = new ArrayList<Publication>();
		boolean publicationFound = false;

		for (Publication devicePublication : getSettings().getDevicePublications()) {
			devicePublication.isOnDevice = true;

			if (devicePublication.publicationId.equalsIgnoreCase(publication.publicationId)) {
				publicationFound = true;
				if (!removePublication) {
					devicePublications.add(publication);
				}
			} else {
				devicePublications.add(devicePublication);
			}
		}

		if (!publicationFound) {
			devicePublications.add(publication);
		}

		getSettings().setDevicePublications(devicePublications);
	}

	/**
	 * Returns the server publications whose id, ignoring case, matches no device publication, in
	 * server order. A null server list gives an empty list, and a null device list returns every
	 * server publication. Every server publication has isOnDevice set to false as a side effect.
	 * Example: server [A, B, C] with device [b] gives [A, C].
	 */
	public List<Publication> getServerOnlyPublications(List<Publication> serverPublications,
													   List<Publication> devicePublications) {
		List<Publication> serverOnlyPublications = new ArrayList<Publication>();

		if (serverPublications != null) {
			for (Publication serverPublication : serverPublications) {
				boolean isDevicePublication = false;
				serverPublication.isOnDevice = false;

				if (devicePublications != null) {
					for (Publication devicePublication : devicePublications) {
						if (serverPublication.publicationId.equalsIgnoreCase(devicePublication.publicationId)) {
							isDevicePublication = true;
							break;
						}
					}
				}

				if (!isDevicePublication) {
					serverOnlyPublications.add(serverPublication);
				}
			}
		}

		return serverOnlyPublications;
	}

	/**
	 * Builds the display list from the server publications only, so a publication present on the
	 * device but absent from serverPublications is left out. Each entry's flags are reset, then
	 * set again from the current publication and the device list. On-device entries read their
	 * status, validity and file size from their files; the others get fixed server-only values. A
	 * null server list gives an empty list.
	 */
	public List<Publication> getAllPublications(List<Publication> serverPublications) {
		List<Publication> allDevicePublications = new ArrayList<Publication>();
		List<Publication> devicePublications = getDevicePublications();
		Publication currentPublication = getCurrentPublication();

		if (serverPublications != null) {
			for (Publication serverPublication : serverPublications) {
				serverPublication.isCurrentPublication = false;
				serverPublication.setIsOnDevice(false);

				if (currentPublication != null && currentPublication.publicationId.equalsIgnoreCase(serverPublication.publicationId)) {
					serverPublication.isCurrentPublication = true;
				}

				if (devicePublications != null) {
					for (Publication devicePublication : devicePublications) {
						if (serverPublication.publicationId.equalsIgnoreCase(devicePublication.publicationId)) {
							serverPublication.setIsOnDevice(true);
							break;
						}
					}
				}

				if (serverPublication.isOnDevice) {
					serverPublication.synchronisationStatus = serverPublication.getSynchronisationStatus(this.getFragmentActivity());
					serverPublication.isValid = serverPublication.getIsValid(this.getFragmentActivity());
					serverPublication.fileSize = serverPublication.getDatabaseFileSize(this.getFragmentActivity());
				} else {
					serverPublication.status = "Database on server";
					serverPublication.synchronisationStatus = "";
					serverPublication.isValid = true;
				}

				allDevicePublications.add(serverPublication);
			}
		}

		Collections.sort(allDevicePublications, new PublicationComparator());

		return allDevicePublications;
	}

	public void removePublication(Publication publication) {
		String databaseName = ResourcesHelper.getDatabaseName(getFragmentActivity());
		File publicationDatabaseFile = publication.getDatabaseFile(getFragmentActivity(), databaseName);
		File chainageDatabasefile = publication.getDatabaseFile(getFragmentActivity(), "chainage.db");

		// For the current publication, the main and chainage helpers are closed and cached
		// chainage tiles cleared first, so no open connection or tile still refers to files about
		// to be deleted.
		if (publication.isCurrentPublication) {
			getDatabaseHelper(getFragmentActivity(), databaseName).close();
			getDatabaseHelper(getFragmentActivity(), "chainage.db").close();
			ChainageTileProvider.clearTiles(getFragmentActivity());
		}

		// Missing files are skipped, and deleteQuietly does not throw if a delete fails.
		if (publicationDatabaseFile.exists()) {
			FileUtils.deleteQuietly(publicationDatabaseFile);
		}

		if (chainageDatabasefile.exists()) {
			FileUtils.deleteQuietly(chainageDatabasefile);
		}

		File publicationFolder = publication.getPublicationFolder(getFragmentActivity());

		// The publication's own preferences are cleared before its folder goes; a folder delete
		// failure is only logged and removal carries on.
		publication.getSettings(this.getFragmentActivity()).clearPreferences();

		try {
			FileUtils.deleteDirectory(publicationFolder);
		} catch (IOException e) {
			Log.e(TAG, String.format("removePublication: %s", e.getMessage()));
		}

		// Settings change last: the current publication is unset if this was it, then the
		// publication is dropped from the device list.
		updatePublicationsByRemovingPublication(publication);
	}

	/**
	 * Sets only the in-memory status text, using the current time formatted as day, full month
	 * name, year and 12-hour time with an AM/PM marker.
	 */
	public void updateLastSynchronisationTime(Publication publication) {
		publication.status = String.format("Last synchronised %s",
				DateFormatHelper.formatDate(new Date(), "dd MMMM, yyyy h:mm aa"));
	}

	/**
	 * A device publication is opened only after the current one has moved to the inactive folder.
	 * If that move fails, the listener gets the move's failure result and no files are copied.
	 * Publications not on the device go through synchronisation instead.
	 */
	public void openPublication(Publication publication, PublicationResultListener completeListener) {
		if (publication.isOnDevice) {
			FibreResult result = getSettings().moveCurrentPublicationToInactiveFolder(getFragmentActivity());

			if (result.success) {
				openDevicePublication(publication, completeListener);
			} else {
				completeListener.onComplete(publication, result);
			}
		} else {
			openServerPublication(publication, completeListener);
		}
	}

	private void openServerPublication(final Publication publication,
									   PublicationResultListener publicationResultListener) {

		// Kept in a field because the reused synchronise callback has no other way to reach this
		// call's listener.
		this.completeListener = publicationResultListener;
		SynchronisationManager synchronisationManager = new SynchronisationManager<S>(getFragmentActivity(), getSettings());
		synchronisationManager.synchronise(publication, true, getOpenServerPublicationCompleteListener());
	}

	private ObjectCallback<SynchroniseResult> getOpenServerPublicationCompleteListener() {
		if (openServerPublicationCompleteListener == null) {
			openServerPublicationCompleteListener = new ObjectCallback<SynchroniseResult>() {
				@Override
				public void listen(SynchroniseResult synchroniseResult) {
					handleOpenServerPublicationComplete(synchroniseResult);
				}
			};
		}

		return openServerPublicationCompleteListener;
	}

	/**
	 * On success the publication gets a fresh sync time, becomes current, is merged into the
	 * device list, and the settings status is set to 3 before the listener is told. On failure
	 * only an alert is shown and the stored listener is not called.
	 */
	private void handleOpenServerPublicationComplete(SynchroniseResult synchroniseResult) {
		if (synchroniseResult.success) {
			Publication publication = synchroniseResult.getPublication();
			this.updateLastSynchronisationTime(publication);

			updatePublications(publication);

			getSettings().setStatus(3);

			this.completeListener.onComplete(publication, synchroniseResult);
		} else {
			String message = String.format("Download error: %s", synchroniseResult.message);

			AlertHelper.showAlert(this.getFragmentActivity(), "Download Failed", message);
		}
	}

	/**
	 * Copies the stored main and chainage databases over the active copies, then reports a single
	 * result to the listener whether the copies succeeded or not.
	 */
	private void openDevicePublication(Publication publication,
											  PublicationResultListener publicationResultListener) {
		FibreResult result = new FibreResult();
		result.success = true;
		String databaseName = ResourcesHelper.getDatabaseName(this.getFragmentActivity());
		File localDatabaseFile = publication.getStoredDatabaseFile(this.getFragmentActivity(), databaseName);
		File activeDatabaseFile = publication.getActiveDatabaseFile(this.getFragmentActivity(), databaseName);

		// When the stored main database is missing, the active one is left untouched and the
		// result stays successful.
		if (localDatabaseFile.exists()) {
			try {
				if (activeDatabaseFile.exists()) {
					FileUtils.deleteQuietly(activeDatabaseFile);
				}

				org.apache.commons.io.FileUtils.copyFile(localDatabaseFile, activeDatabaseFile);
			} catch (IOException e) {
				result.success = false;
				result.message = e.getMessage();
			}
		}

		if (result.success) {
			File localDatabaseFileChainage = publication.getStoredDatabaseFile(this.getFragmentActivity(), "chainage.db");
			File activeDatabaseFileChainage = publication.getActiveDatabaseFile(this.getFragmentActivity(), "chainage.db");

			// The active chainage file is deleted even when no stored copy exists, so the opened
			// publication then has no active chainage database.
			if (activeDatabaseFileChainage.exists()) {
				FileUtils.deleteQuietly(activeDatabaseFileChainage);
			}

			if (localDatabaseFileChainage.exists()) {
				try {
					FileUtils.copyFile(localDatabaseFileChainage, activeDatabaseFileChainage);
				} catch (IOException e) {
					result.success = false;
					result.message = e.getMessage();
				}
			}
		}

		// Settings change only when both copies succeeded; a failed copy puts the IOException
		// message in the result.
		if (result.success) {
			updatePublications(publication);
			getSettings().setStatus(3);
		}

		publicationResultListener.onComplete(publication, result);
	}

	private void updatePublicationsByRemovingPublication(Publication publication) {
		// The current-publication setting is cleared only when this publication is flagged
		// current.
		if (publication.isCurrentPublication) {
			setCurrentPublication(null);
		}

		this.setDevicePublications(publication, true);
	}

	private void updatePublications(Publication publication) {
		this.setCurrentPublication(publication);
		this.setDevicePublications(publication, false);
	}

	public void showChainageDownloadCompleteMessage(Activity activity,
													DialogInterface.OnClickListener listener) {
		AlertHelper.showAlert(activity, "Download Complete",
				"The chainage data was successfully downloaded",
				listener);
	}

	/**
	 * Always true, so the authenticate and download tasks are always asked to show their dialog.
	 */
	public boolean getShowDialog() {
		return true;
	}

	public void downloadChainageData(final Publication publication,
									 final ObjectCallback<SynchroniseResult> completeListener) {
		// Defaults the target to the active chainage file when the publication is current, since
		// that is the copy in use, and to the stored copy otherwise.
		this.downloadChainageData(publication, completeListener, publication.isCurrentPublication);
	}

	public void downloadChainageData(final Publication publication,
									 final ObjectCallback<SynchroniseResult> completeListener,
									 boolean downloadToActive) {
		// Without a network only a message is shown and the listener is never called. Otherwise
		// the chain runs: get the client service, authenticate, download, then unpack and copy,
		// with any failing step passing its failure to the listener.
		if (ApplicationHelper.isNetworkAvailable(this.getFragmentActivity())) {
			ObjectCallback<ClientServiceResult> clientServiceClickListener = (ClientServiceResult clientServiceResult) ->
				this.handleClientServiceObtainedAndObtainChainageData(publication, clientServiceResult,
					completeListener, downloadToActive);

			publication.getFibreClientService(this.getFragmentActivity(), settings, clientServiceClickListener, true);
		} else {
			AlertHelper.showNoNetworkMessage(this.getFragmentActivity());
		}
	}

	private void handleClientServiceObtainedAndObtainChainageData(final Publication publication,
												 				  ClientServiceResult clientServiceResult,
												 				  ObjectCallback<SynchroniseResult> synchroniseResult,
												 				  boolean downloadToActive) {
		// A null result or null inner result is reported as a server that did not answer; a result
		// that is present but unsuccessful passes its own message on.
		if (clientServiceResult != null && clientServiceResult.getResult() != null) {
			if (clientServiceResult.getResult().success) {
				this.authenticateToDownloadChainage(publication, clientServiceResult.getClientService(),
						synchroniseResult, downloadToActive);
			} else {
				SynchroniseResult result = new SynchroniseResult(false, clientServiceResult.getResult().message, publication);

				if (synchroniseResult != null) {
					synchroniseResult.listen(result);
				}
			}
		} else {
			SynchroniseResult result = new SynchroniseResult(false, "Unable to contact the server. " +
					"The server is not responding or may be busy. " +
					"Please try synchronising again.", publication);

			if (synchroniseResult != null) {
				synchroniseResult.listen(result);
			}
		}
	}

	private void authenticateToDownloadChainage(final Publication publication,
												final ClientService clientService,
												final ObjectCallback<SynchroniseResult> completeListener,
												boolean downloadToActive) {
		ObjectCallback<AuthenticateResult> authenticateCompleteListener = (AuthenticateResult authenticateResult) ->
				handleAuthenticateToDownloadChainageComplete(publication, clientService, completeListener,
						authenticateResult, downloadToActive);

		// Logs in with the username and password held in settings; a successful login's token is
		// handed to the download step.
		ClientServiceAuthenticateTask task = new ClientServiceAuthenticateTask(getFragmentActivity(), clientService, getSettings().getUsername(),
				getSettings().getPassword(), this.getShowDialog(), authenticateCompleteListener);
		task.execute();
	}

	private void handleAuthenticateToDownloadChainageComplete(Publication publication, ClientService clientService,
															  ObjectCallback<SynchroniseResult> synchroniseResult,
															  AuthenticateResult authenticateResult, boolean downloadToActive) {
		if (authenticateResult.success) {
			this.downloadChainage(publication, clientService, synchroniseResult, authenticateResult.authenticationToken,
					downloadToActive);
		} else {
			SynchroniseResult result = new SynchroniseResult(false, authenticateResult.message, publication);

			if (synchroniseResult != null) {
				synchroniseResult.listen(result);
			}
		}
	}

	private void downloadChainage(Publication publication, ClientService clientService,
								  ObjectCallback<SynchroniseResult> synchroniseResult,
								  String authenticationToken,
								  boolean downloadToActive) {
		final ObjectCallback<DownloadFileResult> downloadChainageCompleteListener = (DownloadFileResult downloadResult) ->
				{
					handleDownloadChainageComplete(downloadResult, publication, synchroniseResult, downloadToActive);
				};

		File cacheDirectory = this.getFragmentActivity().getCacheDir();
		// A random UUID suffix keeps downloads in the shared cache directory from colliding. If
		// the temp file cannot be created, the failure goes to the listener and no task starts.
		String guid = UUID.randomUUID().toString();

		try {
			File cacheFile = File.createTempFile("download", guid, cacheDirectory);
			ClientServiceDownloadChainageTask downloadTask = new ClientServiceDownloadChainageTask(this.getFragmentActivity(),
					clientService, authenticationToken, publication, cacheFile, this.getShowDialog(),
					downloadChainageCompleteListener);
			downloadTask.execute();
		} catch (Exception e) {
			SynchroniseResult result = new SynchroniseResult(false, e.getMessage(), publication);
			synchroniseResult.listen(result);
		}
	}

	/**
	 * Turns the downloaded zip into the chainage database, then reports one SynchroniseResult
	 * carrying the download's success flag and message, including values overwritten here.
	 */
	private void handleDownloadChainageComplete(DownloadFileResult downloadResult, Publication publication,
												ObjectCallback<SynchroniseResult> synchroniseResultCompleteListener,
												boolean downloadToActive) {
		if (downloadResult.success) {
			File chainageFile = downloadToActive
					? publication.getActiveDatabaseFile(this.getFragmentActivity(), "chainage.db")
					: publication.getStoredDatabaseFile(this.getFragmentActivity(), "chainage.db");
			File downloadedZipFile = downloadResult.getFile();

			if (downloadedZipFile != null && downloadedZipFile.exists()) {
				try {
					// Unpacks beside the zip under the zip's name plus ".unzip" (a zip named x
					// becomes x.unzip), and the zip is deleted right after.
					File downloadedFile = new File(downloadedZipFile.getAbsoluteFile().getParentFile(),
							String.format("%s.unzip", downloadedZipFile.getName()));

					FileHelper.unzip(downloadedZipFile, downloadedFile);
					FileUtils.deleteQuietly(downloadedZipFile);
					// The unpacked database is stamped with its download date before it is copied,
					// so the copy already carries the date.
					SQLiteDatabase database = SQLiteDatabase.openDatabase(downloadedFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
					ChainagePoint.setChainageDownloadedDate(database);
					database.close();
					// When the active file is overwritten, its cached helper is closed and dropped
					// first, so no connection opened on the old file is reused.
					if (downloadToActive) {
						closeAndRemoveDatabaseHelper(getFragmentActivity(), "chainage.db");
					}
					FileUtils.copyFile(downloadedFile, chainageFile);
					FileUtils.deleteQuietly(downloadedFile);
				} catch (IOException e) {
					// An IO failure turns the download result into a failure with that message; a
					// missing download file gets ERROR_UNABLE_TO_SAVE_CHAINAGE_DATA instead.
					downloadResult.success = false;
					downloadResult.message = e.getMessage();
				}
			} else {
				downloadResult.success = false;
				downloadResult.message = ERROR_UNABLE_TO_SAVE_CHAINAGE_DATA;
			}
		}

		SynchroniseResult synchroniseResult = new SynchroniseResult(downloadResult.success, downloadResult.message, publication);

		synchroniseResultCompleteListener.listen(synchroniseResult);
	}

	/**
	 * Copies the main database into the app's external Downloads directory under the same file
	 * name and returns that file, or null when the copy throws.
	 */
	public File exportDatabase(Publication publication) {
		String databaseName = ResourcesHelper.getDatabaseName(this.getFragmentActivity());
		File databaseFile = publication.getDatabaseFile(this.getFragmentActivity(), databaseName);
		File dir = this.getFragmentActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		File exportFile = new File(dir, databaseFile.getName());

		try {
			copyFile(databaseFile, exportFile);
			return exportFile;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	public File exportChainageDatabase(Publication publication) {
		File databaseFile = publication.getDatabaseFile(this.getFragmentActivity(), "chainage.db");

		// Returns null when there is no chainage database, so the caller can tell there is nothing
		// to export.
		if (!databaseFile.exists()) {
			return null;
		}

		File dir = this.getFragmentActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		File exportFile = new File(dir, databaseFile.getName());

		try {
			copyFile(databaseFile, exportFile);
			return exportFile;
		} catch (IOException e) {
			Log.e(TAG, e.getMessage());
			return null;
		}
	}

	/**
	 * The target is deleted only when the source exists, so a missing source leaves any earlier
	 * export in place and the method returns false.
	 */
	private boolean copyFile(File fromFile, File toFile) throws IOException {
		if (toFile.exists() && fromFile.exists()) {
			toFile.delete();
		}

		if (fromFile.exists()) {
			FileHelper.copyFile(new FileInputStream(fromFile), new FileOutputStream(toFile));
			return true;
		}

		return false;
	}

	/**
	 * Exports the main database and, if a file came back, opens an email to a fixed support
	 * recipient with it attached. The subject and body name the application and publication, and
	 * the body adds the export time. When the export returns null, only an error alert is shown.
	 */
	public void emailDatabase(Publication publication) {
		File exportFile = this.exportDatabase(publication);

		if (exportFile != null) {
			String applicationName = getSettings().getApplicationName();
			String subject = String.format("Emailing %s %s database", applicationName,
					publication.publicationName);
			String body = String.format("Please find attached the %s database for the Asset Edge %s Android application, " +
							"exported %s.", publication.publicationName, applicationName,
					DateFormatHelper.formatDate(new Date(), "dd MMMM, yyyy h:mm aa"));

			EmailHelper.sendEmail(this.getFragmentActivity(),
					"support@vendor.example",
					null,
					null,
					subject,
					body,
					exportFile,
					false);
		} else {
			AlertHelper.showAlert(this.getFragmentActivity(),
					"Export Error",
					"Unable to email the database as it could not be exported. Please contact support for more help.");
		}
	}

	private FragmentActivity getFragmentActivity() {
		return fragmentActivity;
	}

	private S getSettings() {
		return settings;
	}
}
