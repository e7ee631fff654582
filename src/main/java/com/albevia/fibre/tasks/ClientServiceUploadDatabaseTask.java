/*
 * Uploads a whole database file, together with its subscription, publication, user and date
 * details, to the client service. One constructor unpacks these fields from a Backup and the other
 * takes them directly; both build a single parameter object. performAction reads the file into
 * memory and calls uploadDatabase with two callbacks that pass the upload's maximum and current
 * position to updateMax and updateProgress, which drive a determinate dialog. A missing or
 * unreadable file, a failed upload or an exception each becomes a failure result with a message.
 */
package com.albevia.fibre.tasks;

import android.content.Context;
import android.util.Log;

import com.albevia.common.helpers.FileHelper;
import com.albevia.fibre.classes.Backup;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.services.ClientService;
import com.albevia.fibre.tasks.parameters.ServiceAuthenticatedParameters;

import java.io.File;
import java.util.Date;

public class ClientServiceUploadDatabaseTask<S extends FibreSettings> extends ClientServiceTask<ClientServiceUploadDatabaseTask.ClientServiceUploadDatabaseParameters<S>, FibreResult> {
    private static final String TAG = "CSUploadDatabaseTask";
    private ClientServiceUploadDatabaseParameters<S> parameters;
    /**
     * Prefix for user-facing failure messages, followed by either a fixed reason or the service's
     * own message.
     */
    private static final String UNABLE_TO_UPLOAD_DATABASE = "Unable to upload database. Please try uploading again, or contact your system administrator if the problem persists.\n\n";

    public ClientServiceUploadDatabaseTask(Context context, ClientService service, S settings, String authenticationToken, Backup backup, boolean showDialog, ObjectCallback<FibreResult> listener) {
        super(context, service, showDialog, listener);

        // Copies the backup's file, ids, names and date into the parameters, so the upload itself
        // never touches the Backup again.
        setParameters(authenticationToken, settings, backup.getFile(), backup.getSubscriptionId(), backup.getPublicationId(), backup.getPublicationName(), backup.getUserId(), backup.getUserName(), backup.getDate());
    }

    public ClientServiceUploadDatabaseTask(Context context,
                                           ClientService service,
                                           S settings,
                                           String authenticationToken,
                                           File databaseFile,
                                           String subscriptionId,
                                           String publicationId,
                                           String publicationName,
                                           String userId,
                                           String userName,
                                           Date date,
                                           boolean showDialog,
                                           ObjectCallback<FibreResult> listener) {
        super(context, service, showDialog, listener);

        setParameters(authenticationToken, settings, databaseFile, subscriptionId, publicationId, publicationName, userId, userName, date);
    }

    private void setParameters(String authenticationToken, S settings, File databaseFile, String subscriptionId, String publicationId, String publicationName, String userId, String userName, Date date) {
        parameters = new ClientServiceUploadDatabaseParameters<S>(authenticationToken, settings, databaseFile, subscriptionId, publicationId, publicationName, userId, userName, date);
    }

    @Override
    protected ClientServiceUploadDatabaseParameters<S> getParameters() {
        return parameters;
    }

    @Override
    protected FibreResult performAction(ClientService service, ClientServiceUploadDatabaseParameters<S> parameters) {
        FibreResult result = new FibreResult(true, null);

        File databaseFile = parameters.getDatabaseFile();

        // The service reports the total it will send through this callback, which sets the
        // dialog's maximum.
        ObjectCallback<Integer> maxListener = new ObjectCallback<Integer>() {
            @Override
            public void listen(Integer value) {
                updateMax(value);
            }
        };

        // The service reports its current position here; because the dialog is determinate, these
        // values move its bar.
        ObjectCallback<Integer> progressListener = new ObjectCallback<Integer>() {
            @Override
            public void listen(Integer value) {
                updateProgress(value);
            }
        };

        try {
            // A missing file gives null without any read, and a null return from getFileByteArray
            // is treated the same way; the whole file is held in memory for the call.
            byte[] fileBytes = databaseFile.exists() ? FileHelper.getFileByteArray(databaseFile) : null;
            if (fileBytes == null) {
                result.success = false;
                result.message = UNABLE_TO_UPLOAD_DATABASE + "Cannot read the data from the database";
            } else {
                FibreResult uploadResult = service.uploadDatabase(parameters.getAuthenticationToken(),
                        parameters.getSubscriptionId(),
                        parameters.getPublicationId(),
                        parameters.getPublicationName(),
                        parameters.getUserId(),
                        parameters.getUserName(),
                        parameters.getDate(),
                        fileBytes,
                        maxListener,
                        progressListener);
                // Only the service's failure message is kept, placed after the fixed prefix and
                // "Details of error: ".
                if (!uploadResult.success) {
                    result.success = false;
                    result.message = UNABLE_TO_UPLOAD_DATABASE + "Details of error: " + uploadResult.message;
                }
            }
        } catch (Exception e) {
            // Logged with the task tag as the service name; the returned message is the bare
            // exception message, without the user-facing prefix.
            writeToServerLog(parameters, "ERROR", TAG, "UploadDatabase", "performAction", "Unknown Error", e.getMessage());
            Log.e(TAG, "Unknown Error", e);
            result.success = false;
            result.message = e.getMessage();
        }

        return result;
    }

    /**
     * Unlike the changes task, the caller supplies the service name; DatabaseName is filled with
     * the publication name because these parameters carry no separate database name.
     */
    private void writeToServerLog(ClientServiceUploadDatabaseParameters<S> parameters, String logLevel, String service, String action, String method, String details, String error) {
        com.albevia.fibre.logging.Log log = new com.albevia.fibre.logging.Log(parameters.getSettings());
        log.LogDate = new Date();
        log.LogSource = "C";
        log.LogLevel = logLevel;
        log.Service = service;
        log.Action = action;
        log.Method = method;
        log.DatabaseName = parameters.getPublicationName();
        log.PublicationId = parameters.getPublicationId();
        log.PublicationName = parameters.getPublicationName();
        log.Details = details;
        log.Error = error;
        getService().saveLog(parameters.getAuthenticationToken(), log);
    }

    @Override
    protected String getDialogMessage() {
        // The dialog shows which publication is being uploaded.
        return getParameters().getPublicationName();
    }

    @Override
    protected boolean getDialogIsCancellable() {
        return false;
    }

    @Override
    protected boolean getDialogIsIndeterminate() {
        return false;
    }

    @Override
    protected String getDialogTitle() {
        return "Uploading Database";
    }

    /**
     * Holds the authentication token through the superclass, plus the file and the identifying
     * details that are sent with the upload and used for server logging.
     */
    public static class ClientServiceUploadDatabaseParameters<S extends FibreSettings>  extends ServiceAuthenticatedParameters {
        private S settings;
        private File databaseFile;
        private String subscriptionId;
        private String publicationId;
        private String publicationName;
        private String userId;
        private String userName;
        private Date date;

        public ClientServiceUploadDatabaseParameters(String authenticationToken,
                                                     S settings,
                                                     File databaseFile,
                                                     String subscriptionId,
                                                     String publicationId,
                                                     String publicationName,
                                                     String userId,
                                                     String userName,
                                                     Date date) {
            super(authenticationToken);

            this.settings = settings;
            this.databaseFile = databaseFile;
            this.subscriptionId = subscriptionId;
            this.publicationId = publicationId;
            this.publicationName = publicationName;
            this.userId = userId;
            this.userName = userName;
            this.date = date;
        }

        public File getDatabaseFile() {
            return databaseFile;
        }

        public S getSettings() {
            return settings;
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }

        public String getPublicationId() {
            return publicationId;
        }

        public String getPublicationName() {
            return publicationName;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserName() {
            return userName;
        }

        public Date getDate() {
            return date;
        }
    }
}
