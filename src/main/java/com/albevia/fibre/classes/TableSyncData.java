package com.albevia.fibre.classes;

/**
 * Contains synchronisation information for a table in the database.
 */
public class TableSyncData {

    /**
     * The name of the table which this object holds information for.
     */
    public String tableName;

    /**
     * The name of the ID column in the table.
     */
    public String idColumnName;

    /**
     * The IDs of objects to the table which have been modified / created.
     */
    public String[] modifiedIds;

    /**
     * The IDs of objects to the table which have been deleted.
     */
     public String[] deletedIds;
}
