// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): posts the envelope over a ServiceConnectionSE and parses the reply into the envelope
// (a non-200 reply is parsed too when it is XML, e.g. a SOAP Fault).
package org.ixdevex.transport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.ixdevex.HeaderProperty;
import org.ixdevex.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE extends Transport {
    public HttpTransportSE(String url) {
        super(null, url);
    }

    public HttpTransportSE(Proxy proxy, String url) {
        super(proxy, url);
    }

    public HttpTransportSE(String url, int timeout) {
        super(url, timeout);
    }

    public HttpTransportSE(Proxy proxy, String url, int timeout) {
        super(proxy, url, timeout);
    }

    @Override
    public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
        if (soapAction == null) soapAction = "\"\"";
        byte[] requestData = createRequestData(envelope, "UTF-8");
        requestDump = debug ? new String(requestData, StandardCharsets.UTF_8) : null;
        responseDump = null;

        ServiceConnection connection = getServiceConnection();
        // No Accept-Encoding gzip is sent and a gzip reply is not unpacked, unlike ksoap2's
        // HttpTransportSE, which asks for gzip and inflates it.
        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        if (envelope.version == SoapEnvelope.VER12) {
            connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
        } else {
            connection.setRequestProperty("SOAPAction", soapAction);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        }
        connection.setFixedLengthStreamingMode(requestData.length);
        if (headers != null) {
            for (Object header : headers) {
                HeaderProperty hp = (HeaderProperty) header;
                connection.setRequestProperty(hp.getKey(), hp.getValue());
            }
        }
        connection.setRequestMethod("POST");
        OutputStream os = connection.openOutputStream();
        os.write(requestData);
        os.close();

        int status = connection.getResponseCode();
        List responseHeaders = connection.getResponseProperties();
        InputStream is;
        if (status == 200) {
            is = connection.openInputStream();
        } else {
            is = connection.getErrorStream();
            boolean xml = false;
            for (Object header : responseHeaders) {
                HeaderProperty hp = (HeaderProperty) header;
                xml |= "Content-Type".equalsIgnoreCase(hp.getKey()) && hp.getValue() != null && hp.getValue().contains("xml");
            }
            if (is == null || !xml) {
                connection.disconnect();
                throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
            }
        }
        if (debug) {
            byte[] body = is.readAllBytes();
            is.close();
            responseDump = new String(body, StandardCharsets.UTF_8);
            is = new ByteArrayInputStream(body);
        }
        parseResponse(envelope, is);
        connection.disconnect();
        return responseHeaders;
    }

    protected ServiceConnection getServiceConnection() throws IOException {
        return new ServiceConnectionSE(proxy, url, timeout);
    }
}
