/*
 * Removes the user's subscription by calling ClientService.unsubscribe with the token and the
 * subscription id. The constructor stores them in a nested parameters object. performAction reads
 * them back and returns the FibreResult unchanged. The dialog is non-cancellable and
 * indeterminate, and it is titled "Unsubscribing".
 */
package com.albevia.fibre.tasks;

import android.app.Activity;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceUnsubscribeTask extends ClientServiceTask<ClientServiceUnsubscribeTask.ClientServiceUnsubscribeParameters, FibreResult> {

	/**
	 * Set once in the constructor via setParameters; getParameters returns this instance.
	 */
	private ClientServiceUnsubscribeParameters parameters;
	
	public ClientServiceUnsubscribeTask(Activity activity, ClientService clientService, String authenticationToken, String subscriptionId, boolean showDialog, ObjectCallback<FibreResult> callback) {
		super(activity, clientService, showDialog, callback);
		setParameters(authenticationToken, subscriptionId);
	}
	
	private void setParameters(String authenticationToken, String subscriptionId) {
		parameters = new ClientServiceUnsubscribeParameters(authenticationToken, subscriptionId);
	}

	@Override
	protected FibreResult performAction(ClientService clientService, ClientServiceUnsubscribeParameters parameters) {
		// The subscription id is passed exactly as the caller supplied it, with no check for null
		// or empty.
		return clientService.unsubscribe(parameters.getAuthenticationToken(), parameters.getSubscriptionId());
	}

	@Override
	protected ClientServiceUnsubscribeParameters getParameters() {
		return parameters;
	}

	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// Indeterminate because unsubscribe gives no progress counts.
		return true;
	}

	@Override
	protected String getDialogMessage() {
		return "Contacting the server.";
	}

	@Override
	protected String getDialogTitle() {
		return "Unsubscribing";
	}
	
	/**
	 * Adds the subscription id to the inherited authentication token.
	 */
	public static class ClientServiceUnsubscribeParameters extends ServiceAuthenticatedParameters {

		private String subscriptionId;
		
		public ClientServiceUnsubscribeParameters(String authenticationToken, String subscriptionId) {
			super(authenticationToken);
			this.subscriptionId = subscriptionId;
		}
		
		/* Getters */
		public String getSubscriptionId() {
			return subscriptionId;
		}
	}
}
