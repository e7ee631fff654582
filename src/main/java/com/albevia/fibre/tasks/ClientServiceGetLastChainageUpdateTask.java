/*
 * Fetches the date of the last chainage file update for a publication by calling
 * ClientService.getLastChainageFileUpdate. The result type is DateResult rather than a plain
 * FibreResult. The constructor builds a nested parameters object from the token and publication
 * id, and performAction passes both to the service in that order. The dialog is non-cancellable
 * and indeterminate, and it is titled "Subscribing".
 */
package com.albevia.fibre.tasks;

import android.app.Activity;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.DateResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceGetLastChainageUpdateTask extends ClientServiceTask<ClientServiceGetLastChainageUpdateTask.ClientServiceGetLastChainageUpdateParameters, DateResult> {

	/**
	 * Filled by setParameters in the constructor and returned unchanged by getParameters.
	 */
	private ClientServiceGetLastChainageUpdateParameters parameters;
	
	public ClientServiceGetLastChainageUpdateTask(Activity activity, ClientService clientService, String authenticationToken, String publicationId, boolean showDialog, ObjectCallback<DateResult> callback) {
		super(activity, clientService, showDialog, callback);
		setParameters(authenticationToken, publicationId);
	}
	
	private void setParameters(String authenticationToken, String publicationId) {
		parameters = new ClientServiceGetLastChainageUpdateParameters(authenticationToken, publicationId);
	}

	@Override
	protected DateResult performAction(ClientService clientService, ClientServiceGetLastChainageUpdateParameters parameters) {
		// The service result is returned without inspection, so callers must check it themselves.
		return clientService.getLastChainageFileUpdate(parameters.getAuthenticationToken(), parameters.getPublicationId());
	}

	@Override
	protected ClientServiceGetLastChainageUpdateParameters getParameters() {
		return parameters;
	}

	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// Indeterminate because the service call gets no progress callbacks.
		return true;
	}

	@Override
	protected String getDialogMessage() {
		return "Contacting the server.";
	}

	@Override
	protected String getDialogTitle() {
		// Uses the same title as the subscribe task.
		return "Subscribing";
	}
	
	/**
	 * Holds the publication id next to the inherited token.
	 */
	public static class ClientServiceGetLastChainageUpdateParameters extends ServiceAuthenticatedParameters {

		private String publicationId;
		
		public ClientServiceGetLastChainageUpdateParameters(String authenticationToken, String publicationId) {
			super(authenticationToken);
			this.publicationId = publicationId;
		}
		
		/* Getters */
		public String getPublicationId() {
			return publicationId;
		}
	}
}
