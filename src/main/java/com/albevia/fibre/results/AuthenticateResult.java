/*
 * Carries an authenticate outcome: FibreResult's success and message, plus a user and token that
 * ClientService.authenticate fills only when both the call and the result succeed.
 */
package com.albevia.fibre.results;

import com.albevia.fibre.valueobjects.FibreUser;

public class AuthenticateResult extends FibreResult
{
    public static final String FIBRE_USER = "FibreUser";
    public static final String AUTHENTICATION_TOKEN = "AuthenticationToken";

    public AuthenticateResult()
    {

    }

    public AuthenticateResult(final boolean success, final String message)
    {
        super(success, message);
    }

    public String password;

    public FibreUser fibreUser;
    public String authenticationToken;

    /**
     * Hides FibreResult's factory so callers get this subclass, already failed with the
     * invalid-parameters message.
     */
    public static AuthenticateResult getInvalidParametersResult()
    {
        final AuthenticateResult result = new AuthenticateResult();
        result.markAsInvalidParametersResult();
        return result;
    }
}
