/*
 * Fetches the list of publications available to an authenticated user. The token is its only
 * input, so it uses ServiceAuthenticatedParameters directly instead of a nested subclass.
 * performAction passes the stored token to ClientService.getAvailablePublications and returns the
 * result unchanged.
 */
package com.albevia.fibre.tasks;

import android.app.Activity;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.GetAvailablePublicationsResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceGetAvailablePublicationsTask extends ClientServiceTask<ServiceAuthenticatedParameters, GetAvailablePublicationsResult> {

	private ServiceAuthenticatedParameters parameters;
	
	public ClientServiceGetAvailablePublicationsTask(Activity activity, ClientService clientService, String authenticationToken, boolean showDialog, ObjectCallback<GetAvailablePublicationsResult> callback) {
		super(activity, clientService, showDialog, callback);
		// No setParameters helper is needed because the token is the only value to store.
		parameters = new ServiceAuthenticatedParameters(authenticationToken);
	}

	@Override
	protected ServiceAuthenticatedParameters getParameters() {
		return parameters;
	}
	
	@Override
	protected GetAvailablePublicationsResult performAction(ClientService clientService, ServiceAuthenticatedParameters parameters) {
		return clientService.getAvailablePublications(parameters.getAuthenticationToken());
	}

	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// Indeterminate because this call reports no progress counts.
		return true;
	}

	@Override
	protected String getDialogMessage() {
		return "Contacting the server.";
	}

	@Override
	protected String getDialogTitle() {
		return "Retrieving Database List";
	}

	@Override
	protected boolean getShowDialog() {
		// Returns false whatever showDialog value the constructor received; the dialog title and
		// message above still describe the dialog.
		return false;
	}
}
