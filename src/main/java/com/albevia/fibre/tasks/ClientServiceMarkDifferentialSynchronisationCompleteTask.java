/*
 * Tells the server that a differential synchronisation has finished by calling
 * ClientService.markDifferentialSynchronisationComplete. It sends the synchronisation id and a
 * Date. The constructor stores the token, id and date in a nested Parameters object, which
 * performAction reads back for the service call. The dialog is non-cancellable and indeterminate,
 * and it is titled "Synchronising".
 */
package com.albevia.fibre.tasks;

import android.content.Context;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

import java.util.Date;

public class ClientServiceMarkDifferentialSynchronisationCompleteTask extends ClientServiceTask<ClientServiceMarkDifferentialSynchronisationCompleteTask.Parameters, FibreResult> {

	/**
	 * Created during construction and returned by getParameters.
	 */
	private Parameters parameters;
	
	/**
	 * Accepts any Context, not only an Activity, so it can be started from a non-activity context.
	 */
	public ClientServiceMarkDifferentialSynchronisationCompleteTask(Context activity, ClientService clientService, String authenticationToken, String synchronisationId, Date synchronisationDateTime, boolean showDialog, ObjectCallback<FibreResult> callback) {
		super(activity, clientService, showDialog, callback);
		setParameters(authenticationToken, synchronisationId, synchronisationDateTime);
	}
	
	private void setParameters(String authenticationToken, String synchronisationId, Date synchronisationDateTime) {
		parameters = new Parameters(authenticationToken, synchronisationId, synchronisationDateTime);
	}

	@Override
	protected FibreResult performAction(ClientService clientService, Parameters parameters) {
		// The Date is passed as the same object the caller supplied, since neither Parameters nor
		// this call copies it.
		return clientService.markDifferentialSynchronisationComplete(parameters.getAuthenticationToken(), parameters.getSynchronisationId(), parameters.getSynchronisationDateTime());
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
		// Indeterminate because the call gives no progress feedback.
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
	 * Bundles the synchronisation id and its completion date with the inherited token.
	 */
	public static class Parameters extends ServiceAuthenticatedParameters {

		private String synchronisationId;
		private Date synchronisationDateTime;

		public Parameters(String authenticationToken, String synchronisationId, Date synchronisationDateTime) {
			super(authenticationToken);
			this.synchronisationId = synchronisationId;
			// The caller's Date reference is stored directly, so later changes to that Date would
			// show here.
			this.synchronisationDateTime = synchronisationDateTime;
		}
		
		/* Getters */
		public String getSynchronisationId() {
			return synchronisationId;
		}
		public Date getSynchronisationDateTime() {
			return synchronisationDateTime;
		}
	}
}
