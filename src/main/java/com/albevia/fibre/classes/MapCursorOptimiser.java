/*
 * Reads a latitude and a longitude from the current row through the inherited getDouble and wraps
 * them in a Google Maps LatLng. The two column names are set once at construction, defaulting to
 * "Latitude" and "Longitude", and cannot change afterwards because the setters are private.
 */
package com.albevia.fibre.classes;

import com.google.android.gms.maps.model.LatLng;

public class MapCursorOptimiser extends CursorOptimiser {
	private String latitudeColumnName;
	private String longitudeColumnName;
	
	public MapCursorOptimiser() {
		this("Latitude", "Longitude");
	}

	public MapCursorOptimiser(String latitudeColumnName, String longitudeColumnName) {
		super();
		this.setLatitudeColumnName(latitudeColumnName);
		this.setLongitudeColumnName(longitudeColumnName);
	}

	public String getLatitudeColumnName() {
		return latitudeColumnName;
	}
	
	private void setLatitudeColumnName(String latitudeColumnName) {
		this.latitudeColumnName = latitudeColumnName;
	}

	public String getLongitudeColumnName() {
		return longitudeColumnName;
	}
	
	private void setLongitudeColumnName(String longitudeColumnName) {
		this.longitudeColumnName = longitudeColumnName;
	}

	/**
	 * Both values come from whatever row the cursor is on when this is called. LatLng clamps
	 * latitude to -90..90 and wraps longitude into -180..180.
	 */
	public LatLng getLatLng() {
		double latitude = getDouble(this.getLatitudeColumnName());
		double longitude = getDouble(this.getLongitudeColumnName());
		LatLng latLong = new LatLng(latitude, longitude);
		return latLong;
	}
}
