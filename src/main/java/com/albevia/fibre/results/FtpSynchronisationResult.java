/*
 * FibreResult subclass adding a synchronisation id string.
 */
package com.albevia.fibre.results;

public class FtpSynchronisationResult extends FibreResult
{
    public static final String SYNCHRONISATION_ID = "SynchronisationId";

    public String synchronisationId;
}
