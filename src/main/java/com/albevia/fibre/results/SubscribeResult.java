/*
 * Adds publication, subscription and URL fields; ClientService.subscribe fills only subscription,
 * from the SUBSCRIPTION response property.
 */
package com.albevia.fibre.results;

import com.albevia.fibre.valueobjects.Publication;
import com.albevia.fibre.valueobjects.Subscription;

public class SubscribeResult extends FibreResult
{
    public static final String SUBSCRIPTION = "Subscription";

    public Publication publication;
    public Subscription subscription;
    public String fibreUrl;
}
