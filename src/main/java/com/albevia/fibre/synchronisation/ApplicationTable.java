/*
 * Holds the server rows of one synchronised table, indexed by row id, and builds the where clause
 * that selects one local row by that id.
 */
package com.albevia.fibre.synchronisation;

import com.albevia.fibre.helpers.FilterHelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.local.JSONObject;

/**
 * A table taking part in a differential synchronisation, read by Gson from the
 * AvailableTables/AvailableTable nodes: its server name, local (safe) name and row id column, plus
 * the rows the server sent for it, keyed by upper-cased row id.
 */
public class ApplicationTable {
	public String TableName;
	public String SafeTableName;
	public String RowIdColumnName;

	/**
	 * Transient so Gson leaves it alone; only loadDataObjects fills it.
	 */
	private transient Map<String, JSONObject> dataObjects = new LinkedHashMap<>();

	public String getWhereClause() {
		return FilterHelper.getEqualsSelectionArgFilter(RowIdColumnName);
	}

	public void loadDataObjects(List<JSONObject> objects) {
		dataObjects = new LinkedHashMap<>();
		for (JSONObject object : objects) {
			// Keys are upper-cased, so lookups must upper-case the id too; a later row with the
			// same id replaces the earlier one under that key.
			dataObjects.put(object.optString(RowIdColumnName).toUpperCase(), object);
		}
	}

	public Map<String, JSONObject> getDataObjects() {
		return dataObjects;
	}
}
