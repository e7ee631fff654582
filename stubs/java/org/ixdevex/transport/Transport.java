// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): the base of the HTTP transports: target, timeout, debug dumps, and the envelope
// written to bytes and parsed back from the response.
package org.ixdevex.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

import org.ixdevex.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class Transport {
    public static final int DEFAULT_TIMEOUT = 20000;

    protected Proxy proxy;
    protected String url;
    protected int timeout = DEFAULT_TIMEOUT;
    /** When set, the transports keep the request and response text in requestDump and responseDump. */
    public boolean debug;
    public String requestDump;
    public String responseDump;

    public Transport() {
    }

    public Transport(String url) {
        this(null, url);
    }

    public Transport(Proxy proxy, String url) {
        this.proxy = proxy;
        this.url = url;
    }

    public Transport(String url, int timeout) {
        this(null, url, timeout);
    }

    public Transport(Proxy proxy, String url, int timeout) {
        this(proxy, url);
        this.timeout = timeout;
    }

    /** Sends the envelope to url with the SOAPAction and extra HTTP headers; returns the response headers. */
    public abstract List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException;

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        call(soapAction, envelope, null);
    }

    /**
     * No xmlVersionTag is written ahead of the envelope; ksoap2's Transport writes one when it is
     * set through setXmlVersionTag.
     */
    protected byte[] createRequestData(SoapEnvelope envelope, String encoding) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        XmlSerializer writer = new KXmlSerializer();
        writer.setOutput(bos, encoding);
        envelope.write(writer);
        writer.flush();
        bos.write('\r');
        bos.write('\n');
        return bos.toByteArray();
    }

    protected void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException {
        XmlPullParser parser = new KXmlParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(is, null);
        envelope.parse(parser);
        is.close();
    }
}
