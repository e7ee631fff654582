/*
 * Runs one synchronisation of a publication with the server as a chain of asynchronous steps.
 * synchronise builds an ordered list of steps for the run. Each step starts a task or check, and
 * its callback either moves to the next index with performNextSynchronisationStep or jumps
 * straight to finish. The fields publication, clientService, authenticationToken, makeCurrent and
 * lastResult carry state from one step to the next, so a new run resets them first. While the
 * chain runs the window stays on and ignores touches; finish restores it and reports lastResult to
 * the caller's listener.
 */
package com.albevia.fibre.classes;

import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.albevia.common.helpers.AlertHelper;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.common.helpers.FileHelper;
import com.albevia.common.helpers.ResourcesHelper;
import com.albevia.fibre.dbobjects.ChainagePoint;
import com.albevia.fibre.dbobjects.DbObject;
import com.albevia.fibre.dbobjects.Journal;
import com.albevia.fibre.helpers.FibreDatabaseHelper;
import com.albevia.fibre.helpers.FilterHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.results.DateResult;
import com.albevia.fibre.results.DownloadFileResult;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.results.SubscribeResult;
import com.albevia.fibre.results.SynchroniseResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.ClientServiceAuthenticateTask;
import com.albevia.fibre.tasks.ClientServiceDownloadDatabaseTask;
import com.albevia.fibre.tasks.ClientServiceGetLastChainageUpdateTask;
import com.albevia.fibre.tasks.ClientServiceSubscribeTask;
import com.albevia.fibre.tasks.ClientServiceUploadChangesTask;
import com.albevia.fibre.valueobjects.Publication;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

/**
 * Manages synchronisation with the server
 * This class should be used instead of using the various
 * Tasks to synchronise to perform the synchronisation.
 * This will contact the server, and based on the parameters specified
 * will perform the synchronisation steps and modify the application database/s.
 *
 */
public class SynchronisationManager<S extends FibreSettings> {

    private static final String TAG = "SynchronisationManager";
    private static final String ERROR_UNABLE_TO_SAVE_SYNCHRONISATION_DATA = "Unable to save the synchronisation data";

    /**
     * Steps a run can take; the order they run in is set by the list built in synchronise, not by
     * the order of these constants.
     */
    private enum SynchronisationStepEnum {
        GetClientService,
        Login,
        Subscribe,
        Upload,
        RetrieveDatabase,
        MarkDatabaseReceived,
        CheckDatabaseValidity,
        CheckChainage,
        UpdateTriggers,
        Finish
    }

    private final FragmentActivity fragmentActivity;
    private S settings;
    private Publication publication;
    private ClientService clientService;
    private String authenticationToken;
    /**
     * Result of the most recent step that produced one; finish reports its success flag and
     * message, and some failure paths overwrite those two fields on it in place.
     */
    private FibreResult lastResult;
    private ObjectCallback<SynchroniseResult> onSynchronisationCompleteListener;
    /**
     * Whether the downloaded database goes to the publication's active file (true) or its stored
     * file (false); every file step after the download makes the same choice.
     */
    private boolean makeCurrent;

    /**
     * Step order for the current run, indexed by currentStepNumber; created lazily and cleared at
     * the start of each networked run.
     */
    private ArrayList<SynchronisationStepEnum> synchronisationSteps;
    /**
     * Index into synchronisationSteps of the step now running.
     */
    private int currentStepNumber;

    public SynchronisationManager(FragmentActivity fragmentActivity, S settings) {
        this.fragmentActivity = fragmentActivity;
        this.settings = settings;
    }

    private S getSettings() {
        return settings;
    }

    private SynchronisationStepEnum getCurrentStep() {
        return getSynchronisationSteps().get(currentStepNumber);
    }

    private ArrayList<SynchronisationStepEnum> getSynchronisationSteps() {
        if (this.synchronisationSteps == null) {
            this.synchronisationSteps = new ArrayList<>();
        }

        return this.synchronisationSteps;
    }

    /**
     * The per-run state is reset before the network check, so a result or token from a previous
     * run is never reported or reused.
     */
    public void synchronise(Publication publication, boolean makeCurrent, ObjectCallback<SynchroniseResult> onSynchronisationCompleteListener) {
        boolean networkAvailable = ApplicationHelper.isNetworkAvailable(getFragmentActivity());
        this.publication = publication;
        this.onSynchronisationCompleteListener = onSynchronisationCompleteListener;
        this.lastResult = null;
        this.authenticationToken = null;
        this.makeCurrent = makeCurrent;

        // Without a network the listener is told at once and no step runs, so the window flags are
        // never changed on this path.
        if (!networkAvailable) {
            AlertHelper.showNoNetworkMessage(getFragmentActivity());
            SynchroniseResult result = new SynchroniseResult(false, "No internet connection is available", null);
            if (onSynchronisationCompleteListener != null) {
                onSynchronisationCompleteListener.listen(result);
            }
        } else {
            getSettings().PerformPreSynchronisationProcessing();

            getSynchronisationSteps().clear();

            getSynchronisationSteps().add(SynchronisationStepEnum.GetClientService);
            getSynchronisationSteps().add(SynchronisationStepEnum.Login);
            // A publication already on the device uploads its local changes; otherwise it is
            // subscribed first, which gives the subscriptionId the download step asks with.
            // Example: an on-device publication with chainage gets GetClientService, Login,
            // Upload, RetrieveDatabase, CheckDatabaseValidity, UpdateTriggers, CheckChainage and
            // Finish, at indexes 0 to 7.
            if (publication.isOnDevice) {
                getSynchronisationSteps().add(SynchronisationStepEnum.Upload);
            }
            else {
                getSynchronisationSteps().add(SynchronisationStepEnum.Subscribe);
            }
            getSynchronisationSteps().add(SynchronisationStepEnum.RetrieveDatabase);
            getSynchronisationSteps().add(SynchronisationStepEnum.CheckDatabaseValidity);
            getSynchronisationSteps().add(SynchronisationStepEnum.UpdateTriggers);
            if (getSettings().applicationHasChainage()) {
                getSynchronisationSteps().add(SynchronisationStepEnum.CheckChainage);
            }
            // Finish must stay last: each callback asks for index plus one, and only the Finish
            // step ends the chain instead of asking for another.
            getSynchronisationSteps().add(SynchronisationStepEnum.Finish);

            performSynchronisation();
        }
    }

    private void performSynchronisation() {
        applyUserInteractionOnOff(true);

        // Touches are blocked before the first step starts, and the run always begins at index 0.
        performSynchronisationStep(0);
    }

    private void performNextSynchronisationStep() {
        int nextStepNumber = currentStepNumber + 1;
        performSynchronisationStep(nextStepNumber);
    }

    /**
     * The index is recorded before dispatching so the step's callback can advance from it. Steps
     * that complete synchronously, such as UpdateTriggers, call the next step directly, so the
     * call stack grows until a step that starts an asynchronous task is reached.
     */
    private void performSynchronisationStep(int stepNumber) {
        currentStepNumber = stepNumber;

        SynchronisationStepEnum currentStep = getCurrentStep();
        switch (currentStep) {
            case GetClientService:
                obtainClientService();
                break;
            case Login:
                login();
                break;
            case Subscribe:
                subscribe();
                break;
            case Upload:
                upload();
                break;
            case RetrieveDatabase:
                retrieveDatabase();
                break;
            case CheckDatabaseValidity:
                checkDatabaseValidity();
                break;
            case UpdateTriggers:
                updateJournalAndTriggers();
                break;
            case CheckChainage:
                checkChainage();
                break;
            case Finish:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Failure paths jump here directly rather than through the Finish step, so screen-on and touch
     * blocking are cleared however the run ends.
     */
    private void finish() {
        applyUserInteractionOnOff(false);

        performFinish();
    }

    private void performFinish() {
        // lastResult is set by the Login step on any run that gets past it, and by the client
        // service handler on its failure paths. The publication is handed back so the caller sees
        // changes made during the run, such as a new subscriptionId.
        SynchroniseResult result = new SynchroniseResult(lastResult.success, lastResult.message, getPublication());
        if (getOnCompleteListener() != null) {
            getOnCompleteListener().listen(result);
        }
    }

    private void obtainClientService() {
        Log.i(TAG, "obtainClientService()");
        getPublication().getFibreClientService(getFragmentActivity(), getSettings(), this::handleClientServiceObtained, true);
    }

    /**
     * A null result or a null inner result counts as the server not responding. A failure other
     * than a refused login gets the fixed retry text, a blank line, then the server's own message.
     */
    private void handleClientServiceObtained(ClientServiceResult result) {
        if (result != null && result.getResult() != null) {
            if (result.getResult().success) {
                clientService = result.getClientService();
                performNextSynchronisationStep();
            } else if (result.getResult() instanceof AuthenticateResult) {
                // A refused login is passed on as it stands, as the Login step does, so that the
                // caller can recognise it and ask for the password again.
                lastResult = result.getResult();
                finish();
            } else {
                String message = String.format("%s\n\n%s", "Unable to contact the server. The server is not responding or may be busy. Please try synchronising again.", result.getResult().message);
                lastResult = new FibreResult(false, message);
                finish();
            }
        } else {
            lastResult = new FibreResult(false, "Unable to contact the server. The server is not responding or may be busy. Please try synchronising again.");
            finish();
        }
    }

    /**
     * Passed to the login, subscribe, upload and download tasks, so each of them is created with
     * its dialog flag set to true.
     */
    private boolean getShowDialog() {
        return true;
    }

    private void login() {
        Log.i(TAG, "login()");

        ClientServiceAuthenticateTask task = new ClientServiceAuthenticateTask(getFragmentActivity(), getClientService(), getSettings().getUsername(), getSettings().getPassword(), getShowDialog(), this::handleLoginComplete);
        task.execute();
    }

    /**
     * The parameter shadows the field; it is stored first so finish reports the login outcome
     * whether it succeeded or not. On success the token is kept for all later server calls and the
     * user from the result is saved into the settings.
     */
    private void handleLoginComplete(AuthenticateResult lastResult) {
        this.lastResult = lastResult;
        if (lastResult.success) {
            authenticationToken = lastResult.authenticationToken;
            getSettings().setFibreUser(lastResult.fibreUser);
            performNextSynchronisationStep();
        } else {
            finish();
        }
    }

    private void subscribe() {
        Log.i(TAG, "subscribe");

        ClientServiceSubscribeTask task = new ClientServiceSubscribeTask(getFragmentActivity(), getClientService(), authenticationToken, getPublication().publicationId, getShowDialog(), this::handleSubscribeComplete);
        task.execute();
    }

    /**
     * The subscription id returned here is stored on the publication, and retrieveDatabase reads
     * it when it asks for the database.
     */
    private void handleSubscribeComplete(SubscribeResult lastResult) {
        this.lastResult = lastResult;
        if (lastResult.success) {
            getPublication().subscriptionId = lastResult.subscription.subscriptionId;
            performNextSynchronisationStep();
        } else {
            finish();
        }
    }

    private void upload() {
        Log.i(TAG, "upload");

        ClientServiceUploadChangesTask<S> uploadChangesTask = new ClientServiceUploadChangesTask<>(getFragmentActivity(), getClientService(), getSettings(), authenticationToken, publication, getShowDialog(), this::handleUploadChangesComplete);
        uploadChangesTask.execute();
    }

    private void handleUploadChangesComplete(FibreResult lastResult) {
        this.lastResult = lastResult;
        if (lastResult.success) {
            performNextSynchronisationStep();
        } else {
            finish();
        }
    }

    private void backupDatabase() {
        Backup lastBackup = getSettings().getLastBackup();

        getSettings().backupDatabase(publication);

        if (lastBackup != null) {
            deleteBackup(lastBackup);
        }

        performNextSynchronisationStep();
    }

    private void deleteBackup(Backup backup) {
        File backupFile = backup.getFile();

        // Delete the backup file
        if (backupFile.exists()) {
            FileUtils.deleteQuietly(backupFile);
        }
    }

    /**
     * Downloads into a new temp file in the app's cache directory; the random UUID suffix makes
     * the name unique to this run. If the temp file cannot be created, the failure is written onto
     * the previous step's result and the run finishes.
     */
    private void retrieveDatabase() {
        Log.i(TAG, "retrieveDatabase");

        File cacheDir = getFragmentActivity().getCacheDir();
        String download = UUID.randomUUID().toString();
        try {
            File tempFile = File.createTempFile("download", download, cacheDir);

            ClientServiceDownloadDatabaseTask task = new ClientServiceDownloadDatabaseTask(getFragmentActivity(), getClientService(), authenticationToken, getPublication().subscriptionId, getPublication(), tempFile, getShowDialog(), this::handleRetrieveDatabaseComplete);
            task.execute();
        } catch (Exception ex) {
            lastResult.success = false;
            lastResult.message = ex.getMessage();
            finish();
        }
    }

    /**
     * On success the archive is unzipped next to itself as "<name>.unzip" and then deleted. The
     * unzipped database is then copied over the publication's active or stored database file,
     * depending on makeCurrent.
     */
    private void handleRetrieveDatabaseComplete(DownloadFileResult lastResult) {
        this.lastResult = lastResult;
        if (lastResult.success) {
            File downloadedFile = lastResult.getFile();

            // A successful task that left no file is turned into a failure carrying the save error
            // message.
            if (downloadedFile == null || !downloadedFile.exists()) {
                this.lastResult.success = false;
                this.lastResult.message = ERROR_UNABLE_TO_SAVE_SYNCHRONISATION_DATA;
                finish();
            } else {
                try {
                    String databaseFileName = ResourcesHelper.getDatabaseName(getFragmentActivity());
                    String unzippedFileName = String.format("%s.unzip", downloadedFile.getName());
                    File unzippedFile = new File(downloadedFile.getAbsoluteFile().getParentFile(), unzippedFileName);
                    FileHelper.unzip(downloadedFile, unzippedFile);

                    // Delete the downloaded archive once it has been unzipped
                    FileUtils.deleteQuietly(downloadedFile);

                    File localFile;
                    if (makeCurrent) {
                        Publication publication = getSettings().getCurrentPublication();
                        // Making another publication current first moves the current one to the
                        // inactive folder. If the current publication is this same one (ids
                        // compared ignoring case), it is not moved and its file is overwritten.
                        if (publication != null && !publication.publicationId.equalsIgnoreCase(getPublication().publicationId)) {
                            getSettings().moveCurrentPublicationToInactiveFolder(getFragmentActivity());
                        }

                        localFile = getPublication().getActiveDatabaseFile(getFragmentActivity(), databaseFileName);
                    } else {
                        localFile = getPublication().getStoredDatabaseFile(getFragmentActivity(), databaseFileName);
                    }

                    //Reset any cached log entries, as the database is being replaced.
                    getPublication().setDetailedLogEntryList(getFragmentActivity(), null);

                    // copyFile replaces any existing file at localFile. The unzipped copy is
                    // deleted only after the copy succeeds, and an IOException at any point marks
                    // the run failed with the exception's message.
                    FileUtils.copyFile(unzippedFile, localFile);

                    FileUtils.deleteQuietly(unzippedFile);

                    performNextSynchronisationStep();
                } catch (IOException e) {
                    this.lastResult.success = false;
                    this.lastResult.message = e.getMessage();
                    finish();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Opens the file just written, chosen by the same makeCurrent rule as the download, read-only
     * and closes it before acting on the result. The run continues only if SQLite reports
     * integrity ok and the Journal table exists; otherwise the file is deleted and the user is
     * alerted.
     */
    private void checkDatabaseValidity() {
        Log.i(TAG, "checkDatabaseValidity");

        File updatedDatabaseFile;

        String databaseFileName = ResourcesHelper.getDatabaseName(getFragmentActivity());

        if (makeCurrent) {
            updatedDatabaseFile = getPublication().getActiveDatabaseFile(getFragmentActivity(), databaseFileName);
        } else {
            updatedDatabaseFile = getPublication().getStoredDatabaseFile(getFragmentActivity(), databaseFileName);
        }

        try
        {
            SQLiteDatabase db = SQLiteDatabase.openDatabase(updatedDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
            boolean integrityOk = db.isDatabaseIntegrityOk();
            boolean journalExists = DbObject.tableExistsLocally(db, Journal.class);
            db.close();

            if (integrityOk) {
                if (journalExists) {
                    performNextSynchronisationStep();
                }
                else {
                    notifyDatabaseProblemThenDeleteAndFinish(updatedDatabaseFile, "The database was downloaded, but some system tables are missing and cannot be used. Please try downloading the database again.");
                }
            }
            else {
                notifyDatabaseProblemThenDeleteAndFinish(updatedDatabaseFile, "The database was downloaded, but is corrupt and cannot be used. Please try downloading the database again.");
            }
        }
        catch (Exception ex) {
            notifyDatabaseProblemThenDeleteAndFinish(updatedDatabaseFile, "An error occurred when trying to open the database. Please try downloading the database again.\n\nError was: " + ex.getMessage());
        }
    }

    private void notifyDatabaseProblemThenDeleteAndFinish(File updatedDatabaseFile, String message) {
        notifyDatabaseProblemThenDeleteAndFinish(updatedDatabaseFile, "Synchronisation Error", message);
    }

    /**
     * Marks lastResult failed and deletes the bad database file. finish is deferred until the user
     * presses the alert button, so the caller's listener is not called while the alert is open.
     */
    private void notifyDatabaseProblemThenDeleteAndFinish(File updatedDatabaseFile, String title, String message) {
        this.lastResult.success = false;
        this.lastResult.message = message;

        if (updatedDatabaseFile.exists()) {
            // Delete the database file
            FileUtils.deleteQuietly(updatedDatabaseFile);
        }

        AlertHelper.showAlert(getFragmentActivity(), title, message, (dialog, which) -> finish());
    }

    /**
     * The triggers are updated only when updateJournalToAddTimestamp returns true. This step never
     * stops the run: if the database cannot be opened, the update is skipped and the chain
     * continues.
     */
    private void updateJournalAndTriggers() {
        SQLiteDatabase appDb = getWriteableDatabase();

        if (appDb != null && FibreDatabaseHelper.updateJournalToAddTimestamp(appDb)) {
            FibreDatabaseHelper.updateFibreTriggers(appDb);
        }

        if (appDb != null) {
            appDb.close();
        }

        performNextSynchronisationStep();
    }

    /**
     * Opens the same file the download wrote, choosing active or stored by makeCurrent. It logs
     * and returns null if opening fails, so callers must check for null.
     */
    private SQLiteDatabase getWriteableDatabase() {
        SQLiteDatabase db = null;

        String databaseFileName = ResourcesHelper.getDatabaseName(getFragmentActivity());
        File localFile = makeCurrent ? getPublication().getActiveDatabaseFile(getFragmentActivity(), databaseFileName) : getPublication().getStoredDatabaseFile(getFragmentActivity(), databaseFileName);
        try {
            db = SQLiteDatabase.openDatabase(localFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception ex) {
            Log.e(TAG, "updateTriggers: " + ex.getMessage());
        }

        return db;
    }

    /**
     * There are three cases. With no chainage database, the chainage is downloaded without asking.
     * A database with no stored download date gets its download date set, and the run continues
     * without asking the server. Otherwise the server is asked for its last chainage update date.
     */
    private void checkChainage() {
        boolean chainageDBExists = ChainagePoint.chainageDbExists(getFragmentActivity());

        if (chainageDBExists) {
            Date downloadedDate = getChainageDownloadDateTime();
            if (downloadedDate == null) {
                ChainagePoint.setChainageDownloadedDate(getSettings().getChainageDatabase());
                performNextSynchronisationStep();
            } else {
                ClientServiceGetLastChainageUpdateTask getLastChainageUpdateTask = new ClientServiceGetLastChainageUpdateTask(getFragmentActivity(), getClientService(), authenticationToken, getPublication().publicationId, true, this::handleChainageLastUpdateCheckComplete);
                getLastChainageUpdateTask.execute();
            }
        } else {
            downloadChainage();
        }
    }

    /**
     * This result is not stored in lastResult, so a failed date check leaves what finish reports
     * unchanged and just moves on. A prompt appears only when both dates are known and the server
     * date is not before the local one. Example: downloaded at 10:00 with the latest update at
     * 09:00 skips it, while equal 10:00 dates prompt, because before() is false for equal dates.
     */
    private void handleChainageLastUpdateCheckComplete(DateResult lastResult) {
        if (lastResult.success) {
            Date downloadedDate = getChainageDownloadDateTime();
            Date latestDate = lastResult.date;

            if (latestDate == null || downloadedDate == null || latestDate.before(downloadedDate)) {
                performNextSynchronisationStep();
            } else {
                promptToDownloadChainage();
            }
        } else {
            performNextSynchronisationStep();
        }
    }

    private void promptToDownloadChainage() {
        // Either answer continues the chain; "yes" first downloads the chainage and then continues
        // from handleDownloadChainageComplete.
        DialogInterface.OnClickListener yesListener = (dialog, which) -> downloadChainage();
        DialogInterface.OnClickListener noListener = (dialog, which) -> performNextSynchronisationStep();
        AlertHelper.showYesNoAlert(getFragmentActivity(), "Chainage Updates Available", "Download the chainage now?", yesListener, noListener);
    }

    /**
     * Reads the stored download date from the chainage database's Setting table. The selection
     * built for SettingName is bound to the value DownloadDateTime, which is passed as the
     * selection arguments with all columns returned. The first row's SettingValue is parsed as a
     * storage date, and null is returned when there is no matching row or any error occurs.
     */
    private Date getChainageDownloadDateTime(){
        Date DateTime = null;
        final String TABLE_NAME = "Setting";
        final String COL_NAME_TO_FIND = "SettingName";
        final String[] COLS_TO_RETURN =
                {
                        "DownloadDateTime"
                };

        Cursor cursor = null;
        try {
            cursor = getSettings().getChainageDatabase().query(TABLE_NAME, null, FilterHelper.getEqualsSelectionArgFilter(COL_NAME_TO_FIND), COLS_TO_RETURN, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String SettingValueText = cursor.getString(cursor.getColumnIndex("SettingValue"));
                    DateTime = DateFormatHelper.getStorageDate(SettingValueText);
                }
                cursor.close();
            }
        }
        catch(Exception e)
        {
            Log.e("getChainageDLDateTime", e.getMessage());
        }

        return DateTime;
    }

    private void downloadChainage() {
        ApplicationDatabaseManager aplDBManager = new ApplicationDatabaseManager<S>(getFragmentActivity(), getSettings());
        ObjectCallback<SynchroniseResult> downloadListener = result -> handleDownloadChainageComplete(aplDBManager, result);
        aplDBManager.downloadChainageData(getPublication(), downloadListener, makeCurrent);
    }

    /**
     * Whether the chainage download worked or not, the run continues once the user dismisses the
     * message, and the download result is not copied into lastResult.
     */
    private void handleDownloadChainageComplete(ApplicationDatabaseManager<S> aplDBManager, SynchroniseResult lastResult) {
        DialogInterface.OnClickListener listener = (dialog, which) -> performNextSynchronisationStep();

        if (lastResult.success) {
            aplDBManager.showChainageDownloadCompleteMessage(getFragmentActivity(), listener);
        } else {
            AlertHelper.showAlert(getFragmentActivity(), "Download Failed", lastResult.message, listener);
        }
    }

    private ClientService getClientService() {
        return clientService;
    }

    /**
     * true keeps the screen on and makes the window ignore touches, and false clears both flags;
     * finish must call it with false, or the activity stays untouchable.
     */
    private void applyUserInteractionOnOff(boolean stopUserInteraction) {
        if (stopUserInteraction) {
            fragmentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            fragmentActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            fragmentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            fragmentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    public Publication getPublication() {
        return this.publication;
    }

    private ObjectCallback<SynchroniseResult> getOnCompleteListener() {
        return this.onSynchronisationCompleteListener;
    }

    private FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }
}
