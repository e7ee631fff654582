/*
 * Sends one SOAP call through the app's ClientService to an HTTP server on the loopback interface.
 * The server records the request's SOAPAction header and body, then answers with a fixed SOAP
 * envelope. The recorded body is parsed with a namespace-aware DOM to check the authentication
 * header and how each parameter type is serialised. The reply is read back through
 * WebServiceHelper's response accessors.
 */
package com.albevia.fibre.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.albevia.common.classes.ExternalEncrypter;
import com.albevia.fibre.services.ClientService;
import com.albevia.recover.classes.RecoverApplication;
import com.sun.net.httpserver.HttpServer;

import org.ixdevex.serialization.SoapObject;
import org.ixdevex.serialization.SoapPrimitive;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class WebServiceHelperTest {
    private static final String NS = WebServiceHelper.NAMESPACE;
    /**
     * XML Schema instance namespace, which holds the null attribute that marks a parameter with no
     * value.
     */
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** A call with the app's token header and each kind of parameter the app sends reaches a loopback service intact, and its reply parses. */
    @Test
    public void envelopeWithHeaderAndParametersRoundTrips() throws Exception {
        // The handler runs on the server's thread and a lambda can write only through an
        // effectively final holder, so the header goes in slot 0 and the body in slot 1.
        String[] request = new String[2];
        // Port 0 lets the system choose a free port, which is read back later through getAddress.
        HttpServer loopback = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        loopback.createContext("/", exchange -> {
            request[0] = exchange.getRequestHeaders().getFirst("SOAPAction");
            request[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<EchoResponse xmlns=\"" + NS + "\"><EchoResult><Success>true</Success><Message>A &amp; B</Message>"
                    + "<Item><Name>first</Name><Value>2</Value></Item></EchoResult></EchoResponse></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            // The reply's exact byte length is announced as the content length, so all of it must
            // be written before the stream closes.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        loopback.start();
        WebServiceHelper.SoapResponseObject response;
        ClientService service;
        try {
            RecoverApplication application = (RecoverApplication) RuntimeEnvironment.getApplication();
            // a device has an id, which the header carries
            Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
            // The service URL is built from the loopback server's chosen port, with a trailing
            // slash.
            service = new ClientService(application, application.getSettings().getApplicationId(), "http://127.0.0.1:" + loopback.getAddress().getPort() + "/");
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("text", "x < y & z");
            parameters.put("count", 3);
            parameters.put("flag", true);
            parameters.put("data", new byte[]{1, 2, 3, (byte) 0xff});
            parameters.put("columns", Arrays.asList("ID", "Name"));
            parameters.put("missing", null);
            response = service.getWebServiceHelper().callMethod("Echo", parameters, service.getHeader("token-1"));
        } finally {
            // Stopped with no delay in finally, so a failing call does not leave the server
            // running.
            loopback.stop(0);
        }

        // The SOAPAction is the namespace followed directly by the method name.
        assertEquals(NS + "Echo", request[0]);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(request[1].getBytes(StandardCharsets.UTF_8)));
        Element header = (Element) document.getElementsByTagNameNS(NS, "AuthenticationSoapHeader").item(0);
        assertEquals("Header", header.getParentNode().getLocalName());
        assertEquals("True", text(header, "IsEncrypted"));
        // The token is compared with a fresh encryption of the same text, so equal inputs must
        // encrypt to equal Base64.
        assertEquals(new ExternalEncrypter().encryptToBase64("token-1"), text(header, "AuthenticatedToken"));
        Element call = (Element) document.getElementsByTagNameNS(NS, "Echo").item(0);
        assertEquals("Body", call.getParentNode().getLocalName());
        // The raw < and & are escaped in the sent XML and the parser restores them, so the text
        // arrives unchanged.
        assertEquals("x < y & z", text(call, "text"));
        assertEquals("3", text(call, "count"));
        assertEquals("true", text(call, "flag"));
        // Bytes 01 02 03 FF in Base64: 010203 gives AQID and the lone FF gives /w==.
        assertEquals("AQID/w==", text(call, "data"));
        Element columns = (Element) call.getElementsByTagNameNS(NS, "columns").item(0);
        // A list becomes one child element named string per item, kept in order.
        assertEquals("ID", columns.getElementsByTagNameNS(NS, "string").item(0).getTextContent());
        assertEquals("Name", columns.getElementsByTagNameNS(NS, "string").item(1).getTextContent());
        // The null parameter is still sent, as an element carrying xsi:null set to true.
        assertEquals("true", ((Element) call.getElementsByTagNameNS(NS, "missing").item(0)).getAttributeNS(XSI, "null"));

        // On failure the fault message is shown as the assertion text.
        assertTrue(response.getFaultMessage(), response.isCallSucceeded());
        assertEquals("true", ((SoapPrimitive) response.getResponse().get("Success")).toString());
        // getFibreResult reads the Message field, with &amp; already decoded to &.
        assertEquals("A & B", service.getFibreResult(response).message);
        SoapObject item = (SoapObject) response.getResponse().get("Item");
        // A nested complex element comes back as a SoapObject, and getMapFromResponse maps its
        // child names to their values.
        assertEquals("first", WebServiceHelper.getMapFromResponse(item).get("Name").toString());
        assertEquals("2", WebServiceHelper.getMapFromResponse(item).get("Value").toString());
    }

    private static String text(Element parent, String name) {
        return parent.getElementsByTagNameNS(NS, name).item(0).getTextContent();
    }
}
