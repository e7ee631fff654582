/*
 * Builds SOAP clients for one named service and turns their raw responses into FibreResult
 * objects. Each subclass supplies getServiceName, and getWebServiceHelper appends it to the base
 * URL, so every call gets a fresh helper and no helper is shared. The two getHeader overloads
 * gather the same application and device details from ApplicationHelper. They differ only in
 * passing a token or a username and password. getFibreResult maps a response's Success, Message
 * and ShowMessage values onto a new instance of the requested result class.
 */
package com.albevia.fibre.services;

import android.content.Context;

import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.fibre.helpers.WebServiceHelper;
import com.albevia.fibre.results.FibreResult;

import java.util.Map;

import org.kxml2.kdom.Element;

/**
 * Base of the SOAP service clients. The service URL is the base URL followed by getServiceName;
 * every call carries an authentication header with the application and device details, plus
 * either the user's credentials or the token returned by Authenticate.
 */
public abstract class ServiceBase
{
    /**
     * Sent in every header as the platform, whichever service is called.
     */
    private static final String PLATFORM_NAME = "Android";

    private final Context context;
    private final String applicationId;
    private final String baseUrl;

    public ServiceBase(Context context, String applicationId, String baseUrl)
    {
        this.context = context;
        this.applicationId = applicationId;
        this.baseUrl = baseUrl;
    }

    public abstract String getServiceName();

    public WebServiceHelper getWebServiceHelper()
    {
        // The two parts are joined with no separator, so baseUrl must already end with one; for a
        // base of "x/" and a service name "Y", the URL is "x/Y".
        return new WebServiceHelper(WebServiceHelper.NAMESPACE, baseUrl + getServiceName());
    }

    /**
     * The header for every call after Authenticate.
     */
    public Element[] getHeader(String authenticatedToken)
    {
        return getWebServiceHelper().getHeader(applicationId, authenticatedToken, ApplicationHelper.getApplicationName(context),
                ApplicationHelper.getApplicationVersion(context), ApplicationHelper.getApplicationVersionCode(context),
                ApplicationHelper.getDeviceId(context), PLATFORM_NAME, ApplicationHelper.getAndroidVersionCode(),
                ApplicationHelper.getDeviceManufacturer(), ApplicationHelper.getDeviceModel());
    }

    /**
     * The header for Authenticate.
     */
    public Element[] getHeader(String userName, String password)
    {
        return getWebServiceHelper().getHeader(applicationId, userName, password, ApplicationHelper.getApplicationName(context),
                ApplicationHelper.getApplicationVersion(context), ApplicationHelper.getApplicationVersionCode(context),
                ApplicationHelper.getDeviceId(context), PLATFORM_NAME, ApplicationHelper.getAndroidVersionCode(),
                ApplicationHelper.getDeviceManufacturer(), ApplicationHelper.getDeviceModel());
    }

    public FibreResult getFibreResult(WebServiceHelper.SoapResponseObject response)
    {
        return getFibreResult(FibreResult.class, response);
    }

    /**
     * Reads Success, Message and ShowMessage from the response. A call that failed gives an
     * unsuccessful result carrying the fault message.
     */
    public <T extends FibreResult> T getFibreResult(Class<T> resultClass, WebServiceHelper.SoapResponseObject response)
    {
        T result;

        try
        {
            // The result class needs a no-argument constructor that can be reached here. A class
            // without one, or one whose constructor throws, surfaces as an
            // IllegalArgumentException wrapping the cause.
            result = resultClass.getDeclaredConstructor().newInstance();
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException(ex);
        }

        if (response.isCallSucceeded())
        {
            Map<String, Object> values = response.getResponse();
            Object message = values.get(FibreResult.MESSAGE);
            Object showMessage = values.get(FibreResult.SHOW_MESSAGE);

            // String.valueOf turns a missing Success into "null", so an absent value reads as
            // false rather than throwing; "true" and "TRUE" both count as success.
            result.success = String.valueOf(values.get(FibreResult.SUCCESS)).equalsIgnoreCase("true");
            result.message = message == null ? null : message.toString();
            // When ShowMessage is absent, the field keeps whatever default the result class gives
            // it.
            if (showMessage != null)
                result.showMessage = showMessage.toString().equalsIgnoreCase("true");
        }
        else
        {
            // A failed call ignores any response values and reports only the fault message.
            result.success = false;
            result.message = response.getFaultMessage();
        }

        return result;
    }
}
