/*
 * Maps a journal entry's one-letter action code to an enum and supplies the row id as the single
 * argument of the table's one-row where clause.
 */
package com.albevia.fibre.synchronisation;

import org.json.local.JSONObject;

/**
 * One server journal entry of a differential synchronisation, read by Gson from the
 * JournalEntries/JournalEntry nodes: a row of a table that was saved ("S") or deleted ("D").
 * Data is the row itself for a save, filled in from the table data.
 */
public class JournalEntry {
	public String TableName;
	public String RowID;
	public String Action;
	/**
	 * Transient so Gson never fills it; it stays null until set from the table data.
	 */
	public transient JSONObject Data;

	public ActionTypeEnum getActionType() {
		if ("S".equalsIgnoreCase(Action)) return ActionTypeEnum.Save;
		if ("D".equalsIgnoreCase(Action)) return ActionTypeEnum.Delete;
		// The match ignores case, so "s" also means Save; any other code, null included, gives
		// Unknown.
		return ActionTypeEnum.Unknown;
	}

	/**
	 * The arguments for ApplicationTable.getWhereClause.
	 */
	public String[] getWhereArgs() {
		return new String[]{RowID};
	}

	public enum ActionTypeEnum {
		Save,
		Delete,
		Unknown
	}
}
