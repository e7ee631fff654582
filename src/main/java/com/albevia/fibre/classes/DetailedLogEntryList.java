/*
 * A list of log entries that converts to and from a JSON array with Gson. Equality and hashing use
 * ArrayList's element-by-element rules.
 */
package com.albevia.fibre.classes;

import com.google.gson.Gson;

import java.util.ArrayList;

public class DetailedLogEntryList
        extends ArrayList<DetailedLogEntry>
{
    public String toJSON(Gson gson)
    {
        return gson.toJson(this);
    }

    @Override
    public boolean equals(Object o)
    {
        return super.equals(o);
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    public String toJSON()
    {
        return toJSON(new Gson());
    }

    public static DetailedLogEntryList fromJSON(Gson gson, String jsonString)
    {
        return gson.fromJson(jsonString, DetailedLogEntryList.class);
    }

    public static DetailedLogEntryList fromJSON(String jsonString)
    {
        return fromJSON(new Gson(), jsonString);
    }
}
