/*
 * Stores the user's choice of up to four chainage columns, kept as a fixed-size list whose unused
 * slots are null, along with a map-display flag. The whole object is saved as JSON in a user
 * setting. getChainageDisplaySettings starts from defaults that fill slots 0 to 2. If a non-empty
 * stored value exists, it replaces the defaults completely. save writes the JSON back under the
 * setting name, the current publication's site name and the username. getLabel turns a camel-case
 * column constant into a label split into words.
 */
package com.albevia.fibre.classes;

import android.text.TextUtils;

import com.albevia.fibre.dbobjects.UserSetting;
import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;

public class ChainageDisplaySettings implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String SETTING_NAME = "Chainage.Display";

	public static final int MAX_COLUMN_DISPLAY = 4;
	public static final String C_PRIMARY_LOCATION = "PrimaryLocation";
	public static final String C_CHAINAGE = "Chainage";
	public static final String C_RESPONSE_TIME = "ResponseTime";
	public static final String C_LOCATION = "Location";
	public static final String C_CARRIAGEWAY_NUMBER = "CarriagewayNumber";
	public static final String C_LOCATION_CATEGORY = "LocationCategory";
	public static final String C_STREET = "Street";

	/**
	 * Gson writes this instance field along with the list, so a stored JSON value brings back its
	 * own limit and list contents.
	 */
	private int maxColumnNames = MAX_COLUMN_DISPLAY;

	/**
	 * The constructor argument sets only the capacity, not the size. The constructor fills the
	 * slots so that indexed set and get work.
	 */
	private ArrayList<String> columnNames = new ArrayList<String>(maxColumnNames);

	private boolean displayMap;

	/**
	 * Filling with nulls is required because ArrayList.set throws for an index that has not been
	 * added yet. A new instance therefore has four empty slots.
	 */
	public ChainageDisplaySettings() {
		for(int i = 0; i < maxColumnNames; i++) {
			columnNames.add(null);
		}
		displayMap = false;
	}

	public int getMaxColumnNames() {
		return maxColumnNames;
	}

	public boolean getDisplayMap() {
		return displayMap;
	}

	/**
	 * An index outside 0 to maxColumnNames-1 is ignored without any error.
	 */
	public void setColumnName(int columnIndex, String columnName) {
		if (columnIndex >= getMaxColumnNames()) return;
		if (columnIndex < 0) return;
		columnNames.set(columnIndex, columnName);
	}

	/**
	 * Returns null both for an index out of range and for a slot that was never filled, so callers
	 * cannot tell the two apart.
	 */
	public String getColumnName(int columnIndex) {
		if (columnIndex >= getMaxColumnNames()) return null;
		if (columnIndex < 0) return null;
		return columnNames.get(columnIndex);
	}

	public static ChainageDisplaySettings getDefaultChainageDisplaySettings() {
		ChainageDisplaySettings chainageDisplaySettings = new ChainageDisplaySettings();

		chainageDisplaySettings.setColumnName(0, C_PRIMARY_LOCATION);
		chainageDisplaySettings.setColumnName(1, C_LOCATION);
		chainageDisplaySettings.setColumnName(2, C_CHAINAGE);

		return chainageDisplaySettings;
	}

	public static <S extends FibreSettings> ChainageDisplaySettings getChainageDisplaySettings(S settings) {

		ChainageDisplaySettings chainageDisplaySettings = getDefaultChainageDisplaySettings();

		if (settings == null) return chainageDisplaySettings;
		UserSetting userSetting = UserSetting.getBySettingName(settings, getSettingName());
		// A stored value replaces the defaults entirely. Nothing is merged, so defaults left out
		// of the JSON are not restored.
		if (userSetting != null && !TextUtils.isEmpty(userSetting.SettingValue)) {
			chainageDisplaySettings = ChainageDisplaySettings.deserializeFromJSONString(userSetting.SettingValue);
		}

		return chainageDisplaySettings;
	}

	public <S extends FibreSettings> void save(S settings){
		String jsonString = this.serializeToJSONString();
		// settings must be non-null and have a current publication, because both are dereferenced
		// here. The loader, by contrast, accepts null.
		UserSetting.set(settings, getSettingName(), settings.getCurrentPublication().siteName, settings.getUsername(), jsonString);
	}

	public String serializeToJSONString() {
		return new GsonBuilder().create().toJson(this);
	}

	public static ChainageDisplaySettings deserializeFromJSONString(String json) {
		return new GsonBuilder().create().fromJson(json, ChainageDisplaySettings.class);
	}

	public static String getLabel(String systemName) {
		if (TextUtils.isEmpty(systemName)) return null;
		// The lookahead splits just before each uppercase letter without removing it. For example,
		// "CarriagewayNumber" becomes ["Carriageway", "Number"], and the loop joins the parts as
		// "Carriageway Number".
		String[] parts = systemName.split("(?=[A-Z])");
		String label = "";
		for (String part : parts) {
			label = String.format("%s%s%s", label, TextUtils.isEmpty(label) ? "" : " ", part);
		}
		return label;
	}

	public static String getSettingName(){
		return SETTING_NAME;
	}
}
