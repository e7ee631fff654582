/*
 * Client for one SOAP web service, named by SERVICE_NAME, with one method per remote operation.
 * Each method packs its arguments into a map under the private parameter-name constants, calls the
 * inherited web service helper with the remote method name and a header built from the token, or
 * for authenticate from user name and password, and turns the response into a result through the
 * inherited getFibreResult. Typed results then get extra fields copied out of the response map
 * only on success. File downloads go through getFile with progress and completion callbacks and
 * write to the caller's File.
 */
package com.albevia.fibre.services;

import android.content.Context;
import android.util.Log;

import com.albevia.common.helpers.DateFormatHelper;
import com.albevia.fibre.helpers.WebServiceHelper;
import com.albevia.fibre.listeners.ObjectCallback;
import com.albevia.fibre.results.AuthenticateResult;
import com.albevia.fibre.results.DateResult;
import com.albevia.fibre.results.DifferentialSynchronisationResult;
import com.albevia.fibre.results.DownloadFileResult;
import com.albevia.fibre.results.FibreResult;
import com.albevia.fibre.results.GetAvailablePublicationsResult;
import com.albevia.fibre.results.SubscribeResult;
import com.albevia.fibre.results.SynchronisationResult;
import com.albevia.fibre.valueobjects.FibreUser;
import com.albevia.fibre.valueobjects.Publication;
import com.albevia.fibre.valueobjects.Subscription;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixdevex.serialization.SoapObject;

public class ClientService extends ServiceBase
{
    /**
     * ERROR_NO_DATA_RETURNED becomes the message of a failed file download below.
     */
    public static final String ERROR_INVALID_USERNAME_OR_PASSWORD = "Invalid username or password";
    public static final String ERROR_NO_DATA_RETURNED = "Synchronisation data was not returned by the server";

    public static final String TITLE_DOWNLOADING_IMAGE = "Downloading Image";
    public static final String TITLE_DOWNLOADING_SIGNATURE = "Downloading Signature";
    public static final String TITLE_DOWNLOADING_CHAINAGE = "Downloading Chainage";
    public static final String TITLE_DOWNLOADING_OFFLINE_MAP_DATA = "Downloading Offline Map Data";
    public static final String TITLE_SUBSCRIBING = "Subscribing";
    public static final String TITLE_SYNCHRONISING = "Synchronising";
    public static final String TITLE_UNSUBSCRIBING = "Unsubscribing";
    public static final String TITLE_RETRIEVING_DATABASE_LIST = "Retrieving Database List";
    public static final String TITLE_FINISHING = "Finishing";
    public static final String TITLE_DOWNLOAD_FAILED = "Download Failed";
    public static final String TITLE_UPLOADING_DATABASE = "Uploading Database";
    public static final String MESSAGE_DOWNLOADING_DATA = "Downloading Data";
    private static final String SERVICE_NAME = "ClientService.asmx";
    /**
     * Keys under which each method puts its arguments in the parameter map handed to the web
     * service helper.
     */
    private static final String METHOD = "method";
    private static final String SERVICE = "service";
    private static final String LOG_DATE = "logDate";
    private static final String USER_NAME = "userName";
    private static final String FIRST_NAME = "firstName";
    private static final String LAST_NAME = "lastName";
    private static final String ACTION = "action";
    private static final String LOG_LEVEL = "logLevel";
    private static final String DETAILS = "details";
    private static final String ERROR = "error";
    private static final String SUBSCRIPTION_ID = "subscriptionId";
    private static final String PUBLICATION_ID = "publicationId";
    private static final String PUBLICATION_NAME = "publicationName";
    private static final String IMAGE_ID = "imageId";
    private static final String SIGNATURE_ID = "signatureId";
    private static final String SYNCHRONISATION_ID = "synchronisationId";
    private static final String SAFE_TABLE_NAME = "safeTableName";
    private static final String ID_COLUMN_NAME = "idColumnName";
    private static final String ID_SAFE_COLUMN_NAME = "idSafeColumnName";
    private static final String ID_VALUE = "idValue";
    private static final String COLUMNS = "columns";
    private static final String VALUES = "values";
    private static final String USER_ID = "userId";
    private static final String BACKUP_DATE = "backupDate";
    private static final String DATABASE = "database";
    private static final String FILE_NAME = "fileName";
    private static final String COMPRESS_FILE = "compressFile";

    /**
     * Passes context, application id and base URL straight to ServiceBase.
     */
    public ClientService(Context context, String applicationId, String baseUrl)
    {
        super(context, applicationId, baseUrl);
    }

    @Override
    public String getServiceName()
    {
        return ClientService.SERVICE_NAME;
    }

    /**
     * Success requires both a successful SOAP call and the file existing after the call.
     */
    public DownloadFileResult downloadChainage(final String authenticationToken, final String publicationId, final File file, final ObjectCallback<Integer> progressCallback, final ObjectCallback<Integer> callback)
    {
        // Only the publication id goes in the map; the token travels in the header.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(PUBLICATION_ID, publicationId);

        // The helper receives the target file along with both callbacks; progressCallback and
        // callback are passed through untouched.
        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().getFile("DownloadChainage", parameters, getHeader(authenticationToken), progressCallback, callback, file);

        boolean success;
        String message = null;

        // message stays null on success; on failure it is always ERROR_NO_DATA_RETURNED, with no
        // server fault text, whichever of the two checks failed.
        if (response.isCallSucceeded() && file.exists())
            success = true;
        else
        {
            success = false;
            message = ClientService.ERROR_NO_DATA_RETURNED;
        }

        // The file goes back even on failure, where it may still exist if the call itself failed,
        // so read success first.
        DownloadFileResult result = new DownloadFileResult(success, message, file);
        return result;
    }

    /**
     * Same as downloadChainage: success depends on the call outcome and the file existing afterwards.
     */
    public DownloadFileResult downloadOfflineMap(final String authenticationToken, final String publicationId, final File file, final ObjectCallback<Integer> progressCallback, final ObjectCallback<Integer> callback)
    {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(PUBLICATION_ID, publicationId);

        // Differs from downloadChainage only in the remote method name, DownloadOfflineMap.
        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().getFile("DownloadOfflineMap", parameters, getHeader(authenticationToken), progressCallback, callback, file);

        boolean success;
        String message = null;

        // A failed call and a missing file both end as success false with ERROR_NO_DATA_RETURNED.
        if (response.isCallSucceeded() && file.exists())
            success = true;
        else
        {
            success = false;
            message = ClientService.ERROR_NO_DATA_RETURNED;
        }

        DownloadFileResult result = new DownloadFileResult(success, message, file);
        return result;
    }

    /**
     * Unlike the other downloads, this appends the server fault message. Any exception becomes a
     * failed result instead of propagating.
     */
    public DownloadFileResult downloadDatabase(final String authenticationToken, final String subscriptionId, final File file, final ObjectCallback<Integer> progressCallback, final ObjectCallback<Integer> callback)
    {
        DownloadFileResult result;

        boolean success;
        String message = null;

        try
        {
            // Keyed by subscription id, unlike the publication-keyed chainage and offline map
            // downloads.
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put(SUBSCRIPTION_ID, subscriptionId);

            // Same getFile call as the other downloads, but inside try so any exception, from
            // building the map or from the helper, lands in the catch.
            final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().getFile("DownloadDatabase", parameters, getHeader(authenticationToken), progressCallback, callback, file);

            // Success rests on the call outcome alone; unlike the other downloads, file existence
            // is not checked.
            if (!response.isCallSucceeded())
            {
                success = false;
                // Builds the fixed text, two line breaks, then the server's fault message, so a
                // fault of Timeout reads as the no-data message followed by a blank line and
                // Timeout.
                message = String.format("%s\n\n%s", ClientService.ERROR_NO_DATA_RETURNED, response.getFaultMessage());
            } else
                success = true;

            result = new DownloadFileResult(success, message, file);
        } catch (final Exception ex)
        {
            // The exception's message, which may be null, becomes the result message, and the file
            // is still attached.
            result = new DownloadFileResult(false, ex.getMessage(), file);
        }

        return result;
    }

    public AuthenticateResult authenticate(final String userName, final String password)
    {
        // No parameters are sent; credentials travel only in the header built from user name and
        // password, the one header here not built from a token.
        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("Authenticate", null, getHeader(userName,
                password));
        // Requested as AuthenticateResult so the token and user can be stored on it.
        final AuthenticateResult result = (AuthenticateResult) getFibreResult(AuthenticateResult.class, response);

        // Both checks must pass before the response map is read, so a failed call never reaches
        // the get calls below.
        if (response.isCallSucceeded() && result.success)
        {
            // A successful response must contain both AuthenticationToken and a FibreUser object;
            // the toString and the cast below assume it.
            result.authenticationToken = response.getResponse().get(AuthenticateResult.AUTHENTICATION_TOKEN).toString();
            final SoapObject object = (SoapObject) response.getResponse().get(AuthenticateResult.FIBRE_USER);
            // The user's SoapObject is turned into a Map for the FibreUser constructor.
            final Map<String, Object> parameters = WebServiceHelper.getMapFromResponse(object);
            result.fibreUser = new FibreUser(parameters);
        }

        return result;
    }

    public GetAvailablePublicationsResult getAvailablePublications(final String authenticationToken)
    {
        // Sends only the token header, with no parameters.
        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("GetAvailablePublications", null, getHeader(authenticationToken));
        final GetAvailablePublicationsResult result = (GetAvailablePublicationsResult) getFibreResult(GetAvailablePublicationsResult.class, response);

        // On failure publicationsList stays null rather than empty, so callers must tell the two
        // apart.
        if (response.isCallSucceeded() && result.success)
        {
            // The list property is read as a SoapObject whose child properties are the individual
            // publications.
            final SoapObject list = (SoapObject) response.getResponse().get(GetAvailablePublicationsResult.PUBLICATIONS_LIST);

            result.publicationsList = new ArrayList<Publication>();

            // One Publication per child property, in order, e.g. a list with three children yields
            // three entries and a list with none yields an empty list.
            for (int i = 0; i < list.getPropertyCount(); i++)
            {
                // Each child is cast to SoapObject; a child of another type would throw
                // ClassCastException.
                final SoapObject propertyObject = (SoapObject) list.getProperty(i);

                final Map<String, Object> parameters = WebServiceHelper.getMapFromResponse(propertyObject);
                Publication publication = new Publication(parameters);
                result.publicationsList.add(publication);
            }
        }

        return result;
    }

    public FibreResult getFibreServerUrl(final String authenticationToken, final String publicationId)
    {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(PUBLICATION_ID, publicationId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("GetFibreServerUrl", parameters, getHeader(authenticationToken));
        // No extra fields are read from the response, so any value beyond the base result must
        // come from what getFibreResult fills in.
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public FibreResult beginChainageDownload(final String authenticationToken, final String publicationId)
    {
        // Publication-keyed, whereas endChainageDownload is keyed by file name.
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(PUBLICATION_ID, publicationId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("BeginChainageDownload", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public DateResult getLastChainageFileUpdate(final String authenticationToken, final String publicationId)
    {
        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(PUBLICATION_ID, publicationId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("GetChainageFileLastUpdatedDateTime", parameters, getHeader(authenticationToken));
        // Typed as DateResult so a parsed date can be attached.
        final DateResult result = (DateResult) getFibreResult(DateResult.class, response);

        if (response.isCallSucceeded() && result.success)
        {

            // A missing DateTime property is allowed: date then stays null while success stays
            // true.
            Object responseValue = response.getResponse().get(DateResult.DATETIME);

            if (responseValue != null)
            {
                try
                {
                    // getStorageDate parses the text; any exception flips the result to failure
                    // and clears date.
                    result.date = DateFormatHelper.getStorageDate(responseValue.toString());
                }
                catch (Exception ex)
                {
                    Log.e("getLastChainFileUpdate", ex.getMessage());
                    result.success = false;
                    // The exception's text replaces the server message so the caller sees why
                    // parsing failed.
                    result.message = ex.getMessage();
                    result.date = null;
                }
            }
        }

        return result;
    }

    public SynchronisationResult beginDownload(final String authenticationToken, final String subscriptionId)
    {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, subscriptionId);
        // Compression is requested unconditionally; callers cannot turn it off.
        parameters.put(COMPRESS_FILE, true);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("BeginDownload", parameters, getHeader(authenticationToken));
        final SynchronisationResult result = (SynchronisationResult) getFibreResult(SynchronisationResult.class, response);
        // Gated on result.success alone, unlike authenticate and subscribe, which also check
        // isCallSucceeded; the response then has to carry a SynchronisationId.
        if (result.success)
        {
            final Object idObject = response.getResponse().get(SynchronisationResult.SYNCHRONISATION_ID);
            result.synchronisationId = idObject.toString();
        }
        return result;
    }

    public FibreResult endChainageDownload(final String authenticationToken, final String fileName)
    {
        // Keyed by file name only, not by publication or subscription.
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(FILE_NAME, fileName);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("EndChainageDownload", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public FibreResult endDownload(final String authenticationToken, final String subscriptionId, final String synchronisationId)
    {
        // Needs both the subscription id and the synchronisation id, the kind of id beginDownload
        // returns.
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, subscriptionId);
        parameters.put(SYNCHRONISATION_ID, synchronisationId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("EndDownload", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public FibreResult endUpload(final String authenticationToken, final String subscriptionId)
    {
        // Sends only the subscription id, like beginUpload.
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, subscriptionId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("EndUpload", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public FibreResult getImage(final String authenticationToken, final String subscriptionId, final String imageId)
    {
        // Image id plus subscription id; nothing from the response is copied into a typed field,
        // so only the base result is returned.
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, subscriptionId);
        parameters.put(IMAGE_ID, imageId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("GetImage", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public FibreResult getSignature(final String authenticationToken, final String subscriptionId, final String signatureId)
    {
        // Same shape as getImage, with a signature id in place of the image id.
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, subscriptionId);
        parameters.put(SIGNATURE_ID, signatureId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("GetSignature", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public SubscribeResult subscribe(final String authenticationToken, final String publicationId)
    {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(PUBLICATION_ID, publicationId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("Subscribe", parameters, getHeader(authenticationToken));
        // Typed as SubscribeResult, but only its subscription field is set here; publication and
        // fibreUrl stay null.
        final SubscribeResult result = (SubscribeResult) getFibreResult(SubscribeResult.class, response);
        if (response.isCallSucceeded() && result.success)
        {
            // A successful response must carry a Subscription object, which is cast to SoapObject
            // and mapped into a Subscription.
            final SoapObject object = (SoapObject) response.getResponse().get(SubscribeResult.SUBSCRIPTION);
            final Map<String, Object> subscriptionParameters = WebServiceHelper.getMapFromResponse(object);
            result.subscription = new Subscription(subscriptionParameters);
        }

        return result;
    }

    public FibreResult unsubscribe(final String authenticationToken, final String subscriptionId)
    {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        // Only the subscription id is sent, and the result carries no extra fields.
        parameters.put(SUBSCRIPTION_ID, subscriptionId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("Unsubscribe", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public FibreResult saveLog(final String authenticationToken, final com.albevia.fibre.logging.Log log)
    {
        // Copies every field of the log into its own parameter; the log must be non-null, since
        // its fields are read directly.
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, log.SubscriptionId);
        // The log date is sent as text from DateFormatHelper.formatWebServiceDate, a different
        // formatter from the formatStorageDate used for backup and synchronisation dates.
        parameters.put(LOG_DATE, DateFormatHelper.formatWebServiceDate(log.LogDate));
        parameters.put(USER_NAME, log.UserName);
        parameters.put(FIRST_NAME, log.FirstName);
        parameters.put(LAST_NAME, log.LastName);
        parameters.put(ACTION, log.Action);
        parameters.put(LOG_LEVEL, log.LogLevel);
        parameters.put(SERVICE, log.Service);
        parameters.put(METHOD, log.Method);
        parameters.put(DETAILS, log.Details);
        parameters.put(ERROR, log.Error);
        parameters.put(PUBLICATION_NAME, log.PublicationName);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("SaveLog", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public FibreResult saveRecord(final String authenticationToken, final String subscriptionId, final String safeTableName, final String idColumnName, final String idValue, final List<String> columns, final List<String> values)
    {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, subscriptionId);
        parameters.put(SAFE_TABLE_NAME, safeTableName);
        parameters.put(ID_COLUMN_NAME, idColumnName);
        parameters.put(ID_VALUE, idValue);
        // Columns and values are added as two separate list parameters; nothing here checks that
        // their sizes match.
        parameters.put(COLUMNS, columns);
        parameters.put(VALUES, values);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("SaveRecord", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public FibreResult deleteRecord(final String authenticationToken, final String subscriptionId, final String safeTableName, final String idColumnName, final String idValue)
    {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, subscriptionId);
        parameters.put(ClientService.SAFE_TABLE_NAME, safeTableName);
        // The id column goes under idSafeColumnName here, whereas saveRecord sends it under
        // idColumnName.
        parameters.put(ID_SAFE_COLUMN_NAME, idColumnName);
        parameters.put(ID_VALUE, idValue);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("DeleteRecord", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public FibreResult beginUpload(final String authenticationToken, final String subscriptionId)
    {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        // Only the subscription id is sent, and the base result is returned directly.
        parameters.put(SUBSCRIPTION_ID, subscriptionId);

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("BeginUpload", parameters, getHeader(authenticationToken));
        return getFibreResult(response);
    }

    public FibreResult uploadDatabase(final String authenticationToken, final String subscriptionId, final String publicationId, final String publicationName, final String userId, final String userName, final Date backupDate, final byte[] database, final ObjectCallback<Integer> progressCallback, final ObjectCallback<Integer> callback)
    {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, subscriptionId);
        parameters.put(PUBLICATION_ID, publicationId);
        parameters.put(PUBLICATION_NAME, publicationName);
        parameters.put(USER_ID, userId);
        parameters.put(USER_NAME, userName);
        // Backup date is formatted by formatStorageDate with true as its flag, the same call
        // markDifferentialSynchronisationComplete uses.
        parameters.put(BACKUP_DATE, DateFormatHelper.formatStorageDate(backupDate, true));
        // The whole database travels as one byte array inside the parameter map, so its full size
        // is held in memory for the call.
        parameters.put(DATABASE, database);

        // Uses the callMethod overload with progress and completion callbacks, the only
        // non-download call here to do so.
        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("UploadDatabase", parameters, getHeader(authenticationToken), progressCallback, callback);
        return getFibreResult(response);
    }

    public FibreResult markDifferentialSynchronisationComplete(final String authenticationToken, final String synchronisationId, final Date synchronisationDate)
    {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SYNCHRONISATION_ID, synchronisationId);
        // The only parameter name given as a literal rather than a constant.
        parameters.put("synchronisationDateTime", DateFormatHelper.formatStorageDate(synchronisationDate, true));

        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("MarkDifferentialSynchronisationComplete", parameters, getHeader(authenticationToken));
        final FibreResult result = getFibreResult(response);
        return result;
    }

    public DifferentialSynchronisationResult synchroniseDifferential(final String authenticationToken, final String subscriptionId)
    {
        final Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put(SUBSCRIPTION_ID, subscriptionId);

        // Response fields are copied by getDifferentialSynchronisationResult below.
        final WebServiceHelper.SoapResponseObject response = getWebServiceHelper().callMethod("SynchroniseDifferential", parameters, getHeader(authenticationToken));
        final DifferentialSynchronisationResult result = getDifferentialSynchronisationResult(response);
        return result;
    }

    /**
     * Builds the typed result and, on success, copies four response properties into it; on failure
     * it fills message, using a fixed text when there is no response map at all.
     */
    private DifferentialSynchronisationResult getDifferentialSynchronisationResult(WebServiceHelper.SoapResponseObject response)
    {
        final DifferentialSynchronisationResult result = getFibreResult(DifferentialSynchronisationResult.class, response);
        // Success requires all four properties to be present, since each is read with toString;
        // the date text is parsed by getStorageDate.
        if (result.success)
        {
            result.SynchronisationId = response.getResponse().get(DifferentialSynchronisationResult.SYNCHRONISATION_ID).toString();
            result.SubscriptionId = response.getResponse().get(DifferentialSynchronisationResult.SUBSCRIPTION_ID).toString();
            // The timestamp must be in the storage format that getStorageDate reads, or the
            // exception escapes this method, unlike getLastChainageFileUpdate, which catches it.
            result.SynchronisationDateTime = DateFormatHelper.getStorageDate(response.getResponse().get(DifferentialSynchronisationResult.SYNCHRONISATION_DATETIME).toString());
            result.XmlData = response.getResponse().get(DifferentialSynchronisationResult.XML_DATA).toString();
        } else
        {
            // A null response map gives the fixed message Missing synchronisation data; success is
            // already false here, so setting it again changes nothing.
            if (response.getResponse() == null)
            {
                result.success = false;
                result.message = "Missing synchronisation data";
            } else
            {
                // Otherwise the server's Message property replaces whatever message getFibreResult
                // set.
                result.message = response.getResponse().get(FibreResult.MESSAGE).toString();
            }
        }

        return result;
    }
}
