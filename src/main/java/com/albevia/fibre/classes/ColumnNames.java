/*
 * Holds shared column names and builds filters that keep only rows whose latitude and longitude
 * are not empty.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.helpers.FilterHelper;

public class ColumnNames {
    public static final String SITE_NAME = "Sitename";
    public static final String LATITUDE = "Latitude";
    public static final String LONGITUDE = "Longitude";

    public static String getValidLatLngFilter() {
        return FilterHelper.combineFilters(
                FilterHelper.getNotEmptyFilter(LATITUDE),
                FilterHelper.getNotEmptyFilter(LONGITUDE));
    }

    /**
     * Prefixes both columns with the table, so "Site" gives "Site.Latitude" and "Site.Longitude",
     * before FilterHelper combines the two not-empty filters.
     */
    public static String getValidLatLngFilter(String tableName) {
        return FilterHelper.combineFilters(
                FilterHelper.getNotEmptyFilter(String.format("%s.%s", tableName, LATITUDE)),
                FilterHelper.getNotEmptyFilter(String.format("%s.%s", tableName, LONGITUDE)));
    }
}
