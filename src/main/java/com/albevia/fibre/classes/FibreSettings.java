/*
 * Stores and reads configuration for the app, on top of the base Settings class. Device-level
 * values live in SharedPreferences: user identity and credentials, the authentication token,
 * current and on-device publications, and the location-logging and background-synchronisation
 * schedules. Site-level values are looked up as Setting and UserSetting rows in the default SQLite
 * database. Those lookups are keyed on the current publication's site name and the stored
 * username, so they depend on a publication and a user having been saved first. Every publication
 * read first runs a migration that builds the current publication and the device list from older
 * separate keys. The class also archives and backs up publication databases, checks dates against
 * global validation bounds, and parses stored strings into enums with fallbacks.
 */
package com.albevia.fibre.classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.albevia.common.classes.InternalEncrypter;
import com.albevia.common.classes.Settings;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.helpers.FileHelper;
import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.LatLngDbObject;
import com.albevia.fibre.dbobjects.Setting;
import com.albevia.fibre.dbobjects.UserSetting;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.locationlogging.LocationLogDatabaseHelper;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tileproviders.ChainageTileProvider;
import com.albevia.fibre.valueobjects.FibreUser;
import com.albevia.fibre.valueobjects.Publication;
import com.albevia.shared.R;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Many getters here return fixed values (application id and name, server paths, feature flags,
 * image modes). Because they are public or protected and not final, a subclass can replace them to
 * configure a particular application without changing the storage logic.
 */
public class FibreSettings extends Settings {

	private static final long serialVersionUID = -4327892594382275425L;
	
	public static final String TAG = "FibreSettings";

	//region PREFERENCES

	public static final String PREFERENCES = "FibreSettings";
	
	// Application Settings
	public static final String PREFERENCE_APPLICATION_ID = "ApplicationId";
	/**
	 * Each PREFERENCE_* string is the key under which a value is saved in the SharedPreferences
	 * file. The key text has to stay exactly as it is, or values already saved on devices would no
	 * longer be found.
	 */
	public static final String PREFERENCE_APPLICATION_NAME = "ApplicationName";
	private static final String PREFERENCE_SUBSCRIPTION_ID = "SubscriptionId";
	private static final String PREFERENCE_USER_ID = "UserId";
	private static final String PREFERENCE_DATABASE_NAME = "DatabaseName";
	// Publication settings.
	private static final String PREFERENCE_CURRENT_PUBLICATION = "CurrentPublication";
	/**
	 * Holds a JSON list of publications. It is written by setDevicePublications and can be seeded
	 * from the current publication during migration.
	 */
	private static final String PREFERENCE_DEVICE_PUBLICATIONS = "DevicePublications";
	private static final String PREFERENCE_PUBLICATION_COUNT = "PublicationCount";
	// Legacy settings
	private static final String PREFERENCE_PUBLICATION_ID = "PublicationId";
	/**
	 * These legacy keys are only read by ensurePreferencesAllowMultiplePublications. When all of
	 * them are present, they are combined into a single current publication.
	 */
	private static final String PREFERENCE_PUBLICATION_NAME = "PublicationName";
	private static final String PREFERENCE_SITE_NAME = "SiteName";
	// User Settings
	private static final String PREFERENCE_USERNAME = "Username";
	private static final String PREFERENCE_FIRST_NAME = "FirstName";
	private static final String PREFERENCE_LAST_NAME = "LastName";
	private static final String PREFERENCE_IS_ADMIN = "IsAdmin";
	private static final String PREFERENCE_PASSWORD = "Password";
	private static final String PREFERENCE_EMAIL = "Email";
	// Debugging Settings
	private static final String PREFERENCE_DEBUG_ADMIN_OVERRIDE = "DebugAdminOverride";
	private static final String PREFERENCE_DEBUG_ADMIN = "DebugAdmin";
	//@formatter:off
	// Authentication Settings
	public static final String PREFERENCE_LAST_BACKUP = "LastBackup";
    private static final String PREFERENCE_DISTANCE_RANGE = "DistanceRange";
	private static final String PREFERENCE_AUTHENTICATION_TIMESTAMP = "AuthenticationTimestamp";
	private static final String PREFERENCE_AUTHENTICATION_TOKEN = "AuthenticationToken";
    private static final String PREFERENCE_CLOSE_NEW_OBJECT_AFTER_SAVE = "CloseNewObjectAfterSave";
	// Location Logging Settings
	private static final String PREFERENCE_LOCATION_LOGGING_ENABLED = "LocationLoggingEnabled";
	private static final String PREFERENCE_LOCATION_LOGGING_START_TIME = "LocationLoggingStartTime";
	private static final String PREFERENCE_LOCATION_LOGGING_END_TIME = "LocationLoggingEndTime";
	private static final String PREFERENCE_LOCATION_LOGGING_INTERVAL = "LocationLoggingInterval";
	private static final String PREFERENCE_LOCATION_LOGGING_RETENTION_DAYS = "LocationLoggingRetentionDays";
	private static final String PREFERENCE_LOCATION_LOGGING_SUNDAY = "LocationLoggingSunday";
	private static final String PREFERENCE_LOCATION_LOGGING_MONDAY = "LocationLoggingMonday";
	/**
	 * This stored key text is what getters and setters read and write for Tuesday. It must be kept
	 * character for character, or existing schedules would read back as the default.
	 */
	private static final String PREFERENCE_LOCATION_LOGGING_TUESDAY = "LocationLoggingTueday";
	private static final String PREFERENCE_LOCATION_LOGGING_WEDNESDAY = "LocationLoggingWednesday";
	private static final String PREFERENCE_LOCATION_LOGGING_THURSDAY = "LocationLoggingThursday";
	private static final String PREFERENCE_LOCATION_LOGGING_FRIDAY = "LocationLoggingFriday";
	private static final String PREFERENCE_LOCATION_LOGGING_SATURDAY = "LocationLoggingSaturday";
	private static final String PREFERENCE_LOCATION_LOGGING_ACTIVE = "LocationLoggingActive";
	private static final String PREFERENCE_LOCATION_LOGGING_OBTAINING_LOCATION = "LocationLoggingObtainingLocation";
	/**
	 * Holds a date written with DateFormatHelper.formatStorageDate. The key is removed, rather
	 * than written as empty, when the date is cleared.
	 */
	private static final String PREFERENCE_LOCATION_LOGGING_LAST_LOG_CLEARANCE = "LocationLoggingObtainingLastLogClearance";
	// Background Synchronisation Settings
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_ENABLED = "BackgroundSynchronisationEnabled";
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_SUNDAY = "BackgroundSynchronisationSunday";
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_MONDAY = "BackgroundSynchronisationMonday";
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_TUESDAY = "BackgroundSynchronisationTueday";
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_WEDNESDAY = "BackgroundSynchronisationWednesday";
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_THURSDAY = "BackgroundSynchronisationThursday";
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_FRIDAY = "BackgroundSynchronisationFriday";
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_SATURDAY = "BackgroundSynchronisationSaturday";
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_START_TIME = "BackgroundSynchronisationStartTime";
	private static final String PREFERENCE_BACKGROUND_SYNCHRONISATION_END_TIME = "BackgroundSynchronisationEndTime";
	// Status
	private static final String PREFERENCE_STATUS = "Status";
	/**
	 * getStatus computes its result from the user id and the current publication; it does not read
	 * the value that setStatus saves. Only STATUS_DEFAULT, STATUS_LOGGED_IN and STATUS_READY can
	 * come back from it.
	 */
	public static final int STATUS_DEFAULT = 0;
	public static final int STATUS_LOGGED_IN = 1;
	public static final int STATUS_SUBSCRIBED = 2;
	public static final int STATUS_READY = 3;
	//@formatter:on

	//endregion

	public static final int DEFAULT_SYNCHRONISATION_INTERVAL_MINUTES = 5;

	/**
	 * These two texts are the stored values of the "Accomplishment Lat Lng Source" global setting.
	 * Only NEW_ITEM_LATLNG_FROM_SOURCE is recognised when reading, with case ignored.
	 */
	public static final String NEW_ITEM_LATLNG_FROM_CURRENT_LOCATION = "Current Location";
	public static final String NEW_ITEM_LATLNG_FROM_SOURCE = "From Source Record";

	public FibreSettings() {}

	/**
	 * Uses the shared PREFERENCES file name, so every instance built this way reads and writes the
	 * same set of values.
	 */
	public FibreSettings(final Context context) {
		super(context, PREFERENCES);
	}

	public FibreSettings(final Context context, final String preferencesName) {
		super(context, preferencesName);
	}

	/**
	 * Determine if the preference is one of the location logging schedule preferences.
	 */
	public static boolean isALocationLoggingPreference(String preferenceName) {
		// A switch on a null String throws NullPointerException, so null and blank names are
		// rejected here first.
		if (preferenceName == null || preferenceName.trim().isEmpty()) {
			return false;
		}

		// Ten keys match: enabled, start time, end time and the seven day flags. Interval,
		// retention days, active, obtaining-location and last-clearance are not schedule keys and
		// return false.
		switch (preferenceName) {
			case PREFERENCE_LOCATION_LOGGING_SATURDAY:
			case PREFERENCE_LOCATION_LOGGING_ENABLED:
			case PREFERENCE_LOCATION_LOGGING_END_TIME:
			case PREFERENCE_LOCATION_LOGGING_FRIDAY:
			case PREFERENCE_LOCATION_LOGGING_MONDAY:
			case PREFERENCE_LOCATION_LOGGING_SUNDAY:
			case PREFERENCE_LOCATION_LOGGING_TUESDAY:
			case PREFERENCE_LOCATION_LOGGING_WEDNESDAY:
			case PREFERENCE_LOCATION_LOGGING_START_TIME:
			case PREFERENCE_LOCATION_LOGGING_THURSDAY:
				return true;
			default:
				return false;
		}
	}

	public static String getMachineName() {
		try {
			// Example result: "Android 13 (33) - Maker Model". The fallback covers any exception
			// thrown while formatting.
			return String.format("Android %s (%d) - %s %s", Build.VERSION.RELEASE, Build.VERSION.SDK_INT,
					Build.MANUFACTURER, Build.MODEL);
		} catch (Exception e) {
			return "Android";
		}
	}

	public Backup getLastBackup(){
		// Returns null when no backup has been recorded yet.
		return getSerializable(Backup.class, PREFERENCE_LAST_BACKUP, null);
	}

	public void setLastBackup(Backup backup){
		setSerializable(PREFERENCE_LAST_BACKUP, backup);
	}

	/**
	 * Moves the current publication's active databases into its storage folder. The main database
	 * is handled first, then chainage.db. Returns success with nothing changed when there is no
	 * current publication. Each failure returns at once, so steps already done stay done: a failed
	 * chainage copy leaves the main database already moved.
	 */
	public FibreResult moveCurrentPublicationToInactiveFolder(Activity activity){
		FibreResult fibreResult = new FibreResult();
		fibreResult.success = true;

		Publication publication = getCurrentPublication();
		// The main database name comes from resources. It is reused below for both the active path
		// and the stored path.
		String databaseName = ResourcesHelper.getDatabaseName(getContext());

		if(publication != null)
		{
			File publicationFolder = publication.getPublicationFolder(getContext());

			// The folder is created before any copy, because copyFile needs the destination
			// directory to exist.
			if(!publicationFolder.exists()){
				try {
					FileUtils.forceMkdir(publicationFolder);
				} catch (IOException e) {
					fibreResult.success = false;
					fibreResult.message = e.getMessage();
					return fibreResult;
				}
			}

			// Database.
			File databaseFile = publication.getActiveDatabaseFile(getContext(), databaseName);
			File storedFile = publication.getStoredDatabaseFile(getContext(), databaseName);

			if(databaseFile.exists()){
				// The open helper is closed before copying, so no connection is holding the file
				// while it is duplicated and then deleted.
				ApplicationDatabaseManager.getDatabaseHelper(getContext(), databaseName).close();
				try {
					FileUtils.copyFile(databaseFile, storedFile);
				} catch (IOException e) {
					fibreResult.success = false;
					fibreResult.message = String.format("Cannot backup database file: %s", e.getMessage());
					return fibreResult;
				}

				// The active database is deleted only after a successful copy. A failed copy
				// returns above, so the original file is kept.
				getContext().deleteDatabase(databaseName);
			}

			// Chainage.
			databaseName = "chainage.db";
			databaseFile = publication.getActiveDatabaseFile(getContext(), databaseName);

			if(databaseFile.exists()){
				// Clear tiles.
				ChainageTileProvider.clearTiles(activity);

				ApplicationDatabaseManager.getDatabaseHelper(getContext(), databaseName).close();
				storedFile = publication.getStoredDatabaseFile(getContext(), databaseName);

				try {
					FileUtils.copyFile(databaseFile, storedFile);
				} catch (IOException e) {
					fibreResult.success = false;
					fibreResult.message = String.format("Cannot backup chainage database file: %s", e.getMessage());
					return fibreResult;
				}

				getContext().deleteDatabase(databaseName);
			}
		}

		return fibreResult;
	}

	// region Remote Backup

	public void backupDatabase(Publication publication) {
		// The publication database is opened only to learn its file path, and it is closed in the
		// finally block. If opening fails, databaseFile stays null, the copy below throws and is
		// caught, and the stored last backup becomes null.
		SQLiteDatabase sourceDatabase = null;
		File databaseFile = null;
		try {
			sourceDatabase = publication.getDatabase(getContext());
			databaseFile = new File(sourceDatabase.getPath());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		} finally {
			if (sourceDatabase != null) {
				sourceDatabase.close();
			}
		}

		Backup backup = null;

		Date date = new Date();
		String timestampText = DateFormatHelper.formatDate(date, "yyyy-MM-dd-HH-mm");
		String publicationName = publication.publicationName;
		String publicationId = publication.publicationId;
		String subscriptionId = publication.subscriptionId;
		String databaseName = publication.databaseName;
		String userId = getUserId();
		String username = getUsername();

		// The name is "<yyyy-MM-dd-HH-mm>_<application name>_<publication name>.db", lowercased.
		// With application "Survey" and publication "North" it ends in "_survey_north.db".
		String fileName = String.format("%s_%s_%s.db", timestampText, getApplicationName(), publicationName);
		fileName = fileName.toLowerCase();
		// The copy goes into the app's own databases directory, next to the live databases.
		File backupFile = getContext().getDatabasePath(fileName);

		try {
			FileHelper.copyFile(databaseFile, backupFile);

			backup = new Backup(backupFile.getAbsolutePath(), date, subscriptionId, userId, username, databaseName,
					publicationId, publicationName);
		} catch (Exception e) {
			Log.e("backupDatabase", e.getMessage());
		}

		// Replaces any earlier record. It is called even after a failed copy, in which case null
		// is stored.
		setLastBackup(backup);
	}

	// endregion

    // region Image Capture

	public ImageCaptureModeEnum getImageCaptureMode(){
		// Always Legacy here, whatever is stored. A subclass can return a different mode.
		return ImageCaptureModeEnum.Legacy;
	}
	
	public enum ImageCaptureModeEnum 
	{
		Legacy,
		Simple
	}

	// endregion

	public ImageCompressionEnum getImageCompression() {
		// Always Standard here. No setting is consulted.
		return ImageCompressionEnum.Standard;
	}

	/**
	 * The setting name is per table: table "Poles" gives "Poles.ImageValidation". A missing row
	 * gives Optional, and so does a value that fromString does not recognise.
	 */
	public ImageValidationEnum getImageValidation(String tableName) {
		ImageValidationEnum defaultValue = ImageValidationEnum.Optional;
		Setting setting = getGlobalSetting(getImageValidationSettingName(tableName));

		return setting != null ? ImageValidationEnum.fromString(setting.SettingValue) : defaultValue;
	}

	public enum ImageCompressionEnum {
		None, Standard;

		/**
		 * Matches constant names with case ignored, so "none" gives None. Null, empty and unknown
		 * text all give Standard.
		 */
		public static ImageCompressionEnum fromString(String image) {
			ImageCompressionEnum defaultImageCompressionSetting = Standard;
			if (!TextUtils.isEmpty(image)) {
				for (ImageCompressionEnum item : values()) {
					if (item.toString().equalsIgnoreCase(image)) {
						return item;
					}
				}
			}

			return defaultImageCompressionSetting;
		}
	}

	public enum ImageValidationEnum {
		Optional, Warning, Mandatory;

		/**
		 * There is no explicit null check: equalsIgnoreCase(null) is false for every constant, so
		 * null falls through to Optional.
		 */
		public static ImageValidationEnum fromString(String image) {
			for (ImageValidationEnum item : values()) {
				if (item.toString().equalsIgnoreCase(image)) {
					return item;
				}
			}

			return Optional;
		}
	}

    // region Global Settings

	public final static String SETTING_NEW_ITEM_LATLNG_SOURCE = "Accomplishment Lat Lng Source";
	public static final String SETTING_BACKGROUND_SYNC_INTERVAL_MINUTES = "BackgroundSynchronisationIntervalMinutes";
	public static final String SETTING_LATLNG_MANDATORY = "Lat Lng Mandatory";
	public static final String SETTING_USE_TIME_COMPONENT_IN_DATES = "Use Time Component in Dates";

	public final static String SETTING_IMAGE_COMPRESSION = "Image Compression";
	/**
	 * A String.format pattern whose single %s is filled with a table name by
	 * getImageValidationSettingName.
	 */
	public final static String SETTING_FORMAT_TABLE_IMAGE_VALIDATION = "%s.ImageValidation";
	public final static String SETTING_VALIDATION_START_DATE = "Validation Start Date";
    public final static String SETTING_VALIDATION_END_DATE = "Validation End Date";

	// endregion

	public static String getImageValidationSettingName(String tableName){
		return String.format(FibreSettings.SETTING_FORMAT_TABLE_IMAGE_VALIDATION, tableName);
	}

	// region Synchronisation Processing

	public void PerformPreSynchronisationProcessing(){
		// Do Nothing.
		// By Default.
	}

	// endregion

	// region Date handling

	/**
	 * Cleans the date to take into account the setting "Use Time Component in Dates".
	 *
	 * @return cleaned date.
	 */
	public Date getDateValue() {
		// Returns the current moment, reduced to the start of the day when the time-component
		// setting is off.
		Date date = new Date();
		return getDateValue(date);
	}

	/**
	 * Cleans the date to take into account the setting "Use Time Component in Dates".
	 *
	 * @param date date to be cleaned.
	 * @return cleaned date.
	 */
	public Date getDateValue(Date date) {
		// Null is passed through unchanged. Otherwise the date is truncated to the start of its
		// day unless the global setting allows times: 14:35 on a date becomes 00:00 of that date
		// when the setting is false or missing.
		if (date == null) {
			return date;
		}

		boolean useTimeComponent = getUseTimeComponentInDates();

		if (useTimeComponent) {
			return date;
		}

		return DateHelper.getStart(DateHelper.DatePartEnum.Day, date);
	}

	public boolean getUseTimeComponentInDates() {
		// A missing row counts as false, so dates are truncated by default.
		return getGlobalSettingValue(SETTING_USE_TIME_COMPONENT_IN_DATES);
	}

	/**
	 * The start check runs before the end check, so messages appear in that order. Both are added
	 * only if the start bound lies after the end bound.
	 */
	public List<String> getDateValidationMessages(Date date, String field, boolean warning) {
		List<String> validationMessages = new ArrayList<String>();

		if (isDateBeforeValidationStartDate(date)) {
			validationMessages.add(getDateIsBeforeStartDateValidationMessage(field, warning));
		}

		if (isDateAfterValidationEndDate(date)) {
			validationMessages.add(getDateIsAfterEndDateValidationMessage(field, warning));
		}

		return validationMessages;
	}

	/**
	 * Without a configured start date there is no lower bound and the result is false. When a
	 * start date is set, date must be non-null.
	 */
	public boolean isDateBeforeValidationStartDate(Date date) {
		Date startDate = getValidationStartDate();

		if (startDate == null) {
			return false;
		}

		// The start bound has been moved to the start of its day, so any time on the start day
		// itself passes.
		return date.before(startDate);
	}

	public boolean isDateAfterValidationEndDate(Date date) {
		Date endDate = getValidationEndDate();

		if (endDate == null) {
			return false;
		}

		// The end bound has been moved to the end of its day, so the whole end day counts as
		// within range.
		return date.after(endDate);
	}

	public List<String> addDateValidationMessages(List<String> validationMessages, Date date, String field) {
		return addDateValidationMessages(validationMessages, date, field, false);
	}

	/**
	 * A null date returns the given list untouched, which may be null. A new list is created only
	 * when there are messages to add and no list was given, so callers must keep the returned
	 * reference.
	 */
	public List<String> addDateValidationMessages(List<String> validationMessages, Date date, String field,
			boolean warning) {
		if (date == null) {
			return validationMessages;
		}

		List<String> dateValidationMessages = getDateValidationMessages(date, field, warning);

		if (dateValidationMessages != null && dateValidationMessages.size() > 0) {
			if (validationMessages == null) {
				validationMessages = new ArrayList<String>();
			}

			validationMessages.addAll(dateValidationMessages);
		}

		return validationMessages;
	}

	public String getDateIsAfterEndDateValidationMessage(String field, boolean warning) {
		// The warning flag chooses between the warning wording and the validation-error wording of
		// the same message.
		return getDateValidationString(warning ? R.string.warning_format_after_end_date : R.string.validation_format_after_end_date,
				field,
				getValidationEndDate());
	}

	public String getDateIsBeforeStartDateValidationMessage(String field, boolean warning) {
		return getDateValidationString(warning ? R.string.warning_format_before_start_date : R.string.validation_format_before_start_date,
				field,
				getValidationStartDate());
	}

	private String getDateValidationString(int resourceId, String label, Date date) {
		// The first argument is the field label and the second is the bound date formatted as "dd
		// MMMM, yyyy".
		Object[] formatArgs = new Object[] {label, DateFormatHelper.formatDate(date, "dd MMMM, yyyy")};

		return StringHelper.getStringFormat(getContext(), resourceId, formatArgs);
	}

	public Date getValidationStartDate() {
		Date startDate = getGlobalSettingDateValue(SETTING_VALIDATION_START_DATE);

		// The raw start date is widened to 00:00 of its day; null stays null.
		return startDate != null ? DateHelper.getStart(DateHelper.DatePartEnum.Day, startDate) : startDate;
	}

	public Date getValidationEndDate() {
		Date endDate = getGlobalSettingDateValue(SETTING_VALIDATION_END_DATE);

		// The raw end date is moved to the end of its day, so a date anywhere on that day is not
		// treated as after it.
		return endDate != null ? DateHelper.getEnd(DateHelper.DatePartEnum.Day, endDate) : endDate;
	}

	/**
	 * A missing row or an empty value gives null, which means no bound. Any other value is parsed
	 * as a storage-format date.
	 */
	public Date getGlobalSettingDateValue(String settingName){
		Setting setting = getGlobalSetting(settingName);

		if(setting == null){
			return null;
		}

		String settingValue = setting.SettingValue;

		if(TextUtils.isEmpty(settingValue)){
			return null;
		}

		return DateFormatHelper.getStorageDate(settingValue);
	}

	// endregion

    @SuppressWarnings("SpellCheckingInspection")
    private static final String ENCRYPTION_KEY = "ENCRYPTION_KEY_PLACEHOLDER";

	/**
	 * The development and production path hooks feed getFibreServerDevelopmentUrl and
	 * getFibreServerProductionUrl. A subclass can change the path segment.
	 */
	protected String getFibreServerDevelopmentPath() {
		return DEFAULT_FIBRE_DEVELOPMENT_PATH;
	}

	protected String getFibreServerProductionPath() {
		return DEFAULT_FIBRE_PATH;
	}

	// region Application Specific Settings

	// region ServerApp Connection Information
	
	public static final String PREFERENCE_SERVER_URL = "ServerUrl";

	/**
	 * One preference points both the login and the gatekeeper at another server; unset, each
	 * keeps its own default URL.
	 */
	public String getServerUrl(String defaultUrl){
		// Returns defaultUrl whenever the ServerUrl preference is absent.
		return getString(PREFERENCE_SERVER_URL, defaultUrl);
	}

	public String getGatekeeperBaseUrl(){
		// Used by createGatekeeperService. Setting PREFERENCE_SERVER_URL redirects it without any
		// code change.
		return getServerUrl("https://fibre-server.example/");
	}
	
	private static final String DEFAULT_FIBRE_DEVELOPMENT_PATH = "fibre_development";
	private static final String DEFAULT_FIBRE_PATH = "fibre";

	public String getFibreServerUser(){
		return "FibreSyncUser";
	}
	
	public String getFibreServerPassword(){
		return "FTP_PASSWORD_PLACEHOLDER";
	}
	
	public String getFibreServerRemotePath(){
		return "/fibreSyncFtp";
	}
	
	public int getFibreServerPort(){
		// Port 21 is the standard FTP control port. It is used together with the user, password
		// and remote path getters above.
		return 21;
	}
	
	public boolean getIsFilterVersion2Enabled(){
		// The values of this and the other feature flags below are fixed here. Subclasses change
		// behaviour by overriding them.
		return true;
	}

	public boolean getAppSupportsLocationLogging(){
		return false;
	}
	
	private static final String APPS1_ALBEVIA_COM_AU = "fibre-server.example";
	
	public String getFibreServer(){
		return APPS1_ALBEVIA_COM_AU;
	}
	
	public String getUrl() {

		boolean isDebugBuild = false;
		try {
			isDebugBuild = ApplicationHelper.isDebugBuild(getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isDebugBuild ? getFibreServerDevelopmentUrl() : getFibreServerProductionUrl();
	}
	
	// endregion

    //region Chainage Settings

    public static final int MARKER_DISPLAY_LIMIT = 250;

    public int getChainageDistanceInMetres() {
        // The distance is resolved by UserSetting from this settings object, so it follows the
        // current site and user.
        return UserSetting.getChainageDistanceValue(this);
    }

    //endregion

	//region Synchronisation

	/**
	 * Determine if the application supports differential synchronisation.
	 * 
	 * @return boolean.
	 */
	public boolean getAppSupportsDifferentialSynchronisation() {
		return false;
	}

	/**
	 * Determine if the application has the chainage functionality.
	 * 
	 * @return boolean.
	 */
	public boolean applicationHasChainage() {
		return true;
	}

	//endregion

	//region Existing Properties

	// region Application Settings

	public String getApplicationId() {
		// Empty by default. The value becomes the application id passed to ClientService in
		// createGatekeeperService.
		return "";
	}

	public String getApplicationName() {
		// Empty by default. It is part of backup file names, so with an empty name those names
		// contain two underscores in a row.
		return "";
	}

    // endregion

	// region Parsing Settings

	// Image Settings.
	public static final String SETTING_FLASH = "Flash";

    public static final String SETTING_TRACKING_MODE = "Mobile-Tracking-Mode";

    public static final String SETTING_SYMBOL_STYLE = "Mobile-Symbol-Style";

    // endregion

    // region Publication Settings

    public Publication getCurrentPublication(){
        // Runs the legacy migration before reading, so older installs get a current publication
        // the first time this is called.
        ensurePreferencesAllowMultiplePublications();

        // Preference.
        String publicationText = getString(PREFERENCE_CURRENT_PUBLICATION, null);

        if(TextUtils.isEmpty(publicationText)){
            return null;
        }

        // The two flags are set on every read: they describe where the object came from rather
        // than trusting whatever the JSON holds.
        Publication publication = Publication.deserializeFromJSONString(publicationText);
        if(publication != null) {
            publication.isCurrentPublication = true;
            publication.isOnDevice = true;
        }

        return publication;
    }

    public void setCurrentPublication(Publication publication){
        // A null publication sends null JSON to setString for the key. Otherwise the flags are set
        // before serialising, so they are saved with the publication.
        String publicationJson = null;
        if(publication != null) {
            publication.isOnDevice = true;
            publication.isCurrentPublication = true;
            publicationJson = publication.serializeToJSONString();
        }

        setString(PREFERENCE_CURRENT_PUBLICATION, publicationJson);
    }

    public String getCurrentSitename(){
        Publication publication = getCurrentPublication();

        // Returns null when there is no current publication. Many database lookups pass this value
        // as the site, so they then run with a null site name.
        if(publication == null) {
            return null;
        }

        return publication.siteName;
    }

    public List<Publication> getDevicePublications(){
        ensurePreferencesAllowMultiplePublications();

        // Preference.
        String publicationText = getString(PREFERENCE_DEVICE_PUBLICATIONS, null);

        // Returns null, not an empty list, when nothing is stored. Callers must handle null.
        if(TextUtils.isEmpty(publicationText)){
            return null;
        }

        List<Publication> publications = Publication.deserializeListFromJSONString(publicationText);

        if(publications != null) {
            // Every stored publication is marked as on the device, since this list only holds
            // downloaded publications.
            for (Publication publication : publications) {
                publication.isOnDevice = true;
            }
        }

        return publications;
    }

    public void setDevicePublications(List<Publication> publications){
        String publicationListJson = Publication.serializeListToJSONString(publications);
        setString(PREFERENCE_DEVICE_PUBLICATIONS, publicationListJson);
    }

    /**
     * Migrates older single-publication preferences. When no current-publication JSON exists but
     * all five legacy values do, it builds and saves a publication from them. Then, if the device
     * list is empty and a publication is known, it stores a one-item list. Repeated calls change
     * nothing once both keys hold data.
     */
    private void ensurePreferencesAllowMultiplePublications(){
        // Current publication.
        String currentPublicationJson = getString(PREFERENCE_CURRENT_PUBLICATION, null);
        Publication publication = null;
        if(TextUtils.isEmpty(currentPublicationJson)) {
            // Legacy publication settings.
            String publicationId = getString(PREFERENCE_PUBLICATION_ID, null);
            String publicationName = getString(PREFERENCE_PUBLICATION_NAME, null);
            String siteName = getString(PREFERENCE_SITE_NAME, null);
            String databaseName = getString(PREFERENCE_DATABASE_NAME, null);
            String subscriptionId = getString(PREFERENCE_SUBSCRIPTION_ID, null);

            // All five legacy values must be non-empty. With any one missing, no publication is
            // built and both keys stay unset.
            if (!TextUtils.isEmpty(publicationId) && !TextUtils.isEmpty(publicationName) &&
                    !TextUtils.isEmpty(siteName) && !TextUtils.isEmpty(databaseName) &&
                    !TextUtils.isEmpty(subscriptionId)) {

                publication = new Publication();
                publication.subscriptionId = subscriptionId;
                publication.publicationId = publicationId;
                publication.publicationName = publicationName;
                publication.databaseName = databaseName;
                publication.siteName = siteName;
                publication.description = null;
                publication.applicationDatabaseId = null;

                // Saving it here means the next call takes the else branch and does not rebuild
                // the publication.
                setCurrentPublication(publication);
            }
        }
        else{
            publication = Publication.deserializeFromJSONString(currentPublicationJson);
        }

        // Device publications.
        String devicePublicationJson = getString(PREFERENCE_DEVICE_PUBLICATIONS, null);

        // The device list is seeded only when it is empty, so an existing list is never
        // overwritten. With no publication known, nothing is written.
        if(TextUtils.isEmpty(devicePublicationJson)) {
            if(publication != null){
                List<Publication> publications = new ArrayList<>();
                publications.add(publication);

                setDevicePublications(publications);
            }
        }
    }

	public String getFibreServerProductionUrl() {
		return String.format("https://%s/%s/", getFibreServer(), getFibreServerProductionPath());
	}

	public String getFibreServerDevelopmentUrl() {
		return String.format("https://%s/%s/", getFibreServer(), getFibreServerDevelopmentPath());
	}

	// endregion

	//region FibreUser Settings

	public int getStatus() {
		// An empty user id means no one is logged in. A user without a current publication is
		// logged in only; both together give ready.
		if (TextUtils.isEmpty(getUserId())) {
			return STATUS_DEFAULT;
		}

		if (getCurrentPublication() == null) {
			return STATUS_LOGGED_IN;
		}

		return STATUS_READY;
	}

	public boolean setStatus(int status) {
		// commit writes synchronously and returns whether the write succeeded.
		SharedPreferences.Editor editor = getPreferences().edit();

		editor.putInt(PREFERENCE_STATUS, status);

		return editor.commit();
	}

	public FibreUser getFibreUser() {
		return new FibreUser(getUserId(), getUsername(), getFirstName(), getLastName(), getEmail(), getIsAdmin());
	}

	public boolean setFibreUser(FibreUser fibreUser) {
		// Each nested write runs only if the previous one succeeded, so a failure stops the chain.
		// Later fields keep their old values and the method returns false.
		boolean result = true;
		if (result &= setUserId(fibreUser.userId)) {
			if (result &= setUsername(fibreUser.username)) {
				if (result &= setFirstName(fibreUser.firstname)) {
					if (result &= setLastName(fibreUser.lastname)) {
						if (result &= setEmail(fibreUser.email)) {
							if (result &= setIsAdmin(fibreUser.isAdmin)) {
							}
						}
					}
				}
			}
		}

		return result;
	}

	public String getUserId() {
		// Missing values come back as an empty string rather than null, and getStatus relies on
		// that.
		return getPreferences().getString(PREFERENCE_USER_ID, "");
	}

	public boolean setUserId(String userId) {
		return setString(PREFERENCE_USER_ID, userId);
	}

	public String getUsername() {
		return getPreferences().getString(PREFERENCE_USERNAME, "");
	}

	public boolean setUsername(String userName) {
		return setString(PREFERENCE_USERNAME, userName);
	}

	public String getFullName() {
		// With both name parts missing the result is a single space.
		return String.format("%s %s", getFirstName(), getLastName());
	}

	public String getFirstName() {
		return getPreferences().getString(PREFERENCE_FIRST_NAME, "");
	}

	private boolean setFirstName(String firstName) {
		return setString(PREFERENCE_FIRST_NAME, firstName);
	}

	public String getLastName() {
		return getPreferences().getString(PREFERENCE_LAST_NAME, "");
	}

	public boolean setLastName(String lastName) {
		return setString(PREFERENCE_LAST_NAME, lastName);
	}

	public boolean getIsAdmin() {
		// When the debug override flag is on, the debug admin value replaces the stored admin flag
		// completely.
		if (getDebugAdminOverride()) {
			return getDebugAdmin();
		}

		return getPreferences().getBoolean(PREFERENCE_IS_ADMIN, false);
	}

	@SuppressWarnings("WeakerAccess")
    public boolean getDebugAdminOverride() {
		return getPreferences().getBoolean(PREFERENCE_DEBUG_ADMIN_OVERRIDE, false);
	}

	@SuppressWarnings("WeakerAccess")
    public void setDebugAdminOverride(boolean isAdminOverride) {
		setBoolean(PREFERENCE_DEBUG_ADMIN_OVERRIDE, isAdminOverride);
	}

	@SuppressWarnings("WeakerAccess")
    public boolean getDebugAdmin() {
		return getPreferences().getBoolean(PREFERENCE_DEBUG_ADMIN, false);
	}

	@SuppressWarnings("WeakerAccess")
    public void setDebugAdmin(boolean isAdmin) {
		setBoolean(PREFERENCE_DEBUG_ADMIN, isAdmin);
	}

	public boolean setIsAdmin(boolean isAdmin) {
		return setBoolean(PREFERENCE_IS_ADMIN, isAdmin);
	}

	public String getEmail() {
		return getPreferences().getString(PREFERENCE_EMAIL, "");
	}

	public boolean setEmail(String email) {
		return setString(PREFERENCE_EMAIL, email);
	}

	public String getPassword() {
		// The password is stored encrypted. It is decrypted with InternalEncrypter using the class
		// key, and a missing value gives an empty string.
		String encryptedPassword = getPreferences().getString(PREFERENCE_PASSWORD, "");
		if (encryptedPassword != "") {
			InternalEncrypter encrypter = new InternalEncrypter(ENCRYPTION_KEY);
			return encrypter.decrypt(encryptedPassword);
		}

		return "";
	}

	public boolean setPassword(String password) {
		// The password is encrypted before it is written, so getPassword must use the same key to
		// read it back.
		InternalEncrypter encrypter = new InternalEncrypter(ENCRYPTION_KEY);
		return setString(PREFERENCE_PASSWORD, encrypter.encrypt(password));
	}

	public int getPublicationCount() {
		return getPreferences().getInt(PREFERENCE_PUBLICATION_COUNT, 0);
	}

	public boolean setPublicationCount(int count) {
		return setInt(PREFERENCE_PUBLICATION_COUNT, count);
	}

	public float getDistanceRange() {
		// Defaults to 0.5 when nothing has been saved.
		return getFloat(PREFERENCE_DISTANCE_RANGE, 0.5f);
	}

	public void setDistanceRange(float distanceRange) {
		setFloat(PREFERENCE_DISTANCE_RANGE, distanceRange);
	}

	public Date getAuthenticationTimestamp() {
		String value = getPreferences().getString(PREFERENCE_AUTHENTICATION_TIMESTAMP, "");
		// Parsed with the same "yyyy-MM-dd HH:mm:ss" pattern that the setter writes.
		return value != "" ? DateFormatHelper.getDate(value, "yyyy-MM-dd HH:mm:ss") : null;
	}

	public boolean setAuthenticationTimestamp(Date timestamp) {
		// Null is stored as an empty string, which the getter then treats as no timestamp.
		return timestamp == null ? setString(PREFERENCE_AUTHENTICATION_TIMESTAMP, "") : setString(
				PREFERENCE_AUTHENTICATION_TIMESTAMP,
				DateFormatHelper.formatDate(timestamp, "yyyy-MM-dd HH:mm:ss"));
	}

	public String getAuthenticationToken() {
		return getPreferences().getString(PREFERENCE_AUTHENTICATION_TOKEN, "");
	}

	public boolean setAuthenticationToken(String token) {
		// The timestamp is recorded first, and the token is saved only if that write succeeded.
		boolean result = setAuthenticationTimestamp(new Date());

		if (result) {
			result = setString(PREFERENCE_AUTHENTICATION_TOKEN, token);
		}

		return result;
	}

	// endregion

	// region Database

	public String getDefaultDatabaseName() {
		// The default database name comes from a string resource, so it can differ from one
		// application build to another.
		return getContext().getResources().getString(R.string.database_name);
	}

	public SQLiteDatabase getDefaultDatabase() {
		// With no context this returns null instead of throwing. The Setting lookups below then
		// receive a null database.
		if (getContext() == null) {
			return null;
		}

		return getDatabase(getDefaultDatabaseName());
	}

	public SQLiteDatabase getChainageDatabase(){
		if(getContext() == null) {
			return null;
		}

		// The chainage database is opened through ChainagePoint rather than
		// ApplicationDatabaseManager.
		return ChainagePoint.getChainageDatabase(getContext());
	}

	public boolean getDatabaseExists(String databaseName) {
		// Checks only that the file exists under the app's databases directory; nothing is opened.
		return getContext().getDatabasePath(databaseName).exists();
	}

	public boolean getDefaultDatabaseExists() {
		String databaseName = getDefaultDatabaseName();

		return getDatabaseExists(databaseName);
	}

	public SQLiteDatabase getDatabase(String databaseName) {
		if (getContext() == null) {
			return null;
		}

		// Each name gets its helper from ApplicationDatabaseManager, which returns a writable
		// connection.
		return ApplicationDatabaseManager.getDatabaseHelper(getContext(), databaseName).getWritableDatabase();
	}

	// endregion

	// region Location Logging

	public boolean getIsLocationLoggingEnabled() {
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_ENABLED, false);
	}

	public void setIsLocationLoggingEnabled(boolean isEnabled) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_ENABLED, isEnabled);
	}

	public String getLocationLoggingStartTime() {
		// Times are stored as "HH:mm" text. The defaults give a 09:00 to 17:00 window.
		return getPreferences().getString(PREFERENCE_LOCATION_LOGGING_START_TIME, "09:00");
	}

	public void setLocationLoggingStartTime(String timeValue) {
		setString(PREFERENCE_LOCATION_LOGGING_START_TIME, timeValue);
	}

	public void clearLocationLogCache() {
		try {
			// Deletes every row from the LocationLog table. Errors are only logged, so callers
			// cannot tell whether the clear worked.
			getLocationLogDatabase().delete("LocationLog", null, null);
		} catch (Exception e) {
			Log.e("clearLogCache", e.getMessage());
		}
	}

	public void exportLocationLogDb() {
		getLocationLogDbHelper().exportDatabaseToExternalStorage(getContext());
	}

	public LocationLogDatabaseHelper getLocationLogDbHelper() {
		// The helper comes from LocationLogDatabaseHelper.getInstance, so every call here goes
		// through the same access point.
		return LocationLogDatabaseHelper.getInstance(getContext());
	}

	public SQLiteDatabase getLocationLogDatabase() {
		return getLocationLogDbHelper().getWritableDatabase();
	}

	public String getLocationLoggingEndTime() {
		return getPreferences().getString(PREFERENCE_LOCATION_LOGGING_END_TIME, "17:00");
	}

	public void setLocationLoggingEndTime(String timeValue) {
		setString(PREFERENCE_LOCATION_LOGGING_END_TIME, timeValue);
	}

	public Integer getLocationLoggingInterval() {
		// Defaults to 1 when nothing has been saved. The same default applies to retention days.
		return getPreferences().getInt(PREFERENCE_LOCATION_LOGGING_INTERVAL, 1);
	}

	public void setLocationLoggingInterval(Integer interval) {
		setInt(PREFERENCE_LOCATION_LOGGING_INTERVAL, interval);
	}

	public Integer getLocationLoggingRetentionDays() {
		return getPreferences().getInt(PREFERENCE_LOCATION_LOGGING_RETENTION_DAYS, 1);
	}

	public void setLocationLoggingRetentionDays(Integer retentionDays) {
		setInt(PREFERENCE_LOCATION_LOGGING_RETENTION_DAYS, retentionDays);
	}

	public boolean getIsLocationLoggingEnabledMonday() {
		// Monday to Friday default to enabled and Saturday and Sunday to disabled, matching the
		// background-sync defaults.
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_MONDAY, true);
	}

	public void setIsLocationLoggingEnabledMonday(boolean isEnabled) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_MONDAY, isEnabled);
	}

	public boolean getIsLocationLoggingEnabledTuesday() {
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_TUESDAY, true);
	}

	public void setIsLocationLoggingEnabledTuesday(boolean isEnabled) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_TUESDAY, isEnabled);
	}

	public boolean getIsLocationLoggingEnabledWednesday() {
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_WEDNESDAY, true);
	}

	public void setIsLocationLoggingEnabledWednesday(boolean isEnabled) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_WEDNESDAY, isEnabled);
	}

	public boolean getIsLocationLoggingEnabledThursday() {
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_THURSDAY, true);
	}

	public void setIsLocationLoggingEnabledThursday(boolean isEnabled) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_THURSDAY, isEnabled);
	}

	public boolean getIsLocationLoggingEnabledFriday() {
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_FRIDAY, true);
	}

	public void setIsLocationLoggingEnabledFriday(boolean isEnabled) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_FRIDAY, isEnabled);
	}

	public boolean getIsLocationLoggingEnabledSaturday() {
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_SATURDAY, false);
	}

	public void setIsLocationLoggingEnabledSaturday(boolean isEnabled) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_SATURDAY, isEnabled);
	}

	public boolean getIsLocationLoggingEnabledAnyDay() {
		// With nothing stored this is true, because the weekday defaults are true. It is false
		// only when all seven days have been turned off explicitly.
		return getIsLocationLoggingEnabledMonday() || getIsLocationLoggingEnabledTuesday()
				|| getIsLocationLoggingEnabledWednesday() || getIsLocationLoggingEnabledThursday()
				|| getIsLocationLoggingEnabledFriday() || getIsLocationLoggingEnabledSaturday()
				|| getIsLocationLoggingEnabledSunday();
	}

	public boolean getIsLocationLoggingEnabledSunday() {
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_SUNDAY, false);
	}

	public void setIsLocationLoggingEnabledSunday(boolean isEnabled) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_SUNDAY, isEnabled);
	}

	public boolean getIsLocationLoggingActive() {
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_ACTIVE, false);
	}

	public void setIsLocationLoggingActive(boolean isActive) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_ACTIVE, isActive);
	}

	public boolean getIsLocationLoggingObtainingLocation() {
		return getPreferences().getBoolean(PREFERENCE_LOCATION_LOGGING_OBTAINING_LOCATION, false);
	}

	public void setIsLocationLoggingObtainingLocation(boolean isObtaining) {
		setBoolean(PREFERENCE_LOCATION_LOGGING_OBTAINING_LOCATION, isObtaining);
	}

	// LocationLoggingLastLogClearance.

	public Date getLocationLoggingLastLogClearance() {
		String dateStr = getPreferences().getString(PREFERENCE_LOCATION_LOGGING_LAST_LOG_CLEARANCE, null);
		// A null or empty value gives null. Anything else is parsed with the storage date format
		// used by the setter.
		return !TextUtils.isEmpty(dateStr) ? DateFormatHelper.getStorageDate(dateStr) : null;
	}

	public void setLocationLoggingLastLogClearance(Date date) {
		// A null date removes the key instead of storing empty text.
		if (date == null) {
			remove(PREFERENCE_LOCATION_LOGGING_LAST_LOG_CLEARANCE);
		} else {
			setString(PREFERENCE_LOCATION_LOGGING_LAST_LOG_CLEARANCE, DateFormatHelper.formatStorageDate(date));
		}
	}

	public boolean getIsBackgroundSynchronisationEnabled() {
		return getPreferences().getBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_ENABLED, false);
	}

	public void setIsBackgroundSynchronisationEnabled(boolean isEnabled) {
		setBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_ENABLED, isEnabled);
	}

	public boolean getShouldSynchronisationOccurNow() {
		Date now = new Date();

		return getShouldSynchronisationOccur(now);
	}

	/**
	 * Three checks must all pass: the master switch, the flag for checkDate's weekday, and the
	 * start and end times. Example: with defaults, a Saturday gives false at step 2. A Monday at
	 * 12:00 passes all three, as long as the master switch is on.
	 */
	public boolean getShouldSynchronisationOccur(Date checkDate) {
		// 1. Enabled?
		if (!getIsBackgroundSynchronisationEnabled()) {
			return false;
		}

		// 2. On the correct day?
		String dayName = "Unknown";
		boolean settingEnabled = false;

		// Returns one of the Calendar day constants. Any other value leaves settingEnabled false,
		// so no sync happens.
		int day = DateHelper.getDayOfWeek(checkDate);

		switch (day) {
			case Calendar.SUNDAY:
				dayName = "SUNDAY";
				settingEnabled = getIsBackgroundSynchronisationEnabledSunday();
				break;
			case Calendar.MONDAY:
				dayName = "MONDAY";
				settingEnabled = getIsBackgroundSynchronisationEnabledMonday();
				break;
			case Calendar.TUESDAY:
				dayName = "TUESDAY";
				settingEnabled = getIsBackgroundSynchronisationEnabledTuesday();
				break;
			case Calendar.WEDNESDAY:
				dayName = "WEDNESDAY";
				settingEnabled = getIsBackgroundSynchronisationEnabledWednesday();
				break;
			case Calendar.THURSDAY:
				dayName = "THURSDAY";
				settingEnabled = getIsBackgroundSynchronisationEnabledThursday();
				break;
			case Calendar.FRIDAY:
				dayName = "FRIDAY";
				settingEnabled = getIsBackgroundSynchronisationEnabledFriday();
				break;
			case Calendar.SATURDAY:
				dayName = "SATURDAY";
				settingEnabled = getIsBackgroundSynchronisationEnabledSaturday();
				break;
		}

		if (!settingEnabled) {
			Log.d(TAG, "Background Synchronisation disabled for " + dayName + ". DO NOT SYNC");
			return false;
		}

		// 3. Within the time frame?
		String startTimeText = getBackgroundSynchronisationStartTime();
		String endTimeText = getBackgroundSynchronisationEndTime();
		// The stored "HH:mm" texts are turned into Dates by DateHelper.getDateTime and compared
		// directly with checkDate.
		Date startDate = DateHelper.getDateTime(startTimeText);
		Date endDate = DateHelper.getDateTime(endTimeText);

		// BEFORE START.
		if (checkDate.before(startDate)) {
			Log.d(TAG, "Before start time of " + startTimeText + ". DO NOT SYNC");
			return false;
		}

		// AFTER END.
		if (checkDate.after(endDate)) {
			Log.d(TAG, "After end time of " + endTimeText + ". DO NOT SYNC");
			return false;
		}

		return true;
	}

	public String getBackgroundSynchronisationStartTime() {
		return getPreferences().getString(PREFERENCE_BACKGROUND_SYNCHRONISATION_START_TIME, "09:00");
	}

	public void setBackgroundSynchronisationStartTime(String timeValue) {
		setString(PREFERENCE_BACKGROUND_SYNCHRONISATION_START_TIME, timeValue);
	}

	public String getBackgroundSynchronisationEndTime() {
		return getPreferences().getString(PREFERENCE_BACKGROUND_SYNCHRONISATION_END_TIME, "17:00");
	}

	public void setBackgroundSynchronisationEndTime(String timeValue) {
		setString(PREFERENCE_BACKGROUND_SYNCHRONISATION_END_TIME, timeValue);
	}

	public int getBackgroundSynchronisationIntervalSeconds() {
		// Converts the minute interval to seconds: the default of 5 minutes gives 300.
		int minutes = getBackgroundSynchronisationIntervalMinutes();

		return minutes * 60;
	}

	/**
	 * Falls back to 5 when the row is missing, the value is empty, the text is not numeric, or the
	 * number is below 1. Examples: "15" gives 15 and "0" gives 5.
	 */
	public Integer getBackgroundSynchronisationIntervalMinutes() {
		Setting intervalSetting = Setting.getGlobalSetting(this, SETTING_BACKGROUND_SYNC_INTERVAL_MINUTES);

		if (intervalSetting == null) {
			return DEFAULT_SYNCHRONISATION_INTERVAL_MINUTES;
		}

		String value = intervalSetting.SettingValue;

		if (TextUtils.isEmpty(value)) {
			return DEFAULT_SYNCHRONISATION_INTERVAL_MINUTES;
		}

		int interval;

		if (NumberHelper.isNumeric(value, false)) {
			interval = Integer.valueOf(value);
		} else {
			interval = DEFAULT_SYNCHRONISATION_INTERVAL_MINUTES;
		}

		return interval >= 1 ? interval : DEFAULT_SYNCHRONISATION_INTERVAL_MINUTES;
	}

	public boolean getIsBackgroundSynchronisationEnabledMonday() {
		// As with location logging, weekdays default to enabled and weekend days to disabled.
		return getPreferences().getBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_MONDAY, true);
	}

	public void setIsBackgroundSynchronisationEnabledMonday(boolean isEnabled) {
		setBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_MONDAY, isEnabled);
	}

	public boolean getIsBackgroundSynchronisationEnabledTuesday() {
		return getPreferences().getBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_TUESDAY, true);
	}

	public void setIsBackgroundSynchronisationEnabledTuesday(boolean isEnabled) {
		setBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_TUESDAY, isEnabled);
	}

	public boolean getIsBackgroundSynchronisationEnabledWednesday() {
		return getPreferences().getBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_WEDNESDAY, true);
	}

	public void setIsBackgroundSynchronisationEnabledWednesday(boolean isEnabled) {
		setBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_WEDNESDAY, isEnabled);
	}

	public boolean getIsBackgroundSynchronisationEnabledThursday() {
		return getPreferences().getBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_THURSDAY, true);
	}

	public void setIsBackgroundSynchronisationEnabledThursday(boolean isEnabled) {
		setBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_THURSDAY, isEnabled);
	}

	public boolean getIsBackgroundSynchronisationEnabledFriday() {
		return getPreferences().getBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_FRIDAY, true);
	}

	public void setIsBackgroundSynchronisationEnabledFriday(boolean isEnabled) {
		setBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_FRIDAY, isEnabled);
	}

	public boolean getIsBackgroundSynchronisationEnabledSaturday() {
		return getPreferences().getBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_SATURDAY, false);
	}

	public void setIsBackgroundSynchronisationEnabledSaturday(boolean isEnabled) {
		setBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_SATURDAY, isEnabled);
	}

	public boolean getIsBackgroundSynchronisationEnabledSunday() {
		return getPreferences().getBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_SUNDAY, false);
	}

	public void setIsBackgroundSynchronisationEnabledSunday(boolean isEnabled) {
		setBoolean(PREFERENCE_BACKGROUND_SYNCHRONISATION_SUNDAY, isEnabled);
	}

	// endregion

	// region Non-Static

	public String getCurrentSitenameFilter(){
		// Builds an equality filter on the Sitename column. It needs a current publication,
		// because siteName is read from it directly.
		return FilterHelper.getEqualsFilter("Sitename", getCurrentPublication().siteName);
	}

	// endregion

	// region Detailed Logging

    public void writeDetailedLogEntryForCurrentPublication(String screenName, String screenAccessMode, String type, String message, String full){
        // Any exception while building or writing the entry is swallowed, so detailed logging
        // never interrupts the caller.
        try {
            DetailedLogEntry entry = new DetailedLogEntry(getCurrentPublication(), getUsername(), screenName, screenAccessMode, type, message, full);
            writeDetailedLogEntryForCurrentPublication(entry);
        } catch (Exception e){
            // No Action
        }
    }

    public void writeDetailedLogEntryForCurrentPublication(DetailedLogEntry entry){
        // Each getCurrentPublication call re-reads and re-parses the stored JSON, so the
        // publication is loaded twice here.
        if(getCurrentPublication() == null){
            return;
        }

        getCurrentPublication().writeDetailedLogEntry(getContext(), entry);
    }

    public boolean isDetailedLoggingEnabledForCurrentPublication(){
        if(getCurrentPublication() == null){
            return false;
        }

        return getCurrentPublication().getIsDetailedLoggingEnabled(getContext());
    }

	// endregion

	// region Settings

	public boolean getExcludeWeekends(){
		// A missing row gives false. Otherwise the stored text is read as a boolean by
		// StringHelper.
		Setting setting = Setting.getGlobalSetting(this, "Calculate Target Date Excluding Weekends");
		return setting != null && StringHelper.getBooleanValue(setting.SettingValue);
	}

	public boolean getIsLatLngMandatory() {
		// Unlike most boolean settings here, this one defaults to true when no row exists.
		return getGlobalSettingValue(SETTING_LATLNG_MANDATORY, true);
	}

	public void setIsLatLngMandatory(boolean latLngMandatory) {
		// Saved as a GLOBAL row whose value is true/false text, which getGlobalSettingValue parses
		// back.
		Setting.saveSetting(this, "GLOBAL", SETTING_LATLNG_MANDATORY,
				StringHelper.boolToTrueFalseString(latLngMandatory));
	}

	public enum ScreenSizeEnum {
		Small, Normal, Large, ExtraLarge, Undefined
	}

	public enum DeviceResolutionEnum {
		Low,			// LDPI.
		Medium,			// MDPI.
		High,			// HDPI.
		XHigh,			// XHDPI.
		XXHigh,			// XXHDPI.
		XXXHigh,		// XXXHDPI.
		TV,				// TVDPI.
		Undefined
	}

	public enum ShowCompletedItemsFilterEnum {
		ShowAll, ShowIncompleteOnly, ShowCompleteOnly;

		public static final String SHOW_ALL_COMPLETE_INCOMPLETE = "Show All (Complete & Incomplete)";
		public static final String SHOW_COMPLETED_ITEMS_ONLY = "Show Completed Items only";
		public static final String SHOW_INCOMPLETE_ITEMS_ONLY = "Show Incomplete Items only";

		@Override
		public String toString() {
			switch (this) {
			case ShowAll:
				return SHOW_ALL_COMPLETE_INCOMPLETE;
			case ShowCompleteOnly:
				return SHOW_COMPLETED_ITEMS_ONLY;
			default:
				return SHOW_INCOMPLETE_ITEMS_ONLY;
			}
		}

		public static ShowCompletedItemsFilterEnum fromString(final String value,
				final ShowCompletedItemsFilterEnum defaultValue) {
			if (TextUtils.isEmpty(value)) {
				return defaultValue;
			}

			for (ShowCompletedItemsFilterEnum item : values()) {
				if (item.toString().equalsIgnoreCase(value)) {
					return item;
				}
			}

			return defaultValue;
		}

		public static ShowCompletedItemsFilterEnum fromName(final String name,
				final ShowCompletedItemsFilterEnum defaultValue) {
			if (TextUtils.isEmpty(name)) {
				return defaultValue;
			}

			for (ShowCompletedItemsFilterEnum item : values()) {
				if (item.name().equalsIgnoreCase(name)) {
					return item;
				}
			}

			return defaultValue;
		}
	}

	public enum FlashEnum {
		On, Off, Auto;

		/**
		 * Compares constant names with case ignored. Null and unknown text give Auto.
		 */
		public static FlashEnum fromString(final String value) {
			for (FlashEnum item : values()) {
				if (item.toString().equalsIgnoreCase(value)) {
					return item;
				}
			}

			return FlashEnum.Auto;
		}
	}

	public enum TrackingModeEnum {
		FreeChoice, Navigation;

		public static final String FREE_CHOICE = "Free Choice";
		public static final String NAVIGATION = "Navigation";

		@Override
		public String toString() {
			switch (this) {
			case Navigation:
				return NAVIGATION;
			default:
				return FREE_CHOICE;
			}
		}

		public static TrackingModeEnum fromString(final String value) {
			for (TrackingModeEnum item : values()) {
				if (item.toString().equalsIgnoreCase(value)) {
					return item;
				}
			}

			return FreeChoice;
		}

		/**
		 * Navigation maps to the navigation icon and every other mode to the bird's-eye icon.
		 */
		public int getIconResourceId() {
			return getIconResourceId(this);
		}

		private int getIconResourceId(TrackingModeEnum trackingMode) {
			switch (trackingMode) {
			case Navigation:
				return R.drawable.ic_navigation;
			default:
				return R.drawable.ic_birds_eye;
			}
		}
	}

	public enum SymbolStyleEnum {
		HorizontalDetailed, HorizontalMinimal, Vertical;

		/**
		 * Null and unknown text give HorizontalDetailed, the same as getDefaultSymbolStyle.
		 */
		public static SymbolStyleEnum fromString(final String value) {
			for (SymbolStyleEnum item : values()) {
				if (item.toString().equalsIgnoreCase(value)) {
					return item;
				}
			}

			return HorizontalDetailed;
		}
	}

	public enum NewItemLatLngSourceEnum {
		FromCurrentLocation, FromSourceRecord;
	}

	public LatLng getLatLngToUse(LatLng sourceLatLng, LatLng currentLocationLatLng) {
		return getLatLngToUse(getNewItemLatLngSource(), sourceLatLng, currentLocationLatLng);
	}

	/**
	 * Chooses a location for a new item. With FromSourceRecord the source location is used, or the
	 * current location when the source is null. With FromCurrentLocation only the current location
	 * is used, even if a source exists. The result is null when no allowed location is available.
	 */
	public static LatLng getLatLngToUse(NewItemLatLngSourceEnum source, LatLng sourceLatLng,
			LatLng currentLocationLatLng) {
		LatLng itemLatLng;

		if (source == NewItemLatLngSourceEnum.FromSourceRecord) {
			// If source is not null, use it.
			if (sourceLatLng != null) {
				itemLatLng = sourceLatLng;
			} else {
				// If a source is not available, default to the currentLocation.
				if (currentLocationLatLng != null) {
					itemLatLng = currentLocationLatLng;
				} else {
					itemLatLng = null;
				}
			}
		} else {
			// FromCurrentLocation.
			if (currentLocationLatLng != null) {
				itemLatLng = currentLocationLatLng;
			} else {
				itemLatLng = null;
			}
		}

		return itemLatLng;
	}

	public NewItemLatLngSourceEnum getNewItemLatLngSource() {
		// Reads the GLOBAL row for the current site. A missing row or an empty value means the
		// current location is used.
		Setting setting = Setting.getBySettingName(getDefaultDatabase(), SETTING_NEW_ITEM_LATLNG_SOURCE,
				"GLOBAL", getCurrentSitename());

		String value = NEW_ITEM_LATLNG_FROM_CURRENT_LOCATION;

		if (setting != null) {
			value = setting.SettingValue;
		}

		if (TextUtils.isEmpty(value)) {
			value = NEW_ITEM_LATLNG_FROM_CURRENT_LOCATION;
		}

		NewItemLatLngSourceEnum source;

		// Only "From Source Record" (case ignored) selects the source record. Any other stored
		// text means the current location.
		if (value.equalsIgnoreCase(NEW_ITEM_LATLNG_FROM_SOURCE)) {
			source = NewItemLatLngSourceEnum.FromSourceRecord;
		} else {
			source = NewItemLatLngSourceEnum.FromCurrentLocation;
		}

		return source;
	}

	public void setNewItemLatLngSource(NewItemLatLngSourceEnum source) {
		// Writes the same texts that getNewItemLatLngSource recognises, so the value survives a
		// save and reload.
		String value = (source == NewItemLatLngSourceEnum.FromSourceRecord) ? NEW_ITEM_LATLNG_FROM_SOURCE : NEW_ITEM_LATLNG_FROM_CURRENT_LOCATION;

		Setting.saveSetting(this, "GLOBAL", SETTING_NEW_ITEM_LATLNG_SOURCE, value);
	}

	public boolean getGlobalSettingValue(String settingName) {
		return getGlobalSettingValue(settingName, false);
	}

	public Setting getGlobalSetting(final String settingName) {
		// Looks up a GLOBAL row in the default database, scoped to the current site name.
		return Setting.getBySettingName(getDefaultDatabase(), settingName, "GLOBAL",
				getCurrentSitename());
	}

	public boolean getGlobalSettingValue(String settingName, boolean defaultValue) {
		Setting setting = Setting.getBySettingName(getDefaultDatabase(), settingName, "GLOBAL",
				getCurrentSitename());
		// A missing row gives defaultValue. An existing row is parsed by
		// StringHelper.getBooleanValue, even when its value is empty.
		return setting != null ? StringHelper.getBooleanValue(setting.SettingValue) : defaultValue;
	}

    // endregion

	public boolean getCloseNewObjectAfterSave() {
		// Uses the user, then global-user, then global lookup. An empty result means true, so new
		// objects close after save by default.
		String value = getSettingValueByUserAndGlobalUser(PREFERENCE_CLOSE_NEW_OBJECT_AFTER_SAVE);

		if(TextUtils.isEmpty(value)){
			return true;
		}

		return StringHelper.getBooleanValue(value);
	}

	public void setCloseNewObjectAfterSave(boolean closeNewObjectAfterSave) {
		final String boolText = StringHelper.boolToTrueFalseString(closeNewObjectAfterSave);
		// Saved as a user row for the current site and username. That row wins over global values
		// in later lookups.
		UserSetting.set(this, PREFERENCE_CLOSE_NEW_OBJECT_AFTER_SAVE, getCurrentSitename(), getUsername(), boolText);
	}

	public FlashEnum getFlash() {
		FlashEnum defaultValue = FlashEnum.Auto;
		// Flash goes through the user, global-user and global chain, while tracking mode below
		// reads only the user's own row.
		String value = getSettingValueByUserAndGlobalUser(SETTING_FLASH);

		FlashEnum flash;
		if (!TextUtils.isEmpty(value)) {
			flash = FlashEnum.fromString(value);
		} else {
			flash = defaultValue;
		}
		return flash;
	}

	public void setFlash(FlashEnum flashMode) {
		UserSetting.set(this, SETTING_FLASH, getCurrentSitename(), getUsername(), flashMode.toString());
	}

	public TrackingModeEnum getTrackingMode() {
		TrackingModeEnum defaultValue = TrackingModeEnum.FreeChoice;
		String value = getSettingValueByUser(SETTING_TRACKING_MODE);

		TrackingModeEnum mode;
		if (!TextUtils.isEmpty(value)) {
			mode = TrackingModeEnum.fromString(value);
		} else {
			mode = defaultValue;
		}
		return mode;
	}

	public void setTrackingMode(TrackingModeEnum trackingMode) {
		UserSetting.set(this, SETTING_TRACKING_MODE, getCurrentSitename(), getUsername(), trackingMode.name());
	}

	public SymbolStyleEnum getDefaultSymbolStyle() {
		return SymbolStyleEnum.HorizontalDetailed;
	}

	/**
	 * This method is final, so a subclass changes the fallback through getDefaultSymbolStyle
	 * instead.
	 */
	public final SymbolStyleEnum getSymbolStyle() {
		SymbolStyleEnum defaultValue = getDefaultSymbolStyle();
		String value = getSettingValueByUserAndGlobalUser(SETTING_SYMBOL_STYLE);

		return !TextUtils.isEmpty(value) ? SymbolStyleEnum.fromString(value) : defaultValue;
	}

	public void setSymbolStyle(SymbolStyleEnum symbolStyle) {
		UserSetting.set(this, SETTING_SYMBOL_STYLE, getCurrentSitename(), getUsername(), symbolStyle.toString());
	}

	public String getSettingValueByUser(String settingName) {
		UserSetting setting = UserSetting.getBySettingName(getDefaultDatabase(), settingName, getCurrentSitename(),
				getUsername());

		return setting != null ? setting.SettingValue : null;
	}

	public boolean getSettingBooleanByUserAndGlobalUser(String settingName, boolean defaultValue) {
		String value = getSettingValueByUserAndGlobalUser(settingName);

		return !TextUtils.isEmpty(value) ? StringHelper.getBooleanValue(value) : defaultValue;
	}

	/**
	 * Resolves a setting in three steps: the user's own row, then the user row saved under
	 * "GLOBAL", then the site-wide GLOBAL Setting row. Example: with no user row but a GLOBAL user
	 * row of "On", the result is "On" and the Setting table is never queried.
	 */
	public static String getSettingValueByUserAndGlobalUser(SQLiteDatabase db, String settingName, String currentSitename,
			String username) {
		UserSetting userSetting = UserSetting.getBySettingName(db, settingName, currentSitename, username);

		if (userSetting != null) {
			return userSetting.SettingValue;
		}

		userSetting = UserSetting.getBySettingName(db, settingName, currentSitename, "GLOBAL");

		if (userSetting != null) {
			return userSetting.SettingValue;
		}

		Setting setting = Setting.getBySettingName(db, settingName, "GLOBAL", currentSitename);

		return setting != null ? setting.SettingValue : null;
	}

	public String getSettingValueByUserAndGlobalUser(String settingName) {
		return getSettingValueByUserAndGlobalUser(getDefaultDatabase(), settingName, getCurrentSitename(),
				getUsername());
	}

	// endregion

	// region Screen Size.

	public ScreenSizeEnum getScreenSize() {
		// Masking with SCREENLAYOUT_SIZE_MASK keeps only the size bits of screenLayout. A size
		// value not listed here gives Undefined.
		int screenLayout = getContext().getResources().getConfiguration().screenLayout;

		// Below is a list of all screen layout size values
		final int LARGE = Configuration.SCREENLAYOUT_SIZE_LARGE;
		final int NORMAL = Configuration.SCREENLAYOUT_SIZE_NORMAL; // Default
		final int SMALL = Configuration.SCREENLAYOUT_SIZE_SMALL;
		final int XLARGE = Configuration.SCREENLAYOUT_SIZE_XLARGE;

		int screen_layout_mask = Configuration.SCREENLAYOUT_SIZE_MASK;

		int screenSize = screenLayout & screen_layout_mask;

		ScreenSizeEnum screenSizeEnum = ScreenSizeEnum.Undefined;

		switch (screenSize) {
		case (LARGE):
			screenSizeEnum = ScreenSizeEnum.Large;
			break;
		case (NORMAL):
			screenSizeEnum = ScreenSizeEnum.Normal;
			break;
		case (SMALL):
			screenSizeEnum = ScreenSizeEnum.Small;
			break;
		case (XLARGE):
			screenSizeEnum = ScreenSizeEnum.ExtraLarge;
			break;
		}

		return screenSizeEnum;
	}

	// endregion

	// region Resolution

	public DeviceResolutionEnum getDeviceResolution() {
		// Only an exact match with one of these density constants maps to a value. Any other
		// densityDpi gives Undefined.
		int density = getContext().getResources().getDisplayMetrics().densityDpi;

		DeviceResolutionEnum resolutionEnum = DeviceResolutionEnum.Undefined;

		switch (density) {

		case DisplayMetrics.DENSITY_LOW:
			resolutionEnum = DeviceResolutionEnum.Low;
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			resolutionEnum = DeviceResolutionEnum.Medium;
			break;

		case DisplayMetrics.DENSITY_TV:
			resolutionEnum = DeviceResolutionEnum.TV;
			break;

		case DisplayMetrics.DENSITY_HIGH:
			resolutionEnum = DeviceResolutionEnum.High;
			break;

		case DisplayMetrics.DENSITY_XHIGH:
			resolutionEnum = DeviceResolutionEnum.XHigh;
			break;

		case DisplayMetrics.DENSITY_XXHIGH:
			resolutionEnum = DeviceResolutionEnum.XXHigh;
			break;

		case DisplayMetrics.DENSITY_XXXHIGH:
			resolutionEnum = DeviceResolutionEnum.XXXHigh;
			break;
		}

		return resolutionEnum;
	}

	// endregion

    // region Tutorial Flags

	public boolean isTutorialSeen(String tutorialName){
		// The flag lives in SharedPreferences under a generated key, so it is per device rather
		// than per site. An unseen tutorial reads as false.
		String settingName = getTutorialSeenSettingName(tutorialName);
		return getBoolean(settingName, false);
	}

	public void setIsTutorialSeen(String tutorialName, boolean seen){
		String settingName = getTutorialSeenSettingName(tutorialName);
		setBoolean(settingName, seen);
	}

	public static String getTutorialSeenSettingName(String tutorialName)
	{
		// Example: "Map" gives the key "Android.Tutorial.Map.Seen".
		return String.format("Android.Tutorial.%s.Seen", tutorialName);
	}

    // endregion

    //region Download Images Settings.
    //@formatter:off
    public List<Class<? extends LatLngDbObject>> getDownloadImagesObjectTypes() {
        // Returns null here, not an empty list. Callers must handle null unless a subclass
        // supplies the types.
        return null;
    }
    //@formatter:on
    //endregion

    //region Create Gatekeeper Service

    public ClientService createGatekeeperService(Context context) {
        // The service gets the application id and the gatekeeper URL. A saved ServerUrl preference
        // therefore also redirects this service.
        String applicationId = getApplicationId();
        String serverUrl = getGatekeeperBaseUrl();

        return new ClientService(context, applicationId, serverUrl);
    }

    //endregion
}
