/*
 * Sends SOAP calls with a Connection header of keep-alive: call looks up any existing Connection
 * entry through getHeader and overwrites its value, or appends a new entry, before passing the
 * list on to the parent transport's call.
 */
package org.ixdevex.transport;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.ixdevex.HeaderProperty;
import org.ixdevex.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class KeepAliveHttpTransportSE extends HttpTransportSE{
    public KeepAliveHttpTransportSE(String url) {
        super(null, url);
    }

    public KeepAliveHttpTransportSE(Proxy proxy, String url) {
        super(proxy, url);
    }

    public KeepAliveHttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    public KeepAliveHttpTransportSE(Proxy proxy, String url, int timeout) {
        super(proxy, url, timeout);
    }

    public KeepAliveHttpTransportSE(String url, int connectTimeout, int soTimeout) {
        super(url, connectTimeout);
    }

    public KeepAliveHttpTransportSE(Proxy proxy, String url, int connectTimeout, int soTimeout) {
        super(proxy, url, connectTimeout);
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers)
            throws IOException, XmlPullParserException {

        // A null list is replaced so the header can be added; a caller's non-null list is changed
        // in place and still holds the keep-alive entry afterwards.
        if (headers == null)
            headers = new ArrayList();

        HeaderProperty hp = getHeader(headers, "Connection");

        if (hp == null) {
            headers.add(new HeaderProperty("Connection", "keep-alive"));
        } else {
            // Overwriting keeps a single Connection entry, so a caller's "close" becomes
            // "keep-alive".
            hp.setValue("keep-alive");
        }

        return super.call(soapAction, envelope, headers);
    }

    /**
     * Returns the first entry whose key equals field exactly, or null for a null list or no match;
     * the match is case-sensitive, so a "connection" key is missed and call appends a second
     * entry.
     */
    protected HeaderProperty getHeader(List headers, String field) {
        int cnt;
        if (headers != null) {
            for (cnt = 0; cnt < headers.size(); cnt++) {
                final HeaderProperty hp = (HeaderProperty) headers.get(cnt);
                if (field.equals(hp.getKey()))
                    return hp;
            }
        }
        return null;
    }
}
