/*
 * Holds what a lookup needs: a database name, a label, selection options, and either a fixed array
 * of values or one or two LookupSetting objects. Every constructor funnels into init.
 * getLookupSetting later decides, against an open database, whether the preferred or the backup
 * setting is used.
 */
package com.albevia.fibre.classes;

import android.database.sqlite.SQLiteDatabase;

import java.io.Serializable;
import java.util.List;

public class LookupParameters implements Serializable {

    private static final long serialVersionUID = -8495643234882611849L;

    public String databaseName;
    public String label;
    public List<String> selectedValues;
    public boolean includeBlank;
    public boolean allowMultiSelect;

    public String[] lookupValues;
    public boolean isArrayLookup;

    private LookupSetting preferredSettings;
    private LookupSetting backupSettings;

    /**
     * Set to true by the seven-argument init; only the constructor that takes this flag explicitly
     * can turn fallback off.
     */
    private boolean allowBackupSettings;

    public LookupParameters(String databaseName, String label, boolean includeBlank, boolean allowMultiSelect,
                            List<String> selectedValues, LookupSetting preferredSettings) {

        init(databaseName, label, includeBlank, allowMultiSelect, selectedValues, preferredSettings, null);
    }

    public LookupParameters(String databaseName, String label, boolean includeBlank, LookupSetting preferredSettings) {

        init(databaseName, label, includeBlank, false, null, preferredSettings, null);
    }

    public LookupParameters(String databaseName, String label, boolean includeBlank, List<String> selectedValues,
                            LookupSetting preferredSettings) {

        init(databaseName, label, includeBlank, false, selectedValues, preferredSettings, null);
    }

    /**
     * The only constructor that can disable fallback, though it sets no backup setting;
     * setBackupSettings can add one later.
     */
    public LookupParameters(String databaseName, String label, LookupSetting preferredSettings, boolean allowBackupSettings) {

        init(databaseName, label, false, false, null, preferredSettings, null, allowBackupSettings);
    }

    public LookupParameters(String databaseName, String label, LookupSetting preferredSettings) {

        init(databaseName, label, false, false, null, preferredSettings, null);
    }

    /**
     * Takes both a preferred and a backup setting, with fallback between them enabled because init
     * defaults allowBackupSettings to true.
     */
    public LookupParameters(String databaseName, String label, boolean includeBlank, LookupSetting preferredSetting, LookupSetting backupSetting) {

        init(databaseName, label, includeBlank, false, null, preferredSetting, backupSetting);
    }

    public LookupParameters(String databaseName, String label, boolean includeBlank, boolean allowMultiSelect, LookupSetting preferredSetting, LookupSetting backupSetting) {

        init(databaseName, label, includeBlank, allowMultiSelect, null, preferredSetting, backupSetting);
    }

    public LookupParameters(String databaseName, String label, LookupSetting preferredSetting, LookupSetting backupSetting) {

        init(databaseName, label, false, false, null, preferredSetting, backupSetting);
    }

    /**
     * Array form: the database name and both settings stay null, so getLookupSetting returns null.
     * The values come from lookupValues, flagged by isArrayLookup.
     */
    public LookupParameters(String label, String[] lookupValues) {

        init(null, label, false, false, null, null, null);

        this.lookupValues = lookupValues;
        this.isArrayLookup = true;
    }

    /**
     * Seven-argument form used by most constructors; it allows backup settings by default.
     */
    private void init(String databaseName, String label, boolean includeBlank, boolean allowMultiSelect,
                      List<String> selectedValues, LookupSetting preferredSettings, LookupSetting backupSettings) {

        init(databaseName, label, includeBlank, allowMultiSelect, selectedValues, preferredSettings, backupSettings, true);
    }

    private void init(String databaseName, String label, boolean includeBlank, boolean allowMultiSelect,
                      List<String> selectedValues, LookupSetting preferredSettings, LookupSetting backupSettings,
                      boolean allowBackupSettings) {

        this.databaseName = databaseName;
        this.label = label;
        this.includeBlank = includeBlank;
        this.allowMultiSelect = allowMultiSelect;
        // The list is kept by reference, not copied, so later changes made by the caller show
        // here.
        this.selectedValues = selectedValues;
        this.preferredSettings = preferredSettings;
        this.backupSettings = backupSettings;
        this.allowBackupSettings = allowBackupSettings;
    }

    /**
     * Falls back only when fallback is allowed, both settings are present and
     * preferred.canBeUsed(db) is false. Otherwise the preferred setting is returned even if null,
     * so a backup with no preferred setting is never used.
     */
    public LookupSetting getLookupSetting(SQLiteDatabase db) {

        LookupSetting settings = preferredSettings;

        // canBeUsed runs only when a backup exists, so a lone preferred setting never touches the
        // database here.
        if (getAllowBackupSettings() && backupSettings != null && preferredSettings != null) {
            settings = preferredSettings.canBeUsed(db) ? preferredSettings : backupSettings;
        }

        return settings;
    }

    public LookupSetting getPreferredSettings() {
        return preferredSettings;
    }

    public void setPreferredSettings(LookupSetting preferredSettings) {
        this.preferredSettings = preferredSettings;
    }

    public LookupSetting getBackupSettings() {
        return backupSettings;
    }

    public void setBackupSettings(LookupSetting backupSettings) {
        this.backupSettings = backupSettings;
    }

    public boolean getAllowBackupSettings() {
        return allowBackupSettings;
    }

    public void setAllowBackupSettings(boolean allowBackupSettings) {
        this.allowBackupSettings = allowBackupSettings;
    }
}
