/*
 * Adds the publication list that ClientService builds from the PUBLICATIONS_LIST response property
 * on success.
 */
package com.albevia.fibre.results;

import com.albevia.fibre.valueobjects.Publication;

import java.util.ArrayList;

public class GetAvailablePublicationsResult extends FibreResult
{
    public static final String PUBLICATIONS_LIST = "PublicationsList";

    public ArrayList<Publication> publicationsList;
}
