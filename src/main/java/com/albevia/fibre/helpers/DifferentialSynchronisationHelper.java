/*
 * Parses a differential sync payload delivered as XML and applies it to the local SQLite database,
 * with static helpers that turn a sync result into notification text. The XML is converted once to
 * JSON, and its SyncData node yields the available tables, each loaded with its row objects, and
 * the journal entries; each is cached on first request. updateDatabaseFromJournal works inside one
 * transaction: it drops all triggers, deletes journaled rows, upserts every row object of every
 * table and then recreates the triggers, rolling back and returning an empty list on any
 * exception. Journal entries read the syncData and applicationTables fields directly, so those
 * must be loaded first, which the delete step does by fetching tables before entries.
 */
package com.albevia.fibre.helpers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.SynchronisationObject;
import com.albevia.fibre.classes.Trigger;
import com.albevia.fibre.results.DifferentialSynchronisationCompleteResult;
import com.albevia.fibre.synchronisation.ApplicationTable;
import com.albevia.fibre.synchronisation.JournalEntry;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.local.JSONArray;
import org.json.local.JSONObject;
import org.json.local.XML;

public class DifferentialSynchronisationHelper {

    /**
     * Element names expected in the XML; after conversion they become the JSON keys under which
     * tables and journal entries are looked up.
     */
    public static final String NODE_SYNC_DATA = "SyncData";
    public static final String NODE_AVAILABLE_TABLES = "AvailableTables";
    public static final String NODE_AVAILABLE_TABLE = "AvailableTable";
    public static final String NODE_JOURNAL_ENTRIES = "JournalEntries";
    public static final String NODE_JOURNAL_ENTRY = "JournalEntry";

    private static final String TAG = "DiffSyncHelper";

    /**
     * Raw payload, fixed at construction; the parsed JSON and the derived lists below are built on
     * first request and then kept for the helper's lifetime.
     */
    private final String xmlData;
    private JSONObject jsonObject;

    private JSONObject syncData;
    private List<ApplicationTable> applicationTables;
    private List<JournalEntry> journalEntries;

    private static Gson gson;

    /**
     * No parsing happens here; the XML is first converted when getJSONObject is called.
     */
    public <S extends FibreSettings> DifferentialSynchronisationHelper(String xmlData) {
        this.xmlData = xmlData;

    }

    /**
     * Sums getCount over all given titles and returns true when at least one title has any
     * synchronisation objects in the result.
     */
    public static boolean showNotification(Context context, DifferentialSynchronisationCompleteResult result, String[] bundleTitles) {
        int iCount = 0;

        for (String bundleTitle : bundleTitles) {
            iCount += getCount(result, bundleTitle);
        }

        return iCount > 0 ? true : false;
    }

    public static int getCount(DifferentialSynchronisationCompleteResult result, String bundleTitle) {
        // A null result, an empty title or a result with no objects at all gives 0; otherwise the
        // size of that title's list is returned.
        if (result != null && !TextUtils.isEmpty(bundleTitle)) {
            List<SynchronisationObject> synchronisationObjects = result.getSynchronisationObjects();

            if (synchronisationObjects != null && synchronisationObjects.size() != 0) {
                return result.getSynchronisationObjects(bundleTitle).size();
            }
        }

        return 0;
    }

    public static String getNotificationText(Context context, DifferentialSynchronisationCompleteResult result, String[] bundleTitles) {
        String strText;

        // On success one line is built per title that has objects, with counts appended in Create,
        // Update, Delete order; for a title "Assets" with 3 creates and 1 delete this gives "New
        // Assets data downloaded (3 added1 deleted)" followed by CRLF. On failure the result's
        // message is returned.
        if (result.success) {
            strText = "";

            for (String item : bundleTitles) {

                List<SynchronisationObject> synchronisationObjects = result.getSynchronisationObjects(item);
                if (synchronisationObjects != null && synchronisationObjects.size() != 0) {
                    strText = String.format("%sNew %s data downloaded (", strText, item);

                    int iCount = SynchronisationObject.getCount(synchronisationObjects, SynchronisationObject.SynchronisationTypeEnum.Create);

                    if (iCount > 0) {
                        strText = String.format("%s%d added", strText, iCount);
                    }

                    iCount = SynchronisationObject.getCount(synchronisationObjects, SynchronisationObject.SynchronisationTypeEnum.Update);

                    if (iCount > 0) {
                        strText = String.format("%s%d updated", strText, iCount);
                    }

                    iCount = SynchronisationObject.getCount(synchronisationObjects, SynchronisationObject.SynchronisationTypeEnum.Delete);

                    if (iCount > 0) {
                        strText = String.format("%s%d deleted", strText, iCount);
                    }

                    strText = String.format("%s)\r\n", strText);
                }
            }
        } else {
            strText = result.message;
        }

        return strText;
    }

    public static String getNotificationTitle(Context context, DifferentialSynchronisationCompleteResult result) {
        return result.success ? "New data downloaded" : "Synchronisation Failed";
    }

    /**
     * Creates the shared Gson on first use; getJSONArray uses it for every deserialisation.
     */
    private static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }

        return gson;
    }

    /**
     * Reads each trigger's name, table and CREATE statement from sqlite_master so it can be
     * dropped and later recreated from that exact SQL; a null cursor gives an empty list.
     */
    public static List<Trigger> getTriggers(SQLiteDatabase db) {
        List<Trigger> dbTriggers = new ArrayList<>();

        Cursor c = db.rawQuery("SELECT Name, tbl_Name, Sql FROM sqlite_master WHERE upper(Type) = 'TRIGGER'", null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (c.isAfterLast() == false) {
                    Trigger dbTrigger = new Trigger();

                    dbTrigger.Name = c.getString(0);
                    dbTrigger.TableName = c.getString(1);
                    dbTrigger.Sql = c.getString(2);

                    dbTriggers.add(dbTrigger);
                    c.moveToNext();
                }
            }

            c.close();
        }

        return dbTriggers;
    }

    /**
     * Tables are deserialised from the AvailableTables node; each then loads its rows from its own
     * table node, and those rows later supply the Save data for journal entries and the rows to
     * upsert.
     */
    public static List<ApplicationTable> getApplicationTables(JSONObject jsonObject) {
        ArrayList<ApplicationTable> tables = getJSONArray(ApplicationTable.class, jsonObject, NODE_AVAILABLE_TABLES, NODE_AVAILABLE_TABLE);

        for (ApplicationTable table : tables) {
            List<JSONObject> objects = getTableEntries(jsonObject, table);

            table.loadDataObjects(objects);
        }

        return tables;
    }

    /**
     * Save entries take their Data from the table's row map, looked up with the upper-cased RowID;
     * entries whose table is unknown, and Delete entries, are left without Data.
     */
    public static List<JournalEntry> getJournalEntries(JSONObject jsonObject, List<ApplicationTable> applicationTables) {
        ArrayList<JournalEntry> columns = getJSONArray(JournalEntry.class, jsonObject, NODE_JOURNAL_ENTRIES, NODE_JOURNAL_ENTRY);

        for (JournalEntry journalEntry : columns) {
            ApplicationTable applicationTable = getApplicationTable(applicationTables, journalEntry);
            if (applicationTable == null) {
                continue;
            }

            String rowId = journalEntry.RowID.toUpperCase();

            switch (journalEntry.getActionType()) {
                case Save:
                    journalEntry.Data = applicationTable.getDataObjects().get(rowId);
                    break;
                case Delete:
                    break;
                default:
                    break;
            }
        }

        return columns;
    }

    public static List<JSONObject> getTableEntries(JSONObject jsonObject, ApplicationTable table) {
        List<JSONObject> objects = new ArrayList<>();
        JSONObject tableObject = getTableObject(jsonObject, table);

        if (tableObject != null) {
            objects = getTableEntriesFromTableObject(tableObject, table);
        }

        return objects;
    }

    /**
     * For a SafeTableName of "Orders" the node looked for is "OrdersTable"; a missing node returns
     * null, which getTableEntries turns into an empty list.
     */
    public static JSONObject getTableObject(JSONObject jsonObject, ApplicationTable table) {
        String jsonObjectName = String.format("%sTable", table.SafeTableName);

        return jsonObject.has(jsonObjectName) ? jsonObject.getJSONObject(jsonObjectName) : null;
    }

    public static List<JSONObject> getTableEntriesFromTableObject(JSONObject tableObject, ApplicationTable table) {
        JSONObject singleObject = getSingleObject(tableObject, table);

        // XML-to-JSON conversion yields an object for a single element but an array for repeated
        // ones, so the single-object form is tried first and wrapped in a one-item list, with the
        // array form as fallback.
        return singleObject == null ? getArray(tableObject, table) : new ArrayList<JSONObject>() {{ add(singleObject); }};
    }

    public static JSONObject getSingleObject(JSONObject tableObject, ApplicationTable table) {
        JSONObject singleObject = null;

        // A missing key or a non-object value throws and is swallowed, so null signals that the
        // array path should be used.
        try {
            singleObject = tableObject.getJSONObject(table.SafeTableName);
        } catch (Exception ex) {
        }

        return singleObject;
    }

    public static List<JSONObject> getArray(JSONObject tableObject, ApplicationTable table) {
        List<JSONObject> objectArray = new ArrayList<>();
        // Any failure, such as a missing key or a non-object element, stops reading and returns
        // the rows collected so far, possibly none.
        try {
            JSONArray jsonArray = tableObject.getJSONArray(table.SafeTableName);

            for (int iRow = 0; iRow < jsonArray.length(); iRow++) {
                objectArray.add(jsonArray.getJSONObject(iRow));
            }
        } catch (Exception ex) {
        }

        return objectArray;
    }

    public static ApplicationTable getApplicationTable(List<ApplicationTable> applicationTables, JournalEntry journalEntry) {
        // Case-insensitive table-name match where the first match wins; an empty table name or no
        // match gives null, and getJournalEntries then skips that entry.
        if (!TextUtils.isEmpty(journalEntry.TableName)) {
            for (ApplicationTable table : applicationTables) {
                if (table.TableName.equalsIgnoreCase(journalEntry.TableName)) {
                    return table;
                }
            }
        }

        return null;
    }

    public static JSONObject getJSONObject(String xmlData) {
        return XML.toJSONObject(xmlData);
    }

    /**
     * Uses the same single-or-array handling: optJSONArray returns null when the child is a single
     * object, which is then wrapped in a new array. Each element is turned back into its JSON
     * string and parsed into tClass by Gson; a missing parent gives an empty list, and on an
     * exception the error is logged and the items read so far are returned.
     */
    public static <T> ArrayList<T> getJSONArray(Class<T> tClass, JSONObject jsonObject, String parentName, String objectName) {
        ArrayList<T> items = new ArrayList<>();

        try {
            T item;
            Gson gson = getGson();

            if (jsonObject.has(parentName)) {
                JSONObject parentObject = jsonObject.getJSONObject(parentName);
                JSONArray jsonArray = parentObject.optJSONArray(objectName);
                if (jsonArray == null) {
                    jsonArray = new JSONArray().put(parentObject.getJSONObject(objectName));
                }

                for (int iObject = 0; iObject < jsonArray.length(); iObject++) {
                    item = gson.fromJson(jsonArray.getJSONObject(iObject).toString(), tClass);
                    items.add(item);
                }
            }
        } catch (Exception ex) {
            Log.e("getJSONArray", ex.getMessage());
        }

        return items;
    }

    public JSONObject getJSONObject() {
        if (jsonObject == null) {
            jsonObject = getJSONObject(getXMLData());
        }

        return jsonObject;
    }

    public String getXMLData() {
        return xmlData;
    }

    public List<ApplicationTable> getApplicationTables() {
        if (applicationTables == null) {
            applicationTables = getApplicationTables(getSyncData());
        }

        return applicationTables;
    }

    /**
     * Throws if the converted JSON has no SyncData node; once found it is cached.
     */
    public JSONObject getSyncData() {
        if (syncData == null) {
            syncData = getJSONObject().getJSONObject(NODE_SYNC_DATA);
        }

        return syncData;
    }

    /**
     * Passes the syncData and applicationTables fields rather than their getters, so both must
     * already be loaded; the resulting list is then cached.
     */
    public List<JournalEntry> getJournalEntries() {
        if (journalEntries == null) {
            journalEntries = getJournalEntries(syncData, applicationTables);
        }

        return journalEntries;
    }

    public <T extends FibreSettings> List<SynchronisationObject> updateDatabaseFromJournal(T settings) {
        Log.w(TAG, "updateDatabaseFromJournal.begin");

        List<SynchronisationObject> objects = new ArrayList<>();
        SQLiteDatabase db = settings.getDefaultDatabase();
        // Deletes, upserts and trigger changes share one transaction, which commits only if
        // setTransactionSuccessful is reached; endTransaction in finally always closes it.
        db.beginTransaction();

        try {
            // Triggers are dropped first so that the deletes and writes below do not fire them,
            // then recreated from their saved SQL. Deletes run before saves, so a row that is both
            // deleted and saved ends up present.
            List<Trigger> triggers = dropTriggers(db);

            objects.addAll(processDeletedItemsFromJournal(db));

            objects.addAll(processSavedItemsFromJournal(db));

            createTriggers(db, triggers);

            db.setTransactionSuccessful();
        } catch (Exception ex) {
            Log.e("updateDatabaseFromJournal", ex.getMessage());
            // The transaction rolls back here, so the list is emptied to report no changes.
            objects.clear();
        } finally {
            db.endTransaction();
        }

        return objects;
    }

    private List<SynchronisationObject> processDeletedItemsFromJournal(SQLiteDatabase db) {
        Log.w(TAG, "processDeletedItemsFromJournal.begin");

        List<SynchronisationObject> objects = new ArrayList<>();

        // For each table, the Delete journal entries naming it are recorded as Delete objects, and
        // each of those rows is removed using the table's where clause with the entry's own
        // arguments.
        for (ApplicationTable applicationTable : getApplicationTables()) {
            String whereClause = applicationTable.getWhereClause();
            List<JournalEntry> journalEntries = new ArrayList<>();

            for (JournalEntry journalEntry : getJournalEntries()) {

                if (journalEntry.TableName.equalsIgnoreCase(applicationTable.TableName) && (journalEntry.getActionType() == JournalEntry.ActionTypeEnum.Delete)) {
                    objects.add(new SynchronisationObject(applicationTable.TableName, journalEntry.RowID, SynchronisationObject.SynchronisationTypeEnum.Delete));
                    journalEntries.add(journalEntry);
                }
            }

            if (journalEntries.size() > 0) {
                for (JournalEntry journalEntry : journalEntries) {
                    db.delete(applicationTable.SafeTableName, whereClause, journalEntry.getWhereArgs());
                }
            }
        }

        return objects;
    }

    private List<SynchronisationObject> processSavedItemsFromJournal(SQLiteDatabase db) {
        Log.w(TAG, "processSavedItemsFromJournal.begin");
        List<SynchronisationObject> objects = new ArrayList<>();

        for (ApplicationTable applicationTable : getApplicationTables()) {

            Map<String, JSONObject> dataObjects = applicationTable.getDataObjects();

            for (Map.Entry<String, JSONObject> dataObject : dataObjects.entrySet()) {
                // Each row object is an upsert: a COUNT query on the row-id column chooses UPDATE
                // when rows are found and INSERT when none are, recorded as Update or Create.
                String whereClause = FilterHelper.getEqualsSelectionArgFilter(applicationTable.RowIdColumnName);
                String sql = SqlHelper.getCountSql(applicationTable.SafeTableName, whereClause);
                String rowID = dataObject.getKey();
                Map<String, Object> mainMap = dataObject.getValue().toMap();

                String[] selectionArgs = new String[]{rowID};
                boolean recordExists = false;

                Cursor c = db.rawQuery(sql, selectionArgs);
                if (c != null) {
                    // Only a single-row count result is read, and a count above zero means the row
                    // exists.
                    if (c.getCount() == 1) {
                        c.moveToFirst();
                        recordExists = c.getInt(0) > 0;
                    }
                    c.close();
                }

                if (recordExists) {
                    objects.add(new SynchronisationObject(applicationTable.TableName, rowID, SynchronisationObject.SynchronisationTypeEnum.Update));
                    sql = SqlHelper.getUpdateSql(applicationTable.SafeTableName, mainMap, whereClause);
                    db.execSQL(sql, selectionArgs);
                } else {
                    objects.add(new SynchronisationObject(applicationTable.TableName, rowID, SynchronisationObject.SynchronisationTypeEnum.Create));
                    sql = SqlHelper.getInsertSql(applicationTable.SafeTableName, mainMap);
                    db.execSQL(sql);
                }
            }
        }

        return objects;
    }

    private List<Trigger> dropTriggers(SQLiteDatabase db) {
        Log.w(TAG, "dropTriggers.begin");
        List<Trigger> triggers = getTriggers(db);

        for (Trigger dbTrigger : triggers) {
            // Triggers are dropped by the name read from sqlite_master; createTriggers later
            // replays their saved Sql unchanged.
            String sql = String.format("DROP TRIGGER %s", dbTrigger.Name);
            db.execSQL(sql);
        }

        return triggers;
    }

    private void createTriggers(SQLiteDatabase db, List<Trigger> dbTriggers) {
        Log.w(TAG, "createTriggers.begin");
        for (Trigger dbTrigger : dbTriggers) {
            db.execSQL(dbTrigger.Sql);
        }
    }
}
