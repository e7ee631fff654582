/*
 * Works out whether a trigger fires on insert, update or delete from its SQL alone; a null
 * statement, or one with no such keyword, gives Unknown. The fields are public and are filled in
 * by whatever reads sqlite_master.
 */
package com.albevia.fibre.classes;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A trigger read from sqlite_master: its name, table and CREATE TRIGGER statement.
 */
public class Trigger {
	/**
	 * The event is the first INSERT, UPDATE or DELETE standing as a whole word in the statement; a
	 * trigger name such as TRIGGER_Damages_INSERT does not count as one.
	 */
	private static final Pattern EVENT_PATTERN = Pattern.compile("\\b(INSERT|UPDATE|DELETE)\\b", Pattern.CASE_INSENSITIVE);

	public String Name;
	public String TableName;
	public String Sql;

	public FibreTriggerTypeEnum getFibreTriggerType() {
		// A null statement is matched as empty text, so it falls through to Unknown.
		Matcher matcher = EVENT_PATTERN.matcher(Sql == null ? "" : Sql);
		if (matcher.find()) {
			// The pattern ignores case, so the match is upper-cased first; "after update on" gives
			// Update.
			switch (matcher.group(1).toUpperCase()) {
				case "INSERT":
					return FibreTriggerTypeEnum.Insert;
				case "UPDATE":
					return FibreTriggerTypeEnum.Update;
				case "DELETE":
					return FibreTriggerTypeEnum.Delete;
			}
		}
		return FibreTriggerTypeEnum.Unknown;
	}

	public enum FibreTriggerTypeEnum {
		Insert,
		Update,
		Delete,
		Unknown
	}
}
