/*
 * Authenticates against a gatekeeper service and, when asked, goes on to obtain and authenticate
 * the current publication's client service, delivering one AuthenticateResult to the caller's
 * finalCallback. Both public entry points set isBusy, ignore calls made while a run is in
 * progress, and execute the gatekeeper authentication task. shouldObtainClientService decides
 * whether a successful gatekeeper result ends the run or continues to obtainClientService. That
 * step asks the publication for its client service, stores it and authenticates it. Each failure
 * goes straight to handleFinalAuthenticateResult, which clears isBusy before calling back.
 */
package com.albevia.fibre.helpers;

import android.app.Activity;

import com.albevia.fibre.classes.ClientServiceResult;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.ClientServiceAuthenticateTask;
import com.albevia.fibre.valueobjects.Publication;

public class ClientServiceHelper<S extends FibreSettings> {

    private S settings;
    private Activity activity;
    private ClientService clientService, gatekeeperService;
    private ClientServiceAuthenticateTask authenticateGatekeeperTask;
    private ObjectCallback<AuthenticateResult> finalCallback;
    private ObjectCallback<AuthenticateResult> authenticateClientServiceCallback;
    private ObjectCallback<AuthenticateResult> authenticateGatekeeperResultCallback;
    private ObjectCallback<ClientService> obtainClientServiceCallback;
    /**
     * Guards against overlapping runs; set by the entry points and cleared in
     * handleAuthenticateGatekeeperResult when the gatekeeper step ends the run, or in
     * handleFinalAuthenticateResult.
     */
    private boolean isBusy;
    private boolean shouldObtainClientService;

    public ClientServiceHelper(Activity activity, S settings)
    {
        this.activity = activity;
        this.settings = settings;
    }

    public S getSettings() { return this.settings; }

    public Activity getActivity() { return this.activity; }

    public ClientService getClientService() {
        return this.clientService;
    }

    public ClientService getGatekeeperService()
    {
        if (this.gatekeeperService == null)
        {
            // The created service is returned without being assigned to gatekeeperService, so each
            // call in this state asks the settings for a new one.
            return getSettings().createGatekeeperService(getActivity());
        }

        return this.gatekeeperService;
    }

    public void obtainAndAuthenticateClientService(ObjectCallback<AuthenticateResult> finalCallback) {
        // A call made while busy returns without effect and its callback is never invoked;
        // finalCallback keeps the earlier caller's callback.
        if (isBusy) return;
        isBusy = true;
        shouldObtainClientService = true;
        this.finalCallback = finalCallback;
        ClientServiceAuthenticateTask task = getAuthenticateGatekeeperTask();
        task.execute();
    }

    public void obtainAndAuthenticateGatekeeperService(ObjectCallback<AuthenticateResult> finalCallback) {
        if (isBusy) return;
        isBusy = true;
        shouldObtainClientService = false;
        this.finalCallback = finalCallback;
        getAuthenticateGatekeeperTask().execute();
    }

    private ClientServiceAuthenticateTask getAuthenticateGatekeeperTask() {
        if (authenticateGatekeeperTask == null) {
            // The username and password are read when the task is built. The task stays cached
            // until its result arrives, and handleAuthenticateGatekeeperResult then drops it.
            authenticateGatekeeperTask = new ClientServiceAuthenticateTask(getActivity(),
                    getGatekeeperService(),
                    getSettings().getUsername(),
                    getSettings().getPassword(),
                    false,
                    this::handleAuthenticateGatekeeperResult);
        }
        return authenticateGatekeeperTask;
    }

    private void handleAuthenticateGatekeeperResult(AuthenticateResult result) {
        // isBusy stays set while the client service is still being obtained and clears with
        // the final result.
        isBusy = result.success && shouldObtainClientService;
        // Dropping the cached task makes the next run build a new one from the current settings.
        authenticateGatekeeperTask = null;
        // Example: a gatekeeper success started by obtainAndAuthenticateClientService keeps isBusy
        // true and continues. The same success started by obtainAndAuthenticateGatekeeperService
        // ends the run with that result.
        if (result.success && shouldObtainClientService) obtainClientService();
        else handleFinalAuthenticateResult(result);
    }

    private void obtainClientService() {
        Publication publication = getSettings().getCurrentPublication();
        // The publication's answer arrives in handleClientServiceObtained.
        publication.getFibreClientService(getActivity(), getSettings(), this::handleClientServiceObtained, true);
    }

    private void handleClientServiceObtained(ClientServiceResult result) {
        // A missing result, or a result with no inner result, is reported as an unreachable server
        // instead of being dereferenced.
        if (result == null || result.getResult() == null) {
            handleFinalAuthenticateResult(new AuthenticateResult(false, "Unable to contact the server. The server is not responding or may be busy. Please try synchronising again."));
            return;
        }
        if (!result.getResult().success) {
            handleFinalAuthenticateResult(new AuthenticateResult(false, result.getResult().message));
            return;
        }
        // Stored before authentication, so getClientService returns it even if the authentication
        // below fails.
        clientService = result.getClientService();
        authenticateClientService();
    }

    private void authenticateClientService() {
        // Unlike the gatekeeper task, this task is built fresh each time and not cached; its
        // result goes straight to handleFinalAuthenticateResult.
        new ClientServiceAuthenticateTask(getActivity(), getClientService(), settings.getUsername(), settings.getPassword(), true, this::handleFinalAuthenticateResult).execute();
    }

    private void handleFinalAuthenticateResult(AuthenticateResult result) {
        isBusy = false;
        // isBusy is cleared even when no callback was given, so a later run can start.
        if (finalCallback == null) return;
        finalCallback.listen(result);
    }


}
