/*
 * Has no behaviour: the map lets a caller show each table's progress, while currentTableName marks
 * the one being sent.
 */
package com.albevia.fibre.synchronisation;

import com.albevia.fibre.classes.Progress;

import java.util.Map;

/**
 * Progress of an upload of changes: an overall message, the table being sent and the progress of
 * each table, keyed by table name.
 */
public class UploadProgress {
	public String message;
	public String currentTableName;
	public Map<String, Progress> tableProgress;
}
