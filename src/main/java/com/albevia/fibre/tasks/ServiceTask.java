/*
 * Runs a service call in the background with parameters built by the subclass. When started with
 * no arguments, the task takes its parameters from getParameters. doInBackground passes the first
 * parameter, or null if none was given, to performAction together with the service supplied at
 * construction. The service's name serves as the log tag.
 */
package com.albevia.fibre.tasks;

import android.content.Context;

import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ServiceBase;
import com.albevia.fibre.tasks.parameters.ServiceParameters;

public abstract class ServiceTask <S extends ServiceBase, P extends ServiceParameters, R extends FibreResult> extends ProgressParametersTask <P, R> {

	// Constants
	//
	public static final String MESSAGE_THIS_MAY_TAKE_A_FEW_MOMENTS = "This may take a few moments depending on your connection speed.";
	public static final String MESSAGE_SERVER_PREPARING_DATA_THIS_MAY_TAKE_SEVERAL_MINUTES = "The server is preparing the data for download. This may take several minutes.";
	public static final String MESSAGE_SAVING_DOWNLOADED_DATA = "Saving downloaded data to your database";
	public static final String MESSAGE_CONTACTING_THE_SERVER = "Contacting the server.";

	// Properties
	//
	private Context context;
	protected Context getContext() { return context; }

	private S service;
	protected S getService() { return service; }

	// Dependencies
	//

	@Override
	protected abstract P getParameters();
	protected abstract R performAction(S service, P parameters);
	protected String getTag() {
		return getService().getServiceName();
	}

	// Constructors
	//
	public ServiceTask(Context context, S service, boolean showDialog, ObjectCallback<R> completeListener) {
		super(showDialog, completeListener);
		this.context = context;
		this.service = service;
	}

	/**
	 * Leaves the dialog choice to the superclass default.
	 */
	public ServiceTask(Context context, S service, ObjectCallback<R> completeListener) {
		super(completeListener);
		this.context = context;
		this.service = service;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void execute() {
		// The subclass's parameters become the single execute argument.
		execute(getParameters());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected R doInBackground(P... params) {
		// Missing or empty arguments become null, so performAction must accept null parameters.
		ServiceParameters parameters = (params==null || params.length==0) ? null : (ServiceParameters)params[0];
		return performAction(getService(), (P) parameters);
	}
}
