/*
 * Runs the Authenticate call inside the ClientServiceTask flow. The constructor stores the
 * credentials, and the base task fetches them through getParameters and hands them to
 * performAction. The dialog hooks describe a non-cancellable, indeterminate "Logging In" dialog.
 * The service result goes to the callback with the password copied in.
 */
package com.albevia.fibre.tasks;

import android.content.Context;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceParameters;

/**
 * Logs in with a username and password and returns the token and user details in an
 * AuthenticateResult, which also keeps the password that was used.
 */
public class ClientServiceAuthenticateTask extends ClientServiceTask<ClientServiceAuthenticateTask.ClientServiceAuthenticateParameters, AuthenticateResult> {

	/**
	 * Built once in the constructor and returned unchanged by getParameters.
	 */
	private ClientServiceAuthenticateParameters parameters;

	public ClientServiceAuthenticateTask(Context context, ClientService clientService, String username, String password, boolean showDialog, ObjectCallback<AuthenticateResult> callback) {
		super(context, clientService, showDialog, callback);
		parameters = new ClientServiceAuthenticateParameters(username, password);
	}

	@Override
	protected ClientServiceAuthenticateParameters getParameters() {
		return parameters;
	}

	@Override
	protected AuthenticateResult performAction(ClientService clientService, ClientServiceAuthenticateParameters parameters) {
		AuthenticateResult result = clientService.authenticate(parameters.getUsername(), parameters.getPassword());
		// Set after the call, so it overwrites anything the service put in this field.
		result.password = parameters.getPassword();
		return result;
	}

	@Override
	protected boolean getDialogIsCancellable() {
		// The login cannot be abandoned from the dialog.
		return false;
	}

	@Override
	protected boolean getDialogIsIndeterminate() {
		// The call's length is unknown, so the dialog shows no determinate progress.
		return true;
	}

	@Override
	protected String getDialogMessage() {
		return MESSAGE_CONTACTING_THE_SERVER;
	}

	@Override
	protected String getDialogTitle() {
		return "Logging In";
	}

	/**
	 * Holds the credentials sent in the header of the Authenticate call.
	 */
	public static class ClientServiceAuthenticateParameters extends ServiceParameters {

		private String username;
		private String password;

		public ClientServiceAuthenticateParameters(String username, String password) {
			this.username = username;
			this.password = password;
		}

		/* Getters */
		public String getUsername() {
			return username;
		}
		public String getPassword() {
			return password;
		}
	}
}
