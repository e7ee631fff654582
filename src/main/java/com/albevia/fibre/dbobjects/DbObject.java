/*
 * Maps the public, annotated fields of subclasses to rows of local SQLite tables, and drives
 * loading, saving, deleting, validating and on-screen field rules for them. A subclass names its
 * table with the DbTableInfo class annotation and its columns with DbColumnInfo on public fields.
 * Reflection over getFields reads those annotations: populateFromCursor copies a cursor row into
 * the fields, and save writes them back, inserting when _id is null or 0 and otherwise updating by
 * the annotated id column. Static helpers build SQL text, run counts and queries, and hand cursors
 * to callbacks on background threads. The value-display-rule methods combine column metadata,
 * business rules, mandatory-field settings, custom labels and per-user field settings, in that
 * order, into the rules a form uses.
 */
package com.albevia.fibre.dbobjects;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Process;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.TimingLogger;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.DateHelper;
import com.albevia.common.helpers.NumberHelper;
import com.albevia.common.helpers.ToastHelper;
import com.albevia.fibre.activities.LatLngDbObjectActivityBase;
import com.albevia.fibre.classes.ColumnBusinessRule;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.FieldSetting;
import com.albevia.fibre.classes.FieldSetting2;
import com.albevia.fibre.classes.FieldSettings2;
import com.albevia.fibre.classes.HiddenColumnBusinessRule;
import com.albevia.fibre.classes.LookupParameters;
import com.albevia.fibre.columns.UIColumn;
import com.albevia.fibre.fields.SystemField;
import com.albevia.fibre.fragments.DbObjectDialogFragment;
import com.albevia.fibre.helpers.FieldSettingHelper;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.helpers.SqlHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.mvc.ValueDisplayRule;
import com.albevia.fibre.uom.AutoUOMCalculator;
import com.albevia.fibre.uom.AutoUOMFactor;
import com.albevia.shared.R;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.json.local.JSONException;
import org.json.local.JSONObject;

/**
 * <p/>
 * Base class for all database-backed object (parent objects, lookups, etc)
 */
public class DbObject implements Serializable {

    /**
     * Log tag for the timing output of populateFromCursor and the reflection errors from setValue
     * and setStringValue.
     */
    private final static String TAG = "DbObject";

    public final static String BIT = "bit";
    public final static String YES = "yes";
    public final static String Y = "y";
    public final static String TRUE = "true";
    public final static String BOOLEAN_1 = "1";
    public final static String BOOLEAN_0 = "0";
    public final static String TIME = "time";

    /**
     * Column names of the identity and audit columns. initialise and updateModifiedDetails write
     * them through setStringValue, which matches them case-insensitively against DbColumnInfo
     * column names. getBusinessRules hides all of them except the internal id and the completion
     * date.
     */
    public final static String C_ID = "ID";
    public final static String C_SITENAME = "Sitename";
    public final static String C_CREATEDBY = "createdby";
    public final static String C_CREATEDON = "createdon";
    public final static String C_CREATEDBYMACHINENAME = "createdbymachinename";
    public final static String C_MODIFIEDBY = "modifiedby";
    public final static String C_MODIFIEDON = "modifiedon";
    public final static String C_MODIFIEDBYMACHINENAME = "modifiedbymachinename";
    public final static String C_INTERNAL_ID = "_id";
    public final static String C_COMPLETION_DATE = "CompletionDate";
    public final static String ROWGUID = "rowguid";

    private static final long serialVersionUID = 8387491901500366326L;

    /**
     * Local row key. isNewRecord treats null or 0 as not yet inserted, save stores the value
     * returned by insert here, and load, getObject and delete(SQLiteDatabase) select rows by it.
     */
    @DbColumnInfo(columnName = C_INTERNAL_ID, label = "Internal Id", dataType = DbColumnInfo.DataTypeEnum.Long)
    public Long _id;

    /**
     * Cached copies of the annotation's table names, filled on first call to getLocalTableName or
     * getServerTableName and never refreshed afterwards.
     */
    private String localTableName, serverTableName;
    /**
     * Three-state cache: null means the completion-date column has not been checked yet, and after
     * the first check it holds the answer for the life of this instance.
     */
    private Boolean completionDateColumnExists;
    /**
     * Column metadata cached on the first getFibreColumns call; the database passed to later calls
     * is not consulted again.
     */
    private List<FibreColumn> fibreColumns;
    /**
     * Custom labels for the server table and current site, loaded once by getCustomColumnLabels.
     */
    private Hashtable<String, String> customColumnLabels;
    /**
     * Cached DbTableInfo annotation of the runtime class, or null while unread or when the class
     * carries none.
     */
    private DbTableInfo tableInfo;
    /**
     * Cached table metadata; it stays null and is looked up again on the next call when the lookup
     * finds nothing.
     */
    private FibreTable fibreTable;
    /**
     * Created on first use by getFieldSettingsHelper; this class never hands it any field
     * settings.
     */
    private FieldSettingHelper fieldSettingsHelper;

    /**
     * A public no-argument constructor is required, because getAll, getObject, getDbObject and
     * clone create instances with Class.newInstance; each subclass needs one as well.
     */
    public DbObject() {
    }

    /**
     * populateFromCursor leaves the object unchanged when the cursor is null, closed, before the
     * first row or after the last, so the caller must move to a row first.
     */
    public DbObject(Cursor cursor) {
        populateFromCursor(cursor);
    }

    /**
     * Stamps a fresh row guid and the created and modified audit values, so the object is ready to
     * be saved as a new record.
     */
    public <S extends FibreSettings> DbObject(S fibreSettings) {
        initialise(fibreSettings);
    }

    /**
     * Orders objects by their id column value as a storage string, ignoring case, with null ids
     * sorting first. For example "abc" and "ABC" compare as 0, so objectExists and
     * deleteRelatedObjectsNotInList treat them as the same record.
     */
    public static <T extends DbObject> Comparator<T> getDefaultComparator(final Context context, final Class<T> type) {
        return (lhs, rhs) -> {
            String lhsValue = lhs.getIdValue(context);
            String rhsValue = rhs.getIdValue(context);

            if (lhsValue == null && rhsValue == null) return 0;
            if (lhsValue == null) return -1;
            if (rhsValue == null) return 1;

            return lhsValue.compareToIgnoreCase(rhsValue);

        };
    }

    /**
     * Linear scan that stops at the first element the comparator reports as equal; an empty list
     * gives false.
     */
    public static <T extends DbObject> boolean objectExists(
            List<T> list,
            T matchingObject,
            Comparator<T> comparator) {
        for (T object : list) {
            if (comparator.compare(object, matchingObject) == 0) return true;
        }
        return false;
    }

    /**
     * Matches on ColumnName, not SafeColumnName, ignoring case; a null or empty list, or no match,
     * gives null.
     */
    public static FibreColumn getFibreColumnByServerColumnName(List<FibreColumn> list, String columnName) {
        if ((list == null) || (list.size() == 0)) return null;
        for (FibreColumn fibreColumn : list) {
            if (fibreColumn.ColumnName.equalsIgnoreCase(columnName)) return fibreColumn;
        }
        return null;
    }

    /**
     * Example: label "Length" with unit "m" gives "Length (m)", while a null or empty unit returns
     * the label unchanged.
     */
    public static String getUOMLabel(String label, String uom) {
        if (TextUtils.isEmpty(uom)) return label;
        return String.format("%s (%s)", label, uom);
    }

    public static List<FibreColumn> getFibreColumns(SQLiteDatabase database, String tableName) {
        return FibreColumn.getFibreColumns(database, tableName);
    }

    public static void addHiddenRule(List<ColumnBusinessRule> businessRules, String columnName) {
        businessRules.add(new HiddenColumnBusinessRule(columnName));
    }

    /**
     * Hashtable keys are case-sensitive, so the keys are scanned one by one for a case-insensitive
     * match. A missing map, a missing key or a blank custom label all fall back to defaultLabel.
     */
    private static String getCustomColumnLabel(Hashtable<String, String> customColumnLabels,
                                               String columnName,
                                               String defaultLabel) {
        if (customColumnLabels == null) return defaultLabel;

        String customLabel = null;
        for (String mapColumnName : customColumnLabels.keySet()) {
            if (columnName.equalsIgnoreCase(mapColumnName)) {
                customLabel = customColumnLabels.get(mapColumnName);
                break;
            }
        }
        if (TextUtils.isEmpty(customLabel)) return defaultLabel;
        return customLabel;

    }

    /**
     * Compares against the end of the current day, so any time today is accepted and only a later
     * instant adds the message; a null date adds nothing.
     */
    public static void addFutureDateNotAllowedValidationMessageIfRequired(Context context,
                                                                          List<String> warningMessages,
                                                                          Date date,
                                                                          String label) {
        if (date == null) return;
        Date endOfToday = DateHelper.getEnd(DateHelper.DatePartEnum.Day);
        if (date.after(endOfToday))
            warningMessages.add(context.getString(R.string.validation_future_date_not_allowed, label));
    }

    public static String getColumnName(String tableName, String columnName) {
        return getColumnName(tableName, columnName, true);
    }

    /**
     * The positional format reuses the column name for the alias. For example ("Job", "Name")
     * gives "Job.Name AS Name", or "Job.Name" when showAlias is false.
     */
    public static String getColumnName(String tableName, String columnName, boolean showAlias) {
        String format = (showAlias) ? "%1$s.%2$s AS %2$s" : "%1$s.%2$s";
        return String.format(format, tableName, columnName);
    }

    public static <S extends FibreSettings> boolean tableHasData(S fibreSettings, String tableName) {
        return DbObject.tableHasData(fibreSettings.getDefaultDatabase(), tableName);
    }

    public static boolean tableHasData(SQLiteDatabase database, String tableName) {
        return FibreTable.tableHasData(database, tableName);
    }

    /**
     * Requires the object's class to carry DbTableInfo, since the id column name comes from its
     * annotation. The created and modified columns get the same user, timestamp and machine, so a
     * new record starts with modified equal to created. setStringValue quietly skips any of these
     * columns that has no matching annotated field.
     */
    public static <T extends DbObject, S extends FibreSettings> void initialise(T object,
                                                                                S fibreSettings) {
        String rowguid = UUID.randomUUID().toString();
        String createdBy = fibreSettings.getFibreUser().username;
        String siteName = fibreSettings.getCurrentPublication().siteName;
        String machineName = FibreSettings.getMachineName();
        String createdOn = DateFormatHelper.getStorageDateString();

        object.setStringValue(object.getTableInfo().idColumnName(), rowguid);
        object.setStringValue(C_SITENAME, siteName);
        object.setStringValue(C_CREATEDBY, createdBy);
        object.setStringValue(C_CREATEDON, createdOn);
        object.setStringValue(C_CREATEDBYMACHINENAME, machineName);
        object.setStringValue(C_MODIFIEDBY, createdBy);
        object.setStringValue(C_MODIFIEDON, createdOn);
        object.setStringValue(C_MODIFIEDBYMACHINENAME, machineName);
    }

    /**
     * Only the three modified columns change; created values and the row guid are kept.
     */
    public static <T extends DbObject, S extends FibreSettings> void updateModifiedDetails(T object,
                                                                                           S fibreSettings,
                                                                                           boolean updateRelatedData) {
        String modifiedBy = fibreSettings.getFibreUser().username;
        String modifiedByMachineName = FibreSettings.getMachineName();
        String modifiedOn = DateFormatHelper.getStorageDateString();

        object.setStringValue(C_MODIFIEDBY, modifiedBy);
        object.setStringValue(C_MODIFIEDON, modifiedOn);
        object.setStringValue(C_MODIFIEDBYMACHINENAME, modifiedByMachineName);

        // The save called here runs with its defaults, and those call back into this method with
        // updateRelatedData false, so the chain ends after one save. That save also updates
        // related rows and writes history when getWriteToHistory allows it.
        if (updateRelatedData) object.save(fibreSettings);
    }

    /**
     * Looks the rule up by the column's SafeColumnName, so rules are expected to use the safe form
     * of the name.
     */
    public static ColumnBusinessRule getBusinessRule(List<ColumnBusinessRule> businessRules,
                                                     FibreColumn fibreColumn) {
        if ((businessRules == null) || (businessRules.size() == 0)) return null;
        return getBusinessRule(businessRules, fibreColumn.SafeColumnName);
    }

    /**
     * Returns the first rule whose column name matches, ignoring case; later duplicates are not
     * seen.
     */
    public static ColumnBusinessRule getBusinessRule(List<ColumnBusinessRule> businessRules,
                                                     String columnName) {
        if ((businessRules == null) || (businessRules.size() == 0)) return null;

        for (ColumnBusinessRule businessRule : businessRules) {
            if (businessRule.getColumnName().equalsIgnoreCase(columnName)) return businessRule;
        }

        return null;

    }

    /**
     * The filter and order text are inserted verbatim, so values inside them should go through
     * placeholders. Example: ("Job", "Status = ?", "Name") gives "SELECT * FROM Job WHERE Status =
     * ? ORDER BY Name"; empty filter or order parts are left out.
     */
    public static String getSql(String tableName, String filter, String orderBy) {
        String sql = String.format("SELECT * FROM %s", tableName);
        if (!TextUtils.isEmpty(filter)) sql = String.format("%s WHERE %s", sql, filter);
        if (!TextUtils.isEmpty(orderBy)) {
            sql = String.format("%s ORDER BY %s", sql, orderBy);
        }

        return sql;
    }

    public static String getSql(String tableName,
                               String[] columns,
                               String filter,
                               String orderBy) {
        String sql = SqlHelper.getSql(tableName, columns, filter);
        if (!TextUtils.isEmpty(filter)) sql = String.format("%s WHERE %s", sql, filter);
        if (!TextUtils.isEmpty(orderBy)) sql = String.format("%s ORDER BY %s", sql, orderBy);

        return sql;
    }

    /**
     * Runs without selection arguments, so the filter must contain no ? placeholders.
     */
    public static Cursor getCursor(SQLiteDatabase database,
                                   String tableName,
                                   String filter,
                                   String orderBy) {
        String sql = getSql(tableName, filter, orderBy);
        return getCursor(database, sql, null);
    }

    /**
     * filterArgs bind to the ? placeholders in the filter, in order.
     */
    public static Cursor getCursor(SQLiteDatabase database,
                                   String tableName,
                                   String filter,
                                   String[] filterArgs,
                                   String orderBy) {
        String sql = getSql(tableName, filter, orderBy);
        return getCursor(database, sql, filterArgs);
    }

    public static Cursor getCursor(SQLiteDatabase database,
                                   String tableName,
                                   String[] columns,
                                   String filter,
                                   String[] filterArgs,
                                   String orderBy) {
        String sql = getSql(tableName, filter, orderBy);
        return getCursor(database, sql, filterArgs);
    }

    /**
     * The equality filter comes from FilterHelper and runs with no bound arguments.
     */
    public static Cursor getCursorByColumnValue(SQLiteDatabase database,
                                                String tableName,
                                                String idColumnName,
                                                String idColumnValue,
                                                String orderBy) {
        String sql = getSql(tableName, FilterHelper.getEqualsFilter(idColumnName, idColumnValue), orderBy);

        return getCursor(database, sql, null);
    }

    /**
     * Filter for rows whose default completion-date column passes FilterHelper's empty test.
     */
    public static String getIncompleteFilterString() {
        return getIncompleteFilterString(C_COMPLETION_DATE);
    }

    public static String getIncompleteFilterString(String completionDateColumnName) {
        return FilterHelper.getIsEmptyFilter(completionDateColumnName);
    }

    /**
     * The settings are looked up under the local table name from objectType's DbTableInfo,
     * together with the base and custom setting names.
     */
    public static <S extends FibreSettings> FieldSettingHelper getFieldSettingHelper(S fibreSettings,
                                                                                     Class<? extends DbObject> objectType,
                                                                                     String baseSettingName,
                                                                                     String customSettingName) {
        FieldSettingHelper fsh = new FieldSettingHelper();
        fsh.setFieldSettings(UserSetting.getFieldSettings(fibreSettings,
                baseSettingName,
                customSettingName,
                getTableName(objectType)));
        return fsh;
    }

    /**
     * getBusinessRule returns only the first match, so the search repeats until none is left,
     * removing every rule for the column, duplicates included.
     */
    public static void removeBusinessRule(List<ColumnBusinessRule> businessRules, String columnName) {
        ColumnBusinessRule businessRule;

        while (true) {
            businessRule = getBusinessRule(businessRules, columnName);
            if (businessRule == null) break;
            businessRules.remove(businessRule);
        }
    }

    /**
     * Moves the rule with the given id to a new index, clamped against the list after its removal.
     * For example, with five rules the list shrinks to four, so a position of 10 becomes 3 (the
     * end) and -2 becomes 0. An unknown id leaves the list unchanged.
     */
    public static boolean repositionValueDisplayRule(List<ValueDisplayRule> rules, String id, int positionZeroBased) {
        if ((rules == null) || (rules.size() == 0)) return false;

        ValueDisplayRule valueDisplayRule = getValueDisplayRule(rules, id);
        if (valueDisplayRule != null) {
            rules.remove(valueDisplayRule);
            if (positionZeroBased < 0)
                positionZeroBased = 0;
            else if (positionZeroBased > rules.size() - 1)
                positionZeroBased = rules.size() - 1;
            rules.add(positionZeroBased, valueDisplayRule);
        }

        return false;
    }

    /**
     * Returns the first rule whose id matches, ignoring case, or null; the list itself must not be
     * null.
     */
    public static ValueDisplayRule getValueDisplayRule(List<ValueDisplayRule> rules, String id) {
        ValueDisplayRule rule;
        for (ValueDisplayRule valueDisplayRule : rules) {
            if (valueDisplayRule.getId().equalsIgnoreCase(id)) {
                rule = valueDisplayRule;
                return rule;
            }
        }

        return null;
    }

    public static <S extends FibreSettings> List<FieldSetting> getCustomUserFieldSettings(S fibreSettings,
                                                                                          String customSettingName) {
        return UserSetting.getFieldSettingsBySettingName(fibreSettings, customSettingName);
    }

    public static <S extends FibreSettings> List<String> getMandatoryFieldNamesFromSettingsTable(S fibreSettings,
                                                                                                String tableName) {
        return Setting.getMandatoryFields(fibreSettings, tableName);
    }

    /**
     * Example: "Name" gives "Name may not be left empty".
     */
    public static String getColumnValueRequiredMessage(String columnLabel) {
        return String.format("%s may not be left empty", columnLabel);
    }

    /**
     * Same numbering with no extra filter beyond the prefix match.
     */
    public static <S extends FibreSettings> String getNextNumber(S fibreSettings,
                                                                 Class<? extends DbObject> objectType,
                                                                 String columnName,
                                                                 String prefix,
                                                                 int emptyNumber) {
        return getNextNumber(fibreSettings, objectType, columnName, prefix, null, emptyNumber);
    }

    /**
     * Produces the next code in a prefix-plus-number series by taking the largest numeric tail
     * among matching rows. The minimum used is emptyNumber, so a table with no matches starts at
     * emptyNumber + 1.
     */
    public static <S extends FibreSettings> String getNextNumber(S fibreSettings,
                                                                 Class<? extends DbObject> objectType,
                                                                 String columnName,
                                                                 String prefix,
                                                                 String filter,
                                                                 int emptyNumber) {
        // For column "JobNo" the alias is "MaxJobNo", which is later used to find the result
        // column.
        String maxColumnAlias = String.format("Max%s", columnName);
        // SUBSTR from position 3 with length LENGTH - 2 drops the first two characters and casts
        // the rest to a number. For example "AB00042" yields 42.
        String maxColumnName = String.format("MAX(CAST(SUBSTR(%1$s, 3, LENGTH(%1$s) - 2) AS NUMERIC)) AS %2$s", columnName, maxColumnAlias);
        String tableName = getTableName(objectType);

        // The caller's filter, if any, is combined with FilterHelper's like-filter on the prefix,
        // so only codes in this series are counted.
        filter = FilterHelper.combineFilters(filter, FilterHelper.getLikeFilter(columnName, prefix, true));
        String[] columns = new String[]{maxColumnName};
        // Goes through SQLiteDatabase.query with only the MAX expression as its column and no
        // grouping, ordering or limit.
        Cursor cursor = getCursor(fibreSettings.getDefaultDatabase(),
                false,
                tableName,
                columns,
                filter,
                null,
                null,
                null,
                null,
                null
        );
        // Stays 0 when no cursor comes back or the result has no rows; the cursor is closed once
        // it has been read.
        long maxNumber = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxNumber = cursor.getLong(CursorHelper.getColumnIndexIgnoreCase(cursor, maxColumnAlias));
            }
            cursor.close();
        }
        // Worked example: a largest tail of 42 and emptyNumber 0 give max(42, 0) + 1 = 43, while
        // no matches and emptyNumber 100 give 101.
        maxNumber = Math.max(maxNumber, emptyNumber) + 1;

        // Zero-pads to at least five digits: prefix "AB" with 43 gives "AB00043", and values above
        // 99999 simply print with more digits.
        return String.format("%s%05d", prefix, maxNumber);
    }

    /**
     * Copies every public field of the source into the same-named public field of the target, by
     * reference, so mutable values end up shared. getFields also returns the public static final
     * constants, so final targets are skipped rather than assigned. A field the target lacks, or a
     * value that does not fit its type, is logged and the copy goes on with the next field.
     */
    public static void copyFieldValues(DbObject objectFrom, DbObject objectTo) {
        for (Field fieldFrom : objectFrom.getClass().getFields()) {
            try {
                Field fieldTo = objectTo.getClass().getField(fieldFrom.getName());
                if (Modifier.isFinal(fieldTo.getModifiers())) continue;
                fieldTo.set(objectTo, fieldFrom.get(objectFrom));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when the public field does not exist and when it carries no DbColumnInfo.
     */
    public static DbColumnInfo getColumnInfo(Class<? extends DbObject> objectType, String fieldName) {
        try {
            Field field = objectType.getField(fieldName);
            return field.getAnnotation(DbColumnInfo.class);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    public static DbTableInfo getTableInfo(Class<? extends DbObject> objectType) {
        return objectType.getAnnotation(DbTableInfo.class);
    }

    /**
     * Returns null for a class without DbTableInfo, which makes the SQL built by callers such as
     * getObject and getAllCursor name a "null" table.
     */
    public static String getTableName(Class<? extends DbObject> objectType) {
        DbTableInfo dbTableInfo = getTableInfo(objectType);
        if (dbTableInfo == null) return null;
        return dbTableInfo.localTableName();
    }

    /**
     * Falls back to the fully qualified class name when the class has no DbTableInfo; otherwise
     * the title reads, for example, "Delete Job".
     */
    public static void promptDelete(Context context,
                                    Class<? extends DbObject> objectType,
                                    DialogInterface.OnClickListener cancelListener,
                                    DialogInterface.OnClickListener deleteListener) {
        String label = objectType.getName();
        DbTableInfo dbTableInfo = objectType.getAnnotation(DbTableInfo.class);
        if (dbTableInfo != null) label = dbTableInfo.labelSingular();
        String message = String.format("Delete %s", label);
        promptDelete(context, message, cancelListener, deleteListener);

    }

    /**
     * Needs a context that can host a dialog, such as an Activity. A null listener leaves that
     * button to simply dismiss the dialog, and "Yes" is the only path to deleteListener.
     */
    public static void promptDelete(Context context,
                                    String message,
                                    DialogInterface.OnClickListener cancelListener,
                                    DialogInterface.OnClickListener deleteListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        builder.setMessage("This cannot be undone. Continue?");
        builder.setIcon(R.drawable.ic_action_content_discard);
        builder.setNegativeButton("No", cancelListener);
        builder.setPositiveButton("Yes", deleteListener);

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    public static String getColumns(Class<? extends DbObject> objectType) {
        return getColumns(objectType, true);
    }

    /**
     * Joins the column names of DbColumnInfo fields with commas, for example "Job._id,Job.Name"
     * when qualified or "_id,Name" otherwise. The order follows getFields, which Java does not
     * guarantee.
     */
    public static String getColumns(Class<? extends DbObject> objectType, boolean qualifyColumns) {
        StringBuilder columns = new StringBuilder();

        boolean first = true;
        Field[] fields = objectType.getFields();
        for (Field field : fields) {
            String tableName = getTableName(objectType);
            DbColumnInfo info = field.getAnnotation(DbColumnInfo.class);
            if (info != null) {
                if (!first) columns.append(",");
                if (qualifyColumns) {
                    columns.append(String.format("%s.%s", tableName, info.columnName()));
                } else {
                    columns.append(info.columnName());
                }
                first = false;
            }
        }

        return columns.toString();
    }

    /**
     * The "WHERE 1 = 2" query returns no rows, but its cursor still lists every column name, so
     * presence is tested without reading data. The name match ignores case, and a class with no
     * table name gives false.
     */
    public static boolean columnExists(SQLiteDatabase database,
                                       Class<? extends DbObject> objectType,
                                       String columnName) {
        String columnExistsSql = getColumnExistsSql(objectType);
        if (columnExistsSql == null) return false;

        Cursor cursor = getCursor(database, columnExistsSql, null);
        boolean columnExists = false;
        if (cursor != null) {
            columnExists = (CursorHelper.getColumnIndexIgnoreCase(cursor, columnName) != -1);
            cursor.close();
        }
        return columnExists;

    }

    /**
     * The server metadata check runs first, so the local query only runs for columns the server
     * knows.
     */
    public static boolean columnExistsLocallyAndOnServer(SQLiteDatabase database, String tableName, String columnName) {
        if (!columnExistsOnServer(database, tableName, columnName)) return false;
        return columnExistsLocally(database, tableName, columnName);
    }

    public static boolean columnExistsOnServer(SQLiteDatabase database, String tableName, String columnName) {
        return FibreColumn.columnExistsOnServer(database, tableName, columnName);
    }

    public static boolean columnExistsLocally(SQLiteDatabase database, String tableName, String columnName) {
        return columnExists(database, tableName, columnName);
    }

    /**
     * Same technique as the class-based overload, starting from a table name; an empty name gives
     * false.
     */
    public static boolean columnExists(SQLiteDatabase database, String tableName, String columnName) {
        String columnExistsSql = getColumnExistsSql(tableName);
        if (columnExistsSql == null) return false;

        Cursor cursor = getCursor(database, columnExistsSql, null);
        boolean columnExists = false;
        if (cursor != null) {
            columnExists = (CursorHelper.getColumnIndexIgnoreCase(cursor, columnName) != -1);
            cursor.close();
        }
        return columnExists;

    }

    public static boolean tableExistsLocally(SQLiteDatabase database, Class<? extends DbObject> objectType) {
        String localTableName = getTableName(objectType);
        return tableExistsLocally(database, localTableName);
    }

    /**
     * Any sqlite_master row whose tbl_name equals the bound name counts. The = comparison is
     * case-sensitive under SQLite's default collation, so the name must match the stored case.
     */
    public static boolean tableExistsLocally(SQLiteDatabase database, String tableName) {
        if (TextUtils.isEmpty(tableName)) return false;
        boolean tableExists = false;

        Cursor cursor = database.rawQuery(getTableExistsSql(), getTableExistsSelectionArgs(tableName));
        if (cursor != null) {
            tableExists = cursor.moveToFirst();
            cursor.close();
        }

        return tableExists;
    }

    /**
     * A blank column name or value gives null. The column name is placed into the SQL text, while
     * the value is bound as an argument. Only the first matching row is used.
     */
    public static <T extends DbObject> T getObject(Class<T> objectType,
                                     SQLiteDatabase database,
                                     String idColumnName,
                                     String idColumnValue) {
        if (TextUtils.isEmpty(idColumnName)) return null;
        if (TextUtils.isEmpty(idColumnValue)) return null;

        String sql = String.format("SELECT * FROM %s", getTableName(objectType));
        sql = String.format("%s WHERE %s = ?", sql, idColumnName);
        String[] selectionArgs = new String[]{idColumnValue};
        return getObject(objectType, database, sql, selectionArgs);
    }

    /**
     * Fills the passed instance in place from the row with the given _id. When no row matches, the
     * object is returned unchanged, so callers cannot tell a miss from a hit by the return value
     * alone.
     */
    public static <T extends DbObject> T load(T object, SQLiteDatabase database, long id) {
        String sql = String.format("SELECT * FROM %s WHERE _id = ?", object.getLocalTableName());
        String[] selectionArgs = new String[]{String.valueOf(id)};
        Cursor cursor = getCursor(database, sql, selectionArgs);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                object.populateFromCursor(cursor);
            }
            cursor.close();
        }

        return object;

    }

    /**
     * A class without DbTableInfo gives null before any query runs.
     */
    public static <T extends DbObject> T getObject(Class<T> objectType,
                                     SQLiteDatabase database,
                                     long _id) {
        String tableName = getTableName(objectType);
        if (tableName == null) return null;

        String sql = String.format("SELECT * FROM %s WHERE _id = ?", tableName);
        String[] selectionArgs = new String[]{String.valueOf(_id)};
        return getObject(objectType, database, sql, selectionArgs);
    }

    /**
     * The selection text comes from FilterHelper for the column, and idColumnValue is bound to it.
     */
    public static <T extends DbObject> T getObjectByColumnValue(Class<T> objectType,
                                                                SQLiteDatabase database,
                                                                String idColumnName,
                                                                String idColumnValue) {

        String selection = FilterHelper.getEqualsSelectionArgFilter(idColumnName);
        String[] selectionArgs = new String[]{idColumnValue};
        return getObjectBySelection(objectType, database, selection, selectionArgs);
    }

    /**
     * An empty selection selects the whole table, and only the first row is returned.
     */
    public static <T extends DbObject> T getObjectBySelection(Class<T> objectType,
                                                              SQLiteDatabase database,
                                                              String selection,
                                                              String[] selectionArgs) {

        String sql = String.format("SELECT * FROM %s", getTableName(objectType));
        if (!TextUtils.isEmpty(selection)) sql = String.format("%s WHERE %s", sql, selection);

        return getObject(objectType, database, sql, selectionArgs);
    }

    /**
     * Builds an instance only when the query returns a row, and fills it from the first row. Any
     * exception, from SQL or from instantiation, is printed and turned into a null result, so null
     * means either no row or a failure.
     */
    public static <T extends DbObject> T getObject(Class<T> objectType,
                                                   SQLiteDatabase database,
                                                   String sql,
                                                   String[] selectionArgs) {
        T object = null;

        try {

            Cursor cursor = getCursor(database, sql, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    object = objectType.newInstance();
                    object.populateFromCursor(cursor);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;
    }

    /**
     * Behaves the same as getObject: the first row only, or null on a missing annotation, no row
     * or an exception.
     */
    public static <T extends DbObject> T getDbObject(Class<T> objectType,
                                                     SQLiteDatabase database,
                                                     long _id) {
        String tableName = getTableName(objectType);
        if (tableName == null) return null;

        String sql = String.format("SELECT * FROM %s WHERE _id = ?", tableName);
        String[] selectionArgs = new String[]{String.valueOf(_id)};
        return getDbObject(objectType, database, sql, selectionArgs);
    }

    public static <T extends DbObject> T getDbObject(Class<T> objectType,
                                                     SQLiteDatabase database,
                                                     String sql) {
        return getDbObject(objectType, database, sql, null);
    }

    public static <T extends DbObject> T getDbObject(Class<T> objectType,
                                                     SQLiteDatabase database,
                                                     String sql,
                                                     String[] selectionArgs) {

        T object = null;

        try {

            Cursor cursor = getCursor(database, sql, selectionArgs);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    object = objectType.newInstance();
                    object.populateFromCursor(cursor);
                }
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return object;

    }

    /**
     * Any exception is swallowed and gives 0, so 0 does not distinguish an empty result from a
     * failed query.
     */
    public static int getCount(SQLiteDatabase database,
                               Class<? extends DbObject> objectType,
                               String selection,
                               String[] selectionArgs) {
        try {
            String tableName = getTableName(objectType);
            if (tableName == null) return 0;
            return getCount(database, tableName, selection, selectionArgs);

        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Reads COUNT(*) from the first column of the single result row; the selection is optional.
     */
    public static int getCount(SQLiteDatabase database,
                               String tableName,
                               String selection,
                               String[] selectionArgs) {
        if (tableName == null) return 0;

        String sql = String.format("SELECT COUNT(*) FROM %s", tableName);
        if (!TextUtils.isEmpty(selection)) sql = String.format("%s WHERE %s", sql, selection);

        Cursor cursor = getCursor(database, sql, selectionArgs);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * The SQL must put the count in its first column, since only column 0 of the first row is
     * read.
     */
    public static int getCount(SQLiteDatabase database, String sql, String[] selectionArgs) {
        Cursor cursor = getCursor(database, sql, selectionArgs);
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /**
     * Runs the id lookup on a new thread at background priority, and the callback runs on that
     * thread, not on the UI thread. When the class has no DbTableInfo the callback gets null
     * straight away on the caller's thread. The callback owns any cursor it receives and must
     * close it.
     */
    public static void getCursorAsync(final Class<? extends DbObject> objectType,
                                      final SQLiteDatabase database,
                                      final Object idValue,
                                      final ObjectCallback<Cursor> completeListener) {

        DbTableInfo dbTableInfo = objectType.getAnnotation(DbTableInfo.class);
        if (dbTableInfo == null) {
            completeListener.listen(null);
            return;
        }

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Cursor cursor = getCursor(database, objectType, idValue);
                completeListener.listen(cursor);
            }
        });
        thread.start();
    }

    /**
     * Full-row query with a selection only; no distinct, grouping, ordering or limit.
     */
    public static void getCursorAsync(Class<? extends DbObject> objectType,
                                      SQLiteDatabase database,
                                      String selection,
                                      String[] selectionArgs,
                                      ObjectCallback<Cursor> completeCallback) {
        getCursorAsync(objectType,
                database,
                false,
                null,
                selection,
                selectionArgs,
                null,
                null,
                null,
                null,
                completeCallback);
    }

    /**
     * As above, adding an order clause.
     */
    public static void getCursorAsync(Class<? extends DbObject> objectType,
                                      SQLiteDatabase database,
                                      String selection,
                                      String[] selectionArgs,
                                      String orderBy,
                                      ObjectCallback<Cursor> completeCallback) {
        getCursorAsync(objectType,
                database,
                false,
                null,
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
                null,
                completeCallback);
    }

    /**
     * Passes null columns, so every column is selected.
     */
    public static void getCursorAsync(Class<? extends DbObject> objectType,
                                      SQLiteDatabase database,
                                      boolean distinct,
                                      String selection,
                                      String[] selectionArgs,
                                      String groupBy,
                                      String having,
                                      String orderBy,
                                      String limit,
                                      ObjectCallback<Cursor> completeCallback) {
        getCursorAsync(objectType,
                database,
                distinct,
                null,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                limit,
                completeCallback);
    }

    /**
     * Resolves the table from DbTableInfo; without the annotation the callback receives null
     * synchronously and no thread starts.
     */
    public static void getCursorAsync(Class<? extends DbObject> objectType,
                                      SQLiteDatabase database,
                                      boolean distinct,
                                      String[] columns,
                                      String selection,
                                      String[] selectionArgs,
                                      String groupBy,
                                      String having,
                                      String orderBy,
                                      String limit,
                                      ObjectCallback<Cursor> completeCallback) {
        DbTableInfo dbTableInfo = objectType.getAnnotation(DbTableInfo.class);
        if (dbTableInfo == null) {
            completeCallback.listen(null);
            return;
        }

        String tableName = dbTableInfo.localTableName();
        getCursorAsync(database, distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit, completeCallback);
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor getAllCursor(SQLiteDatabase database, Class<? extends DbObject> objectType) {
        String sql = String.format("SELECT * FROM %s", getTableName(objectType));
        return getCursor(database, sql, null);
    }

    /**
     * A temporary instance is created only to read its table name. If that fails the method
     * returns null, where a query with no rows returns an empty list.
     */
    public static <T extends DbObject> List<T> getAll(SQLiteDatabase database,
                                                      Class<T> objectType,
                                                      String selection,
                                                      String[] selectionArgs,
                                                      String orderBy) {
        List<T> objects = null;
        try {
            T temp = objectType.newInstance();
            String tableName = temp.getLocalTableName();

            Cursor cursor = getCursor(database, tableName, selection, selectionArgs, orderBy);
            objects = getAll(cursor, objectType);

        } catch (InstantiationException | IllegalAccessException e) {
        }

        return objects;
    }

    public static <T extends DbObject> List<T> getAll(SQLiteDatabase database,
                                                      Class<T> objectType,
                                                      String[] columns,
                                                      String selection,
                                                      String[] selectionArgs,
                                                      String orderBy) {
        List<T> objects = null;
        try {
            T temp = objectType.newInstance();
            String tableName = temp.getLocalTableName();

            Cursor cursor = getCursor(database,
                    tableName,
                    selection,
                    selectionArgs,
                    orderBy);
            objects = getAll(cursor, objectType);

        } catch (InstantiationException | IllegalAccessException e) {
        }

        return objects;
    }

    public static <T extends DbObject> List<T> getAll(SQLiteDatabase database,
                                                      Class<T> objectType,
                                                      String sql,
                                                      String[] selectionArgs) {
        Cursor cursor = getCursor(database, sql, selectionArgs);
        return getAll(cursor, objectType);
    }

    public static <T extends DbObject> List<T> getAll(SQLiteDatabase database, Class<T> objectType) {
        Cursor cursor = getAllCursor(database, objectType);
        return getAll(cursor, objectType);
    }

    /**
     * Builds one object per row from the first row on and closes the cursor, so the caller must
     * not use it afterwards. A null cursor gives an empty list. An instantiation failure stops the
     * loop but keeps the objects already built.
     */
    public static <T extends DbObject> List<T> getAll(Cursor cursor, Class<T> objectType) {
        List<T> objects = new ArrayList<>();

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    try {
                        T object = objectType.newInstance();
                        object.populateFromCursor(cursor);
                        objects.add(object);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                        break;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        break;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return objects;
    }

    /**
     * Converts idValue with the data type of the field annotated as the id column, for example a
     * Date into its storage form, so the bound argument matches stored text. A null idValue, a
     * class without DbTableInfo, or no field for the id column all give null. Brackets quote the
     * table and column names.
     */
    public static Cursor getCursor(SQLiteDatabase database, Class<? extends DbObject> dbObjectType, Object idValue) {
        if (idValue == null) return null;

        DbTableInfo dbTableInfo = dbObjectType.getAnnotation(DbTableInfo.class);
        if (dbTableInfo == null) return null;

        String idColumnValue = null;
        Field[] fields = dbObjectType.getFields();
        for (Field field : fields) {
            DbColumnInfo dbColumnInfo = field.getAnnotation(DbColumnInfo.class);
            if (dbColumnInfo == null) continue;
            if (dbColumnInfo.columnName().equalsIgnoreCase(dbTableInfo.idColumnName())) {
                idColumnValue = getStringValue(dbColumnInfo, idValue);
                break;
            }
        }
        if (idColumnValue == null) return null;

        String sql = String.format("SELECT * FROM [%s] WHERE [%s] = ?", dbTableInfo.localTableName(), dbTableInfo.idColumnName());
        String[] selectionArgs = new String[]{idColumnValue};
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Runs SQLiteDatabase.query on a new background-priority thread and calls completeCallback on
     * that same thread, which must close the cursor.
     */
    public static void getCursorAsync(final SQLiteDatabase database,
                                      final boolean distinct,
                                      final String tableName,
                                      final String[] columns,
                                      final String selection,
                                      final String[] selectionArgs,
                                      final String groupBy,
                                      final String having,
                                      final String orderBy,
                                      final String limit,
                                      final ObjectCallback<Cursor> completeCallback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                Cursor cursor = getCursor(database,
                        distinct,
                        tableName,
                        columns,
                        selection,
                        selectionArgs,
                        groupBy,
                        having,
                        orderBy,
                        limit);
                completeCallback.listen(cursor);
            }
        });
        thread.start();
    }

    public static Cursor getCursor(SQLiteDatabase database,
                                   boolean distinct,
                                   String tableName,
                                   String[] columns,
                                   String selection,
                                   String[] selectionArgs,
                                   String groupBy,
                                   String having,
                                   String orderBy,
                                   String limit) {
        return database.query(distinct,
                tableName,
                columns,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy,
                limit);
    }

    public static Cursor getCursor(SQLiteDatabase database, String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    /**
     * Deletes by local _id and reports whether any row went. A null _id is bound as the text
     * "null", which matches no numeric key.
     */
    public static boolean delete(SQLiteDatabase database, String tableName, Long _id) {
        String sql = "_id = ?";
        String[] selectionArgs = new String[]{String.valueOf(_id)};
        int count = database.delete(tableName, sql, selectionArgs);
        return (count > 0);
    }

    public static DbColumnInfo getColumnInfo(Field field) {
        return field.getAnnotation(DbColumnInfo.class);
    }

    /**
     * Produces the storage text used for bound arguments, id values and JSON. DateTime goes
     * through formatStorageDate and Double through removeTrailingZeroes, and every other type uses
     * String.valueOf. The cast assumes the field really holds the type its annotation declares.
     */
    private static String getStringValue(DbColumnInfo columnInfo, Object value) {
        String stringValue;
        if (value == null) {
            stringValue = null;
        } else {
            switch (columnInfo.dataType()) {
                case Integer:
                    stringValue = String.valueOf(value);
                    break;
                case Long:
                    stringValue = String.valueOf(value);
                    break;
                case ID:
                    stringValue = String.valueOf(value);
                    break;
                case DateTime:
                    stringValue = DateFormatHelper.formatStorageDate((Date) value);
                    break;
                case Boolean:
                    stringValue = String.valueOf(value);
                    break;
                case Double:
                    stringValue = NumberHelper.removeTrailingZeroes((Double) value);
                    break;
                case Text:
                    stringValue = String.valueOf(value);
                    break;
                default:
                    stringValue = String.valueOf(value);
                    break;
            }
        }

        return stringValue;
    }

    private static String getDisplayValue(DbColumnInfo columnInfo, Object value) {
        return getDisplayValue(columnInfo.dataType(), value);
    }

    /**
     * Differs from the storage form only for DateTime, which is shown as day/month/four-digit year
     * with the "dd/MM/yyyy" pattern. Null stays null.
     */
    public static String getDisplayValue(DbColumnInfo.DataTypeEnum dataType, Object value) {
        String displayValue;
        if (value == null) {
            displayValue = null;
        } else {
            switch (dataType) {
                case Integer:
                    displayValue = String.valueOf(value);
                    break;
                case Long:
                    displayValue = String.valueOf(value);
                    break;
                case DateTime:
                    displayValue = DateFormatHelper.formatDate((Date) value, "dd/MM/yyyy");
                    break;
                case Boolean:
                    displayValue = String.valueOf(value);
                    break;
                case Double:
                    displayValue = NumberHelper.removeTrailingZeroes((Double) value);
                    break;
                case Text:
                    displayValue = String.valueOf(value);
                    break;
                default:
                    displayValue = String.valueOf(value);
                    break;
            }
        }

        return displayValue;
    }

    private static String getColumnExistsSql(Class<? extends DbObject> objectType) {
        String tableName = getTableName(objectType);
        return getColumnExistsSql(tableName);
    }

    /**
     * The always-false WHERE makes the query return column names but never rows; an empty table
     * name gives null.
     */
    private static String getColumnExistsSql(String tableName) {
        if (TextUtils.isEmpty(tableName)) return null;
        return String.format("SELECT * FROM [%s] WHERE 1 = 2", tableName);
    }

    /**
     * Bound-argument query used by both table-existence checks.
     */
    private final static String TABLE_EXISTS_SQL = "SELECT * FROM sqlite_master WHERE tbl_name = ?";

    private static String getTableExistsSql() {
        return TABLE_EXISTS_SQL;
    }

    private static String[] getTableExistsSelectionArgs(String tableName) {
        if (TextUtils.isEmpty(tableName)) return null;
        return new String[]{tableName};
    }

    /**
     * The first call decides and caches the answer. A subclass with no completion-date column name
     * gets false without querying, and later schema changes are not seen by this instance.
     */
    public final <S extends FibreSettings>
    boolean getCompletionDateColumnExists(S fibreSettings) {
        if (completionDateColumnExists == null) {
            String completionDateColumnName = getCompletionDateColumnName();
            if (TextUtils.isEmpty(completionDateColumnName)) {
                completionDateColumnExists = false;
            } else {
                completionDateColumnExists = FibreColumn.columnExistsLocally(fibreSettings.getDefaultDatabase(),
                        getLocalTableName(),
                        completionDateColumnName);
            }
        }
        return completionDateColumnExists;
    }

    /**
     * Matches children by id value, ignoring case, through getDefaultComparator.
     */
    public <S extends FibreSettings, T extends DbObject> void saveRelatedObjects(S fibreSettings,
                                                                                 Class<T> objectType,
                                                                                 List<T> updatedChildObjects,
                                                                                 List<T> existingChildObjects) {

        Comparator<T> comparator = getDefaultComparator(fibreSettings.getContext(), objectType);
        saveRelatedObjects(fibreSettings, updatedChildObjects, existingChildObjects, comparator);
    }

    /**
     * Deletes existing children that are missing from the updated list, then saves every updated
     * child. Each save inserts or updates by _id, updates related rows and writes history.
     */
    public <S extends FibreSettings, T extends DbObject> void saveRelatedObjects(S fibreSettings,
                                                                                 List<T> updatedChildObjects,
                                                                                 List<T> existingChildObjects,
                                                                                 Comparator<T> comparator) {
        deleteRelatedObjectsNotInList(fibreSettings, updatedChildObjects, existingChildObjects, comparator);

        for (T updatedChildObject : updatedChildObjects) {
            updatedChildObject.save(fibreSettings);
        }

    }

    /**
     * Example: existing {A, B, C} and updated {a, C, D} with the case-insensitive id comparator
     * delete only B; D is left for the saving step.
     */
    public <S extends FibreSettings, T extends DbObject> void deleteRelatedObjectsNotInList(
            S fibreSettings,
            List<T> updatedChildObjects,
            List<T> existingChildObjects,
            Comparator<T> comparator) {
        for (T existingChildObject : existingChildObjects) {
            if (objectExists(updatedChildObjects, existingChildObject, comparator)) continue;
            existingChildObject.delete(fibreSettings);
        }

    }

    public List<FibreColumn> getSearchColumns(SQLiteDatabase database) {
        return getFibreColumns(database);
    }

    /**
     * Cached after the first call for this instance's local table.
     */
    public List<FibreColumn> getFibreColumns(SQLiteDatabase database) {
        if (fibreColumns == null)
            fibreColumns = FibreColumn.getFibreColumns(database, getLocalTableName());
        return fibreColumns;
    }

    /**
     * Compares against getSystemFields ignoring case; the base class lists only the ID column.
     */
    public boolean isSystemField(String serverColumnName) {
        for (String systemField : getSystemFields()) {
            if (systemField.equalsIgnoreCase(serverColumnName)) return true;
        }
        return false;
    }

    /**
     * Subclasses with a completion-date column override this; null means there is none, so
     * getCompletionDateColumnExists gives false.
     */
    public String getCompletionDateColumnName() {
        return null;
    }

    public String[] getSystemFields() {
        return new String[]{C_ID};
    }

    /**
     * Recalculates linked unit-of-measure columns after one of them changes, and returns the safe
     * names of the columns it overwrote so the caller can refresh them. An empty column list, a
     * blank name or an unknown column gives an empty list.
     */
    protected List<String> updateUnitsOfMeasure(Context context, List<FibreColumn> fibreColumns, String currentDbName) {
        List<String> dbNames = new ArrayList<>();
        if ((fibreColumns == null) || (fibreColumns.size() == 0)) return dbNames;
        if (TextUtils.isEmpty(currentDbName)) return dbNames;

        FibreColumn currentFibreColumn = FibreColumn.getFibreColumn(fibreColumns, currentDbName);
        if (currentFibreColumn == null) return dbNames;

        try {
            // Only columns AutoUOMCalculator recognises as calculation sources trigger a
            // recalculation.
            if (!AutoUOMCalculator.hasAutoUOMCalculation(currentFibreColumn.ColumnName)) return dbNames;

            AutoUOMCalculator autoCalculator = new AutoUOMCalculator();
            for (FibreColumn fibreColumn : fibreColumns) {
                String columnName = fibreColumn.ColumnName;
                if (!AutoUOMCalculator.isAutoUOMFactor(columnName)) continue;
                // Factors are keyed by the server ColumnName, while their current values are read
                // through the SafeColumnName field.
                autoCalculator.addAutoUOMFactor(columnName, getStringValue(context, fibreColumn.SafeColumnName));
            }

            autoCalculator.calculate();

            for (AutoUOMFactor autoUOMFactor : autoCalculator.getFactors()) {
                FibreColumn fibreColumn = FibreColumn.getFibreColumn(fibreColumns, autoUOMFactor.getDbName());
                if (fibreColumn == null) continue;
                // The column that triggered the change is skipped, so the value just entered is
                // not overwritten by its own recalculation.
                if (fibreColumn.SafeColumnName.equalsIgnoreCase(currentFibreColumn.SafeColumnName)) continue;
                setValue(fibreColumn.SafeColumnName, autoUOMFactor.getValue());
                dbNames.add(fibreColumn.SafeColumnName);
            }
        } catch (Exception e) {
            // A failure is logged, and the names collected before it are still returned.
            Log.e("updateUnitsOfMeasure", e.toString());
        }

        return dbNames;

    }

    /**
     * Loaded once per instance for the server table and the current site name; later site changes
     * are not picked up.
     */
    public <S extends FibreSettings> Hashtable<String, String> getCustomColumnLabels(S fibreSettings) {
        if (customColumnLabels == null) {
            customColumnLabels = Setting.getColumnDisplayNames(fibreSettings.getDefaultDatabase(), getServerTableName(), fibreSettings.getCurrentSitename());
        }
        return customColumnLabels;
    }

    public <S extends FibreSettings> String getCustomColumnLabel(S fibreSettings,
                                                                 String columnName,
                                                                 String defaultLabel) {
        return getCustomColumnLabel(getCustomColumnLabels(fibreSettings), columnName, defaultLabel);
    }

    /**
     * Default values are keyed by the local table name; null settings or a blank column give null.
     */
    public <S extends FibreSettings> String getDefaultValue(S fibreSettings, String columnName) {
        if (fibreSettings == null || TextUtils.isEmpty(columnName)) return null;
        return UserSetting.getDefaultValue(fibreSettings, getLocalTableName(), columnName);
    }

    /**
     * Does nothing when settings are null or the column name is blank.
     */
    public <S extends FibreSettings> void setDefaultValue(S fibreSettings, String columnName, String defaultValue) {
        if (fibreSettings == null) return;
        if (TextUtils.isEmpty(columnName)) return;
        UserSetting.setDefaultValue(fibreSettings, getLocalTableName(), columnName, defaultValue);
    }

    /**
     * Hook for subclasses; the base class returns the flag it was given unchanged.
     */
    public boolean getIsFieldEditable(Context context, String columnName, boolean isEditable) {
        return isEditable;
    }

    /**
     * Hook that subclasses can override to adjust a label; the base returns the rule's own label.
     */
    public String getLabel(ValueDisplayRule rule) {
        //noinspection UnnecessaryLocalVariable
        String label = rule.getLabel();
        return label;
    }

    /**
     * Hook; the base class uses the rule's own required flag.
     */
    public boolean getValueRequired(Context context, ValueDisplayRule rule) {
        return rule.getIsRequired();
    }

    /**
     * Cached only once a table is found; a null result is looked up again on the next call.
     */
    public <S extends FibreSettings> FibreTable getFibreTable(S fibreSettings) {
        if (fibreTable == null) {
            fibreTable = FibreTable.getByLocalTableName(fibreSettings.getDefaultDatabase(), getLocalTableName());
        }
        return fibreTable;
    }

    /**
     * Uses this class's business rules and its "<server table>.FieldSettings" user setting,
     * keeping columns that have no business rule.
     */
    public <S extends FibreSettings> List<ValueDisplayRule> getValueDisplayRules(S fibreSettings, boolean includeAll) {
        return getValueDisplayRules(fibreSettings, getBusinessRules(fibreSettings, fibreSettings.getDefaultDatabase()), getFieldSettingsSettingName(), includeAll, false);
    }

    public <S extends FibreSettings> List<ValueDisplayRule> getValueDisplayRules(S fibreSettings,
                                                                                 String customFieldSettingName,
                                                                                 boolean includeAll) {
        return getValueDisplayRules(fibreSettings, getBusinessRules(fibreSettings, fibreSettings.getDefaultDatabase()), customFieldSettingName, includeAll, false);
    }

    public <S extends FibreSettings> List<ValueDisplayRule> getValueDisplayRules(S fibreSettings,
                                                                                 List<FieldSetting> customFieldSettings,
                                                                                 boolean includeAll) {
        return getValueDisplayRules(fibreSettings, getBusinessRules(fibreSettings, fibreSettings.getDefaultDatabase()), customFieldSettings, includeAll, false);
    }

    /**
     * Resolves the named user field settings, then runs the full pipeline.
     */
    public <S extends FibreSettings> List<ValueDisplayRule> getValueDisplayRules(S fibreSettings,
                                                                                 List<ColumnBusinessRule> businessRules,
                                                                                 String customFieldSettingName,
                                                                                 boolean includeAll,
                                                                                 boolean onlyBusinessRules) {
        return getValueDisplayRules(fibreSettings, businessRules, getFieldSettings(fibreSettings, customFieldSettingName), includeAll, onlyBusinessRules);
    }

    /**
     * The order of steps matters. Rules start from the table's columns, then business rules set
     * visibility, editing and actions, then the settings table marks mandatory fields, then custom
     * labels replace labels, and last the user's field settings override visibility and set the
     * order. A later step wins over an earlier one for the properties it sets.
     */
    public <S extends FibreSettings> List<ValueDisplayRule> getValueDisplayRules(S fibreSettings,
                                                                                 List<ColumnBusinessRule> businessRules,
                                                                                 List<FieldSetting> customFieldSettings,
                                                                                 boolean includeAll,
                                                                                 boolean onlyBusinessRules) {
        List<ValueDisplayRule> rules = new ArrayList<>();

        SQLiteDatabase database = fibreSettings.getDefaultDatabase();

        FibreTable fibreTable = getFibreTable(fibreSettings);
        List<FibreColumn> fibreColumns = fibreTable.getFibreColumns(database);
        String serverTableName = fibreTable.TableName;

        populateValueDisplayRulesFromFibreTable(rules, fibreColumns, includeAll, businessRules, onlyBusinessRules);

        applyBusinessRulesToValueDisplayRules(fibreSettings, rules, businessRules);

        List<String> tableMandatoryFields = getTableMandatoryFields(fibreSettings, serverTableName);
        applyMandatoryFieldsToValueDisplayRules(rules, tableMandatoryFields);

        Hashtable<String, String> customColumnLabels = getCustomColumnLabels(fibreSettings);
        applyCustomColumnLabelsToValueDisplayRules(rules, customColumnLabels);

        List<ValueDisplayRule> orderedRules = applyCustomUserSettingsToValueDisplayRules(rules, customFieldSettings);

        return orderedRules;
    }

    /**
     * A label changes only when a non-blank custom label exists for the rule id, matched ignoring
     * case.
     */
    private void applyCustomColumnLabelsToValueDisplayRules(List<ValueDisplayRule> rules,
                                                            Hashtable<String, String> customColumnLabels) {
        for (ValueDisplayRule rule : rules) {
            String currentLabel = rule.getLabel();
            String customLabel = getCustomColumnLabel(customColumnLabels, rule.getId(), currentLabel);
            rule.setLabel(customLabel);
        }

    }

    public <S extends FibreSettings> List<FieldSetting> getFieldSettings(S fibreSettings, String customFieldSettingName) {
        return UserSetting.getFieldSettingsBySettingName(fibreSettings, customFieldSettingName);
    }

    public <S extends FibreSettings> List<String> getTableMandatoryFields(S fibreSettings, String serverTableName) {
        return Setting.getMandatoryFields(fibreSettings, serverTableName);
    }

    /**
     * Marks the first rule matching each mandatory name, ignoring case. It only ever sets required
     * to true and never clears it.
     */
    private void applyMandatoryFieldsToValueDisplayRules(List<ValueDisplayRule> rules, List<String> tableMandatoryFields) {
        if ((tableMandatoryFields == null) || (tableMandatoryFields.size() == 0)) return;

        for (String mandatoryField : tableMandatoryFields) {
            for (ValueDisplayRule rule : rules) {
                if (rule.getId().equalsIgnoreCase(mandatoryField)) {
                    rule.setIsRequired(true);
                    break;
                }
            }
        }
    }

    /**
     * Mirrors each rule as a FieldSetting with the rule's id, label, required flag and visibility,
     * in the same order.
     */
    public <S extends FibreSettings> List<FieldSetting> getDefaultFieldSettings(List<ValueDisplayRule> valueDisplayRules) {

        List<FieldSetting> fieldSettings = new ArrayList<>();
        FieldSetting fieldSetting;

        for (ValueDisplayRule rule : valueDisplayRules) {

            SystemField systemField = new SystemField(rule.getId(), true);
            systemField.label = rule.getLabel();
            systemField.isRequired = rule.getIsRequired();

            fieldSetting = new FieldSetting(systemField);
            fieldSetting.isVisible = rule.getIsVisible();

            fieldSettings.add(fieldSetting);
        }

        return fieldSettings;
    }

    /**
     * Applies per-user visibility, then reorders. Rules named in the settings move to the front in
     * settings order, and the rest keep their original order behind them. Example: rules [A, B, C,
     * D] and settings [C, A] give [C, A, B, D]. The input list is emptied of the moved rules, and
     * null settings return it untouched.
     */
    protected List<ValueDisplayRule> applyCustomUserSettingsToValueDisplayRules(List<ValueDisplayRule> valueDisplayRules,
                                                                                List<FieldSetting> customFieldSettings) {
        if (customFieldSettings == null) return valueDisplayRules;

        List<ValueDisplayRule> orderedFieldSetting = new ArrayList<>();

        for (FieldSetting customFieldSetting : customFieldSettings) {
            if ((customFieldSetting == null) || TextUtils.isEmpty(customFieldSetting.fieldName))
                continue;
            for (ValueDisplayRule rule : valueDisplayRules) {
                if ((rule != null) && customFieldSetting.fieldName.equalsIgnoreCase(rule.getId()))
                    rule.setIsVisible(customFieldSetting.isVisible);
            }
        }

        for (FieldSetting customFieldSetting : customFieldSettings) {
            if (TextUtils.isEmpty(customFieldSetting.fieldName)) continue;
            for (ValueDisplayRule rule : valueDisplayRules) {
                if (customFieldSetting.fieldName.equalsIgnoreCase(rule.getId())) {
                    // Removing from the list being iterated is allowed here only because the loop
                    // breaks straight after the removal.
                    valueDisplayRules.remove(rule);
                    orderedFieldSetting.add(rule);
                    break;
                }
            }
        }

        if (valueDisplayRules.size() > 0) orderedFieldSetting.addAll(valueDisplayRules);

        return orderedFieldSetting;
    }

    /**
     * Business rules are applied in list order, so when two rules name the same column the later
     * one wins for the properties it sets.
     */
    public <S extends FibreSettings> void applyBusinessRulesToValueDisplayRules(S fibreSettings, List<ValueDisplayRule> rules, List<ColumnBusinessRule> businessRules) {
        for (ColumnBusinessRule businessRule : businessRules) {
            if (businessRule.getColumnName().equalsIgnoreCase("LatLng")) {
                Log.d("tag", "here");
            }
            for (ValueDisplayRule rule : rules) {
                if (businessRule.getColumnName().equalsIgnoreCase(rule.getId())) {
                    updateValueDisplayRuleFromBusinessRule(rule, businessRule);
                }
            }
        }
    }

    /**
     * Visibility is copied as is, and required can only be raised. A non-editable rule loses
     * entry, clearing and lookup, and also opening when it is an image.
     */
    private void updateValueDisplayRuleFromBusinessRule(ValueDisplayRule rule,
                                                        ColumnBusinessRule businessRule) {
        rule.setIsVisible(businessRule.getIsVisible());
        if (businessRule.getIsRequired()) rule.setIsRequired(true);
        if (!businessRule.getIsEditable()) {
            rule.setIsUserEntryAllowed(false);
            rule.setIsClearAllowed(false);
            rule.setIsLookupAllowed(false);
            if (rule.getUserEntryType() == ValueDisplayRule.UserEntryTypeEnum.Image) {
                rule.setIsOpenAllowed(false);
            }
        }

        // Currency display only changes the entry type to Decimal; every other display format
        // leaves it alone.
        switch (businessRule.getDisplayFormat()) {
            case Currency:
                rule.setUserEntryType(ValueDisplayRule.UserEntryTypeEnum.Decimal);
                break;
            default:
                break;
        }

        // Action-type settings come after the editability block, so for the flags they set they
        // take precedence.
        ColumnBusinessRule.ActionTypeEnum actionType = businessRule.getActionType();
        switch (actionType) {
            case Edit:
                rule.setIsClearAllowed(true);
                break;

            case Lookup:
            case DateSelect:
            case TimeSelect:
                rule.setIsLookupAllowed(true);
                rule.setIsUserEntryAllowed(false);
                rule.setIsClearAllowed(true);
                break;

            // Behaves like a lookup and also switches the lookup type to time period.
            case TimePeriod:

                rule.setIsLookupAllowed(true);
                rule.setIsUserEntryAllowed(false);
                rule.setIsClearAllowed(true);

                rule.setLookupType(ValueDisplayRule.LookupTypeEnum.TimePeriod);

                break;

            // Location values cannot be cleared but can be refreshed, and use the LatLng lookup
            // type.
            case LatLng:
                rule.setIsClearAllowed(false);
                rule.setIsRefreshAllowed(true);
                rule.setLookupType(ValueDisplayRule.LookupTypeEnum.LatLng);
                break;

            case Chainage:
                rule.setIsClearAllowed(true);
                rule.setIsRefreshAllowed(true);
                rule.setLookupType(ValueDisplayRule.LookupTypeEnum.Chainage);
                break;

            case Open:
                rule.setIsLookupAllowed(false);
                rule.setIsUserEntryAllowed(false);
                rule.setIsOpenAllowed(true);
                rule.setIsClearAllowed(false);
                break;

            case TextLookup:
                rule.setIsLookupAllowed(true);
                rule.setIsClearAllowed(true);
                break;
            default:
                break;
        }

        // A business-rule label replaces the column label only when the rule says its label was
        // set.
        if (businessRule.getIsLabelSet()) {
            rule.setLabel(businessRule.getLabel());
        }

        // Undefined means the rule does not choose a lookup type, so any type set by the action
        // above is kept.
        ValueDisplayRule.LookupTypeEnum lookupType = businessRule.getLookupType();
        if (lookupType == ValueDisplayRule.LookupTypeEnum.Undefined) return;
        rule.setLookupType(lookupType);

    }

    /**
     * With onlyBusinessRules, only columns that have a business rule get a display rule, in
     * business-rule order and at most one per business rule. Otherwise every column gets one, in
     * column order.
     */
    private void populateValueDisplayRulesFromFibreTable(List<ValueDisplayRule> rules,
                                                         List<FibreColumn> fibreColumns,
                                                         boolean includeAll,
                                                         List<ColumnBusinessRule> businessRules,
                                                         boolean onlyBusinessRules) {
        if (onlyBusinessRules) {
            for (ColumnBusinessRule businessRule : businessRules) {
                for (FibreColumn fibreColumn : fibreColumns) {
                    if (businessRule.getColumnName().equalsIgnoreCase(fibreColumn.SafeColumnName)) {
                        ValueDisplayRule rule = getValueDisplayRule(fibreColumn, includeAll);
                        rules.add(rule);
                        break;
                    }
                }
            }
        } else {

            for (FibreColumn fibreColumn : fibreColumns) {
                ValueDisplayRule rule = getValueDisplayRule(fibreColumn, includeAll);
                rules.add(rule);
            }
        }

    }

    /**
     * Builds the starting display rule for a column, with the safe name as id and the server
     * ColumnName as label.
     */
    public ValueDisplayRule getValueDisplayRule(FibreColumn fibreColumn, boolean includeAll) {
        String ruleId = fibreColumn.SafeColumnName;
        String label = fibreColumn.ColumnName;

        // The defaults depend on includeAll: when false, text columns are read-only with clearing
        // and barcode input allowed, and when true all three start off. The type cases below
        // override parts of this.
        boolean isReadOnly = !includeAll;
        boolean isClearAllowed = !includeAll;
        boolean isBarcodeAllowed = !includeAll;
        ValueDisplayRule.UserEntryTypeEnum userEntryType = ValueDisplayRule.UserEntryTypeEnum.Text;
        ValueDisplayRule.LookupTypeEnum lookupType = ValueDisplayRule.LookupTypeEnum.Standard;

        int dataLength = 0;

        FibreColumn.BaseDataTypeEnum baseDataType = getBaseDataType(fibreColumn);

        switch (baseDataType) {
            // Booleans are always editable checkboxes with no clear or barcode, whatever
            // includeAll says.
            case Boolean:
                userEntryType = ValueDisplayRule.UserEntryTypeEnum.CheckBox;
                isClearAllowed = false;
                isBarcodeAllowed = false;
                isReadOnly = false;
                break;

            // Dates and times use a lookup instead of barcode entry and keep the default read-only
            // state.
            case Date:
                lookupType = ValueDisplayRule.LookupTypeEnum.Date;
                isBarcodeAllowed = false;
                break;

            case Time:
                lookupType = ValueDisplayRule.LookupTypeEnum.Time;
                isBarcodeAllowed = false;
                break;

            // Numbers are always editable, with an Integer or Decimal entry type.
            case Integer:
                userEntryType = ValueDisplayRule.UserEntryTypeEnum.Integer;
                isReadOnly = false;
                break;

            case Decimal:
                userEntryType = ValueDisplayRule.UserEntryTypeEnum.Decimal;
                isReadOnly = false;
                break;

            default:
                break;
        }

        // A column with no stored length gets 0.
        dataLength = (fibreColumn.DataLength == null) ? 0 : fibreColumn.DataLength;

        ValueDisplayRule rule = new ValueDisplayRule(
                ruleId,
                label,
                false,
                isReadOnly,
                false,
                isClearAllowed,
                false,
                isBarcodeAllowed,
                userEntryType,
                dataLength,
                lookupType);

        return rule;
    }

    /**
     * Subclasses can override this to map a column to a different base type.
     */
    protected FibreColumn.BaseDataTypeEnum getBaseDataType(FibreColumn fibreColumn) {
        return fibreColumn.getBaseDataType();
    }

    /**
     * Hook called by save after the row is written; the base class does nothing.
     */
    public <S extends FibreSettings> void updateRelatedRows(S fibreSettings) {
    }

    /**
     * Hook for copying values from another object; no-op in the base class.
     */
    public <S extends FibreSettings, U> void updateFromSourceObject(S fibreSettings, U sourceObject, boolean overwrite) {
    }

    /**
     * Hook for subclasses; the base class adds no rules.
     */
    public<S extends FibreSettings> void addHiddenBusinessRulesForColumnsWithNoBusinessRule(S fibreSettings, List<ColumnBusinessRule> businessRules) {

    }

    public<S extends FibreSettings> void initialise(S fibreSettings) {
        initialise(this, fibreSettings);
    }

    public<S extends FibreSettings> void updateModifiedDetails(S fibreSettings, boolean updateRelatedData) {
        updateModifiedDetails(this, fibreSettings, updateRelatedData);
    }

    /**
     * Called after setStringValue(Context, ...) stores a value; the base class reports an empty
     * DataUpdate.
     */
    public DataUpdate updateRelatedData(Context context, String dbColumnName) {
        return new DataUpdate();
    }

    /**
     * Builds a JSON object keyed by the annotation labels, not column names, with values in their
     * storage text form. Binary columns are left out, and a JSON error on one field is logged
     * without stopping the rest.
     */
    public String getDbJsonString() {
        JSONObject jsonObject = new JSONObject();

        String labelName;
        String columnValue;

        Field[] fields = this.getClass().getFields();
        for (Field field : fields) {
            DbColumnInfo dbColumnInfo = field.getAnnotation(DbColumnInfo.class);
            if (dbColumnInfo == null) continue;
            if (dbColumnInfo.dataType() == DbColumnInfo.DataTypeEnum.Binary) continue;
            labelName = dbColumnInfo.label();

            Object value = getValue(field);
            columnValue = getStringValue(dbColumnInfo, value);

            try {
                jsonObject.put(labelName, columnValue);
            } catch (JSONException e) {
                Log.e("getDbJsonString." + labelName, e.getMessage());
                e.printStackTrace();
            }
        }

        return jsonObject.toString();
    }

    /**
     * Hook; the base class has no image for any column.
     */
    public Bitmap getBitmap(Context context, String columnName) {
        return null;
    }

    public String getObjectViewName() {
        return null;
    }

    /**
     * Subclasses return their detail activity; the base null makes open show a not-yet-implemented
     * alert.
     */
    public Class<?> getOpenActivityClass() {
        return null;
    }

    /**
     * Starts the detail activity for this object's local _id, passing allowEdit. Without an
     * activity class it shows the alert and returns.
     */
    public void open(final FragmentActivity activity, boolean allowEdit) {

        Class<?> objectDetailActivityType = getOpenActivityClass();
        if (objectDetailActivityType == null) {
            AlertHelper.showNYI(activity);
            return;
        }
        Intent intent = LatLngDbObjectActivityBase.createIntent(
                activity,
                objectDetailActivityType,
                _id,
                allowEdit);

        activity.startActivity(intent);
    }

    /**
     * Defaults to allowing open and disallowing delete.
     */
    public <T extends DbObject, S extends FibreSettings> void openDialogForViewing(
            final FragmentActivity activity,
            S fibreSettings,
            boolean showOpenButton) {
        openDialogForViewing(activity, fibreSettings, true, false, showOpenButton);
    }

    /**
     * Defaults to no wide single rows, no hidden columns and no custom labels.
     */
    public <T extends DbObject, S extends FibreSettings> void openDialogForViewing(
            final FragmentActivity activity,
            S fibreSettings,
            boolean allowOpen,
            boolean allowDelete,
            boolean showOpenButton) {
        openDialogForViewing(activity,
                fibreSettings,
                allowOpen,
                allowDelete,
                false,
                null,
                null,
                showOpenButton);
    }

    /**
     * Shows a DbObjectDialogFragment for this object through the activity's support fragment
     * manager, with no tag.
     */
    public <S extends FibreSettings> void openDialogForViewing(
            final FragmentActivity activity,
            S fibreSettings,
            boolean allowOpen,
            boolean allowDelete,
            boolean showWideSingleRows,
            int[] hiddenColumns,
            String[] customLabels,
            boolean showOpenButton) {
        DbObjectDialogFragment dialogFragment = DbObjectDialogFragment.instanceOf(fibreSettings, this, showWideSingleRows, hiddenColumns, customLabels, showOpenButton);
        dialogFragment.setAllowOpen(allowOpen);
        dialogFragment.setAllowDelete(allowDelete);
        dialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    public <S extends FibreSettings>
    LookupParameters getDefaultLookupParameters(S fibreSettings,
                                                String columnName) {
        return null;
    }

    /**
     * A null column gives null; otherwise the column's id is passed to the name-based overload,
     * which returns null in the base class.
     */
    public <S extends FibreSettings>
    LookupParameters getDefaultLookupParameters(S fibreSettings,
                                                UIColumn column) {
        if (column == null) return null;
        return getDefaultLookupParameters(fibreSettings, column.getId());
    }

    /**
     * Builds one visible FieldSetting2 per displayable column, in cursor order. Each one has a
     * label from the business rule when the rule has one, otherwise the ColumnName, and a required
     * flag from the rule.
     */
    public FieldSettings2 buildCustomFieldSettings(FibreSettings fibreSettings, SQLiteDatabase database) {
        FieldSettings2 customFieldSettings = new FieldSettings2();

        ArrayList<String> hiddenColumnNames = UIColumn.getHiddenSystemColumnNames();
        Cursor cursor = FibreColumn.getCursorByTableName(database, getLocalTableName());

        if (cursor != null) {
            FieldSetting2 customFieldSetting;
            FibreColumn fibreColumn;
            ColumnBusinessRule businessRule;
            String labelText;
            boolean isRequired;

            List<ColumnBusinessRule> businessRules = getBusinessRules(fibreSettings, database);

            // On an empty cursor isAfterLast is already true after this, so the loop body never
            // runs.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                fibreColumn = new FibreColumn(cursor);

                // Every skip must move the cursor first, otherwise the loop would read the same
                // row forever.
                if (!showColumn(hiddenColumnNames, fibreColumn)) {
                    cursor.moveToNext();
                    continue;
                }

                businessRule = getBusinessRule(businessRules, fibreColumn);
                // Columns hidden by a business rule are dropped, while columns with no rule are
                // kept.
                if ((businessRule != null) && !businessRule.getIsVisible()) {
                    cursor.moveToNext();
                    continue;
                }

                labelText = fibreColumn.ColumnName;
                if ((businessRule != null) && !TextUtils.isEmpty(businessRule.getLabel()))
                    labelText = businessRule.getLabel();

                isRequired = false;
                if (businessRule != null) isRequired = businessRule.getIsRequired();

                customFieldSetting = new FieldSetting2(FieldSetting2.FieldTypeEnum.Standard,
                        fibreColumn.SafeColumnName,
                        labelText,
                        true,
                        isRequired);
                customFieldSettings.add(customFieldSetting);

                cursor.moveToNext();
            }

            cursor.close();
        }

        return customFieldSettings;
    }

    public boolean getShouldFieldBeHidden(String columnName) {
        return false;
    }

    /**
     * Reads the "<server table>.FieldSettings" user setting. null means nothing has been stored,
     * and a stored value is deserialized from JSON.
     */
    public FieldSettings2 getFieldSettings(FibreSettings fibreSettings, SQLiteDatabase database) {
        String fieldSettingsSettingName = getFieldSettingsSettingName();
        UserSetting setting = UserSetting.getBySettingName(fibreSettings, fieldSettingsSettingName);
        return (setting == null || setting.SettingValue == null) ? null : FieldSettings2.deserializeFromJSONString(setting.SettingValue);
    }

    /**
     * Stores the JSON under the current site and user; null settings store a null value.
     */
    public void setFieldSettings(FibreSettings fibreSettings, SQLiteDatabase database, FieldSettings2 fieldSettings) {
        String fieldSettingsSettingName = getFieldSettingsSettingName();
        String settingValue = (fieldSettings == null) ? null : fieldSettings.serializeToJSONString();
        UserSetting.set(fibreSettings, fieldSettingsSettingName, fibreSettings.getCurrentPublication().siteName, fibreSettings.getUsername(), settingValue);
    }

    /**
     * Example: server table "Job" gives "Job.FieldSettings".
     */
    public String getFieldSettingsSettingName() {
        return String.format("%s.FieldSettings", getServerTableName());
    }

    /**
     * A column is shown only when the field-settings helper allows it and its ColumnName is not in
     * hiddenColumnNames, matched ignoring case.
     */
    public boolean showColumn(ArrayList<String> hiddenColumnNames, FibreColumn fibreColumn) {
        if (!getIsColumnVisible(fibreColumn)) return false;

        String columnName = fibreColumn.ColumnName;
        for (String hiddenColumnName : hiddenColumnNames) {
            if (hiddenColumnName.equalsIgnoreCase(columnName)) return false;
        }

        return true;
    }

    protected boolean getIsColumnVisible(FibreColumn fibreColumn) {
        return getFieldSettingsHelper().getIsColumnVisible(fibreColumn);
    }

    private FieldSettingHelper getFieldSettingsHelper() {
        if (fieldSettingsHelper == null) fieldSettingsHelper = new FieldSettingHelper();
        return fieldSettingsHelper;
    }

    /**
     * Returns the id column value as storage text, or null when the class has no DbTableInfo or no
     * id column name.
     */
    public String getIdValue(Context context) {
        return ((getTableInfo() == null) || (getTableInfo().idColumnName() == null))
                ? null
                : getStringValue(context, getTableInfo().idColumnName());
    }

    public String getSql(String filter, String orderBy) {
        return getSql(getLocalTableName(), filter, orderBy);
    }

    /**
     * Looks for public fields named exactly "ModifiedOn" and "ModifiedBy"; getField is
     * case-sensitive, and a missing one is logged and skipped. ModifiedBy is written through
     * setStringValue, which finds its field by DbColumnInfo column name instead of the Java name.
     */
    public void updateModifiedFields(FibreSettings fibreSettings) {
        try {
            if (this.getClass().getField("ModifiedOn") != null) {
                setValue("ModifiedOn", new Date());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        try {
            if (this.getClass().getField("ModifiedBy") != null) {
                setStringValue("ModifiedBy", fibreSettings.getUsername());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns a new list on each call, so callers may add or remove rules. The base hides the nine
     * identity and audit columns, and subclasses extend the list.
     */
    public List<ColumnBusinessRule> getBusinessRules(FibreSettings fibreSettings, SQLiteDatabase database) {
        List<ColumnBusinessRule> businessRules = new ArrayList<>();
        businessRules.add(new HiddenColumnBusinessRule(C_ID));
        businessRules.add(new HiddenColumnBusinessRule(C_CREATEDBY));
        businessRules.add(new HiddenColumnBusinessRule(C_CREATEDON));
        businessRules.add(new HiddenColumnBusinessRule(C_CREATEDBYMACHINENAME));
        businessRules.add(new HiddenColumnBusinessRule(C_MODIFIEDBY));
        businessRules.add(new HiddenColumnBusinessRule(C_MODIFIEDON));
        businessRules.add(new HiddenColumnBusinessRule(C_MODIFIEDBYMACHINENAME));
        businessRules.add(new HiddenColumnBusinessRule(C_SITENAME));
        businessRules.add(new HiddenColumnBusinessRule(ROWGUID));

        return businessRules;

    }

    /**
     * Starts from getBusinessRules, fills in empty labels from column metadata, then marks the
     * mandatory columns from the settings table as required. Columns with no rule yet get a new
     * one. Needs DbTableInfo on the class.
     */
    public List<ColumnBusinessRule> getMergedBusinessRules(FibreSettings fibreSettings, SQLiteDatabase database) {
        List<ColumnBusinessRule> businessRules = getBusinessRules(fibreSettings, database);
        List<String> mandatoryFields = getMandatoryFieldNamesFromSettingsTable(fibreSettings);

        DbTableInfo dbTableInfo = getTableInfo();
        List<FibreColumn> fibreColumns = FibreColumn.getFibreColumns(database, dbTableInfo.localTableName());
        updateColumnLabels(businessRules, fibreColumns);

        //get intersection between mandatory fields and fibre columns
        ArrayList<FibreColumn> filteredMandatoryFibreColumns = new ArrayList<>();
        // A column counts as mandatory when its ColumnExists flag is set and either its ColumnName
        // or SafeColumnName matches a mandatory name, ignoring case; the inner loop stops at the
        // first match.
        for (FibreColumn fibreColumn :
                fibreColumns) {
            inner:
            for (String mandatoryField :
                    mandatoryFields) {
                if (fibreColumn.ColumnExists && (fibreColumn.ColumnName.equalsIgnoreCase(mandatoryField) || fibreColumn.SafeColumnName.equalsIgnoreCase(mandatoryField))) {
                    filteredMandatoryFibreColumns.add(fibreColumn);
                    break inner;
                }
            }
        }

        for (FibreColumn mandatoryColumn :
                filteredMandatoryFibreColumns) {
            ColumnBusinessRule businessRule = getBusinessRule(businessRules, mandatoryColumn);

            if (businessRule == null) {
                businessRule = new ColumnBusinessRule(
                        mandatoryColumn.ColumnName,
                        true,
                        true,
                        true,
                        ColumnBusinessRule.ActionTypeEnum.None);

                businessRules.add(businessRule);
            } else {
                businessRule.setIsRequired(true);
            }
        }

        return businessRules;
    }

    /**
     * Only rules with an empty label change, taking the ColumnName of the column whose
     * SafeColumnName matches; each column fills at most one rule.
     */
    private void updateColumnLabels(List<ColumnBusinessRule> businessRules, List<FibreColumn> fibreColumns) {
        for (FibreColumn fibreColumn :
                fibreColumns) {
            for (ColumnBusinessRule businessRule :
                    businessRules) {
                if (TextUtils.isEmpty(businessRule.getLabel()) && fibreColumn.SafeColumnName.equalsIgnoreCase(businessRule.getColumnName())) {
                    businessRule.setLabel(fibreColumn.ColumnName);
                    break;
                }
            }
        }
    }

    /**
     * Names from required business rules come first, followed by settings-table names not already
     * in the list.
     */
    public <S extends FibreSettings> List<String> getMandatoryFields(S fibreSettings) {

        List<String> mandatoryFieldNames = new ArrayList<>();

        List<ColumnBusinessRule> businessRules = getBusinessRules(fibreSettings, fibreSettings.getDefaultDatabase());
        if (businessRules != null) {
            for (ColumnBusinessRule businessRule : businessRules) {
                if (businessRule.getIsRequired()) {
                    mandatoryFieldNames.add(businessRule.getColumnName());
                }
            }
        }

        List<String> mandatoryFieldsFromSettings = getMandatoryFieldNamesFromSettingsTable(fibreSettings);
        if (mandatoryFieldsFromSettings != null) {
            for (String mandatoryField : mandatoryFieldsFromSettings) {
                if (mandatoryFieldNames.contains(mandatoryField)) continue;
                mandatoryFieldNames.add(mandatoryField);
            }
        }

        return mandatoryFieldNames;
    }

    /**
     * Translates the local table name into the server table name, which the settings table uses.
     * With no FibreTable row it returns null.
     */
    public <S extends FibreSettings> List<String> getMandatoryFieldNamesFromSettingsTable(S fibreSettings) {
        SQLiteDatabase database = fibreSettings.getDefaultDatabase();
        String dbName = getLocalTableName();
        FibreTable fibreTable = FibreTable.getByLocalTableName(database, dbName);
        if (fibreTable == null) return null;
        String tableName = fibreTable.TableName;
        return getMandatoryFieldNamesFromSettingsTable(fibreSettings, tableName);
    }

    /**
     * For each annotated field, every default-value setting is checked; the last one whose name
     * matches wins. Empty defaults leave the field unchanged.
     */
    public <S extends FibreSettings> void loadDefaultValues(S fibreSettings) {
        String localTableName = getLocalTableName();
        String defaultValue;
        List<UserSetting> defaultValueSettings = UserSetting.getTableDefaultSettings(fibreSettings, localTableName);

        for (Field field : this.getClass().getFields()) {
            DbColumnInfo dbColumnInfo = field.getAnnotation(DbColumnInfo.class);
            if (dbColumnInfo == null) continue;

            String columnName = dbColumnInfo.columnName();
            defaultValue = null;
            for (UserSetting preference : defaultValueSettings) {
                if (UserSetting.getDefaultValueSettingName(localTableName, columnName).equalsIgnoreCase(preference.SettingName)) {
                    defaultValue = preference.SettingValue;
                }
            }
            if (!TextUtils.isEmpty(defaultValue)) {
                setStringValue(field.getName(), defaultValue);
            }
        }
    }

    /**
     * True when getValidationMessages returns null or an empty list.
     */
    public boolean isValid(Context context,
                           SQLiteDatabase database,
                           ArrayList<ColumnBusinessRule> businessRules,
                           boolean isUserSavingData,
                           boolean isMapEntry) {
        List<String> validationMessages = getValidationMessages(context, database, businessRules, isUserSavingData, isMapEntry);
        return ((validationMessages == null) || (validationMessages.size() == 0));
    }

    /**
     * Only rules that are both required and visible and have a non-blank label are checked. An
     * empty string counts as missing, the same as null, and each missing value adds one "may not
     * be left empty" message.
     */
    public List<String> getValidationMessages(Context context,
                                              SQLiteDatabase database,
                                              List<ColumnBusinessRule> businessRules,
                                              boolean isUserSavingData,
                                              boolean isMapEntry) {
        List<String> validationMessages = new ArrayList<>();
        String columnValue;
        String columnLabel;

        for (ColumnBusinessRule businessRule : businessRules) {
            if (!businessRule.getIsRequired() || !businessRule.getIsVisible()) continue;

            columnLabel = businessRule.getLabel();
            if (TextUtils.isEmpty(columnLabel)) continue;

            columnValue = getStringValue(context, businessRule.getColumnName());
            if (!TextUtils.isEmpty(columnValue)) continue;

            validationMessages.add(getColumnValueRequiredMessage(columnLabel));
        }

        return validationMessages;
    }

    /**
     * Checks each required rule with a label by reading the field named by the rule id. It then
     * adds one message when the table's image validation is Mandatory and no images exist; the
     * Warning level is handled in getWarningMessages instead.
     */
    public <S extends FibreSettings> List<String> getValidationMessages(S fibreSettings,
                                                                        List<ValueDisplayRule> rules,
                                                                        boolean isUserSavingData,
                                                                        boolean isMapEntry) {
        List<String> validationMessages = new ArrayList<>();
        if ((rules == null) || (rules.size() == 0)) return validationMessages;

        String columnValue;
        String columnLabel;

        for (ValueDisplayRule rule : rules) {
            if (!rule.getIsRequired()) continue;

            columnLabel = rule.getLabel();
            if (TextUtils.isEmpty(columnLabel)) continue;

            String columnName = rule.getId();

            columnValue = getStringValue(fibreSettings.getContext(), columnName);
            if (!TextUtils.isEmpty(columnValue)) continue;

            validationMessages.add(getColumnValueRequiredMessage(columnLabel));
        }

        FibreSettings.ImageValidationEnum imageValidation = fibreSettings.getImageValidation(getServerTableName());
        switch (imageValidation) {
            case Mandatory:
                List<Image> images = getImages(fibreSettings);
                if (images == null || images.size() == 0) {
                    validationMessages.add(fibreSettings.getContext().getResources().getString(R.string.NoImagesForObject, getTableInfo().labelSingular()));
                }
                break;

            default:
                break;
        }

        return validationMessages;
    }

    /**
     * Adds the no-images message only when the table's image validation is set to Warning.
     */
    public <S extends FibreSettings> List<String> getWarningMessages(S fibreSettings, List<ColumnBusinessRule> rules) {
        List<String> validationMessages = new ArrayList<>();

        FibreSettings.ImageValidationEnum imageValidation = fibreSettings.getImageValidation(getServerTableName());
        switch (imageValidation) {
            case Warning:
                List<Image> images = getImages(fibreSettings);
                if (images == null || images.size() == 0) {
                    validationMessages.add(fibreSettings.getContext().getResources().getString(R.string.NoImagesForObject, getTableInfo().labelSingular()));
                }
                break;

            default:
                break;
        }

        return validationMessages;
    }

    /**
     * Loads Image rows whose ParentId equals this object's id value, oldest CreatedOn first; the
     * list can be null if Image cannot be instantiated.
     */
    public <S extends FibreSettings> List<Image> getImages(S fibreSettings) {
        String filter = FilterHelper.getEqualsSelectionArgFilter("ParentId");
        String[] filterArgs = new String[]{getIdValue(fibreSettings.getContext())};
        return DbObject.getAll(fibreSettings.getDefaultDatabase(),
                Image.class,
                filter,
                filterArgs,
                "CreatedOn");
    }

    /**
     * Subclasses return false to stop save from writing history; the base always records it.
     */
    public boolean getWriteToHistory() {
        return true;
    }

    /**
     * Builds a new instance with the no-argument constructor and copies the public fields
     * shallowly. Private caches such as table names and columns are not copied and refill lazily.
     * Returns null when instantiation fails.
     */
    @Override
    public DbObject clone() {
        DbObject dbObject = null;
        try {
            dbObject = this.getClass().newInstance();
            copyFieldValues(this, dbObject);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return dbObject;
    }

    /**
     * Uses the annotation's singular label, for example "Delete Job", or just "Delete" without an
     * annotation.
     */
    public void promptDelete(Context context,
                             DialogInterface.OnClickListener cancelListener,
                             DialogInterface.OnClickListener deleteListener) {
        String message = "Delete";
        DbTableInfo dbTableInfo = getClass().getAnnotation(DbTableInfo.class);
        if (dbTableInfo != null) {
            message = String.format("Delete %s", dbTableInfo.labelSingular());
        }

        promptDelete(context, message, cancelListener, deleteListener);
    }

    /**
     * Example: labelSingular "Job" gives "Job deleted".
     */
    public String getDeletedMessage() {
        DbTableInfo dbTableInfo = this.getClass().getAnnotation(DbTableInfo.class);
        if (dbTableInfo != null) return String.format("%s deleted", dbTableInfo.labelSingular());
        return "Entry deleted";
    }

    public void showDeletedMessage(View view) {
        ToastHelper.showShortToast(view, getDeletedMessage());
    }

    /**
     * Fills every annotated field from the cursor's current row; columns missing from the cursor
     * leave their fields unchanged.
     */
    public void populateFromCursor(Cursor cursor) {
        if (cursor == null) return;
        if (cursor.isClosed()) return;
        if (cursor.isBeforeFirst()) return;
        if (cursor.isAfterLast()) return;

        // TimingLogger only writes output when its tag is loggable at VERBOSE level, so this costs
        // little in normal runs.
        TimingLogger timingLogger = new TimingLogger(TAG, "populateFromCursor");

        DbTableInfo tableInfo = getClass().getAnnotation(DbTableInfo.class);
        if (tableInfo == null) return;
        timingLogger.addSplit("getTableAnnotation");

        // Lower-cased names make the field lookup case-insensitive and constant-time. If two
        // cursor columns share a name apart from case, as in a join, the later index wins.
        HashMap<String, Integer> columns = new HashMap<>();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            columns.put(cursor.getColumnName(i).toLowerCase(), i);
        }

        Field[] fields = this.getClass().getFields();
        for (Field field : fields) {
            setValue(cursor, field, columns);
        }
        timingLogger.addSplit("populateFields");

        timingLogger.dumpToLog();

    }

    /**
     * Default save: stamps the modified fields and updates related data.
     */
    public <S extends FibreSettings> ContentValues save(S fibreSettings) {
        return save(fibreSettings, true);
    }

    public <S extends FibreSettings> ContentValues save(S fibreSettings, boolean updateModifiedFields) {
        return save(fibreSettings, updateModifiedFields, true);
    }

    /**
     * The modified stamps come first so they are part of the written row, related rows follow once
     * the row (and any new _id) exists, and history is written last.
     */
    public <S extends FibreSettings> ContentValues save(S fibreSettings, boolean updateModifiedFields, boolean updateRelatedData) {
        if (updateModifiedFields) {
            updateModifiedDetails(fibreSettings, false);
        }

        ContentValues contentValues = save(fibreSettings.getDefaultDatabase(), fibreSettings.getContext());

        if (updateRelatedData) updateRelatedRows(fibreSettings);

        if (getWriteToHistory()) {
            History.writeHistory(fibreSettings, this);
        }

        return contentValues;
    }

    /**
     * Writes the annotated fields whose columns exist in the local table, inserting or updating by
     * the id column. It returns the values written, or null when there is no id column name, no
     * table or no column cursor.
     */
    protected ContentValues save(SQLiteDatabase database, Context context) {
        String idColumnName = getIdColumnName();
        if (idColumnName == null) return null;

        if (!tableExists(database)) return null;

        String localTableName = getLocalTableName();
        String selection = String.format("%s = ?", idColumnName);
        String[] selectionArgs = null;

        ContentValues contentValues = new ContentValues();
        String columnName;
        Object value;

        String sql = getColumnExistsSql();
        Cursor cursor = database.rawQuery(sql, null);
        if (cursor == null) return null;

        Field[] fields = this.getClass().getFields();
        for (Field field : fields) {
            DbColumnInfo dbColumnInfo = field.getAnnotation(DbColumnInfo.class);
            if (dbColumnInfo == null) continue;

            columnName = dbColumnInfo.columnName();

            // Fields whose column the local table lacks are skipped, so an older local schema
            // still saves the columns it has.
            boolean columnExists = (getColumnIndex(cursor, columnName) != -1);
            if (!columnExists) continue;

            value = getValue(field);

            populateContentValue(contentValues, dbColumnInfo, value);

            // The id column's storage text becomes the update argument; when the id value is null,
            // an existing record gets no update, though the values are still returned.
            if (columnName.equalsIgnoreCase(idColumnName) && value != null) {
                selectionArgs = new String[]{getStringValue(dbColumnInfo, value)};
            }
        }

        cursor.close();

        // A new record takes the row id returned by insert, which SQLiteDatabase gives as -1 when
        // the insert fails.
        if (isNewRecord()) {
            _id = database.insert(localTableName, null, contentValues);
        } else if (selectionArgs != null) {
            database.update(localTableName, contentValues, selection, selectionArgs);
        }

        return contentValues;
    }

    private boolean isNewRecord() {
        return (_id == null) || (_id == 0);
    }

    /**
     * Reads each allowed column from targetObject and writes it into this object, logging each
     * value. The column name is used as the Java field name, so only columns backed by a public
     * field of exactly that name are copied. columnExclusions must not be null; entries are
     * matched ignoring case.
     */
    public <T extends DbObject> void copyValues(SQLiteDatabase database,
                                                boolean compareServerDataWithClient,
                                                T targetObject,
                                                List<String> columnExclusions) {
        if (targetObject == null) return;

        List<String> columnNames = getColumnNames(database, compareServerDataWithClient);

        List<String> shortColumnNames = new ArrayList<>();
        boolean columnAllowed;
        for (String columnName : columnNames) {
            columnAllowed = true;
            for (String columnExclusion : columnExclusions) {
                if (columnName.equalsIgnoreCase(columnExclusion)) {
                    columnAllowed = false;
                    break;
                }
            }
            if (!columnAllowed) continue;

            shortColumnNames.add(columnName);
        }

        for (String columnName : shortColumnNames) {
            Object sourceValue = targetObject.getValue(columnName);
            String message = String.format("%s = %s",
                    columnName,
                    (sourceValue == null) ? "NULL" : "'" + sourceValue.toString() + "'");
            Log.d("copyValues", message);
            setValue(columnName, targetObject.getValue(columnName));
        }

    }

    /**
     * When compareServerDataWithClient is false every annotated column is returned; when true only
     * columns present in the local table are kept.
     */
    protected List<String> getColumnNames(SQLiteDatabase database, boolean compareServerDataWithClient) {
        List<String> columnNames = new ArrayList<>();
        if ((database == null) && compareServerDataWithClient) return columnNames;

        String sql = getColumnExistsSql();
        Cursor cursor = database.rawQuery(sql, null);
        if ((cursor == null) && compareServerDataWithClient) return columnNames;

        Field[] fields = this.getClass().getFields();
        for (Field field : fields) {
            DbColumnInfo dbColumnInfo = field.getAnnotation(DbColumnInfo.class);
            if (dbColumnInfo == null) continue;

            String columnName = dbColumnInfo.columnName();

            boolean columnExists = true;
            if (database != null && compareServerDataWithClient) {
                columnExists = (getColumnIndex(cursor, columnName) != -1);
            }
            if (!columnExists) continue;

            columnNames.add(columnName);
        }

        return columnNames;
    }

    /**
     * Linear, case-insensitive search over the cursor's column names; returns -1 when absent.
     */
    protected int getColumnIndex(Cursor cursor, String columnName) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            if (cursor.getColumnName(i).equalsIgnoreCase(columnName)) return i;
        }
        return -1;
    }

    /**
     * Deletes the row by the id column value, then deletes Image rows with that parent id whether
     * or not a row was removed. Returns true only when at least one row went.
     */
    public <S extends FibreSettings> boolean delete(S fibreSettings) {

        String idColumnName = getIdColumnName();
        SQLiteDatabase database = fibreSettings.getDefaultDatabase();
        if (!tableExists(database)) return false;

        if (idColumnName == null) return false;

        String localTableName = getLocalTableName();
        String selection = String.format("%s = ?", idColumnName);
        String idColumnValue = getStringValue(fibreSettings.getContext(), idColumnName);
        String[] selectionArgs = new String[]{idColumnValue};
        int count = database.delete(localTableName, selection, selectionArgs);
        boolean success = (count > 0);
        Image.deleteByParentId(database, idColumnValue);

        return success;
    }

    /**
     * Deletes by local _id instead of the id column, and leaves Image rows in place.
     */
    public <S extends FibreSettings> boolean delete(SQLiteDatabase database) {
        String idColumnName = getIdColumnName();
        if (!tableExists(database)) return false;

        if (idColumnName == null) return false;

        return delete(database,
                getLocalTableName(),
                _id);
    }

    /**
     * Looks up a public field by its exact Java name; a missing or unreadable field is printed and
     * gives null.
     */
    public Object getValue(String dbColumnName) {
        Object value = null;

        try {
            Field field = getClass().getField(dbColumnName);
            if (field != null) value = field.get(this);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return value;
    }

    public List<DbColumnInfo> getColumns() {
        List<DbColumnInfo> dbColumnInfos = new ArrayList<>();

        try {
            Field[] fields = this.getClass().getFields();
            for (Field field : fields) {
                DbColumnInfo dbColumnInfo = getColumnInfo(field);
                if (dbColumnInfo != null) dbColumnInfos.add(dbColumnInfo);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return dbColumnInfos;
    }

    /**
     * Matches the DbColumnInfo label, ignoring case, not the column name; null when none matches.
     */
    public Field getField(String label) {
        try {
            Field[] fields = this.getClass().getFields();
            for (Field field : fields) {
                DbColumnInfo dbColumnInfo = getColumnInfo(field);
                if (dbColumnInfo == null) continue;
                if (dbColumnInfo.label().equalsIgnoreCase(label)) return field;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Matches the DbColumnInfo column name ignoring case, which is how setStringValue and
     * getDataType find fields.
     */
    public Field getFieldByLocalColumnName(String localColumnName) {
        try {
            Field[] fields = this.getClass().getFields();
            for (Field field : fields) {
                DbColumnInfo dbColumnInfo = getColumnInfo(field);
                if (dbColumnInfo == null) continue;
                if (dbColumnInfo.columnName().equalsIgnoreCase(localColumnName)) return field;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The argument is resolved against annotation labels through getField(String).
     */
    public Object getValueFromServerColumnName(String serverColumnName) {
        Field field;
        Object value = null;

        try {
            field = this.getField(serverColumnName);
            if (field != null) value = getValue(field);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Same sqlite_master check as tableExistsLocally, for this instance's local table; an empty
     * name gives false.
     */
    public boolean tableExists(SQLiteDatabase database) {
        String localTableName = getLocalTableName();
        if (!TextUtils.isEmpty(localTableName)) {
            Cursor cursor = database.rawQuery(getTableExistsSql(), getTableExistsSelectionArgs(localTableName));
            if (cursor != null) {
                boolean tableExists = cursor.moveToFirst();
                cursor.close();
                return tableExists;
            }
        }
        return false;
    }

    /**
     * Finds the field by Java name and formats its value for display, for example dates as
     * day/month/year. An unannotated field gives null.
     */
    public String getDisplayValue(String dbColumnName) {
        Object value = getValue(dbColumnName);

        String displayValue = null;
        try {
            Field field = getClass().getField(dbColumnName);
            if (field == null) {
                displayValue = (String) value;
            } else {
                DbColumnInfo dbColumnInfo = field.getAnnotation(DbColumnInfo.class);
                if (dbColumnInfo != null) displayValue = getDisplayValue(dbColumnInfo, value);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return displayValue;

    }

    /**
     * Resolves the field through its annotation label and returns the value's storage text; no
     * matching label gives null.
     */
    public String getStringValueFromServerColumnName(String serverColumnName) {
        Object value = getValueFromServerColumnName(serverColumnName);
        String stringValue = null;
        try {
            Field field = getField(serverColumnName);
            if (field == null) {
                stringValue = (String) value;
            } else {
                DbColumnInfo dbColumnInfo = getColumnInfo(field);
                if (dbColumnInfo != null) stringValue = getStringValue(dbColumnInfo, value);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return stringValue;

    }

    /**
     * Finds the field by exact Java name and returns its value's storage text; validation and
     * getIdValue rely on this form.
     */
    public String getStringValue(Context context, String dbColumnName) {
        Object value = getValue(dbColumnName);
        String stringValue = null;
        try {
            Field field = getClass().getField(dbColumnName);
            if (field == null) {
                stringValue = (String) value;
            } else {
                DbColumnInfo dbColumnInfo = field.getAnnotation(DbColumnInfo.class);
                if (dbColumnInfo != null) stringValue = getStringValue(dbColumnInfo, value);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return stringValue;
    }

    /**
     * Requires the field to hold a Date. The "h:mm aa" pattern gives a 12-hour time with an AM/PM
     * marker, and a null value gives null.
     */
    public Editable getEditableTimeValue(String dbColumnName) {
        Object value = getValue(dbColumnName);
        if (value == null) return null;

        String timeString = DateFormatHelper.formatDate((Date) value, "h:mm aa");
        return new SpannableStringBuilder(timeString);
    }

    public Editable getEditableCurrencyValue(String dbColumnName) {
        Object value = getValue(dbColumnName);
        String currencyValueString = NumberHelper.getCurrencyStringFromObject(value);
        return new SpannableStringBuilder(currencyValueString);
    }

    /**
     * Numeric text is converted by DateHelper.getTimeString, and null becomes an empty string, so
     * the result is never null.
     */
    public Editable getEditableTimePeriodValue(Context context, String dbColumnName) {
        String timePeriodString = getStringValue(context, dbColumnName);
        if (NumberHelper.isNumeric(timePeriodString)) timePeriodString = DateHelper.getTimeString(Double.valueOf(timePeriodString));
        if (timePeriodString == null) timePeriodString = "";
        return new SpannableStringBuilder(timePeriodString);
    }

    /**
     * Uses the display form for annotated fields and the raw value as a String otherwise. A null
     * value or an empty display text gives null.
     */
    public Editable getEditableValue(Context context, String dbColumnName, boolean displayFormattedForUIColumn) {
        Object value = getValue(dbColumnName);
        if (value == null) return null;

        Editable editableText = null;
        try {
            Field field = getClass().getField(dbColumnName);
            String valueString = null;

            if (field == null) {
                valueString = (String) value;
            } else {
                DbColumnInfo dbColumnInfo = field.getAnnotation(DbColumnInfo.class);
                if (dbColumnInfo == null) {
                    valueString = (String) value;
                } else {
                    valueString = getDisplayValue(dbColumnInfo, value);
                }
            }

            if (!TextUtils.isEmpty(valueString))
                editableText = new SpannableStringBuilder(valueString);

        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return editableText;

    }

    /**
     * Finds the field by exact Java name. A missing field, or a value the field's type cannot
     * take, is printed and leaves the field unchanged.
     */
    public void setValue(String dbColumnName, Object value) {
        Field field = null;
        try {
            field = getClass().getField(dbColumnName);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (field != null) {
            try {
                field.set(this, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cached on first use; null when the class has no DbTableInfo.
     */
    public String getLocalTableName() {
        if (localTableName == null) {
            DbTableInfo tableInfo = getTableInfo();
            if (tableInfo != null) localTableName = tableInfo.localTableName();
        }

        return localTableName;
    }

    public String getServerTableName() {
        if (serverTableName == null) {
            DbTableInfo tableInfo = getTableInfo();
            if (tableInfo != null) serverTableName = tableInfo.serverTableName();
        }

        return serverTableName;
    }

    /**
     * The cast result is cached, so the annotation is read at most once while it is present.
     */
    public DbTableInfo getTableInfo() {
        if (tableInfo == null) tableInfo = (DbTableInfo) this.getClass().getAnnotation(DbTableInfo.class);
        return tableInfo;
    }

    /**
     * Date columns get their text parsed with getStorageDate before storing, while other columns
     * go through the type-aware setStringValue. The result of updateRelatedData is returned either
     * way.
     */
    public DataUpdate setStringValue(Context context, String serverColumnName, String value) {

        if (getIsDateField(context, serverColumnName))
            setDateValue(context, serverColumnName, DateFormatHelper.getStorageDate(value));
        else
            setStringValue(serverColumnName, value);

        return updateRelatedData(context, serverColumnName);
    }

    /**
     * Treats the column as a date when its upper-cased name contains "DATE", for example
     * "CompletionDate", or when its annotation declares DateTime.
     */
    public boolean getIsDateField(Context context, String columnName) {
        if (TextUtils.isEmpty(columnName)) return false;
        boolean isDateValue = columnName.toUpperCase().contains("DATE") || getDataType(columnName) == DbColumnInfo.DataTypeEnum.DateTime;
        return isDateValue;
    }

    /**
     * Falls back to Text when no field has this column name or the field has no annotation.
     */
    public DbColumnInfo.DataTypeEnum getDataType(String columnName) {
        DbColumnInfo.DataTypeEnum dataType = DbColumnInfo.DataTypeEnum.Text;

        Field field = getFieldByLocalColumnName(columnName);
        if (field == null) return dataType;

        DbColumnInfo columnInfo = field.getAnnotation(DbColumnInfo.class);
        if (columnInfo == null) return dataType;

        dataType = columnInfo.dataType();

        return dataType;
    }

    /**
     * Stores the Date in the field whose Java name matches; subclasses can override this to react
     * to date changes.
     */
    protected void setDateValue(Context context, String serverColumnName, Date dateValue) {
        setValue(serverColumnName, dateValue);
    }

    /**
     * Converts text to the field's declared type before storing it. Empty text stores null, except
     * Boolean columns, which store false. A column with no annotated field is ignored.
     */
    public void setStringValue(String columnName, String value) {
        Field field = getFieldByLocalColumnName(columnName);
        if (field == null) return;

        Object objectValue = TextUtils.isEmpty(value) ? null : value;
        DbColumnInfo.DataTypeEnum dataType = getDataType(columnName);
        if (objectValue == null) {
            switch (dataType) {
                case Boolean:
                    objectValue = false;
                    break;
                default:
                    break;
            }
        } else {
            try {

                // Boolean.valueOf gives true only for "true" in any case, so "1" or "yes" store
                // false. A parse failure is logged and the raw String is passed on, which setValue
                // then rejects for a non-text field, leaving the old value.
                switch (dataType) {
                    case Integer:
                        objectValue = Integer.valueOf(value);
                        break;
                    case Long:
                        objectValue = Long.valueOf(value);
                        break;
                    case Double:
                        objectValue = Double.valueOf(value);
                        break;
                    case Boolean:
                        objectValue = Boolean.valueOf(value);
                        break;
                    case DateTime:
                        objectValue = DateFormatHelper.getStorageDate(value);
                        break;
                    default:
                        break;
                }

            } catch (Exception ex) {
                Log.e(TAG, "setStringValue, " + columnName + " = " + value + ": " + ex.getMessage());
            }
        }

        setValue(field, objectValue);
    }

    /**
     * Null values are written as SQL NULL. Booleans are passed as Boolean, which SQLite stores as
     * 1 or 0, and dates as storage text; the read side in setValue reverses both.
     */
    private void populateContentValue(ContentValues contentValues,
                                      DbColumnInfo dbColumnInfo,
                                      Object value) {
        Boolean booleanValue;
        String columnName = dbColumnInfo.columnName();
        if (value == null) {
            contentValues.putNull(columnName);
        } else {

            switch (dbColumnInfo.dataType()) {
                case Integer:
                    contentValues.put(columnName, (Integer) value);
                    break;
                case Long:
                    contentValues.put(columnName, (Long) value);
                    break;
                case Double:
                    // Doubles are written as numbers at full precision, independent of the device
                    // locale.
                    contentValues.put(columnName, (Double) value);
                    break;
                case DateTime:
                    contentValues.put(columnName, DateFormatHelper.formatStorageDate((Date) value));
                    break;
                case Boolean:
                    booleanValue = (Boolean) value;
                    contentValues.put(columnName, booleanValue);
                    break;
                default:
                    contentValues.put(columnName, (String) value);
                    break;
            }
        }
    }

    /**
     * Reads one column into its field according to the annotation's data type. A NULL column gives
     * null, except Boolean, which gives false. Any exception is logged and leaves the field
     * unchanged.
     */
    private void setValue(Cursor cursor, Field field, HashMap<String, Integer> columns) {
        try {
            DbColumnInfo columnInfo = field.getAnnotation(DbColumnInfo.class);
            if (columnInfo == null) return;

            Integer index = columns.get(columnInfo.columnName().toLowerCase());
            if (index == null) return;

            Object value = null;

            switch (columnInfo.dataType()) {
                case Boolean:
                    value = false;
                    break;
                default:
                    break;
            }

            if (!cursor.isNull(index)) {

                Integer integerValue;
                switch (columnInfo.dataType()) {
                    case Integer:
                        value = cursor.getInt(index);
                        break;
                    case Long:
                        value = cursor.getLong(index);
                        break;
                    case ID:
                        value = cursor.getString(index);
                        break;
                    case Double:
                        value = cursor.getDouble(index);
                        break;
                    case DateTime:
                        value = DateFormatHelper.getStorageDate(cursor.getString(index));
                        break;
                    case Boolean:
                        // Non-zero means true, matching how Boolean values are written.
                        integerValue = cursor.getInt(index);
                        value = (integerValue != null) && (integerValue != 0);
                        break;
                    case Text:
                        value = cursor.getString(index);
                        break;
                    default:
                        value = cursor.getString(index);
                        break;
                }

            }

            setValue(field, value);

        } catch (Exception e) {
            Log.e("setValue", e.getMessage());
        }

    }

    /**
     * Reflection errors are logged with the field name and value, and the field keeps its old
     * value.
     */
    private void setValue(Field field, Object value) {
        try {
            field.set(this, value);
        } catch (IllegalAccessException e) {
            Log.e(TAG,
                    String.format("%s.setValue(%s) IllegalAccessException: %s",
                            field.getName(),
                            (value == null) ? "NULL" : value.toString(),
                            e.getMessage()));

        } catch (IllegalArgumentException e) {
            Log.e(TAG,
                    String.format("%s.setValue(%s) IllegalArgumentException: %s",
                            field.getName(),
                            (value == null) ? "NULL" : value.toString(),
                            e.getMessage()));
        }
    }

    private String getIdColumnName() {
        DbTableInfo tableInfo = getTableInfo();
        if (tableInfo == null) return null;
        String idColumnName = tableInfo.idColumnName();
        return idColumnName;
    }

    /**
     * Returns null after logging when the field cannot be read.
     */
    private Object getValue(Field field) {
        try {
            return field.get(this);
        } catch (IllegalAccessException e) {
            Log.e(TAG,
                    String.format("%s.populateContentValue(%s) IllegalAccessException: %s",
                            field.getName(),
                            "NULL",
                            e.getMessage()));
        } catch (IllegalArgumentException e) {
            Log.e(TAG,
                    String.format("%s.populateContentValue(%s) IllegalArgumentException: %s",
                            field.getName(),
                            "NULL",
                            e.getMessage()));
        }

        return null;

    }

    /**
     * Column-probe SQL for this object's runtime class, used by save and getColumnNames.
     */
    protected String getColumnExistsSql() {
        return getColumnExistsSql(getClass());
    }
}
