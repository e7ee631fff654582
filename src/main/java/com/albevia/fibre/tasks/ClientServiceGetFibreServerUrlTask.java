/*
 * Asks the server, through ClientService.getFibreServerUrl, for the server URL that belongs to one
 * publication. The constructor stores the token and publication id in a nested parameters object.
 * performAction reads both back and returns the service's FibreResult as is. The dialog is
 * non-cancellable and indeterminate, and it reuses the "Subscribing" title.
 */
package com.albevia.fibre.tasks;

import android.content.Context;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceGetFibreServerUrlTask extends ClientServiceTask<ClientServiceGetFibreServerUrlTask.ClientServiceGetFibreServerUrlParameters, FibreResult> {

	/**
	 * Created in the constructor via setParameters; getParameters hands out this same instance.
	 */
	private ClientServiceGetFibreServerUrlParameters parameters;
	
	public ClientServiceGetFibreServerUrlTask(Context context, ClientService clientService, String authenticationToken, String publicationId, boolean showDialog, ObjectCallback<FibreResult> callback) {
		super(context, clientService, showDialog, callback);
		setParameters(authenticationToken, publicationId);
	}
	
	private void setParameters(String authenticationToken, String publicationId) {
		parameters = new ClientServiceGetFibreServerUrlParameters(authenticationToken, publicationId);
	}

	@Override
	protected FibreResult performAction(ClientService clientService, ClientServiceGetFibreServerUrlParameters parameters) {
		// The token comes first and the publication id second, matching the getFibreServerUrl
		// signature.
		return clientService.getFibreServerUrl(parameters.getAuthenticationToken(), parameters.getPublicationId());
	}

	@Override
	protected ClientServiceGetFibreServerUrlParameters getParameters() {
		return parameters;
	}

	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// Indeterminate because no progress callbacks are given to the service call.
		return true;
	}

	@Override
	protected String getDialogMessage() {
		return "Contacting the server.";
	}

	@Override
	protected String getDialogTitle() {
		// Shares its title with the subscribe task, so the user sees one wording across the
		// subscription steps.
		return "Subscribing";
	}
	
	/**
	 * Adds the publication id to the inherited authentication token.
	 */
	public static class ClientServiceGetFibreServerUrlParameters extends ServiceAuthenticatedParameters {

		private String publicationId;
		
		public ClientServiceGetFibreServerUrlParameters(String authenticationToken, String publicationId) {
			super(authenticationToken);
			this.publicationId = publicationId;
		}
		
		/* Getters */
		public String getPublicationId() {
			return publicationId;
		}
	}
}
