/*
 * Service parameters that carry an authentication token, set only by the constructor and read back
 * through a getter.
 */
package com.albevia.fibre.tasks.parameters;

public class ServiceAuthenticatedParameters extends ServiceParameters {

    private String authenticationToken;

    public ServiceAuthenticatedParameters(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }
}
