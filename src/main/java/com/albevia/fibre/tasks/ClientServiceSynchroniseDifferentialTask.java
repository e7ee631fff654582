/*
 * Runs a differential synchronisation for one subscription through
 * ClientService.synchroniseDifferential. It returns a DifferentialSynchronisationResult. The
 * constructor stores the token and subscription id in a nested Parameters object, and
 * performAction passes them to the service. The dialog is non-cancellable and indeterminate, and
 * it is titled "Synchronising".
 */
package com.albevia.fibre.tasks;

import android.content.Context;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.DifferentialSynchronisationResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceSynchroniseDifferentialTask extends ClientServiceTask<ClientServiceSynchroniseDifferentialTask.Parameters, DifferentialSynchronisationResult> {

	/**
	 * Built by setParameters during construction and returned by getParameters.
	 */
	private Parameters parameters;
	
	/**
	 * Takes a Context rather than an Activity, so it is not tied to an activity.
	 */
	public ClientServiceSynchroniseDifferentialTask(Context activity, ClientService clientService, String authenticationToken, String subscriptionId, boolean showDialog, ObjectCallback<DifferentialSynchronisationResult> callback) {
		super(activity, clientService, showDialog, callback);
		setParameters(authenticationToken, subscriptionId);
	}
	
	private void setParameters(String authenticationToken, String subscriptionId) {
		parameters = new Parameters(authenticationToken, subscriptionId);
	}

	@Override
	protected DifferentialSynchronisationResult performAction(ClientService clientService, Parameters parameters) {
		// The result is returned as is; acting on its content is left to the callback.
		return clientService.synchroniseDifferential(parameters.getAuthenticationToken(), parameters.getSubscriptionId());
	}

	@Override
	protected Parameters getParameters() {
		return parameters;
	}

	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}



	@Override
	protected boolean getDialogIsIndeterminate() {
		// Indeterminate because the service call reports no progress.
		return true;
	}

	@Override
	protected String getDialogMessage() {
		return "Contacting the server.";
	}

	@Override
	protected String getDialogTitle() {
		return "Synchronising";
	}
	
	/**
	 * Holds the subscription id next to the inherited authentication token.
	 */
	public static class Parameters extends ServiceAuthenticatedParameters {

		private String subscriptionId;

		public Parameters(String authenticationToken, String subscriptionId) {
			super(authenticationToken);
			this.subscriptionId = subscriptionId;
		}
		
		/* Getters */
		public String getSubscriptionId() {
			return subscriptionId;
		}
	}
}
