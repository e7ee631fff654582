/*
 * Serializable holder for a filter's title and the database, table and view names it applies to,
 * plus a safeTableName and a filterID.
 */
package com.albevia.fibre.classes;

import java.io.Serializable;

public class FilterSettings implements Serializable {

    private static final long serialVersionUID = 8711487739509694364L;
    public String title;
    public String databaseName;
    public String tableName;
    public String viewName;
    public String safeTableName;
    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public String filterID;

    public FilterSettings(String title, String databaseName, String tableName, String safeTableName, String viewName) {
        this.title = title;
        this.databaseName = databaseName;
        this.tableName = tableName;
        this.safeTableName = safeTableName;
        this.viewName = viewName;
    }
}
