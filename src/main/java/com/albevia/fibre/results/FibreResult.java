/*
 * Base of the result types here: a success flag, a message, and a showMessage flag that starts
 * true. The static factories and the mark methods turn a result into a failure with a fixed
 * message, and subclasses call the mark methods from factories of their own type so the returned
 * object keeps its subclass fields.
 */
package com.albevia.fibre.results;

public class FibreResult
{
    public static final String INVALID_PARAMETERS = "Invalid number of parameters passed to task";
    public static final String NO_NETWORK = "An internet connection is not currently available";

    public static final String SUCCESS = "Success";
    /**
     * MESSAGE is also the key ClientService reads a failure message from in a differential
     * synchronisation response.
     */
    public static final String MESSAGE = "Message";
    public static final String SHOW_MESSAGE = "ShowMessage";

    public boolean success;
    public String message;
    public boolean showMessage = true;

    public FibreResult()
    {

    }

    public FibreResult(final boolean success, final String message)
    {
        this();
        this.success = success;
        this.message = message;
    }

    public static FibreResult getNoNetworkResult()
    {
        final FibreResult result = new FibreResult();
        result.markAsNoNetworkResult();
        return result;
    }

    public static FibreResult getInvalidParametersResult()
    {
        final FibreResult result = new FibreResult();
        result.markAsInvalidParametersResult();
        return result;
    }

    public void markAsNoNetworkResult()
    {
        this.success = false;
        this.message = FibreResult.NO_NETWORK;
    }

    public void markAsInvalidParametersResult()
    {
        this.success = false;
        this.message = FibreResult.INVALID_PARAMETERS;
    }
}
