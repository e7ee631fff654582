/*
 * Represents one log entry as a row of the local Log table, with the same table name on the server
 * side. The mapping comes from the DbTableInfo and DbColumnInfo annotations, which DbObject reads.
 * Each C_ constant names one column and serves as both the column name and the label of its field,
 * and these names match the columns that LoggingDatabaseHelper creates. initialise fills the
 * fields that describe the user, application, platform, device and current publication from a
 * FibreSettings object. The fields that describe the event itself are left for the caller to
 * assign. toString gives a short multi-line summary of the event fields.
 */
package com.albevia.fibre.logging;

import android.database.Cursor;

import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.dbobjects.DbColumnInfo;
import com.albevia.fibre.dbobjects.DbColumnInfo.DataTypeEnum;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.valueobjects.Publication;

import java.util.Date;

@DbTableInfo(idColumnName = Log.C_ID, labelPlural = "Logs", labelSingular = "Log", localTableName = Log.LOCAL_TABLE_NAME, serverTableName = "Log")
public class Log extends DbObject {

	/**
	 * The same name is written out literally as [Log] in LoggingDatabaseHelper's CREATE TABLE
	 * statement, so a rename has to be made in both places.
	 */
	public static final String LOCAL_TABLE_NAME = "Log";

	private static final long serialVersionUID = 1L;
	
	/**
	 * This is the text column the annotation names as the id column, and the table declares it NOT
	 * NULL. It is separate from the autoincrement _id row key, which the table also has but which
	 * no field here maps to.
	 */
	public static final String C_ID = "ID";
	public static final String C_LOG_DATE = "LogDate";
	public static final String C_ACTION = "Action";
	public static final String C_LOG_LEVEL = "LogLevel";
	public static final String C_USER_NAME = "UserName";
	public static final String C_FIRST_NAME = "FirstName";
	public static final String C_LAST_NAME = "LastName";
	public static final String C_PLATFORM_NAME = "PlatformName";
	public static final String C_PLATFORM_VERSION = "PlatformVersion";
	public static final String C_APPLICATION_NAME = "ApplicationName";
	public static final String C_LOG_SOURCE = "LogSource";
	public static final String C_APPLICATION_VERSION = "ApplicationVersion";
	public static final String C_DEVICE_MANUFACTURER = "DeviceManufacturer";
	public static final String C_DEVICE_MODEL = "DeviceModel";
	public static final String C_DEVICE_ID = "DeviceId";	
	public static final String C_SERVICE = "Service";
	public static final String C_METHOD = "Method";
	public static final String C_SERVER_NAME = "ServerName";
	public static final String C_DATABASE_NAME = "DatabaseName";
	public static final String C_PUBLICATION_NAME = "PublicationName";
	public static final String C_TABLE_NAME = "TableName";
	public static final String C_RECORD_ID = "RecordId";
	public static final String C_DETAILS = "Details";
	public static final String C_ERROR = "Error";
	public static final String C_PUBLICATION_ID = "PublicationId";
	public static final String C_SUBSCRIPTION_ID = "SubscriptionId";
	public static final String C_SYNCHRONISATION_ID = "SynchronisationId";
	
	/**
	 * initialise writes this fixed value into PlatformName.
	 */
	private static final String ANDROID = "Android";
	
	@DbColumnInfo(columnName = Log.C_ID, label = Log.C_ID, dataType = DataTypeEnum.Text)
	public String ID;
	
	/**
	 * This is the only field declared as DateTime, while LoggingDatabaseHelper creates the LogDate
	 * column as TEXT.
	 */
	@DbColumnInfo(columnName = Log.C_LOG_DATE, label = Log.C_LOG_DATE, dataType = DataTypeEnum.DateTime)
	public Date LogDate;
	
	@DbColumnInfo(columnName = Log.C_ACTION, label = Log.C_ACTION, dataType = DataTypeEnum.Text)
	public String Action;
	
	@DbColumnInfo(columnName = Log.C_LOG_LEVEL, label = Log.C_LOG_LEVEL, dataType = DataTypeEnum.Text)
	public String LogLevel;
	
	@DbColumnInfo(columnName = Log.C_USER_NAME, label = Log.C_USER_NAME, dataType = DataTypeEnum.Text)
	public String UserName;
	
	@DbColumnInfo(columnName = Log.C_FIRST_NAME, label = Log.C_FIRST_NAME, dataType = DataTypeEnum.Text)
	public String FirstName;
	
	@DbColumnInfo(columnName = Log.C_LAST_NAME, label = Log.C_LAST_NAME, dataType = DataTypeEnum.Text)
	public String LastName;
	
	@DbColumnInfo(columnName = Log.C_APPLICATION_NAME, label = Log.C_APPLICATION_NAME, dataType = DataTypeEnum.Text)	
	public String ApplicationName;

	@DbColumnInfo(columnName = Log.C_LOG_SOURCE, label = Log.C_LOG_SOURCE, dataType = DataTypeEnum.Text)
	public String LogSource;
	
	@DbColumnInfo(columnName = Log.C_APPLICATION_VERSION, label = Log.C_APPLICATION_VERSION, dataType = DataTypeEnum.Text)
	public String ApplicationVersion;
	
	@DbColumnInfo(columnName = Log.C_PLATFORM_NAME, label = Log.C_PLATFORM_NAME, dataType = DataTypeEnum.Text)	
	public String PlatformName;
	
	@DbColumnInfo(columnName = Log.C_PLATFORM_VERSION, label = Log.C_PLATFORM_VERSION, dataType = DataTypeEnum.Text)
	public String PlatformVersion;
	
	@DbColumnInfo(columnName = Log.C_DEVICE_MANUFACTURER, label = Log.C_DEVICE_MANUFACTURER, dataType = DataTypeEnum.Text)
	public String DeviceManufacturer;
	
	@DbColumnInfo(columnName = Log.C_DEVICE_MODEL, label = Log.C_DEVICE_MODEL, dataType = DataTypeEnum.Text)
	public String DeviceModel;
	
	@DbColumnInfo(columnName = Log.C_DEVICE_ID, label = Log.C_DEVICE_ID, dataType = DataTypeEnum.Text)
	public String DeviceId;
	
	@DbColumnInfo(columnName = Log.C_SERVICE, label = Log.C_SERVICE, dataType = DataTypeEnum.Text)
	public String Service;
	
	@DbColumnInfo(columnName = Log.C_METHOD, label = Log.C_METHOD, dataType = DataTypeEnum.Text)
	public String Method;
	
	@DbColumnInfo(columnName = Log.C_SERVER_NAME, label = Log.C_SERVER_NAME, dataType = DataTypeEnum.Text)
	public String ServerName;
	
	@DbColumnInfo(columnName = Log.C_DATABASE_NAME, label = Log.C_DATABASE_NAME, dataType = DataTypeEnum.Text)
	public String DatabaseName;
	
	@DbColumnInfo(columnName = Log.C_PUBLICATION_NAME, label = Log.C_PUBLICATION_NAME, dataType = DataTypeEnum.Text)
	public String PublicationName;
	
	@DbColumnInfo(columnName = Log.C_TABLE_NAME, label = Log.C_TABLE_NAME, dataType = DataTypeEnum.Text)
	public String TableName;
	
	@DbColumnInfo(columnName = Log.C_RECORD_ID, label = Log.C_RECORD_ID, dataType = DataTypeEnum.Text)
	public String RecordId;
	
	@DbColumnInfo(columnName = Log.C_DETAILS, label = Log.C_DETAILS, dataType = DataTypeEnum.Text)
	public String Details;
	
	@DbColumnInfo(columnName = Log.C_ERROR, label = Log.C_ERROR, dataType = DataTypeEnum.Text)
	public String Error;
	
	@DbColumnInfo(columnName = Log.C_PUBLICATION_ID, label = Log.C_PUBLICATION_ID, dataType = DataTypeEnum.Text)
	public String PublicationId;
	
	@DbColumnInfo(columnName = Log.C_SUBSCRIPTION_ID, label = Log.C_SUBSCRIPTION_ID, dataType = DataTypeEnum.Text)
	public String SubscriptionId;
	
	@DbColumnInfo(columnName = Log.C_SYNCHRONISATION_ID, label = Log.C_SYNCHRONISATION_ID, dataType = DataTypeEnum.Text)	
	public String SynchronisationId;
	
	/**
	 * Each constructor only passes its argument on to DbObject.
	 */
	public Log() {
		super();
	}

	public Log(Cursor dsCursor) {
		super(dsCursor);
	}	

	public <S extends FibreSettings> Log(S settings) {
		super(settings);
	}
	
	@Override
	public String toString() {
		// Only six event fields are shown, one per line as name:value. String.format writes a null
		// field as the text null.
		return String.format("LogLevel:%s\nService:%s\nAction:%s\nMethod:%s\nDetails:%s\nError:%s", LogLevel, Service, Action, Method, Details, Error);
	}
	
	@Override
	public <S extends FibreSettings> void initialise(S settings) {
		// DbObject's own initialisation runs first, and the lines below then set the context
		// fields from the settings.
		super.initialise(settings);
		
		// Only user, application, platform, device and publication fields are set here. LogDate,
		// Action, LogLevel, Service, Method, ServerName, DatabaseName, TableName, RecordId,
		// Details, Error and SynchronisationId keep whatever values they already had.
		ApplicationName = settings.getApplicationName();
		// The application version and device id lookups both need the Context held by the
		// settings.
		ApplicationVersion = ApplicationHelper.getApplicationVersion(settings.getContext());
		UserName = settings.getUsername();
		FirstName = settings.getFirstName();
		LastName = settings.getLastName();
		PlatformName = ANDROID;
		PlatformVersion = ApplicationHelper.getAndroidVersionCode();
		DeviceId = ApplicationHelper.getDeviceId(settings.getContext());
		DeviceManufacturer = ApplicationHelper.getDeviceManufacturer();
		DeviceModel = ApplicationHelper.getDeviceModel();
		
		// If there is no current publication, PublicationId, PublicationName and SubscriptionId
		// are left untouched.
		Publication publication = settings.getCurrentPublication();
		if (publication != null) {
			PublicationId = publication.publicationId;
			PublicationName = publication.publicationName;
			SubscriptionId = publication.subscriptionId;
		}		
			
	}
}
