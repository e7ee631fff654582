/*
 * Sends a SOAP envelope as an HTTP POST and parses the reply back into that envelope, reporting
 * sizes and byte progress through optional integer callbacks. The call overloads all lead to the
 * four-argument call. It serializes the envelope, sets the headers, streams the body, and reads
 * the response headers to learn the length, XML type and gzip encoding. It then hands a possibly
 * unzipped stream to parseResponse. The callbacks are fields set before a call and read during it.
 * In debug mode the response first passes through readDebug, which copies it to memory or to an
 * optional file and fills responseDump.
 */
package com.albevia.fibre.classes;

import com.albevia.fibre.listeners.ObjectCallback;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.ixdevex.HeaderProperty;
import org.ixdevex.SoapEnvelope;
import org.ixdevex.transport.HttpResponseException;
import org.ixdevex.transport.ServiceConnection;
import org.ixdevex.transport.ServiceConnectionSE;
import org.ixdevex.transport.Transport;
import org.xmlpull.v1.XmlPullParserException;

public class CustomHttpTransportSE
        extends Transport
{
    /**
     * Receives the response size once per content-length header. This is the parsed value, or 8192
     * when the value is not a number. It is not called when no such header arrives.
     */
    private ObjectCallback<Integer> lengthCallback;

    public void setLengthCallback(ObjectCallback<Integer> callback)
    {
        lengthCallback = callback;
    }

    /**
     * Receives the serialized request size in bytes, before the connection is created.
     */
    private ObjectCallback<Integer> requestLengthCallback;

    public void setRequestLengthCallback(ObjectCallback<Integer> callback)
    {
        requestLengthCallback = callback;
    }

    /**
     * When set, the request body is written in 8192-byte portions and this receives the running
     * byte total after each one. When null, the body is written in a single call.
     */
    private ObjectCallback<Integer> requestProgressCallback;

    public void setRequestProgressCallback(ObjectCallback<Integer> callback)
    {
        requestProgressCallback = callback;
    }

    /**
     * Only readDebug reports to this, so response progress is reported in debug mode only.
     */
    private ObjectCallback<Integer> responseProgressCallback;

    public void setResponseProgressCallback(ObjectCallback<Integer> callback)
    {
        responseProgressCallback = callback;
    }

    public CustomHttpTransportSE(String url)
    {
        super(null, url);
    }

    public CustomHttpTransportSE(Proxy proxy, String url)
    {
        super(proxy, url);
    }

    public CustomHttpTransportSE(String url, int timeout, int readTimeout)
    {
        super(url, timeout);
    }

    public CustomHttpTransportSE(String url, int timeout)
    {
        super(url, timeout);
    }

    public CustomHttpTransportSE(Proxy proxy, String url, int timeout, int readTimeout)
    {
        super(proxy, url, timeout);
    }

    public CustomHttpTransportSE(Proxy proxy, String url, int timeout)
    {
        super(proxy, url, timeout);
    }

    /**
     * The response header list returned by the longer overload is discarded here.
     */
    public void call(String soapAction, SoapEnvelope envelope)
            throws IOException, XmlPullParserException
    {
        call(soapAction, envelope, null);
    }

    public List call(String soapAction, SoapEnvelope envelope, List headers)
            throws IOException, XmlPullParserException
    {
        return call(soapAction, envelope, headers, null);
    }

    /**
     * Returns the response headers, or null if reading them threw before they were assigned. With
     * debug on and outputFile given, the response is copied to that file and parsed from it.
     */
    public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
            throws IOException, XmlPullParserException
    {
        boolean xmlContentType = false;
        InputStream is = null;
        boolean gZippedContent = false;

        if (soapAction == null)
        {
            // A null action becomes a pair of double quotes, which sends an empty quoted
            // SOAPAction value.
            soapAction = "\"\"";
        }

        byte[] requestData = createRequestData(envelope, "UTF-8");

        if (requestLengthCallback != null)
        {
            requestLengthCallback.listen(requestData.length);
        }

        requestDump = debug ? new String(requestData) : null;
        responseDump = null;

        ServiceConnection connection = getServiceConnection();

        connection.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");

        // The SOAPAction header goes only to envelopes other than version 1.2, which also get a
        // different content type below.
        if (envelope.version != SoapEnvelope.VER12)
        {
            connection.setRequestProperty("SOAPAction", soapAction);
        }

        if (envelope.version == SoapEnvelope.VER12)
        {
            connection.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
        }
        else
        {
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        }

        // Asking for gzip means the reply may come compressed. The Content-Encoding check below
        // decides whether to unzip it.
        connection.setRequestProperty("Accept-Encoding", "gzip");
        connection.setRequestProperty("Content-Length", "" + requestData.length);
        // Fixed-length streaming declares the body size up front, so the bytes written below must
        // total exactly requestData.length.
        connection.setFixedLengthStreamingMode(requestData.length);

        // Caller headers are set after the defaults. Each list element must be a HeaderProperty,
        // or the cast throws.
        if (headers != null)
        {
            for (int i = 0; i < headers.size(); ++i)
            {
                HeaderProperty headerProperty = (HeaderProperty) headers.get(i);
                connection.setRequestProperty(headerProperty.getKey(), headerProperty.getValue());
            }
        }

        connection.setRequestMethod("POST");

        OutputStream out = connection.openOutputStream();

        if (requestProgressCallback == null)
        {
            out.write(requestData, 0, requestData.length);
            out.flush();
            out.close();
        }
        else
        {
            int index = 0;
            int portionSize = 8192;
            byte[] requestDataPortion = new byte[portionSize];

            while (index < requestData.length)
            {
                // The size shrinks only on the last pass, to the bytes remaining. Example: 20000
                // bytes go out as 8192, 8192 and 3616, and the callback sees 8192, 16384 and
                // 20000.
                portionSize = Math.min(portionSize, requestData.length - index);
                requestDataPortion = Arrays.copyOfRange(requestData, index, index + portionSize);

                out.write(requestDataPortion, 0, requestDataPortion.length);
                out.flush();

                index += portionSize;

                requestProgressCallback.listen(index);
            }

            out.close();
        }

        int responseCode = connection.getResponseCode();

        // 8192 is the buffer size used when no valid content-length arrives. A header value of 0
        // or less skips opening any response stream and leaves is null.
        int contentLength = 8192;
        List retHeaders = null;

        try
        {
            retHeaders = connection.getResponseProperties();

            for (int i = 0; i < retHeaders.size(); ++i)
            {
                HeaderProperty headerProperty = (HeaderProperty) retHeaders.get(i);

                if (headerProperty.getKey() != null)
                {
                    if (headerProperty.getKey().equalsIgnoreCase("content-length")
                            && headerProperty.getValue() != null)
                    {
                        try
                        {
                            contentLength = Integer.parseInt(headerProperty.getValue());

                            if (lengthCallback != null)
                            {
                                lengthCallback.listen(contentLength);
                            }
                        }
                        catch (NumberFormatException nfe)
                        {
                            contentLength = 8192;

                            if (lengthCallback != null)
                            {
                                lengthCallback.listen(contentLength);
                            }
                        }
                    }

                    // A content type containing "xml" lets an error response still be parsed
                    // instead of rethrown below.
                    if (headerProperty.getKey().equalsIgnoreCase("Content-Type")
                            && headerProperty.getValue().contains("xml"))
                    {
                        xmlContentType = true;
                    }

                    if (headerProperty.getKey().equalsIgnoreCase("Content-Encoding")
                            && headerProperty.getValue().equalsIgnoreCase("gzip"))
                    {
                        gZippedContent = true;
                    }
                }
            }

            // A non-200 status is thrown inside the try so that the catch below can read the error
            // stream instead.
            if (responseCode != 200)
            {
                throw new HttpResponseException("HTTP request failed, HTTP status: " + responseCode, responseCode);
            }

            if (contentLength > 0)
            {
                if (gZippedContent)
                {
                    is = getUnZippedInputStream(new BufferedInputStream(connection.openInputStream(), contentLength));
                }
                else
                {
                    is = new BufferedInputStream(connection.openInputStream(), contentLength);
                }
            }
        }
        catch (IOException e)
        {
            // Any IOException lands here, including the status exception above and a failure to
            // read headers. The body is then taken from the error stream, using the flags gathered
            // so far.
            if (contentLength > 0)
            {
                if (gZippedContent)
                {
                    is =
                            getUnZippedInputStream(new BufferedInputStream(connection.getErrorStream(),
                                    contentLength));
                }
                else
                {
                    is = new BufferedInputStream(connection.getErrorStream(), contentLength);
                }
            }

            // A non-XML error ends the call: in debug the body is first captured into
            // responseDump, then the connection closes and the exception is rethrown. An XML error
            // body falls through and is parsed like a success.
            if ((e instanceof HttpResponseException) && !xmlContentType)
            {
                if (debug && is != null)
                {
                    is = readDebug(is, contentLength, outputFile);
                }

                connection.disconnect();

                throw e;
            }
        }

        // In debug the whole response is read into a copy first, so parseResponse reads from that
        // copy.
        InputStream dump = debug ? readDebug(is, contentLength, outputFile) : is;

        try
        {
            parseResponse(envelope, dump);

            // The output file is removed once parsing returns.
            if (outputFile != null && outputFile.exists())
                outputFile.delete();
        }
        catch (OutOfMemoryError e)
        {

        }

        connection.disconnect();

        return retHeaders;
    }

    /**
     * Copies the response into outputFile if given, else into a byte array presized to
     * contentLength or 256 KiB. After each read of up to 256 bytes it reports the running total,
     * for example 256, 512, 768, 1000 for 1000 bytes read in full buffers. It then closes the
     * source and returns a new stream over the copy.
     */
    private InputStream readDebug(InputStream is, int contentLength, File outputFile)
            throws IOException
    {
        OutputStream bos =
                outputFile != null ? new FileOutputStream(outputFile)
                        : new ByteArrayOutputStream(contentLength > 0 ? contentLength : 256 * 1024);

        int d;
        byte[] buf = new byte[256];
        int totalRead = 0;

        while ((d = is.read(buf, 0, buf.length)) != -1)
        {
            totalRead += d;

            if (responseProgressCallback != null)
            {
                responseProgressCallback.listen(totalRead);
            }

            bos.write(buf, 0, d);
        }

        bos.flush();

        buf = bos instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) bos).toByteArray() : buf;

        responseDump = new String(buf);

        is.close();

        return (outputFile != null ? new FileInputStream(outputFile) : new ByteArrayInputStream(buf));
    }

    /**
     * Creating the GZIP decoder reads the gzip header at once, so data that is not gzip throws
     * IOException here.
     */
    private InputStream getUnZippedInputStream(InputStream is)
            throws IOException
    {
        try
        {
            return new GZIPInputStream(is);
        }
        catch (ClassCastException e)
        {
            return new GZIPInputStream(is);
        }
    }

    /**
     * Builds a new connection for each call from the proxy, url and timeout held by the
     * superclass.
     */
    public ServiceConnection getServiceConnection()
            throws IOException
    {
        return new ServiceConnectionSE(proxy, url, timeout);
    }
}
