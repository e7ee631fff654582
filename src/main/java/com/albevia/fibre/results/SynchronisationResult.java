/*
 * Adds a synchronisation id, which ClientService.beginDownload fills from the response on success.
 */
package com.albevia.fibre.results;

public class SynchronisationResult extends FibreResult
{
    public static final String SYNCHRONISATION_ID = "SynchronisationId";

    public String synchronisationId;
}
