/*
 * Tells the server to end a synchronisation for one subscription by calling
 * ClientService.endDownload. The constructor packs the token, subscription id and synchronisation
 * id into a nested parameters object. performAction unpacks them in that order for the service
 * call and returns the FibreResult unchanged. The dialog hooks describe a non-cancellable,
 * determinate dialog about saving the downloaded data.
 */
package com.albevia.fibre.tasks;

import android.app.Activity;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceEndSynchronisationTask extends ClientServiceTask<ClientServiceEndSynchronisationTask.ClientServiceEndSynchronisationParameters, FibreResult> {

	/**
	 * Set once by the constructor through setParameters and read back by getParameters.
	 */
	private ClientServiceEndSynchronisationParameters parameters;
	
	public ClientServiceEndSynchronisationTask(Activity activity, ClientService clientService, String authenticationToken, String subscriptionId, String synchronisationId, boolean showDialog, ObjectCallback<FibreResult> callback) {
		super(activity, clientService, showDialog, callback);
		setParameters(authenticationToken, subscriptionId, synchronisationId);
	}
	
	private void setParameters(String authenticationToken, String subscriptionId, String synchronisationId) {
		parameters = new ClientServiceEndSynchronisationParameters(authenticationToken, subscriptionId, synchronisationId);
	}

	@Override
	protected FibreResult performAction(ClientService clientService, ClientServiceEndSynchronisationParameters parameters) {
		// The service method is endDownload, not a synchronisation-named call; the two ids are
		// passed as subscription first, then synchronisation.
		return clientService.endDownload(parameters.getAuthenticationToken(), parameters.getSubscriptionId(), parameters.getSynchronisationId());
	}

	@Override
	protected ClientServiceEndSynchronisationParameters getParameters() {
		return parameters;
	}

	@Override
	protected boolean getDialogIsCancellable() {
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// Determinate even though performAction reports no progress values itself.
		return false;
	}

	@Override
	protected String getDialogMessage() {
		return "Saving downloaded data to your database";
	}

	@Override
	protected String getDialogTitle() {
		return "Finishing";
	}
	
	/**
	 * Carries the two ids needed to close the synchronisation, on top of the inherited token.
	 */
	public static class ClientServiceEndSynchronisationParameters extends ServiceAuthenticatedParameters {

		private String subscriptionId;
		private String synchronisationId;
		
		public ClientServiceEndSynchronisationParameters(String authenticationToken, String subscriptionId, String synchronisationId) {
			super(authenticationToken);
			this.subscriptionId = subscriptionId;
			this.synchronisationId = synchronisationId;
		}
		
		/* Getters */
		public String getSubscriptionId() {
			return subscriptionId;
		}
		public String getSynchronisationId() {
			return synchronisationId;
		}
	}
}
