/*
 * Narrows ServiceTask to tasks that call a ClientService and return a FibreResult subtype. Both
 * constructors are forwarded unchanged, so subclasses only supply parameters, the service call and
 * the dialog text.
 */
package com.albevia.fibre.tasks;

import android.content.Context;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceParameters;

public abstract class ClientServiceTask<P extends ServiceParameters, R extends FibreResult> extends ServiceTask<ClientService, P, R> {

	public ClientServiceTask(Context context, ClientService clientService, boolean showDialog, ObjectCallback<R> callback) {
		super(context, clientService, showDialog, callback);
	}
	
	/**
	 * Overload without a showDialog argument; what that means is left to ServiceTask.
	 */
	public ClientServiceTask(Context context, ClientService clientService, ObjectCallback<R> callback) {
		super(context, clientService, callback);
	}

}
