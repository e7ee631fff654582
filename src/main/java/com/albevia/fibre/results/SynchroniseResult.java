/*
 * FibreResult whose publication can only be set through its sole constructor, which also takes
 * success and message; there is no setter.
 */
package com.albevia.fibre.results;

import com.albevia.fibre.valueobjects.Publication;

public class SynchroniseResult extends FibreResult
{
    public SynchroniseResult(boolean success, String message, Publication publication)
    {
        super(success, message);
        this.publication = publication;
    }

    public Publication getPublication()
    {
        return publication;
    }

    private Publication publication;
}
