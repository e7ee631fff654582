/*
 * Runs one synchronisation of a publication with the server as a chain of asynchronous steps: get
 * a client service, log in, upload local changes, download the differential journal, apply it to
 * the database, mark the synchronisation complete, then report. synchronise fills the step list
 * and starts at index 0, and each step's completion handler either moves currentStepNumber on by
 * one or jumps straight to finish on failure. The handlers share state through fields: the client
 * service, the authentication token, the downloaded id, date and XML, and lastResult, which finish
 * copies into the result given to the caller's callback. The static
 * performDifferentialSynchronisation builds a fresh manager for each run.
 */
package com.albevia.fibre.classes;

import android.content.Context;
import android.util.Log;

import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.fibre.callbacks.DifferentialSynchronisationCompleteCallback;
import com.albevia.fibre.helpers.DifferentialSynchronisationHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.results.DifferentialSynchronisationCompleteResult;
import com.albevia.fibre.results.DifferentialSynchronisationResult;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.ClientServiceAuthenticateTask;
import com.albevia.fibre.tasks.ClientServiceMarkDifferentialSynchronisationCompleteTask;
import com.albevia.fibre.tasks.ClientServiceSynchroniseDifferentialTask;
import com.albevia.fibre.tasks.ClientServiceUploadChangesTask;
import com.albevia.fibre.valueobjects.Publication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unused")
public class DifferentialSynchronisationManager<S extends FibreSettings> {

    private static final String TAG = "DiffSyncMgr";
    /**
     * Supplies the context, credentials, current user and database access that the steps read.
     */
    private S settings;

    public DifferentialSynchronisationManager(S settings) {
        this.settings = settings;

    }

    /**
     * Runs no steps when there is no current publication, and in that case the callback is
     * called at once with an unsuccessful result.
     */
    static <S extends FibreSettings> void performDifferentialSynchronisation(S settings, DifferentialSynchronisationCompleteCallback completeCallback) {
        Log.d(TAG, "performDifferentialSynchronisation()");
        Publication publication = settings.getCurrentPublication();
        if (publication == null) {
            Log.d(TAG, "performDifferentialSynchronisation().noPublication");
            DifferentialSynchronisationCompleteResult result = new DifferentialSynchronisationCompleteResult();
            result.success = false;
            result.message = "There is no current publication to synchronise.";
            completeCallback.onComplete(result);
        } else {
            Log.d(TAG, "performDifferentialSynchronisation().hasPublication");
            // A new manager per call means the step list and the fields left by any earlier run
            // start empty.
            new DifferentialSynchronisationManager<>(settings).synchronise(settings.getCurrentPublication(), completeCallback);
        }
    }

    /**
     * The list built in synchronise decides which index maps to which step; the enum's declaration
     * order plays no part in it.
     */
    private enum SynchronisationStepEnum {
        GetClientService,
        Login,
        Upload,
        DifferentialSynchronise,
        ProcessDownloadedData,
        MarkDiffSyncComplete,

        Finish
    }

    /**
     * Result of the latest step that reported one; finish copies its message, success and
     * showMessage flags, so it has to be set before finish runs.
     */
    private FibreResult lastResult;
    private Publication publication;
    private DifferentialSynchronisationCompleteCallback onSynchronisationCompleteListener;
    /**
     * Filled by synchronise with seven steps, so a step's position is its index, from 0 for
     * GetClientService to 6 for Finish.
     */
    private List<SynchronisationStepEnum> synchronisationSteps;
    /**
     * Index into synchronisationSteps of the running step; performNextSynchronisationStep adds one
     * to it to move on.
     */
    private int currentStepNumber;
    private ClientService clientService;

    private List<SynchronisationObject> synchronisationObjects;

    //data from the differential sync
    private String synchronisationId;
    private Date synchronisationDateTime;
    private String downloadedXmlData;
    private String authenticationToken;

    private ObjectCallback<FibreResult> uploadDataTaskCompleteCallback;
    private ObjectCallback<ClientService> obtainClientServiceCompleteCallback;
    private ObjectCallback<AuthenticateResult> loginCompleteCallback;
    private ObjectCallback<DifferentialSynchronisationResult> differentialSynchronisationTaskCompleteListener;
    private ObjectCallback<FibreResult> markDifferentialSynchronisationCompleteCallback;

    public Context getContext() {
        return getSettings().getContext();
    }

    public void synchronise(Publication publication, DifferentialSynchronisationCompleteCallback onSynchronisationCompleteListener)
    {
        // Without a network the caller gets the no-network result at once, before any field is
        // set, so no step starts.
        if (!ApplicationHelper.isNetworkAvailable(getContext())) {
            onSynchronisationCompleteListener.onComplete(DifferentialSynchronisationCompleteResult.getNoNetworkResult());
            return;
        }

        this.publication = publication;
        this.onSynchronisationCompleteListener = onSynchronisationCompleteListener;

        // Clearing these keeps a token or result from an earlier run on this instance out of the
        // new one.
        lastResult = null;
        authenticationToken = null;
        // Upload is added before DifferentialSynchronise, so local changes reach the server before
        // the downloaded journal is applied to the local database.
        getSynchronisationSteps().add(SynchronisationStepEnum.GetClientService);
        getSynchronisationSteps().add(SynchronisationStepEnum.Login);
        getSynchronisationSteps().add(SynchronisationStepEnum.Upload);
        getSynchronisationSteps().add(SynchronisationStepEnum.DifferentialSynchronise);
        getSynchronisationSteps().add(SynchronisationStepEnum.ProcessDownloadedData);
        getSynchronisationSteps().add(SynchronisationStepEnum.MarkDiffSyncComplete);
        getSynchronisationSteps().add(SynchronisationStepEnum.Finish);
        performSynchronisation();
    }

    private void performSynchronisation() {
        performSynchronisationStep(0);
    }

    private void performNextSynchronisationStep() {
        performSynchronisationStep(currentStepNumber + 1);
    }

    /**
     * Each handler re-enters here with the next index; for example after login succeeds at index
     * 1, the upload at index 2 runs. Index 6, Finish, is reached only when every earlier step
     * advanced.
     */
    private void performSynchronisationStep(int stepNumber) {
        currentStepNumber = stepNumber;
        SynchronisationStepEnum step = getCurrentStep();
        switch (step) {
            case GetClientService:
                obtainClientService();
                break;
            case Login:
                login();
                break;
            case Upload:
                upload();
                break;
            case DifferentialSynchronise:
                performDifferentialSynchronisationDownload();
                break;
            case ProcessDownloadedData:
                processDownloadedData();
                break;
            case MarkDiffSyncComplete:
                markDifferentialSyncComplete();
                break;
            case Finish:
                finish();
                break;

        }
    }

    /**
     * Called both as the Finish step and directly from a failed handler, so the reported result is
     * whatever the last step left in lastResult; synchronisationObjects is still null when the
     * failure came before processDownloadedData ran.
     */
    private void finish() {
        DifferentialSynchronisationCompleteResult result = new DifferentialSynchronisationCompleteResult();
        result.message = lastResult.message;
        result.success = lastResult.success;
        result.showMessage = lastResult.showMessage;
        result.setSynchronisationObjects(synchronisationObjects);
        getOnCompleteListener().onComplete(result);
    }

    public Publication getPublication() {
        return publication;
    }

    private DifferentialSynchronisationCompleteCallback getOnCompleteListener() {
        return onSynchronisationCompleteListener;
    }

    private SynchronisationStepEnum getCurrentStep() {
        return getSynchronisationSteps().get(currentStepNumber);
    }

    private S getSettings() {
        return settings;
    }

    private void obtainClientService() {
        Log.i(TAG, "obtainClientService()");
        getPublication().getFibreClientService(getContext(), getSettings(), this::handleClientServiceObtained, false);
    }

    /**
     * A null result or one without a client service ends with a generic server-not-responding
     * message; a service with an unsuccessful result ends with that result's message; only a
     * service with success moves on to Login.
     */
    private void handleClientServiceObtained(ClientServiceResult result) {
        if (result != null && result.getClientService() != null) {
            if (result.getResult().success) {
                clientService = result.getClientService();
                performNextSynchronisationStep();
            } else {
                lastResult = new FibreResult(false, result.getResult().message);
                finish();
            }
        } else {
            lastResult = new FibreResult(false, "Unable to contact the server. The server is not responding or may be busy. Please try synchronising again.");
            finish();
        }
    }

    private List<SynchronisationStepEnum> getSynchronisationSteps() {
        if (synchronisationSteps == null) {
            synchronisationSteps = new ArrayList<>();
        }
        return synchronisationSteps;
    }

    private ClientService getClientService() {
        return clientService;
    }

    private void login()
    {
        Log.i(TAG, "login()");
        // Logs in with the username and password from the settings through the service obtained in
        // step 0.
        new ClientServiceAuthenticateTask(getContext(), getClientService(), getSettings().getUsername(), getSettings().getPassword(), getShowDialog(), this::handleLoginComplete).execute();
    }

    /**
     * Every task in the chain receives this value, so all of them run with the dialog flag false.
     */
    private boolean getShowDialog() {
        return false;
    }

    /**
     * The parameter shadows the field; the field is assigned first so finish sees the login result
     * on failure. On success the token is kept for the upload, download and mark-complete calls,
     * and the returned user is stored in the settings.
     */
    private void handleLoginComplete(AuthenticateResult lastResult) {
        this.lastResult = lastResult;
        if (this.lastResult.success) {

            authenticationToken = lastResult.authenticationToken;
            //get the FibreUser from the result
            getSettings().setFibreUser(lastResult.fibreUser);
            performNextSynchronisationStep();
        } else {
            finish();
        }
    }

    private void upload() {
        Log.i(TAG, "upload");
        // Sends the current publication's local changes using the token from Login.
        new ClientServiceUploadChangesTask<>(getContext(), getClientService(), getSettings(), authenticationToken, publication, getShowDialog(), this::handleUploadComplete).execute();
    }

    private void handleUploadComplete(FibreResult lastResult) {
        Log.i(TAG, "upload.onComplete");
        this.lastResult = lastResult;
        if (this.lastResult.success) {
            performNextSynchronisationStep();
        } else {
            finish();
        }
    }

    private void performDifferentialSynchronisationDownload() {
        Log.i(TAG, "performDiffSyncDwn");
        // Downloads the journal for the publication's subscription id using the same token.
        new ClientServiceSynchroniseDifferentialTask(getContext(), getClientService(), authenticationToken, getPublication().subscriptionId, getShowDialog(), this::handleDifferentialSynchronisationDownloadComplete).execute();
    }

    private void handleDifferentialSynchronisationDownloadComplete(DifferentialSynchronisationResult lastResult) {
        Log.i(TAG, "differentialSynchronisation.onComplete");
        this.lastResult = lastResult;

        if (this.lastResult.success) {
            // The id and date are needed later by markDifferentialSyncComplete, and the XML by
            // processDownloadedData.
            synchronisationId = lastResult.SynchronisationId;
            synchronisationDateTime = lastResult.SynchronisationDateTime;
            downloadedXmlData = lastResult.XmlData;
            performNextSynchronisationStep();
        } else {
            finish();
        }
    }

    private void processDownloadedData() {
        Log.d(TAG, "processDownloadedData");
        // Unlike the steps that start a task, this one applies the XML within the call and moves
        // on at once, leaving lastResult as the download result.
        synchronisationObjects = new DifferentialSynchronisationHelper(downloadedXmlData).updateDatabaseFromJournal(getSettings());
        performNextSynchronisationStep();
    }

    private void markDifferentialSyncComplete() {
        Log.i(TAG, "markDifferentialSyncComplete");
        // Reports the synchronisation id and date from the download back to the server.
        new ClientServiceMarkDifferentialSynchronisationCompleteTask(getContext(), getClientService(), authenticationToken, synchronisationId, synchronisationDateTime, getShowDialog(), getMarkDifferentialSynchronisationCompleteCallback()).execute();
    }

    /**
     * The callback is created once and reused for any later call on this instance.
     */
    private ObjectCallback<FibreResult> getMarkDifferentialSynchronisationCompleteCallback() {
        if (markDifferentialSynchronisationCompleteCallback == null) {
            markDifferentialSynchronisationCompleteCallback = lastResult -> {
                Log.i(TAG, "markDifferentialSynchronisationComplete.onComplete");
                lastResult.success = true; // the outcome of marking complete never fails the synchronisation
                this.lastResult = lastResult;
                // With success forced, reaching Finish after this step always reports success with
                // whatever message the mark task returned; a failed mark with message M still ends
                // as success with message M.
                performNextSynchronisationStep();
            };
        }
        return markDifferentialSynchronisationCompleteCallback;
    }

}
