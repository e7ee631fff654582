/*
 * Task built from an authentication token and settings that shows a non-cancellable, indeterminate
 * "Synchronising" dialog while it runs. Its performAction writes a debug line and returns a
 * successful FibreResult.
 */
package com.albevia.fibre.tasks;

import android.content.Context;
import android.util.Log;

import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

public class ClientServiceUploadLogEntriesTask extends ClientServiceTask<ClientServiceUploadLogEntriesTask.ClientServiceUploadLogEntryParameters, FibreResult> {
    private static final String TAG = "CSUploadLogEntriesTask";
    /**
     * Built once in the constructor and returned by getParameters.
     */
    private ClientServiceUploadLogEntryParameters parameters;

    public ClientServiceUploadLogEntriesTask(Context context, ClientService service, String authenticationToken, FibreSettings settings, boolean showDialog, ObjectCallback<FibreResult> listener) {
        super(context, service, showDialog, listener);

        setParameters(authenticationToken, settings);
    }

    private void setParameters(String authenticationToken, FibreSettings settings) {
        parameters = new ClientServiceUploadLogEntryParameters(authenticationToken, settings);
    }

    @Override
    protected ClientServiceUploadLogEntryParameters getParameters() {
        return parameters;
    }

    @Override
    protected FibreResult performAction(ClientService service, ClientServiceUploadLogEntryParameters parameters) {
        // The result starts and stays successful; no path here changes it.
        FibreResult result = new FibreResult(true, null);

        // The only step performed; the service and parameters are not used.
        Log.d(TAG, "performAction");

        return result;
    }

    @Override
    protected boolean getDialogIsCancellable() {
        return false;
    }

    @Override
    protected boolean getDialogIsIndeterminate() {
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
     * Carries the authentication token through the superclass together with the settings passed to
     * the constructor.
     */
    public static class ClientServiceUploadLogEntryParameters extends ServiceAuthenticatedParameters {
        private FibreSettings settings;

        public ClientServiceUploadLogEntryParameters(String authenticationToken, FibreSettings settings) {
            super(authenticationToken);

            this.settings = settings;
        }

        public FibreSettings getSettings() {
            return settings;
        }
    }
}
