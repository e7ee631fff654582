// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): one HTTP exchange as the transports use it.
package org.ixdevex.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Has no connect(), getHost(), getPort() or getPath(), which ksoap2's ServiceConnection declares.
 */
public interface ServiceConnection {
    void setRequestProperty(String key, String value) throws IOException;

    void setRequestMethod(String requestMethod) throws IOException;

    void setFixedLengthStreamingMode(int contentLength);

    OutputStream openOutputStream() throws IOException;

    int getResponseCode() throws IOException;

    /** The response headers as HeaderProperty entries, one per value (the status line has a null key). */
    List getResponseProperties() throws IOException;

    InputStream openInputStream() throws IOException;

    InputStream getErrorStream();

    void disconnect() throws IOException;
}
