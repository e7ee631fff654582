/*
 * Uploads a publication's journalled local row changes to the client service, one row at a time.
 * performAction opens the upload with beginUpload and sends the journal contents to the server
 * log, plus the detailed log when that is enabled. It then builds a TableJournal for each table
 * named in the journal, which sorts each row id into saved or deleted by its latest journal
 * action. Saves and then deletes are sent for each table, and a row's journal entry is removed
 * once the service accepts it. A lazily created UploadProgress holds per-table counts that are
 * shared by the processing methods and shown as one dialog message. The first failed change stops
 * the loop, and endUpload is only reached when no change has failed.
 */
package com.albevia.fibre.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.albevia.common.helpers.CursorHelper;
import com.albevia.common.helpers.StringHelper;
import com.albevia.fibre.classes.DetailedLogEntryList;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.classes.Progress;
import com.albevia.fibre.helpers.FibreDatabaseHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.synchronisation.UploadProgress;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;
import com.albevia.fibre.valueobjects.Publication;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClientServiceUploadChangesTask<S extends FibreSettings>
        extends ClientServiceTask<ClientServiceUploadChangesTask.ClientServiceUploadChangesParameters<S>, FibreResult> {
    private static final String TAG = "CSUploadChangesTask";
    /**
     * Prefix for the user-facing message when a change fails; the failing change's own message
     * follows it after "Details of error: ".
     */
    private static final String UNABLE_TO_UPLOAD_ALL_CHANGES = "Unable to upload all changes. Please try synchronising again, or contact your system administrator if the problem persists.\n\n";
    private ClientServiceUploadChangesParameters<S> parameters;
    /**
     * Created on first use by getProgress() and written to by performAction and both
     * row-processing methods while the upload runs.
     */
    private UploadProgress progress;

    public ClientServiceUploadChangesTask(Context context,
                                          ClientService service,
                                          S settings,
                                          String authenticationToken,
                                          Publication publication,
                                          boolean showDialog,
                                          ObjectCallback<FibreResult> listener) {
        super(context, service, showDialog, listener);
        // Builds the parameter object once; getParameters returns this same instance.
        setParameters(authenticationToken, settings, publication);
    }

    private void setParameters(String authenticationToken, S settings, Publication publication) {
        parameters = new ClientServiceUploadChangesParameters<S>(authenticationToken, settings, publication);
    }

    @Override
    protected ClientServiceUploadChangesParameters<S> getParameters() {
        return parameters;
    }

    @Override
    protected FibreResult performAction(ClientService service, ClientServiceUploadChangesParameters<S> parameters) {
        // Starts as a success so that a journal with no uploadable tables still reaches endUpload
        // below.
        FibreResult changeResult = new FibreResult(true, null);
        Publication publication = parameters.getPublication();

        // The upload is opened before the database is opened; if beginUpload fails, its result is
        // returned unchanged and nothing local is read or altered.
        FibreResult result = service.beginUpload(parameters.getAuthenticationToken(), parameters.getPublication().subscriptionId);
        if (result.success) {
            // try-with-resources closes the database whether the upload finishes, breaks on a
            // failed change or throws.
            try (SQLiteDatabase db = publication.getDatabase(getContext())) {

                // The whole journal is logged to the server before any row is sent, so the server
                // has a record of what was pending at the start.
                writeToServerLog(parameters, "INFO", "Write Journal", "performAction", FibreDatabaseHelper.getJournalContents(db), "");

                if (publication.getIsDetailedLoggingEnabled(getContext())) {
                    DetailedLogEntryList detailedLog = publication.getDetailedLogEntryList(getContext());
                    if (detailedLog != null && detailedLog.size() > 0) {
                        writeToServerLog(parameters, "INFO", "Detailed Logging", "performAction", detailedLog.toJSON(), "");
                    }
                }

                String[] tableNames = getModifiedTableNames(db);
                Map<String, TableJournal> tableJournals = new HashMap<String, TableJournal>();

                // Each journalled table is listed at 0/0 first, so the dialog names every table
                // before any counts are known.
                getProgress().message = "Uploading data";
                for (String tableName : tableNames)
                    getProgress().tableProgress.put(tableName, new Progress(tableName, 0, 0));
                publishProgress(getProgress());

                for (String tableName : tableNames) {
                    TableJournal tableJournal = new TableJournal(db, tableName);
                    // Tables whose journal rows yield no S or D action are not uploaded, but they
                    // stay in the progress map at 0/0 and show as a bare name.
                    if (tableJournal.getTotalCount() > 0) {
                        tableJournals.put(tableName, tableJournal);
                        // The placeholder is replaced with the real total; for example, 3 saves
                        // and 2 deletes give 0 of 5.
                        getProgress().tableProgress.put(tableName, new Progress(tableName, 0, tableJournal.getTotalCount()));
                    }
                }

                // The journals sit in a HashMap, so tables are uploaded in hash order, while the
                // progress map keeps the order the journal query returned.
                for (Map.Entry<String, TableJournal> entry : tableJournals.entrySet()) {
                    String tableName = entry.getKey();
                    TableJournal tableJournal = entry.getValue();

                    // Looked up in TableKeys; this is null when the table has no entry there.
                    String idColumnName = getIdColumnName(db, tableName);
                    getProgress().currentTableName = tableName;
                    publishProgress(getProgress());

                    // Within a table, saves are sent before deletes, and deletes run only if every
                    // save succeeded.
                    changeResult = processModifiedRows(db, tableName, idColumnName, tableJournal.getModifiedIds());
                    if (changeResult.success)
                        changeResult = processDeletedRows(db, tableName, idColumnName, tableJournal.getDeletedIds());

                    // The first failing table ends the loop; rows already accepted have had their
                    // journal entries removed, and the rest keep theirs.
                    if (!changeResult.success) {
                        result.success = false;
                        result.message = UNABLE_TO_UPLOAD_ALL_CHANGES + "Details of error: " + changeResult.message;
                        break;
                    }
                }

                if (changeResult.success)
                    service.endUpload(parameters.getAuthenticationToken(), parameters.getPublication().subscriptionId);

            } catch (Exception e) {
                writeToServerLog(parameters, "ERROR", "Synchronise", "performAction", "Unknown Error", e.getMessage());
                Log.e(TAG, "Unknown Error", e);
                result.success = false;
                result.message = e.getMessage();
            }

        }

        return result;
    }

    /**
     * Builds a log record with source "C" and service "UploadChanges", identifies it by the
     * publication's database, id and name, and sends it through saveLog with the task's token.
     */
    private void writeToServerLog(ClientServiceUploadChangesParameters<S> parameters, String logLevel, String action, String method, String details, String error) {
        com.albevia.fibre.logging.Log log = new com.albevia.fibre.logging.Log(parameters.getSettings());
        log.LogDate = new Date();
        log.LogSource = "C";
        log.LogLevel = logLevel;
        log.Service = "UploadChanges";
        log.Action = action;
        log.Method = method;
        log.DatabaseName = parameters.getPublication().databaseName;
        log.PublicationId = parameters.getPublication().publicationId;
        log.PublicationName = parameters.getPublication().publicationName;
        log.Details = details;
        log.Error = error;
        getService().saveLog(parameters.getAuthenticationToken(), log);
    }

    /**
     * Reduces one table's journal to the latest action per row id, so a row that was saved and
     * later deleted is sent only as a delete.
     */
    private class TableJournal {
        /**
         * Journal action codes, compared case-insensitively in the constructor.
         */
        static final String ACTION_SAVE = "S";
        static final String ACTION_DELETE = "D";

        private List<String> modifiedIds = new ArrayList<String>();
        private List<String> deletedIds = new ArrayList<String>();
        private String tableName;

        /**
         * Runs one query for the table's distinct row ids, then one more query per row id to find
         * its latest action.
         */
        TableJournal(SQLiteDatabase db, String tableName) {
            this.tableName = tableName;
            List<String> rowIdsInJournal = getRowIdsInJournal(db, tableName);
            for (String rowId : rowIdsInJournal) {
                String action = getMostRecentActionFromJournal(db, rowId);
                // A row whose latest action is null or empty is skipped; any action other than S
                // or D is also ignored by the checks below.
                if (TextUtils.isEmpty(action))
                    continue;

                if (action.equalsIgnoreCase(ACTION_SAVE))
                    modifiedIds.add(rowId);
                else if (action.equalsIgnoreCase(ACTION_DELETE))
                    deletedIds.add(rowId);
            }
        }

        int getTotalCount() {
            return getModifiedIds().size() + getDeletedIds().size();
        }

        private List<String> getRowIdsInJournal(SQLiteDatabase db, String tableName) {
            // Get a list of the rowids from the supplied table that are in the journal
            List<String> result = new ArrayList<String>();
            // If the cursor is null, an empty list is returned, which gives a journal with a total
            // count of 0.
            Cursor c = db.rawQuery("select distinct rowid from journal where tablename = ?", new String[]{tableName});
            if (c == null)
                return result;

            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    String rowId = c.getString(0);
                    result.add(rowId);
                    c.moveToNext();
                }
            }
            c.close();
            return result;
        }

        private String getMostRecentActionFromJournal(SQLiteDatabase db, String rowId) {
            // Get the most recent entry in the Journal for the supplied rowid
            String result = null;
            // The query filters on both tablename and rowid, so equal rowids in different tables
            // keep their own latest action.
            Cursor c = db.rawQuery("select [action] from journal WHERE tablename = ? and rowid = ? order by _id desc limit 0, 1", new String[]{tableName, rowId});

            if (c != null) {
                if (c.moveToFirst())
                    result = c.getString(0);

                c.close();
            }

            return result;
        }

        List<String> getModifiedIds() {
            return modifiedIds;
        }

        List<String> getDeletedIds() {
            return deletedIds;
        }
    }

    /**
     * Sends each delete in list order and returns the first failure, or success if every delete
     * succeeds or the list is empty.
     */
    private FibreResult processDeletedRows(SQLiteDatabase db, String tableName, String idColumnName, List<String> rowIds) {
        FibreResult result = new FibreResult(true, null);
        int i = 1;
        int total = rowIds.size();
        for (String rowId : rowIds) {
            // For example, the second of five deletes on table Orders reads "Deleting Orders - 2
            // of 5".
            getProgress().message = String.format("Deleting %s - %d of %d", tableName, i, total);
            publishProgress(getProgress());

            result = deleteRecord(tableName, idColumnName, rowId);
            if (!result.success)
                break;

            // The journal entry is removed only after the service accepted the delete, so a failed
            // row keeps its entry.
            FibreDatabaseHelper.removeJournalEntry(db, tableName, rowId);

            // Advances this table's count by one on the Progress object held in the map.
            Progress progress = getProgress().tableProgress.get(tableName);
            if (progress != null)
                progress.value++;
            getProgress().tableProgress.put(tableName, progress);

            publishProgress(getProgress());

            i++;
        }
        return result;
    }

    /**
     * Turns any exception from the service call into a logged failure result, so
     * processDeletedRows can stop on it instead of unwinding the whole upload.
     */
    private FibreResult deleteRecord(String tableName, String idColumnName, String rowId) {
        FibreResult result;
        try {
            result = getService().deleteRecord(parameters.getAuthenticationToken(),
                    parameters.getPublication().subscriptionId,
                    tableName,
                    idColumnName,
                    rowId);
        } catch (Exception e) {
            writeToServerLog(parameters, "ERROR", "Delete Record", "deleteRecord", "Unknown Error", e.getMessage());
            result = new FibreResult(false, e.getMessage());
        }
        return result;
    }

    /**
     * Reads the current values of the journalled rows and sends each one as a save; a journalled
     * id with no matching row returns no cursor row, so it is neither sent nor removed from the
     * journal.
     */
    private FibreResult processModifiedRows(SQLiteDatabase db, String tableName, String idColumnName, List<String> rowIds) {
        FibreResult result = new FibreResult(true, null);

        Cursor c = db.rawQuery(String.format("SELECT * FROM %s WHERE %s IN (%s)", tableName, idColumnName, StringHelper.join(rowIds, ",", "'", "'")), null);
        if (c != null) {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    publishProgress(getProgress());

                    // The id column is found case-insensitively, so TableKeys may name it in a
                    // different case than the table does.
                    String rowId = c.getString(CursorHelper.getColumnIndexIgnoreCase(c, idColumnName));
                    List<String> columnNames = new ArrayList<String>();
                    List<String> columnValues = new ArrayList<String>();
                    int i = 0;
                    for (i = 0; i < c.getColumnCount(); i++) {
                        // Null columns and the _id column are left out, and names and values are
                        // added together so they stay aligned by index; for example, a row with
                        // _id=4, Code='A1' and Note=null sends only Code.
                        if (!c.isNull(i) && !c.getColumnName(i).equals("_id")) {
                            columnNames.add(c.getColumnName(i));
                            columnValues.add(c.getString(i));
                        }
                    }
                    result = saveRecord(tableName, idColumnName, columnNames, columnValues, rowId);
                    if (!result.success)
                        break;

                    // Removed only after the save succeeds; the break above leaves the failed
                    // row's entry in place.
                    FibreDatabaseHelper.removeJournalEntry(db, tableName, rowId);

                    Progress progress = getProgress().tableProgress.get(tableName);
                    if (progress != null)
                        progress.value++;
                    getProgress().tableProgress.put(tableName, progress);

                    publishProgress(getProgress());

                    // The cursor moves on only after a successful save, so the loop ends either at
                    // the last row or at the first failure.
                    c.moveToNext();
                }
            }

            c.close();
        }

        return result;
    }

    /**
     * Like deleteRecord, it converts an exception from the service into a logged failure result.
     */
    private FibreResult saveRecord(String tableName, String idColumnName, List<String> columnNames, List<String> columnValues, String rowId) {
        FibreResult result;
        try {
            result = getService().saveRecord(parameters.getAuthenticationToken(),
                    parameters.getPublication().subscriptionId,
                    tableName,
                    idColumnName,
                    rowId,
                    columnNames,
                    columnValues);
        } catch (Exception e) {
            writeToServerLog(parameters, "ERROR", "Save Record", "saveRecord", "Unknown Error", e.getMessage());
            result = new FibreResult(false, e.getMessage());
        }
        return result;
    }

    private String[] getModifiedTableNames(SQLiteDatabase db) {
        return getStrings(db, "SELECT DISTINCT TableName FROM Journal");
    }

    /**
     * Collects the first column of every result row into an array; no rows give an empty array.
     */
    private String[] getStrings(SQLiteDatabase db, String sql) {
        Cursor c = db.rawQuery(sql, null);
        c.moveToFirst();
        ArrayList<String> result = new ArrayList<String>();
        while (!c.isAfterLast()) {
            result.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        return result.toArray(new String[]{});
    }

    /**
     * Returns the first KeyColumnName listed for the table, or null if none is listed.
     */
    private String getIdColumnName(SQLiteDatabase db, String tableName) {
        String result = null;
        Cursor c = db.rawQuery("SELECT KeyColumnName FROM TableKeys WHERE TableName = ?", new String[]{tableName});
        if (c.moveToFirst())
            result = c.getString(0);
        c.close();
        return result;
    }

    /**
     * Publishes only when the task shows a dialog; the per-table state is collapsed into one
     * Progress and passed to the overload that takes a Progress.
     */
    private void publishProgress(UploadProgress progress) {
        if (getShowDialog())
            publishProgress(getProgress(progress));
    }

    /**
     * The LinkedHashMap keeps tables in insertion order, which is the order the journal query
     * returned them, so the dialog lines keep that order.
     */
    private UploadProgress getProgress() {
        if (progress == null) {
            progress = new UploadProgress();
            progress.tableProgress = new LinkedHashMap<String, Progress>();
        }
        return progress;
    }

    /**
     * Sums value and max over all tables and builds one line per table under a fixed heading; with
     * no tables, the result is just the heading at 0 of 0.
     */
    private Progress getProgress(UploadProgress progress) {
        String message = "";
        int current = 0;
        int max = 0;

        if (progress != null && progress.tableProgress != null && progress.tableProgress.size() > 0) {
            message = "";
            int count = 0;
            for (Map.Entry<String, Progress> entry : this.progress.tableProgress.entrySet()) {
                Progress tableProgress = entry.getValue();
                String tableName = entry.getKey();
                current += tableProgress.value;
                max += tableProgress.max;
                String tableMessage;
                // A 0/0 table shows only its name; others show "name (value / max)", with ">> "
                // before the current table, for example ">> Orders (2 / 5)".
                if (tableProgress.value == 0 && tableProgress.max == 0)
                    tableMessage = String.format("%s\n", tableName);
                else
                    tableMessage = String.format("%s%s (%d / %d)\n", (tableName.equalsIgnoreCase(progress.currentTableName) ? ">> " : ""), tableName, tableProgress.value, tableProgress.max);
                // The first line starts the message and each later line is appended, giving one
                // line per table in map order.
                if (count == 0)
                    message = tableMessage;
                else
                    message = String.format("%s%s", message, tableMessage);
                count++;
            }
        }

        message = String.format("Uploading saved and deleted rows:\n\n%s", message);
        return new Progress(message, current, max);
    }

    @Override
    protected boolean getDialogIsCancellable() {
        return false;
    }

    @Override
    protected boolean getDialogIsIndeterminate() {
        return true;
    }

    @Override
    protected String getDialogMessage() {
        return "Contacting the server.";
    }

    @Override
    protected String getDialogTitle() {
        return "Synchronising";
    }

    /**
     * Carries the authentication token (held by the superclass) with the settings used for server
     * logging and the publication being uploaded.
     */
    public static class ClientServiceUploadChangesParameters<S extends FibreSettings> extends ServiceAuthenticatedParameters {
        private S settings;
        private Publication publication;

        ClientServiceUploadChangesParameters(String authenticationToken, S settings, Publication publication) {
            super(authenticationToken);

            this.settings = settings;
            this.publication = publication;
        }

        public Publication getPublication() {
            return publication;
        }

        public S getSettings() {
            return settings;
        }
    }
}
