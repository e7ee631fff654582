/*
 * Extends the shared UserSetting record with lookups keyed on setting name, site and user, and
 * with two decisions built on those lookups. canUserAccessDamageResources combines the user's
 * admin flag, a global setting and a per-user setting in a fixed order. getDamageFieldSettings
 * parses a per-user JSON list and merges in custom damage fields. The two getBySettingName
 * overloads differ in where the site name comes from and in how the query is issued.
 */
package com.albevia.recover.dbobjects;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.DbTableInfo;
import com.albevia.fibre.dbobjects.Setting;
import com.albevia.recover.classes.RecoverSettings;
import com.albevia.recover.damage.Damage;

import java.util.List;

@DbTableInfo(idColumnName = "ID", labelSingular = "UserSetting", labelPlural = "UserSettings", localTableName = UserSetting.LOCAL_TABLE_NAME, serverTableName = UserSetting.LOCAL_TABLE_NAME)
public class UserSetting extends com.albevia.fibre.dbobjects.UserSetting
{
	private static final long serialVersionUID = 1L;

	// Local database table name.
	public static final String LOCAL_TABLE_NAME = "UserSettings";

	public UserSetting()
	{
		super();
	}

	public UserSetting(Cursor cursor)
	{
		super(cursor);
	}

	/**
	 * The checks run in order and the first true wins: admin, then the global "Non-Admin Damage
	 * Resource" flag, then the per-user setting. A global value read as false does not deny
	 * access; it only falls through, so a non-admin with a global "false" and a per-user value
	 * read as true still gets true.
	 */
	public static boolean canUserAccessDamageResources(RecoverSettings settings)
	{
		// Admins can ALWAYS access these.
		if (settings.getFibreUser().isAdmin)
			return true;

		// Check if Admin has enabled "Non-Admin Damage Resource".
		Setting nonAdminDamageResourceSetting = Setting.getGlobalSetting(settings, "Non-Admin Damage Resource");
		if (nonAdminDamageResourceSetting != null)
		{

			if (!TextUtils.isEmpty(nonAdminDamageResourceSetting.SettingValue))
			{
				if (StringHelper.getBooleanValue(nonAdminDamageResourceSetting.SettingValue))
					return true;
			}
		}

		// If Non-Admin Damage Resources is NOT enabled, check if user is explicitly enabled.
		UserSetting userCanAccessCostValuesSetting = getCanUserAccessCostValuesSetting(settings);

		// Unlike the global check, a per-user value read as false is returned directly instead of
		// falling through.
		if (userCanAccessCostValuesSetting != null && !TextUtils.isEmpty(userCanAccessCostValuesSetting.SettingValue))
			return StringHelper.getBooleanValue(userCanAccessCostValuesSetting.SettingValue);

		// If not, Non-Admins may not access these.
		return false;
	}

	public static String getUserCanAccessCostValuesSettingName()
	{
		return "User Can Access Damage Cost Values";
	}

	public static UserSetting getCanUserAccessCostValuesSetting(RecoverSettings settings)
	{
		String settingName = getUserCanAccessCostValuesSettingName();

		String username = settings.getUsername();
		String siteName = settings.getCurrentSitename();

		// Check local DB for setting
		UserSetting canAccessCostValuesSetting = UserSetting.getBySettingName(settings.getDefaultDatabase(), settingName, siteName, username);

		return canAccessCostValuesSetting;
	}

	public static UserSetting getBySettingName(SQLiteDatabase db, String settingName, String siteName, String username)
	{

		// Only the table name is formatted into the SQL; the three lookup values are bound to the
		// ? placeholders in the order SettingName, SiteName, UserName.
		String sel = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ? AND %s = ?", getTableName(UserSetting.class), "SettingName", "SiteName", "UserName");
		UserSetting userSetting = (UserSetting) getObject(UserSetting.class, db, sel, new String[] { settingName, siteName, username });

		return userSetting;
	}

	public static List<FieldSetting> getDamageFieldSettings(FibreSettings settings, SQLiteDatabase db)
	{
		try
		{
			// Uses the overload that takes the site from the current publication, not from
			// getCurrentSitename.
			UserSetting us = getBySettingName(settings, db, "DamageFieldSettings");

			if (us != null)
			{
				if (!TextUtils.isEmpty(us.SettingValue))
				{
					List<FieldSetting> fieldSettings = FieldSetting.deserializeListFromJSONString(us.SettingValue);

					// A JSON value that yields no list returns null, not a list holding only the
					// custom fields.
					if (fieldSettings == null)
						return null;

					List<FieldSetting> customFieldSettings = Damage.getAddedCustomFieldSettings(db);
					fieldSettings = FieldSetting.mergeSettings(fieldSettings, customFieldSettings);

					return fieldSettings;
				}
			}
		} catch (Exception ex)
		{

		}
		// Reached when the record or its value is missing, and also when an exception above is
		// caught and discarded.
		return null;
	}

	public static UserSetting getBySettingName(FibreSettings settings, SQLiteDatabase db, String settingName)
	{

		String userSettingTableName = DbObject.getTableName(UserSetting.class);
		// Returning null when the table is absent keeps the query below from running against a
		// table that does not exist locally.
		boolean localExists = DbObject.tableExistsLocally(db, userSettingTableName);

		if (!localExists)
		{
			return null;
		}

		String siteName = settings.getCurrentPublication().siteName;
		String username = settings.getUsername();

		final UserSetting settingsRecord;

		// Get the cursor for existing
		Cursor cursor = DbObject.getCursor(db, false, userSettingTableName, null, String.format("%s = ? AND %s = ? AND %s = ?", "SettingName", "SiteName", "UserName"), new String[] { settingName, siteName, username }, null, null, null, null);

		if (cursor == null)
			settingsRecord = null;
		else
		{
			// Only the first matching row is read; any further rows with the same name, site and
			// user are ignored.
			if (cursor.moveToFirst())
				settingsRecord = new UserSetting(cursor);
			else
				settingsRecord = null;

			cursor.close();
		}

		return settingsRecord;

	}
}
