/*
 * Registers Uri patterns for sqlite_master and for the FilterCriteria and Filters tables, whole or
 * by row number, under this provider's authority, and maps each match to a MIME type. Table lookup
 * and all database work come from CommonContentProvider and GenericContentProvider.
 */
package com.albevia.fibre.contentproviders;

import android.net.Uri;

public class FilterCommonContentProvider extends CommonContentProvider {

    public static final String
            AUTHORITY = "com.albevia.fibre.filtercommonprovider",
            CONTENT_TYPE_SQLITE_MASTER = "vnd.android.cursor.dir/sqlite_master",

    CONTENT_TYPE_FILTER_CRITERIA = "vnd.android.cursor.dir / FilterCriteria",
            CONTENT_TYPE_FILTERS = "vnd.android.cursor.dir / Filters",

    CONTENT_ITEM_TYPE_FILTER_CRITERIA = "vnd.android.cursor.item / FilterCriteria",
            CONTENT_ITEM_TYPE_FILTERS = "vnd.android.cursor.item / Filters";

    public static final Uri
            CONTENT_URI_SQLITE_MASTER = Uri.parse("content://com.albevia.fibre.filtercommonprovider/sqlite_master"),
            CONTENT_URI_FILTER_CRITERIA = Uri.parse("content://com.albevia.fibre.filtercommonprovider/FilterCriteria"),
            CONTENT_URI_FILTERS = Uri.parse("content://com.albevia.fibre.filtercommonprovider/Filters");

    private static final int
            URI_FILTER_CRITERIA_ALL = 1013, URI_FILTER_CRITERIA_SINGLE = 1014,
            URI_FILTERS_ALL = 1015, URI_FILTERS_SINGLE = 1016;

    @Override
    public void buildUris() {
        // getAuthority returns the same AUTHORITY constant, so all five patterns share one
        // authority; each table gets a plain path and a "/#" path for one numbered row.
        getUriMatcher().
                addURI(getAuthority(), TABLE_SQLITE_MASTER, URI_SQLITE_MASTER_ALL);

        getUriMatcher().
                addURI(AUTHORITY, "FilterCriteria", URI_FILTER_CRITERIA_ALL);
        getUriMatcher().
                addURI(AUTHORITY, getSinglePath("FilterCriteria"), URI_FILTER_CRITERIA_SINGLE);

        getUriMatcher().
                addURI(AUTHORITY, "Filters", URI_FILTERS_ALL);
        getUriMatcher().
                addURI(AUTHORITY, getSinglePath("Filters"), URI_FILTERS_SINGLE);
    }


    @Override
    public String getType(Uri uri) {
        switch (getUriMatcher().match(uri)) {

            case URI_FILTER_CRITERIA_ALL:
                return CONTENT_TYPE_FILTER_CRITERIA;
            case URI_FILTER_CRITERIA_SINGLE:
                return CONTENT_ITEM_TYPE_FILTER_CRITERIA;

            case URI_FILTERS_ALL:
                return CONTENT_TYPE_FILTERS;
            case URI_FILTERS_SINGLE:
                return CONTENT_ITEM_TYPE_FILTERS;

            case URI_SQLITE_MASTER_ALL:
                return CONTENT_TYPE_SQLITE_MASTER;

            default:
                // Unmatched Uris return null here rather than throwing as CustomContentProvider
                // does.
                return null;
        }
    }

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }
}
