/*
 * Downloads a signature belonging to a subscription through ClientService.getSignature. The
 * constructor stores the token, subscription id and signature id in a nested parameters object.
 * performAction passes them in that order to the service and returns the FibreResult unchanged.
 * The dialog is non-cancellable and determinate, and its message warns that the time taken depends
 * on connection speed.
 */
package com.albevia.fibre.tasks;

import android.app.Activity;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceGetSignatureTask extends ClientServiceTask<ClientServiceGetSignatureTask.ClientServiceGetSignatureParameters, FibreResult> {

	/**
	 * Set once in the constructor through setParameters and returned by getParameters.
	 */
	private ClientServiceGetSignatureParameters parameters;
	
	public ClientServiceGetSignatureTask(Activity activity, ClientService clientService, String authenticationToken, String subscriptionId, String signatureId, boolean showDialog, ObjectCallback<FibreResult> callback) {
		super(activity, clientService, showDialog, callback);
		setParameters(authenticationToken, subscriptionId, signatureId);
	}
	
	private void setParameters(String authenticationToken, String subscriptionId, String signatureId) {
		parameters = new ClientServiceGetSignatureParameters(authenticationToken, subscriptionId, signatureId);
	}

	@Override
	protected FibreResult performAction(ClientService clientService, ClientServiceGetSignatureParameters parameters) {
		// The order is token, subscription id, then signature id, as getSignature expects.
		return clientService.getSignature(parameters.getAuthenticationToken(), parameters.getSubscriptionId(), parameters.getSignatureId());
	}

	@Override
	protected ClientServiceGetSignatureParameters getParameters() {
		return parameters;
	}
	
	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// Determinate although no progress is reported from performAction.
		return false;
	}

	@Override
	protected String getDialogMessage() {
		return "This may take a few moments depending on your connection speed.";
	}

	@Override
	protected String getDialogTitle() {
		return "Downloading Signature";
	}
	
	/**
	 * Carries the subscription and signature ids on top of the inherited authentication token.
	 */
	public static class ClientServiceGetSignatureParameters extends ServiceAuthenticatedParameters {

		private String subscriptionId;
		private String signatureId;
		
		/**
		 * The ids are stored as given; no null or empty check is made.
		 */
		public ClientServiceGetSignatureParameters(String authenticationToken, String subscriptionId, String signatureId) {
			super(authenticationToken);
			this.subscriptionId = subscriptionId;
			this.signatureId = signatureId;
		}
		
		/* Getters */
		public String getSignatureId() {
			return signatureId;
		}
		public String getSubscriptionId() {
			return subscriptionId;
		}
	}
}
