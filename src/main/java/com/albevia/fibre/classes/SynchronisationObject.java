/*
 * Describes one row change to send to the server: a table name, a row id and whether the row was
 * created, updated or deleted. getCount tallies the entries of one type in a list and returns 0
 * for a null or empty list. For example, a list holding Create, Update and Create entries gives 2
 * for Create and 0 for Delete.
 */
package com.albevia.fibre.classes;

import java.util.List;

/**
 * Contains information about an object that needs to be synchronised to the server
 */
public class SynchronisationObject {
    private String tableName;
    private String id;
    private SynchronisationTypeEnum synchronisationType;

    public SynchronisationObject(String tableName, String id, SynchronisationTypeEnum synchronisationType) {
        this.tableName = tableName;
        this.id = id;
        this.synchronisationType = synchronisationType;
    }

    public static int getCount(List<SynchronisationObject> synchronisationObjects, SynchronisationTypeEnum synchronisationType) {
        int count = 0;
        if (synchronisationObjects != null && synchronisationObjects.size() != 0) {
            for (SynchronisationObject synchronisationObject : synchronisationObjects) {
                if (synchronisationObject.getSynchronisationType() == synchronisationType) {
                    count++;
                }
            }
        }

        return count;
    }

    public String getTableName() {
        return tableName;
    }

    public String getID() {
        return id;
    }

    public SynchronisationTypeEnum getSynchronisationType() {
        return synchronisationType;
    }

    public enum SynchronisationTypeEnum {
        Create,
        Update,
        Delete
    }
}
