/*
 * Stores named settings in a local table, each scoped to a user name and, where the schema allows,
 * to a site name; site-wide settings use the reserved user "GLOBAL". Reads go through
 * getBySettingName, which adds the site clause only when useSiteNameField finds the SiteName
 * column both locally and on the server. saveSetting layers an upsert on top: it looks a row up,
 * builds an unsaved one through create when none exists, then sets its value and saves. Two naming
 * conventions are parsed into collections: "<type>-<column>-DisplayName" for display labels and
 * "<setting>-<field>-Mandatory" for required fields.
 */
package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.helpers.FilterHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

@DbTableInfo(idColumnName = Setting.C_ROWGUID, serverTableName = "Settings", localTableName = "Settings", labelSingular = "Setting", labelPlural = "Settings")

public class Setting extends DbObject {
	
	private static final long serialVersionUID = 1L;
	
    @DbColumnInfo(columnName = C_ROWGUID, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_ROWGUID)
    public String rowguid;
	public static final String C_ROWGUID = "rowguid";
    
    @DbColumnInfo(columnName = C_SETTING_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_SETTING_NAME)
    public String SettingName;
	public static final String C_SETTING_NAME = "SettingName";

    @DbColumnInfo(columnName = C_SETTING_VALUE, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_SETTING_VALUE)
    public String SettingValue;
	public static final String C_SETTING_VALUE = "SettingValue";

    @DbColumnInfo(columnName = C_USER_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_USER_NAME)
    public String UserName;
	public static final String C_USER_NAME = "UserName";

    @DbColumnInfo(columnName = C_SITENAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = C_SITENAME)
    public String SiteName;
	public static final String C_SITENAME = "SiteName";

	public static final String SETTING_CALCULATE_TARGET_DATE_EXCLUDING_WEEKENDS = "Calculate Target Date Excluding Weekends";
    public static final String SETTING_NON_ADMIN_DAMAGE_RESOURCE = "Non-Admin Damage Resource";
    /**
     * User name under which site-wide settings are stored; getColumnDisplayNames writes the same
     * value into its SQL as a literal.
     */
    public static final String GLOBAL_USER = "GLOBAL";

	/**
	 * Builds an unsaved setting for the logged-in user and current site, with a fresh rowguid as
	 * the annotated record key; the name and value are left to the caller.
	 */
	public Setting(FibreSettings settings) {
		this.UserName = settings.getUsername();
		this.SiteName = settings.getCurrentSitename();
		this.rowguid = UUID.randomUUID().toString();
	}

    public Setting() {
    }

    public Setting(Cursor cursor) {
        super(cursor);
    }

	/**
	 * Removes only the current user's row for the current site; when no row matches, nothing
	 * happens.
	 */
	public static void deleteSetting(FibreSettings settingsObject, String settingName) {

		String sitename = settingsObject.getCurrentSitename();
		String username = settingsObject.getUsername();

		Setting s = getBySettingName(settingsObject.getDefaultDatabase(), settingName, username, sitename);

		if (s != null) {
			s.delete(settingsObject);
		}
	}

	public static void saveSetting(FibreSettings settingsObject, String settingName, String settingValue) {
		saveSetting(settingsObject, settingsObject.getUsername(), settingName, settingValue);
	}

    /**
     * Works as an upsert. An existing row keeps its rowguid and only SettingValue changes;
     * otherwise a new row is built and then saved.
     */
    public static void saveSetting(FibreSettings settingsObject, String username, String settingName, String settingValue) {

		String sitename = settingsObject.getCurrentSitename();

		Setting s = getBySettingName(settingsObject.getDefaultDatabase(), settingName, username, sitename);

		if (s == null) {
            s = create(settingsObject, username, settingName);
		}

		s.SettingValue = settingValue;
		s.save(settingsObject);
	}

    public static Setting create(FibreSettings settingsObject, String settingName) {
        return create(settingsObject, settingsObject.getUsername(), settingName);
    }

    /**
     * The new row is not saved here. The site name is read straight from the current publication,
     * so one must be set or this throws a NullPointerException.
     */
    public static Setting create(FibreSettings settingsObject, String username, String settingName) {

		String sitename = settingsObject.getCurrentPublication().siteName;
		
		Setting s = new Setting();
		s.rowguid = UUID.randomUUID().toString();
		s.SettingName = settingName;
		s.SiteName = sitename;
		s.UserName = username;
		
		return s;
	}
	
	/**
	 * Starts from isAdmin and lets a non-empty global value replace it, so the setting can grant
	 * editing to non-admins or withdraw it from admins. A missing or empty value keeps the
	 * default.
	 */
	public static boolean getAllowInvalidDataSettingIsEditable(FibreSettings settingsObject, boolean isAdmin) {
		
		boolean canEdit = isAdmin;
		
		Setting setting = Setting.getGlobalSetting(settingsObject, "Allow Invalid Data Setting Is Editable");
		
		if(setting != null && !TextUtils.isEmpty(setting.SettingValue)){
			canEdit = StringHelper.getBooleanValue(setting.SettingValue);			
		}
		
		return canEdit;
		
	}
	
	/**
	 * Returns null without touching the database when there are no settings or no current
	 * publication.
	 */
	public static Setting getUserSetting(FibreSettings settings, String settingName) {
        if (settings == null)
            return null;

        if (settings.getCurrentPublication() == null)
            return null;

        return getBySettingName(settings.getDefaultDatabase(), settingName, settings.getUsername(), settings.getCurrentSitename());
	}
	
	public static Setting getGlobalSetting(FibreSettings settings, String settingName) {
        if (settings == null)
            return null;

        if (settings.getCurrentPublication() == null)
            return null;

        return getGlobalSetting(settings.getDefaultDatabase(), settings.getCurrentSitename(), settingName);
	}

    /**
     * Global settings are ordinary rows whose UserName is GLOBAL_USER; a null database gives null.
     */
    public static Setting getGlobalSetting(SQLiteDatabase database, String siteName, String settingName) {

        if (database == null)
            return null;

        return getBySettingName(database, settingName, GLOBAL_USER, siteName);
    }

    /**
     * When either the local table or the server lacks SiteName, queries omit the site clause, so
     * settings match across all sites.
     */
    public static boolean useSiteNameField(SQLiteDatabase db) {
        boolean useSiteName = siteNameColumnExistsLocally(db) && (siteNameColumnExistsOnServer(db));
        return useSiteName;
    }

    public static boolean siteNameColumnExistsLocally(SQLiteDatabase db) {
        return (columnExistsLocally(db, getObjectTableName(), C_SITENAME));
    }

    public static boolean siteNameColumnExistsOnServer(SQLiteDatabase db) {
        return (columnExistsOnServer(db, getObjectTableName(), C_SITENAME));
    }

	/**
	 * Returns null when the local table is missing and otherwise a map, possibly empty. Any
	 * exception is swallowed, and whatever was collected before it is returned.
	 */
	public static Hashtable<String, String> getColumnDisplayNames(SQLiteDatabase database, String selectedType, String siteName) {
		//Column Display Names are stored in the form "<Component>-<Column Name>-DisplayName"
		
		if (!tableExistsLocally(database, Setting.class))
			return null;

        Hashtable<String, String> columnDisplayNames = new Hashtable<>();

        try {
            String query = String.format("SELECT _id, %s, %s FROM %s WHERE %s LIKE ? AND %s = 'GLOBAL'", 
                    C_SETTING_NAME,
                    C_SETTING_VALUE,
                    Setting.getTableName(Setting.class),
                    C_SETTING_NAME,
                    C_USER_NAME);

            // For selectedType "Pole" this gives the LIKE pattern "Pole-%-DisplayName"; the % goes
            // in as an argument so String.format does not treat it as a specifier.
            String namePattern = String.format("%s-%s%s", selectedType, "%", "-DisplayName");
            String[] selectionArgs = new String[]{namePattern};

            if (useSiteNameField(database)) {
                query = String.format("%s AND %s = ?",
                        query,
                        C_SITENAME);
                // Arguments follow the placeholder order: name pattern first, then site name.
                selectionArgs = new String[]{namePattern, String.valueOf(siteName)};
            }

            String replacer = String.format("%s-", selectedType);

            Cursor cursor = getCursor(database, query, selectionArgs);

            if (cursor != null) {
                // On an empty cursor isAfterLast is already true, so the loop is skipped and an
                // empty map is returned.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Setting setting = new Setting(cursor);

                    // The key is the column name with the type prefix, the suffix and the spaces
                    // removed. "Pole-Cable Type-DisplayName" becomes "Cable Type-DisplayName",
                    // then "Cable Type", then "CableType", mapped to the setting's value. replace
                    // removes every occurrence, not just the leading one.
                    columnDisplayNames.put(setting.SettingName.replace(replacer, "").replace("-DisplayName", "").replace(" ", ""), setting.SettingValue);
                    cursor.moveToNext();
                }

                cursor.close();
            }
        } catch (Exception ex) {

        }

        return columnDisplayNames;
	}
	
	public static Setting getBySettingName(FibreSettings settings, String settingName) {
		return getBySettingName(settings.getDefaultDatabase(), settingName, settings.getUsername(), settings.getCurrentSitename());
	}

    /**
     * Returns null when the table does not exist locally. Otherwise it matches name and user
     * exactly, plus site when useSiteNameField allows it.
     */
    public static Setting getBySettingName(SQLiteDatabase database, String settingName, String username, String sitename) {
		if (!tableExistsLocally(database, Setting.class))
			return null;

        String query = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?",
				getTableName(Setting.class),
				C_SETTING_NAME,
				C_USER_NAME);

        String[] selectionArgs = new String[]{settingName, username};

        if (useSiteNameField(database)) {
            query = String.format("%s AND %s = ?", query, C_SITENAME);
            selectionArgs = new String[]{settingName, username, String.valueOf(sitename)};
        }

        return getObject(Setting.class, database, query, selectionArgs);
	}
	
	public static List<String> getMandatoryFields(FibreSettings settings, String settingName){
		return getMandatoryFields(settings, settingName, true);
	}
	
	/**
	 * Collects field names from global settings named "<settingName>-<field>-Mandatory" whose
	 * value is exactly "True". Returns an empty list, never null, when the table is missing.
	 */
	public static List<String> getMandatoryFields(FibreSettings settings, String settingName, boolean removeSpaces){

        SQLiteDatabase database = settings.getDefaultDatabase();
		
		List<String> mandatoryFields = new ArrayList<>();
		
		if (!tableExistsLocally(database, Setting.class))
			return mandatoryFields;

        String tableName = getTableName(Setting.class);

		String prefix = settingName;

        String filter = FilterHelper.combineFilters(
                FilterHelper.getLikeFilter(C_SETTING_NAME, String.format("%s-%s-Mandatory", prefix, "%"), false),
                FilterHelper.getEqualsSelectionArgFilter(C_USER_NAME),
                FilterHelper.getEqualsSelectionArgFilter(C_SETTING_VALUE));

        String[] selectionArgs;

        if (useSiteNameField(database)) {
            // With the site column available, both rows for the current site and rows passing
            // getIsEmptyFilter on SiteName count.
            filter = FilterHelper.combineFilters(filter, FilterHelper.combineOrFilters(true,
                    FilterHelper.getEqualsSelectionArgFilter(C_SITENAME),
                    FilterHelper.getIsEmptyFilter(C_SITENAME)));
            // Arguments must follow the placeholder order built above: user, then value, then
            // site.
            selectionArgs = new String[]{GLOBAL_USER, "True", settings.getCurrentSitename()};
        } else {
            selectionArgs = new String[]{GLOBAL_USER, "True"};
        }

		Cursor cursor = getCursor(database, false, tableName, null, filter, selectionArgs, null, null, null, null);
		
		if(cursor != null){
			// The trailing dash is added after the LIKE pattern is built so that it is stripped
			// along with the setting name. For "Pole", the row "Pole-Cable Type-Mandatory" gives
			// "Cable Type", or "CableType" when removeSpaces is set.
			prefix = String.format("%s-", prefix);
			
			cursor.moveToFirst();
			
			while(!cursor.isAfterLast()){			
				Setting setting = new Setting(cursor);
						
				String fieldName = setting.SettingName.replace(prefix, "").replace("-Mandatory", "");
				
				if(removeSpaces){
					fieldName = fieldName.replace(" ", "");
				}
				
				mandatoryFields.add(fieldName);
				
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		
		 return mandatoryFields;
	}
	
	public static Setting get(SQLiteDatabase database, Long id) {
		
		return getObject(Setting.class, database, id);
	}
		
	public static String getObjectTableName() {
		
		return getTableName(Setting.class);
	}
	
	public static void promptDeleteEntry(Context parent, DialogInterface.OnClickListener okClicked, DialogInterface.OnClickListener cancelClicked) {
			
		promptDelete(parent, Setting.class, okClicked, cancelClicked);
	}

    @Override
    public String toString() {
        // A null _id prints as "0".
        return String.format("_id = %s, rowguid = %s, setting name = %s, setting value = %s, username = %s, sitename = %s",
            _id == null ? "0" : _id.toString(),
            rowguid,
            SettingName,
            SettingValue,
            UserName,
            SiteName);
    }
}
