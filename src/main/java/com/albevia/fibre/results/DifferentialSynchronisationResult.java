/*
 * Carries a differential synchronisation reply: two ids, a server timestamp and an XML payload,
 * each filled by ClientService from the response property named by the matching constant.
 */
package com.albevia.fibre.results;

import java.util.Date;

public class DifferentialSynchronisationResult extends FibreResult
{
    public static final String SYNCHRONISATION_ID = "SynchronisationId";
    public static final String SUBSCRIPTION_ID = "SubscriptionId";
    public static final String SYNCHRONISATION_DATETIME = "SynchronisationDateTime";
    public static final String XML_DATA = "XmlData";

    public String SynchronisationId;
    public String SubscriptionId;
    public Date SynchronisationDateTime;
    public String XmlData;

    /**
     * Hides the base factory so the invalid-parameters failure is typed as this subclass.
     */
    public static DifferentialSynchronisationResult getInvalidParametersResult()
    {
        final DifferentialSynchronisationResult result = new DifferentialSynchronisationResult();
        result.markAsInvalidParametersResult();
        return result;
    }
}
