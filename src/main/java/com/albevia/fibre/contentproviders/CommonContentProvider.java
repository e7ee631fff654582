/*
 * Base for providers whose table is the first path segment of the Uri and whose UriMatcher
 * patterns are registered by the subclass's buildUris into a matcher created on first use.
 */
package com.albevia.fibre.contentproviders;

import android.content.UriMatcher;
import android.net.Uri;

import java.util.List;

public abstract class CommonContentProvider extends GenericContentProvider {

    public static final String
            TABLE_SQLITE_MASTER = "sqlite_master";

    protected static final int
            URI_SQLITE_MASTER_ALL = 1000,
            URI_IMAGES_ALL = 1015,
            URI_IMAGES_SINGLE = 1016;

    private UriMatcher uriMatcher;

    public CommonContentProvider() {
        // buildUris runs here, before any subclass constructor body executes.
        buildUris();
    }

    public abstract void buildUris();

    /**
     * Appends the UriMatcher number wildcard: "Filters" becomes "Filters/#".
     */
    public static final String getSinglePath(String path) {
        return String.format("%s/%s", path, "#");
    }

    @Override
    public String getTable(Uri uri) {
        List<String> pathSegments = uri.getPathSegments();
        if (pathSegments.size() == 0)
            return null;
        return pathSegments.get(0);
    }

    protected UriMatcher getUriMatcher() {
        if (uriMatcher == null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        }
        return uriMatcher;
    }

}
