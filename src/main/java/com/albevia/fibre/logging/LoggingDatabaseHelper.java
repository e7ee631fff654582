/*
 * Owns the SQLite database that holds local log entries. A single shared helper opens it under the
 * name from getFullPath. onCreate builds the schema for CURRENT_VERSION from a list of SQL
 * statements. The export methods copy the database file into the app's external downloads
 * directory and report the result with a toast. The table has one column per Log field plus an
 * autoincrement _id key.
 */
package com.albevia.fibre.logging;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import com.albevia.common.helpers.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class LoggingDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * This version is passed to SQLiteOpenHelper and also selects the statements that onCreate
	 * runs.
	 */
	public static final int CURRENT_VERSION = 1;

	private static LoggingDatabaseHelper instance = null;
	
	public static String getDefaultFilename() {
		return "log.db";
	}

	public static String getRootPath() {
		return "log";
	}
	
	public LoggingDatabaseHelper(Context context, String filename) {
		super(context, filename, null, CURRENT_VERSION);
	}

	public LoggingDatabaseHelper(Context context) {
		super(context, getDefaultFilename(), null, CURRENT_VERSION);
	}
	
	public static SQLiteDatabase getDatabase(Context context) {
		return LoggingDatabaseHelper.getInstance(context).getWritableDatabase();
	}

	/**
	 * The first call creates the helper with its context. Later calls return the same object
	 * whatever context they pass.
	 */
	public static LoggingDatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new LoggingDatabaseHelper(context, LoggingDatabaseHelper.getFullPath());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs when the database file is first created, and the statements execute in list
		// order.
		ArrayList<String> sqlStatements = getSqlStatements(CURRENT_VERSION);
		for (String sql : sqlStatements) {
			db.execSQL(sql);
		}		
	}

	private ArrayList<String> getSqlStatements(int version) {
		ArrayList<String> sqlStatements = new ArrayList<String>();
		
		// Any other version yields an empty list, in which case onCreate runs no statements.
		if (version == 1) {
			sqlStatements.addAll(getVersion1Statements());
		}
		
		return sqlStatements;
	}

	private ArrayList<String> getVersion1Statements() {
		ArrayList<String> sqlStatements = new ArrayList<String>();
		
		sqlStatements.add("CREATE TABLE [Log] ([_id] INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, [ID] TEXT NOT NULL,[LogDate] TEXT NULL,[Action] TEXT NULL,[LogLevel] TEXT NULL,[UserName] TEXT NULL,[FirstName] TEXT NULL,[LastName] TEXT NULL,[PlatformName] TEXT NULL,[PlatformVersion] TEXT NULL,[ApplicationName] TEXT NULL,[ApplicationVersion] TEXT NULL,[DeviceManufacturer] TEXT NULL,[DeviceModel] TEXT NULL,[DeviceId] TEXT NULL,[Service] TEXT NULL,[Method] TEXT NULL,[ServerName] TEXT NULL,[DatabaseName] TEXT NULL,[PublicationName] TEXT NULL,[TableName] TEXT NULL,[RecordId] TEXT NULL,[Details] TEXT NULL,[Error] TEXT NULL,[PublicationId] TEXT NULL,[SubscriptionId] TEXT NULL,[SynchronisationId] TEXT NULL)");
		
		return sqlStatements;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	public static String getFullPath() {
		// With the defaults this gives the string \log\log.db, using backslash separators. The
		// same name both opens the database and locates its file for export.
		return String.format("\\%s\\%s", LoggingDatabaseHelper.getRootPath(), LoggingDatabaseHelper.getDefaultFilename());
	}
	
	public File exportDatabaseToExternalStorage(Context context) {
		return exportDatabaseToExternalStorage(context, LoggingDatabaseHelper.getDefaultFilename());
	}
	
	public File exportDatabaseToExternalStorage(Context context, String backupDBFileName) {		
			
		String message;
		// This is the app-specific external directory, and it is null when external storage is not
		// available.
		File externalDirectory = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		File backupFile;
		if (externalDirectory != null && externalDirectory.canWrite()){				        	
	        backupFile = new File(externalDirectory, backupDBFileName);

	        try {
				if (exportDatabase(context, backupFile.getPath())) {
					message = String.format("Database exported as %s in your external storage", backupFile.getName());
				} else {
					message = "Database not found or could not be exported";
					backupFile = null;
				}
			} catch (IOException e) {
				message = String.format("Could not export database: %s", e.getMessage());
				backupFile = null;
			}        
		} else {			
			message = "Unable to export to the external storage. Please ensure the external storage card is valid and not in use.";
			backupFile = null;
		}
	
		// A short toast reports the outcome in every branch, failures included.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();	
		
		// The result is null unless the copy succeeded.
		return backupFile;			
	}

	public boolean exportDatabase(Context context, String backupFile) throws IOException {
		File backupDb = new File(backupFile);
		// This resolves the same name the helper was opened with, so the file copied is the live
		// database file.
		File currentDb = context.getDatabasePath(LoggingDatabaseHelper.getFullPath());
		
		// An existing file at the backup path is removed before copying.
		if (backupDb.exists())
			backupDb.delete();
		
		boolean toReturn;
		if (currentDb.exists()){
		    FileInputStream fis = new FileInputStream(currentDb);
		    FileOutputStream fos = new FileOutputStream(backupDb);
		    // Any IOException from opening or copying propagates to the caller.
		    // exportDatabaseToExternalStorage turns it into a toast message and a null result.
		    FileHelper.copyFile(fis, fos);
		    toReturn = true;
		} else {
			toReturn = false;
		}
		return toReturn;
	}

}
