/*
 * Holds one log record and converts it to and from JSON with Gson. The record has a date,
 * publication id and name, user, table, record id and number, action and details. Entries are
 * built from explicit values, or from a Publication stamped with the current time. Gson reads the
 * private fields directly, so the JSON keys follow the field names. Equality and hashing cover all
 * nine fields.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.valueobjects.Publication;
import com.google.gson.Gson;

import java.util.Date;
import java.util.Objects;

public class DetailedLogEntry
{
    private String toJSON(Gson gson)
    {
        return gson.toJson(this);
    }

    public String toJSON()
    {
        return toJSON(new Gson());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        // Dates are compared by toString(), so entries that differ by less than a second compare
        // equal. hashCode hashes the same string form of the Date, so such equal entries hash alike.
        if (o == null || getClass() != o.getClass()) return false;
        DetailedLogEntry that = (DetailedLogEntry) o;
        return Objects.equals(getLogDate().toString(), that.getLogDate().toString()) &&
                Objects.equals(getPublicationId(), that.getPublicationId()) &&
                Objects.equals(getPublicationName(), that.getPublicationName()) &&
                Objects.equals(getUserName(), that.getUserName()) &&
                Objects.equals(getTableName(), that.getTableName()) &&
                Objects.equals(getRecordId(), that.getRecordId()) &&
                Objects.equals(getRecordNumber(), that.getRecordNumber()) &&
                Objects.equals(getAction(), that.getAction()) &&
                Objects.equals(getDetails(), that.getDetails());
    }

    @Override
    public int hashCode()
    {
        // Objects.toString with a null default lets a null date hash without throwing.
        return Objects.hash(Objects.toString(getLogDate(), null), getPublicationId(), getPublicationName(), getUserName(), getTableName(),
                getRecordId(), getRecordNumber(), getAction(), getDetails());
    }

    /**
     * Stamps the entry with the current time. The publication must be non-null, since its fields
     * are read directly.
     */
    public DetailedLogEntry(Publication publication, String userName, String tableName, String recordId,
            String recordNumber, String action, String details)
    {
        updateFromValues(new Date(),
                publication.publicationId,
                publication.publicationName, userName, tableName, recordId, recordNumber, action, details);
    }

    public DetailedLogEntry(Date logDate, String publicationId, String publicationName, String userName,
            String tableName,
            String recordId,
            String recordNumber, String action, String details)
    {
        updateFromValues(logDate, publicationId, publicationName, userName, tableName, recordId, recordNumber, action,
                details);
    }

    /**
     * Both constructors set every field here. The Date is stored as given, not copied, so later
     * changes to it show in the entry.
     */
    private void updateFromValues(Date logDate, String publicationId, String publicationName, String userName,
            String tableName, String recordId, String recordNumber, String action, String details)
    {
        this.logDate = logDate;
        this.publicationId = publicationId;
        this.publicationName = publicationName;
        this.userName = userName;
        this.tableName = tableName;
        this.recordId = recordId;
        this.recordNumber = recordNumber;
        this.action = action;
        this.details = details;
    }

    /**
     * Gson fills the fields by reflection, and a key missing from the JSON leaves its field null.
     */
    private static DetailedLogEntry fromJSON(Gson gson, String jsonString)
    {
        return gson.fromJson(jsonString, DetailedLogEntry.class);
    }

    public static DetailedLogEntry fromJSON(String jsonString)
    {
        return fromJSON(new Gson(), jsonString);
    }

    private Date logDate;

    /**
     * The getter is private, so only code in this class reads the date through it.
     */
    private Date getLogDate()
    {
        return logDate;
    }

    public void setLogDate(Date logDate)
    {
        this.logDate = logDate;
    }

    private String publicationId;

    public String getPublicationId()
    {
        return publicationId;
    }

    public void setPublicationId(String publicationId)
    {
        this.publicationId = publicationId;
    }

    private String publicationName;

    public String getPublicationName()
    {
        return publicationName;
    }

    public void setPublicationName(String publicationName)
    {
        this.publicationName = publicationName;
    }

    private String userName;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    private String tableName;

    public String getTableName()
    {
        return tableName;
    }

    public void setTableName(String tableName)
    {
        this.tableName = tableName;
    }

    private String recordId;

    /**
     * Private, like getRecordNumber, so it is used only inside this class, by equals and hashCode.
     */
    private String getRecordId()
    {
        return recordId;
    }

    public void setRecordId(String recordId)
    {
        this.recordId = recordId;
    }

    private String recordNumber;

    private String getRecordNumber()
    {
        return recordNumber;
    }

    public void setRecordNumber(String recordNumber)
    {
        this.recordNumber = recordNumber;
    }

    private String action;

    public String getAction()
    {
        return action;
    }

    public void setAction(String action)
    {
        this.action = action;
    }

    private String details;

    public String getDetails()
    {
        return details;
    }

    public void setDetails(String details)
    {
        this.details = details;
    }
}
