/*
 * Describes one downloadable publication and works out where its files live on the device. The
 * isCurrentPublication flag steers every path and database lookup. The current publication uses
 * the app's active database directory and a shared open helper, while any other publication uses a
 * folder named after publicationId under the app's files directory. Instances are filled from a
 * server map or from Gson JSON, and the database-backed checks open a connection, count rows in
 * the Journal table and close it again. getFibreClientService chains two background tasks,
 * gatekeeper authentication and then a server-URL lookup, and reports a ClientServiceResult
 * through the caller's callback, while a per-publication detailed log is kept as a JSON file.
 */
package com.albevia.fibre.valueobjects;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.albevia.common.classes.Settings;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.classes.ApplicationDatabaseManager;
import com.albevia.fibre.classes.ClientServiceResult;
import com.albevia.fibre.classes.DetailedLogEntry;
import com.albevia.fibre.classes.DetailedLogEntryList;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.ClientServiceAuthenticateTask;
import com.albevia.fibre.tasks.ClientServiceGetFibreServerUrlTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

public class Publication implements Serializable
{
	private static final long serialVersionUID = -4199517935238535398L;
	private static final String TAG = "Publication";
	/**
	 * Built lazily from publicationId by getSettingsName and then kept, so later changes to
	 * publicationId do not alter it.
	 */
	private String settingsName;
	/**
	 * Created on the first getSettings call with the context passed then; later calls return the
	 * same instance whatever context they pass.
	 */
	private Settings settings;
	
	/**
	 * Keys read by the Map constructor; a missing or null entry under any of them becomes an empty
	 * string on the matching field.
	 */
	public static final String PUBLICATION_ID = "PublicationId";
	public static final String SUBSCRIPTION_ID = "SubscriptionId";
	public static final String APPLICATION_DATABASE_ID = "ApplicationDatabaseId";
	public static final String PUBLICATION_NAME = "PublicationName";
	public static final String DATABASE_NAME = "DatabaseName";
	public static final String DESCRIPTION = "Description";
	public static final String SITE_NAME = "SiteName";	
	public static final String STATUS = "Status";	
	public static final String SETTING_IS_DETAILED_LOGGING_ENABLED = "Is Detailed Logging Enabled";
	
	public static final String SYNC_STATUS = "SynchronisationStatus";
	
	public String publicationId;
	public String subscriptionId;
	public String applicationDatabaseId;
	public String publicationName;
	public String databaseName;
	public String description;
	public String siteName;
	public String status;
	/**
	 * Chooses between the app's active database location and the stored per-publication folder in
	 * getDatabaseFile, getDatabase and hasChainageDatabase.
	 */
	public boolean isCurrentPublication;
	public boolean isSelected;
	public boolean isOnDevice;
	public boolean isValid;
	public String synchronisationStatus;
	public long fileSize;
	public boolean hasUnsynchronisedChanges;
	
	public Publication() { }
	
	/**
	 * Returns null instead of throwing when the JSON cannot be parsed; the TypeToken keeps the
	 * element type so Gson builds Publication objects rather than generic maps.
	 */
	public static List<Publication> deserializeListFromJSONString(String json) {
		List<Publication> publications = null;
		
		try {
			Type collectionType = new TypeToken<List<Publication>>(){}.getType();
			Gson gson = new GsonBuilder().create();
			publications = gson.fromJson(json, collectionType);
		}
		catch (Exception error){
			// malformed JSON yields null
		}
		
		return publications;
	}
	
	public static String serializeListToJSONString(List<Publication> publications) {
		Type collectionType = new TypeToken<List<Publication>>(){}.getType();
		Gson gson = new GsonBuilder().create();
		return gson.toJson(publications, collectionType);
	}
	
	/**
	 * Returns null on parse failure; fields absent from the JSON keep the values the no-argument
	 * constructor leaves, so the booleans come back false.
	 */
	public static Publication deserializeFromJSONString(String json) {
		Publication publication = null;
		
		try {
			Type collectionType = new TypeToken<Publication>(){}.getType();
			Gson gson = new GsonBuilder().create();
			publication = gson.fromJson(json, collectionType);
		}
		catch (Exception error){
			// malformed JSON yields null
		}
		
		return publication;
	}
	
	/**
	 * Every string field comes through getString, so a missing key yields an empty string rather
	 * than null; the flags and fileSize stay at their defaults.
	 */
	public Publication(Map<String, Object> values) {
		publicationId = getString(values, PUBLICATION_ID);
		subscriptionId = getString(values, SUBSCRIPTION_ID);
		applicationDatabaseId = getString(values, APPLICATION_DATABASE_ID);
		publicationName = getString(values, PUBLICATION_NAME);
		databaseName = getString(values, DATABASE_NAME);
		description = getString(values, DESCRIPTION);
		siteName = getString(values, SITE_NAME);
		status = getString(values, STATUS);
	}
	
	/**
	 * For publicationId 42 the name is Publication.42, which keys the Settings store that
	 * getSettings opens.
	 */
	public String getSettingsName()
	{
		if(settingsName==null)
		{
			settingsName = String.format("Publication.%s", publicationId);
		}
		return settingsName;
	}
	
	public Settings getSettings(Context context) {
		
		if(settings==null)
		{
			settings = new Settings(context, getSettingsName());
		}
		
		return settings;
	}
	
	public File getChainageDatabaseFile(Context context) {
		return getDatabaseFile(context, "chainage.db");
	}
	
	/**
	 * For the current publication the check is handed to ChainagePoint; otherwise the stored
	 * chainage.db must exist, the database must open and the chainage table must be present, and
	 * the database opened here is closed before returning.
	 */
	public boolean hasChainageDatabase(Context context) {
		if (isCurrentPublication) {  // current publication
			return ChainagePoint.chainageDbExists(context);
		} else {
			boolean databaseContainsChainage = false;
			// The stored chainage database, <files>/<publicationId>/chainage.db, holds the
			// chainage table.
			File dbFileForPublication = getChainageDatabaseFile(context);
			if (dbFileForPublication.exists()) {
				SQLiteDatabase database = getDatabase(context, ChainagePoint.DATABASE_NAME);
				if (database != null) {
					String chainageTableName = ChainagePoint.getObjectTableName();
					databaseContainsChainage = ChainagePoint.tableExistsLocally(database, chainageTableName);
					database.close();
				}
			}
			return databaseContainsChainage;
		}
	}
	
	public SQLiteDatabase getDatabase(Context context) {
		String databaseName = ResourcesHelper.getDatabaseName(context);
		return getDatabase(context, databaseName);
	}
	
	/**
	 * The caller owns the returned handle and should close it, as the Journal checks below do; for
	 * a stored publication openDatabase throws if the file cannot be opened.
	 */
	public SQLiteDatabase getDatabase(Context context, String databaseName) {
		
		File file = getDatabaseFile(context, databaseName);
		
		if (isCurrentPublication) {
			SQLiteOpenHelper manager = ApplicationDatabaseManager.getDatabaseHelper(context, databaseName);
			return manager.getWritableDatabase();
		}
		else {
			// open the stored publication database
			return SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
		}
	}
	
	/**
	 * Any failure, such as a null map or a missing key whose null value cannot be converted,
	 * returns an empty string.
	 */
	private String getString(Map<String, Object> values, String key) {
		try {
			return values.get(key).toString();
		} catch (Exception error) {
			return "";
		}
	}
	
	public File getTileFolder(Context context) {
		File folder = getPublicationFolder(context);
		return new File(folder, "tiles");
	}
	
	/**
	 * Stored publications live in the files directory under their id, e.g. files/42, which also
	 * holds the tiles folder and the stored databases.
	 */
	public File getPublicationFolder(Context context) {
		return FileUtils.getFile(context.getFilesDir(), publicationId);
	}
	
	public File getStoredDatabaseFile(Context context, String databaseName) {
		File path = getPublicationFolder(context);
		return FileUtils.getFile(path, databaseName);
	}
	
	/**
	 * For publicationId 42 this gives 42.detailedlogging, which sits directly in the files
	 * directory rather than in the publication folder.
	 */
	public String getDetailedLoggingFilename() {
		return String.format("%s.detailedlogging",publicationId);
	}
	public File getDetailedLoggingFile(Context context) {
		return new File(context.getFilesDir(), getDetailedLoggingFilename());
	}
	
	/**
	 * Ignores this publication's id: the path is the app's single active database location for
	 * that name.
	 */
	public File getActiveDatabaseFile(Context context, String databaseName) {
		return context.getDatabasePath(databaseName);
	}
	
	public File getDatabaseFile(Context context, String datebaseName) {
		if (isCurrentPublication) {
			return getActiveDatabaseFile(context, datebaseName);
		}
		else {
			return getStoredDatabaseFile(context, datebaseName);
		}
	}
	
	public long getDatabaseFileSize(Context context) {
		String databaseName = ResourcesHelper.getDatabaseName(context);
		return getDatabaseFileSize(context, databaseName);
	}
	
	/**
	 * Returns 0 when the file is absent, so a publication that is not on the device reports size
	 * zero.
	 */
	public long getDatabaseFileSize(Context context, String databaseName) {
		File databaseFile = getDatabaseFile(context, databaseName);
		if(databaseFile.exists()) {
			return FileUtils.sizeOf(databaseFile);
		}
		
		return 0;
	}
	
	public boolean getIsOnDevice() {
		return isOnDevice;
	}

	/**
	 * The On Device status text is cleared whichever flag value is passed, and only when the text
	 * matches without regard to case.
	 */
	public void setIsOnDevice(boolean isOnDevice) {
		this.isOnDevice = isOnDevice;
		if (!TextUtils.isEmpty(this.status)) {
			if (this.status.equalsIgnoreCase("On Device")) this.status = "";
		}
	}

	public String serializeToJSONString() {
		Type collectionType = new TypeToken<Publication>(){}.getType();
		Gson gson = new GsonBuilder().create();
		return gson.toJson(this, collectionType);
	}
	
	/**
	 * An empty result means the Journal table exists and has no rows. Any exception, such as a
	 * missing Journal table or a file that will not open, is reported as a failed download, and
	 * the database is closed in every case.
	 */
	public String getSynchronisationStatus(Context context) {
		SQLiteDatabase database = null;
		String status = "";
		
		try {
			database = getDatabase(context);

			if (database != null) {
				int rows = 0;
				Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM Journal", null);

				if (cursor != null) {
					if (cursor.moveToFirst()) rows = cursor.getInt(0);
					cursor.close();
				}

				if (rows != 0) status = "There are unsynchronised changes on device";
			}
		} catch (Exception error) {
			status = "It looks like the database failed to download correctly.\n\nPlease remove and try downloading it again.";
			Log.e("getSyncStatus", error.getMessage());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		
		return status;
	}
	
	/**
	 * Valid means the database opens and the Journal query runs without throwing; the row count
	 * itself is not read.
	 */
	public boolean getIsValid(Context context) {
		boolean isvalid = false;
		SQLiteDatabase database = null;
		
		try {
			database = getDatabase(context);
			
			if (database != null) {
				database.rawQuery("SELECT COUNT(*) FROM Journal", null);
				isvalid = true;
			}
		} catch (Exception error) {
			isvalid = false;
		} finally {
			if (database != null) {
				database.close();
			}
		}
		
		return isvalid;
	}
	
	/**
	 * The database is opened outside the try, so unlike in getSynchronisationStatus an open or
	 * query error reaches the caller; true means Journal has at least one row.
	 */
	public boolean hasUnsynchronisedChanges(Context context) {
		int count = 0;
		SQLiteDatabase database = null;
		database = getDatabase(context);

		try {
			if (database != null) {
				Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM Journal", null);

				 if (cursor != null) {
					if (cursor.moveToFirst()) count = cursor.getInt(0);
					cursor.close();
				}
			}
		} finally {
			if(database != null)
				database.close();
		}

		boolean hasUnsynchronisedChanges = count != 0;

		return hasUnsynchronisedChanges;
	}
	
	/**
	 * For subscriptionId abc this gives abc.sync.
	 */
	public String getRemoteSynchronisationFilename() {
		return String.format("%s.sync", subscriptionId);		
	}

	/**
	 * Does nothing when callback is null. Otherwise authentication runs first against the
	 * gatekeeper service, and its result drives handleAuthenticateGatekeeperResult, so the
	 * callback is reached later from whichever step ends the chain.
	 */
	public <S extends FibreSettings> void getFibreClientService(final Context context, final S settings, final ObjectCallback<ClientServiceResult> callback, final boolean allowOffline) {
		if(callback == null) {
			return;
		}
		
		final ClientService clientService = settings.createGatekeeperService(context);
		
		ObjectCallback<AuthenticateResult> internalCallback = new ObjectCallback<AuthenticateResult>(){
			@Override
			public void listen(AuthenticateResult value) {
				handleAuthenticateGatekeeperResult(context, settings, callback, clientService, value, allowOffline);
			}
		};
		
		ClientServiceAuthenticateTask task = new ClientServiceAuthenticateTask(context, clientService, settings.getUsername(), settings.getPassword(), allowOffline, internalCallback);
		task.execute();
	}

	private <S extends FibreSettings> void handleAuthenticateGatekeeperResult(final Context context, 
																				final S settings,
																				final ObjectCallback<ClientServiceResult> callback, 
																				final ClientService clientService, 
																				final AuthenticateResult value, 
																				final boolean allowOffline) {
		// When authentication fails the callback gets a result with no client service, and the
		// server-URL lookup is skipped.
		if (value.success) {
			// continue with task
			String token = value.authenticationToken;
			
			ObjectCallback<FibreResult> fibreCallback = new ObjectCallback<FibreResult>(){
				@Override
				public void listen(FibreResult value) {
					handleGetFibreServerUrlResult(context, settings, clientService, callback, value);
				}
			};
			
			// The token from authentication and this publicationId select the fibre server for
			// this publication.
			ClientServiceGetFibreServerUrlTask fibreServerTask = new ClientServiceGetFibreServerUrlTask(context, clientService, token, publicationId, allowOffline, fibreCallback);
			fibreServerTask.execute();
		}
		else {
			// callback with error
			ClientServiceResult result = new ClientServiceResult(value, null);
			callback.listen(result);
		}
	}
	
	private <S extends FibreSettings> void handleGetFibreServerUrlResult(final Context context, 
																			final S settings,
																			ClientService clientService, 
																			final ObjectCallback<ClientServiceResult> callback, 
																			final FibreResult value) {		
		
		// A successful lookup with an empty URL keeps the gatekeeper service, while a failed
		// lookup hands back null.
		if(value.success) {
			// point the client service at the returned server url
			String fibreServerUrl = value.message;
			if(!TextUtils.isEmpty(fibreServerUrl)) {
				clientService = new ClientService(context, settings.getApplicationId(), fibreServerUrl);
			}			
		}
		else {
			clientService = null;
		}
		
		ClientServiceResult result = new ClientServiceResult(value, clientService);
		callback.listen(result);	
	}	

	/**
	 * Uses the file's last-modified time as the download date; returns null when chainage.db is
	 * missing or is not a regular file.
	 */
	public Date getChainageDatabaseDownloadDate(Context context) {
		File chainagePath = getChainageDatabaseFile(context);
		if(chainagePath == null || chainagePath.exists() == false || chainagePath.isFile() == false) {
			return null;
		}
		
		return new Date(chainagePath.lastModified());
	}
	
	/**
	 * Returns an empty list when no log file exists, but null when the file exists and cannot be
	 * read or parsed.
	 */
	public DetailedLogEntryList getDetailedLogEntryList(Context context) {
		
		DetailedLogEntryList detailedLogEntryList = null;

		File file = this.getDetailedLoggingFile(context);
		if(file == null) {
			detailedLogEntryList = new DetailedLogEntryList();
		}
		else {
			if(!file.exists()) {
				detailedLogEntryList = new DetailedLogEntryList();
			}
			else {
				try {
					String json = FileUtils.readFileToString(file);
					detailedLogEntryList = DetailedLogEntryList.fromJSON(json);
				} catch (Exception error) {
					Log.e(TAG, "getDetailedLogEntryList: ", error);
				}				
			}
		}
		
		return detailedLogEntryList;		
	}
	
	/**
	 * Reads, appends and rewrites the whole file on every entry. If the file cannot be parsed a
	 * new list is started in its place.
	 */
	public void writeDetailedLogEntry(Context context, DetailedLogEntry entry) {
		DetailedLogEntryList detailedLogEntryList = getDetailedLogEntryList(context);
		if (detailedLogEntryList == null) {
			detailedLogEntryList = new DetailedLogEntryList();
		}
		detailedLogEntryList.add(entry);
		setDetailedLogEntryList(context, detailedLogEntryList);
	}
	
	/**
	 * A null or empty list deletes the file instead of writing an empty one; errors from the write
	 * or the delete are logged and not thrown.
	 */
	public void setDetailedLogEntryList(Context context, DetailedLogEntryList detailedLogEntryList) {
		File file = this.getDetailedLoggingFile(context);
		try {
			if(detailedLogEntryList == null || detailedLogEntryList.size() == 0) {
				FileUtils.deleteQuietly(file);
			}
			else {			
				FileUtils.writeStringToFile(file, detailedLogEntryList.toJSON());
			}
		} 
		catch (Exception error) {			
			Log.e(TAG, "setDetailedLogEntryList: ", error);
		}			
	}	
	
	/**
	 * Returns true for every publication; the context is not read.
	 */
	public boolean getIsDetailedLoggingEnabled(Context context) {
		return true;
	}
}
