/*
 * Holds one subscription's ids, user and last sync time taken from a server map; each of the four
 * keys must map to a non-null value, or the constructor throws NullPointerException.
 */
package com.albevia.fibre.valueobjects;

import java.util.Map;

public class Subscription
{
	public static final String SUBSCRIPTION_ID = "SubscriptionId";
	public static final String PUBLICATION_ID = "PublicationId";
	public static final String USER_ID = "UserId";
	public static final String LAST_SYNC_DATE_TIME = "LastSyncDateTime";
	public String subscriptionId;
	public String publicationId;
	public String userId;
	public String lastSyncDateTime;
	
	public Subscription(Map<String, Object> values)
	{
		publicationId = values.get(PUBLICATION_ID).toString();
		subscriptionId = values.get(SUBSCRIPTION_ID).toString();
		userId = values.get(USER_ID).toString();
		lastSyncDateTime = values.get(LAST_SYNC_DATE_TIME).toString();
	}	
}
