/*
 * Downloads one image belonging to a subscription through ClientService.getImage. The constructor
 * stores the token, subscription id and image path in a nested parameters object. performAction
 * sends the token, subscription id and that stored value to the service and returns its
 * FibreResult. The dialog is non-cancellable and determinate, and its message warns that
 * server-side preparation may take minutes.
 */
package com.albevia.fibre.tasks;

import android.app.Activity;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceGetImageTask extends ClientServiceTask<ClientServiceGetImageTask.ClientServiceGetImageParameters, FibreResult> {

	/**
	 * Assigned once by setParameters during construction and returned by getParameters.
	 */
	private ClientServiceGetImageParameters parameters;
	
	public ClientServiceGetImageTask(Activity activity, ClientService clientService, String authenticationToken, String subscriptionId, String imagePath, boolean showDialog, ObjectCallback<FibreResult> callback) {
		super(activity, clientService, showDialog, callback);
		setParameters(authenticationToken, subscriptionId, imagePath);
	}
	
	/**
	 * The path argument is named imageAbsolutePath here but is stored as the parameters' imageId.
	 */
	private void setParameters(String authenticationToken, String subscriptionId, String imageAbsolutePath) {
		parameters = new ClientServiceGetImageParameters(authenticationToken, subscriptionId, imageAbsolutePath);
	}

	@Override
	protected FibreResult performAction(ClientService clientService, ClientServiceGetImageParameters parameters) {
		// getImageId returns the string that was passed to the constructor as imagePath.
		return clientService.getImage(parameters.getAuthenticationToken(), parameters.getSubscriptionId(), parameters.getImageId());
	}

	@Override
	protected ClientServiceGetImageParameters getParameters() {
		return parameters;
	}

	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// Determinate although this task makes no updateProgress calls.
		return false;
	}

	@Override
	protected String getDialogMessage() {
		return "The server is preparing the data for download. This may take several minutes.";
	}

	@Override
	protected String getDialogTitle() {
		return "Downloading Image";
	}
	
	/**
	 * Carries the subscription id and image identifier alongside the inherited token.
	 */
	public static class ClientServiceGetImageParameters extends ServiceAuthenticatedParameters {

		private String subscriptionId;
		private String imageId;
		
		public ClientServiceGetImageParameters(String authenticationToken, String subscriptionId, String imagePath) {
			super(authenticationToken);
			this.subscriptionId = subscriptionId;
			// The imagePath constructor argument is what getImageId later returns.
			this.imageId = imagePath;
		}
		
		/* Getters */
		public String getImageId() {
			return imageId;
		}
		public String getSubscriptionId() {
			return subscriptionId;
		}
	}
}
