/*
 * Subscribes the authenticated user to one publication by calling ClientService.subscribe with the
 * token and the publication id. It returns the service's SubscribeResult. The constructor stores
 * both inputs in a nested parameters object, and performAction reads them back. The dialog is
 * non-cancellable and indeterminate, with a generic message about contacting the server.
 */
package com.albevia.fibre.tasks;

import android.app.Activity;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.SubscribeResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceSubscribeTask extends ClientServiceTask<ClientServiceSubscribeTask.ClientServiceSubscribeParameters, SubscribeResult> {

	/**
	 * Assigned once by setParameters from the constructor and read through getParameters.
	 */
	private ClientServiceSubscribeParameters parameters;
	
	public ClientServiceSubscribeTask(Activity activity, ClientService clientService, String authenticationToken, String publicationId, boolean showDialog, ObjectCallback<SubscribeResult> callback) {
		super(activity, clientService, showDialog, callback);
		setParameters(authenticationToken, publicationId);
	}
	
	private void setParameters(String authenticationToken, String publicationId) {
		parameters = new ClientServiceSubscribeParameters(authenticationToken, publicationId);
	}

	@Override
	protected SubscribeResult performAction(ClientService clientService, ClientServiceSubscribeParameters parameters) {
		// The SubscribeResult is handed back unchanged for the base task to deliver to the
		// callback.
		return clientService.subscribe(parameters.getAuthenticationToken(), parameters.getPublicationId());
	}

	@Override
	protected ClientServiceSubscribeParameters getParameters() {
		return parameters;
	}

	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// Indeterminate because subscribe reports no progress counts.
		return true;
	}

	@Override
	protected String getDialogMessage() {
		return "Contacting the server.";
	}

	@Override
	protected String getDialogTitle() {
		return "Subscribing";
	}
	
	/**
	 * Adds the publication id to the inherited token; it is the only extra input to subscribe.
	 */
	public static class ClientServiceSubscribeParameters extends ServiceAuthenticatedParameters {

		private String publicationId;
		
		public ClientServiceSubscribeParameters(String authenticationToken, String publicationId) {
			super(authenticationToken);
			this.publicationId = publicationId;
		}
		
		/* Getters */
		public String getPublicationId() {
			return publicationId;
		}
	}
}
