/*
 * Keeps a Journal table in step with row changes by generating SQLite triggers that record the
 * table name, key value, an action code and a timestamp for every insert, update and delete. It
 * also provides the maintenance around that table. updateFibreTriggers reads every trigger from
 * sqlite_master and drops those on tables FibreTable knows. It then rebuilds them from that same
 * list with each table's current key column, so the drop has to come first to free the trigger
 * names. The other methods remove journal rows, add the Timestamp column to older databases and
 * serialise the journal to JSON for display.
 */
package com.albevia.fibre.helpers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.albevia.fibre.classes.JournalEntry;
import com.albevia.fibre.classes.Trigger;
import com.albevia.fibre.dbobjects.FibreTable;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class FibreDatabaseHelper {
    /**
     * Arguments are the table name, the event keyword and the trigger body; for table Orders on
     * INSERT the trigger is named TRIGGER_Orders_INSERT.
     */
    private static final String FORMAT_CREATE_TRIGGER = "CREATE TRIGGER TRIGGER_%1$s_%2$s AFTER %2$s ON %1$s FOR EACH ROW BEGIN %3$s END";
	/**
	 * NEW is the row after an insert; the OLD format below reads the row before an update or
	 * delete, since SQLite gives delete triggers no NEW row.
	 */
	private static final String FORMAT_INNER_SQL_NEW = "INSERT INTO Journal (TableName, RowId, Action, Timestamp) VALUES ('%s', NEW.%s, '%s', datetime());";
    private static final String FORMAT_INNER_SQL_OLD = "INSERT INTO Journal (TableName, RowId, Action, Timestamp) VALUES ('%s', OLD.%s, '%s', datetime());";
    /**
     * Action codes written to Journal.Action: D for deletes, S for both inserts and updates.
     */
    private static final String ACTION_DELETE = "D";
    private static final String ACTION_SAVE = "S";

    public static final String TAG = "FibreDatabaseHelper";

    /**
     * Removes every journal row for one table and key value, so that row's recorded changes are
     * dropped; keyValue is bound as text.
     */
    public static void removeJournalEntry(SQLiteDatabase db, String tableName, String keyValue){
        db.execSQL("DELETE FROM Journal WHERE TableName = ? AND RowId = ?", new String[]{tableName, keyValue});
    }

    /**
     * Returns false on any failure, including the column already existing, so callers can run it
     * on every upgrade and just read the result.
     */
    public static boolean updateJournalToAddTimestamp(SQLiteDatabase db){
        try {
            db.execSQL("ALTER TABLE JOURNAL ADD COLUMN Timestamp TEXT");
            return true;
        }catch (Exception ex){
            return false;
        }
    }

    /**
     * The list is captured before dropping, so the recreated triggers are derived from what
     * existed, one per original trigger on a Fibre table.
     */
    public static void updateFibreTriggers(SQLiteDatabase db){
        List<Trigger> triggers = dropFibreTriggers(db);
        recreateFibreTriggers(db, triggers);
    }

    private static List<Trigger> dropFibreTriggers(SQLiteDatabase db){
        Log.w(TAG, "dropFibreTriggers.begin");

        List<Trigger> triggers = getFibreTriggers(db);
        for (Trigger trigger : triggers){
            // Triggers on tables FibreTable does not know stay in the returned list but are left
            // in place; recreateFibreTriggers skips them with the same test.
            if (FibreTable.getByLocalTableName(db, trigger.TableName) == null){
                // Trigger isn't related to a Fibre table
                continue;
            }
            db.execSQL(String.format("DROP TRIGGER %s", trigger.Name));
        }

        return triggers;
    }

    private static void recreateFibreTriggers(SQLiteDatabase db, List<Trigger> triggers){
        Log.w(TAG, "recreateFibreTriggers.begin");

        for (Trigger trigger : triggers){
            FibreTable fibreTable = FibreTable.getByLocalTableName(db, trigger.TableName);
            if (fibreTable == null){
                // Trigger isn't related to a Fibre table
                continue;
            }

            String keyColumnName = fibreTable.KeyColumnName;
            String eventTypeName;
            String actionType;
            String innerSqlFormat = FORMAT_INNER_SQL_OLD;

            // Anything that is not Delete or Insert is rebuilt as an UPDATE trigger, which keeps
            // the OLD format set above.
            switch(trigger.getFibreTriggerType()){
                case Delete:
                    actionType = ACTION_DELETE;
                    eventTypeName = "DELETE";
                    break;
                case Insert:
                    actionType = ACTION_SAVE;
                    eventTypeName = "INSERT";
                    innerSqlFormat = FORMAT_INNER_SQL_NEW;
                    break;
                default:
                    actionType = ACTION_SAVE;
                    eventTypeName = "UPDATE";
                    break;
            }

            // Example: table Orders with key Id on INSERT gives INSERT INTO Journal (...) VALUES
            // ('Orders', NEW.Id, 'S', datetime());, which the next line wraps in CREATE TRIGGER
            // ... BEGIN ... END.
            String innerSql = String.format(innerSqlFormat, trigger.TableName, keyColumnName, actionType);
            String sql = String.format(FORMAT_CREATE_TRIGGER, trigger.TableName, eventTypeName, innerSql);

            db.execSQL(sql);
        }
    }

    private static List<Trigger> getFibreTriggers(SQLiteDatabase db){
        List<Trigger> triggers = new ArrayList<>();

        // upper() matches the type whatever its case; the column indexes 0 to 2 read below follow
        // this SELECT order.
        Cursor cursor = db.rawQuery("SELECT Name, tbl_Name, Sql FROM sqlite_master WHERE upper(Type) = 'TRIGGER'", null);
        if (cursor != null){
            if(cursor.moveToFirst()){
                while(!cursor.isAfterLast()){
                    Trigger trigger = new Trigger();
                    trigger.Name = cursor.getString(0);
                    trigger.TableName = cursor.getString(1);
                    trigger.Sql = cursor.getString(2);

                    triggers.add(trigger);

                    cursor.moveToNext();
                }
			}

			cursor.close();
		}

        return triggers;
    }

    private final static String EMPTY_JOURNAL = "[Empty Journal]";
    private static final String ERROR_READING_JOURNAL = "[Error Reading Journal]";

    public static String getJournalContents(SQLiteDatabase db){
        List<JournalEntry> journalEntries = new ArrayList<>();

        try {
            // Ordering by _id lists entries in the order they were journalled.
            Cursor c = db.rawQuery("SELECT * FROM Journal ORDER BY _id", null);
            // A null cursor yields the plain marker string rather than JSON.
            if (c == null) {
                return EMPTY_JOURNAL;
            }

            StringBuilder journalContents;
            if (c.moveToFirst()) {
                journalContents = new StringBuilder(getJournalHeader(c));

                while (!c.isAfterLast()) {
                    journalEntries.add(new JournalEntry(c));
                    c.moveToNext();
                }
            }

            c.close();

            // An empty journal still serialises as a one-element array holding EMPTY_ENTRY.
            if (journalEntries.size() == 0) {
                journalEntries.add(JournalEntry.EMPTY_ENTRY);
            }
        }catch(Exception ex){
            // The error entry is appended after any rows already read, so a partial read still
            // shows the entries that succeeded.
            journalEntries.add(JournalEntry.ERROR_READING_JOURNAL_ENTRY);
        }
        
        Gson gson = new Gson();
        return gson.toJson(journalEntries);
    }
	
	/**
	 * Joins the column names with ", ", for example "_id, TableName, RowId"; any exception
	 * replaces the whole header with its message.
	 */
	private static String getJournalHeader(Cursor c){
		String header = "";
		try {
			for (int i = 0; i < c.getColumnCount(); i++) {
				if (header != "") {
					header = String.format("%s, ", header);
				}

				header = String.format("%s%s", header, c.getColumnName(i));
			}
		}catch(Exception ex){
			header = ex.getMessage();
		}
		
		return header;
	}

	/**
	 * Formats one row's values the same way, quoting each as 'value' and writing NULL for nulls,
	 * for example "'1', 'Orders', NULL".
	 */
	private static String getJournalString(Cursor c){
		String journal = "";
		try {
			for (int i = 0; i < c.getColumnCount(); i++) {
				if (journal != "") {
					journal = String.format("%s, ", journal);
				}

				String value = c.getString(i);
				if (value == null){
					journal = String.format("%sNULL", journal);
				}
				else {
					journal = String.format("%s'%s'", journal, value);
				}
			}
		}catch(Exception ex){
			journal = ex.getMessage();
		}
		
		return journal;
	}
}
