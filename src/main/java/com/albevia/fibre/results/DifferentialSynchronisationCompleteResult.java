/*
 * Wraps a list of SynchronisationObject records on top of FibreResult and lets callers pull out
 * the records of one table.
 */
package com.albevia.fibre.results;

import android.text.TextUtils;

import com.albevia.fibre.classes.SynchronisationObject;

import java.util.ArrayList;
import java.util.List;

public class DifferentialSynchronisationCompleteResult extends FibreResult
{

    /**
     * Hides FibreResult's factory so the no-network failure comes back typed as this subclass.
     */
    public static DifferentialSynchronisationCompleteResult getNoNetworkResult()
    {
        final DifferentialSynchronisationCompleteResult result = new DifferentialSynchronisationCompleteResult();
        result.markAsNoNetworkResult();
        return result;
    }

    public List<SynchronisationObject> getSynchronisationObjects()
    {
        return synchronisationObjects;
    }

    public void setSynchronisationObjects(List<SynchronisationObject> synchronisationObjects)
    {
        this.synchronisationObjects = synchronisationObjects;
    }

    private List<SynchronisationObject> synchronisationObjects;

    /**
     * Returns null when tableName is null or empty or no list is set; otherwise a new list,
     * possibly empty, of records whose table name equals tableName ignoring case, e.g. "sites"
     * picks a record of "SITES".
     */
    public List<SynchronisationObject> getSynchronisationObjects(final String tableName)
    {
        if (TextUtils.isEmpty(tableName) || getSynchronisationObjects() == null)
            return null;

        List<SynchronisationObject> foundRecords = new ArrayList<SynchronisationObject>();
        for (SynchronisationObject dataRecord : getSynchronisationObjects())
        {
            String recordTableName = dataRecord.getTableName();
            // Records with a null or empty table name are skipped.
            if (!TextUtils.isEmpty(recordTableName) && tableName.equalsIgnoreCase(recordTableName))
            {
                foundRecords.add(dataRecord);
            }
        }

        return foundRecords;
    }

}
