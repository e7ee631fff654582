// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): an HTTP reply other than 200 that carries no SOAP body to parse.
package org.ixdevex.transport;

import java.io.IOException;

/**
 * Holds no response headers, unlike ksoap2's getResponseHeaders.
 */
public class HttpResponseException extends IOException {
    private final int statusCode;

    public HttpResponseException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
