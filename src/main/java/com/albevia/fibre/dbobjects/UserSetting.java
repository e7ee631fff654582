package com.albevia.fibre.dbobjects;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.classes.HiddenMenuItems;
import com.albevia.fibre.helpers.FilterHelper;

import java.util.List;
import java.util.UUID;

/**
 * Represents a user setting that is synced between server and mobile client device
 */
@DbTableInfo(idColumnName = UserSetting.C_ID, localTableName = "UserSettings", serverTableName = "UserSettings", labelSingular = "UserSetting", labelPlural = "UserSettings")
public class UserSetting extends DbObject {

    public static final String ACCOMPLISHMENT_FIELD_SETTINGS = "AccomplishmentFieldSettings";
    public static final String DEFECT_FIELD_SETTINGS = "DefectFieldSettings";

    public static final String C_ID = "ID";
    public static final String C_SETTING_NAME = "SettingName";
    public static final String C_SITE_NAME = "SiteName";
    public static final String C_USER_NAME = "UserName";
    public static final String C_SETTING_VALUE = "SettingValue";

    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new user setting.
     */
    public UserSetting() { }

    /**
     * Instantiates a new user setting.
     * Constructing the object from its data tuple depicted by the cursor
     *
     * @param c
     *         Cursor pointed to the data tuple
     */
    public UserSetting(Cursor c) {
        super(c);
    }

    @DbColumnInfo(columnName = C_ID, dataType = DbColumnInfo.DataTypeEnum.Text, label = "ID")
    public String ID;

    @DbColumnInfo(columnName = C_SETTING_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = "SettingName")
    public String SettingName;

    @DbColumnInfo(columnName = C_SITE_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = "SiteName")
    public String SiteName;

    @DbColumnInfo(columnName = C_USER_NAME, dataType = DbColumnInfo.DataTypeEnum.Text, label = "UserName")
    public String UserName;

    @DbColumnInfo(columnName = C_SETTING_VALUE, dataType = DbColumnInfo.DataTypeEnum.Text, label = "SettingValue")
    public String SettingValue;

    /**
     * Setting name under which a view's selected filter ID is stored, e.g. view "Defects" gives
     * "Mobile.FilterID.For.View.[Defects]".
     */
    public static String getFilterVersion2SettingName(String viewId)
    {
        return  String.format("Mobile.FilterID.For.View.[%s]",viewId);
    }

    private static String getDisableEditForStatusNames(String statusNamesInImperativeForm)
    {
        return String.format("Mobile.Disable.Edit.For.Status.In.[%s]", statusNamesInImperativeForm);
    }

    /**
     * Get TableFieldSettings By TableName
     *
     * @param tableName
     * @return the field settings setting name for the table
     */
    public static String getTableFieldSettingName(String tableName)
    {
        // For example, table "Defect" gives "DefectFieldSettings", the same name as
        // DEFECT_FIELD_SETTINGS.
        return  String.format("%sFieldSettings",tableName);
    }

    public static <S extends FibreSettings> HiddenMenuItems getHiddenMenuItems(S settings, String siteName, String userName)
    {
        // Any lookup or JSON failure is swallowed. A missing, empty or unreadable value all return
        // null.
        try {
            String settingName = UserSetting.getHiddenMenuItemsSettingName();
            UserSetting setting = UserSetting.getBySettingName(settings.getDefaultDatabase(), settingName, siteName, userName);

            if (setting == null || TextUtils.isEmpty(setting.SettingValue)) return null;

            return HiddenMenuItems.deserializeFromJSONString(setting.SettingValue);
        }catch (Exception ex)
        {}

        return null;
    }

    public static <S extends FibreSettings> void setHiddenMenuItems(S settings, String siteName, String userName, HiddenMenuItems hiddenMenuItems)
    {
        String settingName = UserSetting.getHiddenMenuItemsSettingName();
        // Passing null removes the stored setting. This removal goes through the current
        // publication's site and user, not the siteName/userName arguments.
        if(hiddenMenuItems == null) {
            deleteSetting(settings, settingName);
          }
        else
        {
                String s = hiddenMenuItems.serializeToJSONString();
                set(settings,settingName,siteName,userName,s);
        }
    }

    public static <S extends FibreSettings> UserSetting getGlobalSettingBySettingName(SQLiteDatabase defaultDb, String settingName, String siteName) {
        // Settings shared by all users of a site are stored under the literal user name "GLOBAL".
        return getBySettingName(defaultDb,settingName,siteName,"GLOBAL");
    }

    public static <S extends FibreSettings> UserSetting getBySettingName(SQLiteDatabase defaultDb, String settingName, String siteName, String userName) {

        // This is a full SELECT with three bound parameters, in the order name, site, user, which
        // must match the argument array.
        String whereStatement = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?"
                , UserSetting.getTableName(UserSetting.class), UserSetting.C_SETTING_NAME
                , UserSetting.C_SITE_NAME, UserSetting.C_USER_NAME);
        UserSetting setting = getObject(UserSetting.class,defaultDb,whereStatement,new String[]{settingName, siteName, userName});
        return setting;
    }

    /**
     * Gets the table field settings.
     *
     * @param <S>
     * @param settings
     * @param tableName
     * @return the table field settings
     */

    public static <S extends FibreSettings> List<FieldSetting> getFieldSettingsByTableName(S settings, String tableName) {

        return getFieldSettingsBySettingName(settings, getTableFieldSettingName(tableName));
    }

    /**
     * get Field Settings By TableName
     *
     * @param settings
     * @param siteName
     * @param userName
     * @param tableName
     * @return the field settings, or null if none are stored
     */
    public static <S extends FibreSettings> List<FieldSetting> getFieldSettings(S settings, String siteName, String userName, String tableName) {
        return getFieldSettingsBySettingName(settings, siteName, userName, getTableFieldSettingName(tableName));
    }

    /**
     * Preference Key defines which defect Type field Settings user wants to pull.
     * Preference Key for:
     * DefectFieldSettings            --- Defects
     * AccomplishmentFieldSettings    --- Accomplishments
     */

    public static <S extends FibreSettings> List<FieldSetting> getFieldSettingsBySettingName(S settings, String prefKey) {

        return getFieldSettingsBySettingName(settings, settings.getCurrentSitename(), settings.getUsername(), prefKey);
    }

    public static <S extends FibreSettings> List<FieldSetting> getFieldSettingsBySettingName(S settings, String siteName, String userName, String prefKey)
    {

        // Failures, including malformed JSON, are swallowed and yield null, the same as when no
        // setting is stored.
        try {
            UserSetting userSetting = getBySettingName(settings.getDefaultDatabase(), prefKey, siteName, userName);
            if(userSetting != null && !TextUtils.isEmpty(userSetting.SettingValue))
            {
                return FieldSetting.deserializeListFromJSONString(userSetting.SettingValue);
            }

        }catch (Exception ex)
        {}

     return null;
    }

    public static <S extends FibreSettings> void setFieldSettings(S settings, String prefKey, List<FieldSetting> fieldSettingList) {

        String fieldSettingJSON = (FieldSetting.serializeListToJSONString(fieldSettingList));
        set(settings, prefKey, settings.getCurrentSitename(), settings.getUsername(), fieldSettingJSON);
    }

    public static <S extends FibreSettings> void setFieldSettings(S settings, String tableName, String siteName, String loginname, List<FieldSetting> fieldSettingList)
    {
       String settingName = UserSetting.getTableFieldSettingName(tableName);
       set(settings, settingName,siteName,loginname,FieldSetting.serializeListToJSONString(fieldSettingList));
    }

    public static <S extends FibreSettings> void set( S settings, String settingName, String siteName,String userName, String settingValue) {
        // Writes are skipped without error when the UserSettings table has not yet been created
        // locally.
        if(!tableExistsLocally(settings.getDefaultDatabase(), UserSetting.class)) return;
        saveSetting(settings, settingName,siteName,userName,settingValue);
    }

    /**
     * Creates a new user setting that is not yet saved to the local database.
     *
     * @return the user setting
     */
    public static UserSetting create(String settingName, String siteName, String userName) {
        UserSetting us = new UserSetting();
        us.ID = UUID.randomUUID().toString();
        us.SettingName = settingName;
        us.SiteName = siteName;
        us.UserName = userName;
        return us;
    }

    /**
     * Save the setting, creating it if it does not exist in the local db yet
     *
     * @param settingName
     * @param settingValue
     */
    private static <S extends FibreSettings> void saveSetting(S settings, String settingName, String siteName, String userName, String settingValue) {
        UserSetting setting = UserSetting.getBySettingName(settings.getDefaultDatabase(), settingName,siteName, userName);
        // A row without a local _id is treated as unsaved, so a fresh object with a new ID is
        // created instead of updating it.
        if (setting == null || setting._id ==null) {
            setting = create(settingName,siteName,userName);
        }
        setting.SettingValue = settingValue;
        setting.save(settings);
    }

    public static <S extends FibreSettings> int getChainagePromptValue(S settings)
    {
        // Defaults to 1 when nothing is stored. A non-numeric value throws NumberFormatException.
        UserSetting setting = UserSetting.getBySettingName(settings, "ChainagePrompt");
        int retValue = 1;

        if(setting != null && !TextUtils.isEmpty(setting.SettingValue))
        {
            retValue = Integer.valueOf(setting.SettingValue);
        }

        return retValue;
    }

    public static <S extends FibreSettings> int getChainageDistanceValue(S settings)
    {
        // Defaults to 50 when nothing is stored. A non-numeric value throws NumberFormatException.
        UserSetting setting = UserSetting.getBySettingName(settings, "ChainageDistance");
        int retValue = 50;

        if(setting != null && !TextUtils.isEmpty(setting.SettingValue))
        {
            retValue = Integer.valueOf(setting.SettingValue);
        }

        return retValue;
    }

    /**
     * Gets the setting name holding the default value of a column.
     *
     * @param tableName
     * @param columnName
     * @return the setting name
     */
    public static String getDefaultValueSettingName(String tableName, String columnName)
    {
        // For example, table "Defect" and column "Status" give "Default.Defect.Status".
        return String.format("%s%s",getDefaultValueTableSettingNamePrefix(tableName),columnName);
    }

    /**
     * Gets the setting name prefix shared by all default values of a table.
     *
     * @param tableName
     * @return the setting name prefix
     */
    public static String getDefaultValueTableSettingNamePrefix(String tableName)
    {
        // The trailing dot keeps the prefix match in getTableDefaultSettings from catching tables
        // whose names only start with this one.
        return String.format("Default.%s.",tableName);
    }

    /**
     * Gets the stored default value of a column.
     *
     * @param settings
     * @param tableName
     * @param columnName
     * @param <S>
     */
    public static <S extends FibreSettings> String getDefaultValue(S settings, String tableName, String columnName)
    {
        if(!tableExistsLocally(settings.getDefaultDatabase(), UserSetting.class)) return null;
        UserSetting setting = getBySettingName(settings,getDefaultValueSettingName(tableName,columnName));
        if(setting==null) return null;
        return setting.SettingValue;
    }

    /**
     * Gets the non-empty default value settings of a table for the current user.
     *
     * @param settings
     * @param tableName
     * @param <S>
     * @return the default value settings ordered by setting name
     */
    public static <S extends FibreSettings> List<UserSetting> getTableDefaultSettings(S settings, String tableName)
    {
        // The prefix LIKE, a non-empty value and the current user are all required. The site is
        // not filtered here, so defaults from every site are returned.
        String filter = FilterHelper.combineFilters(new String[]{
                FilterHelper.getLikeFilter(UserSetting.C_SETTING_NAME, UserSetting.getDefaultValueTableSettingNamePrefix(tableName), true),
                FilterHelper.getNotEmptyFilter(UserSetting.C_SETTING_VALUE),
                FilterHelper.getEqualsFilter(UserSetting.C_USER_NAME, settings.getUsername())});
        return getAll(settings.getDefaultDatabase(),UserSetting.class, filter, null, UserSetting.C_SETTING_NAME);
    }

    /**
     * Stores the default value of a column, or removes it when the value is empty.
     *
     * @param settings
     * @param tableName
     * @param columnName
     * @param settingValue
     * @param <S>
     */
    public static <S extends FibreSettings> void setDefaultValue(S settings, String tableName, String columnName, String settingValue)
    {
        if(!tableExistsLocally(settings.getDefaultDatabase(), UserSetting.class)) return;
        String settingName = getDefaultValueSettingName(tableName,columnName);
        UserSetting setting = getBySettingName(settings,settingName);
        // An empty value deletes the stored default rather than saving an empty string.
        if(TextUtils.isEmpty(settingValue))
        {
            //Remove the setting
            if(setting != null) setting.delete(settings);
        }
        else
        saveSetting(settings, settingName, settingValue);
    }

    public static <S extends FibreSettings> UserSetting create(final S settings, String settingName)
    {
        // Site comes from the current publication, so this throws if there is none. The lookup
        // path guards against that case first.
        String siteName = settings.getCurrentPublication().siteName;
        String userName = settings.getUsername();
        UserSetting setting = new UserSetting();
        setting.ID = UUID.randomUUID().toString();
        setting.SettingName = settingName;
        setting.SiteName = siteName;
        setting.UserName = userName;
        return setting;
    }

    public static <S extends FibreSettings> String getDisableEditForStatusIn(S settings, String statusNamesInImperativeForm)
    {
        String settingName = UserSetting.getDisableEditForStatusNames(statusNamesInImperativeForm);
        // Without a default database there is nothing to query, so the result is treated as not
        // set.
        if(settings.getDefaultDatabase()==null) return null;
        UserSetting setting = getGlobalSettingBySettingName(settings.getDefaultDatabase(),settingName,settings.getCurrentSitename());
        if(setting==null) return null; else return setting.SettingValue;
    }

    public static <S extends FibreSettings> String getViewFilterID(S settings, String viewName)
    {
        UserSetting setting = getBySettingName(settings, UserSetting.getFilterVersion2SettingName( viewName));
        if(setting==null) return null; else return setting.SettingValue;
    }

    public static <S extends FibreSettings> void saveFilterVersion2Setting(final S settings, String viewName, String filterID)
    {
        String settingName = UserSetting.getFilterVersion2SettingName( viewName);
        // Clearing the filter deletes the row instead of storing an empty ID.
        if (TextUtils.isEmpty(filterID))
            deleteSetting(settings, settingName);
        else
            saveSetting(settings, settingName, filterID);
    }

    public static <S extends FibreSettings> void deleteSetting(final S settings, String settingName)
    {
        UserSetting setting = getBySettingName(settings,settingName);
        if(setting != null)
        setting.delete(settings);
    }

    /**
     * Upsert keyed by name plus the current site and user. If there is no publication or database,
     * the lookup returns null and create() then fails.
     */
    public static <S extends FibreSettings> void saveSetting(final S settings, String settingName, String settingValue) {
        UserSetting setting = getBySettingName(settings, settingName);
        if (setting == null) {
            setting = create(settings, settingName);
        }
        setting.SettingValue = settingValue;
        setting.save(settings);
    }

    public static <S extends FibreSettings> UserSetting getBySettingName(S settings, String settingName)
    {
        // Each missing prerequisite returns null, so callers see "not found" rather than an
        // exception.
        if(settings == null) return null;
        if(settings.getCurrentPublication()==null) return null;
        if(settings.getDefaultDatabase()==null) return null;

        // Only the WHERE clause is built here. getObjectBySelection supplies the rest of the
        // query, unlike the full SELECT used by the other getBySettingName.
        String whereStatement = String.format("%s = ? AND %s = ? AND %s = ?", UserSetting.C_SETTING_NAME
                , UserSetting.C_SITE_NAME, UserSetting.C_USER_NAME);
        String siteName = settings.getCurrentPublication().siteName;
        String userName = settings.getUsername();
        String whereArgs[] = {settingName, siteName, userName};
        UserSetting setting = (UserSetting) DbObject.getObjectBySelection(UserSetting.class, settings.getDefaultDatabase(), whereStatement, whereArgs);
        return setting;
    }

    public static <S extends FibreSettings> String getSettingValue(S settings, String settingName)
    {
        UserSetting setting = getBySettingName(settings,settingName);
        if(setting==null) return null;
        return setting.SettingValue;
    }

    /**
     * Gets the setting by the given ID.
     * <p>
     * <i>shorthand for {@link DbObject#getObject(Class, SQLiteDatabase, long)}</i>
     * </p>
     *
     * @param objDb
     *         the database that contains the object
     * @param id
     *         primary key value
     * @return the setting if found; null if not found
     */
    public static UserSetting get(SQLiteDatabase objDb, Long id) {
        return DbObject.getObject(UserSetting.class, objDb, id);
    }

    /**
     * Prompt delete entry.
     *
     * @param c
     *         the c
     * @param okhandler
     *         the okhandler
     * @param cancelHandler
     *         the cancel handler
     */
    public static void promptDeleteEntry(Context c, DialogInterface.OnClickListener okhandler, DialogInterface.OnClickListener cancelHandler) {
        promptDelete(c, UserSetting.class, okhandler, cancelHandler);
    }


    public static String getHiddenMenuItemsSettingName()
    {
        return "Android.HiddenMenuItems";
    }

}
