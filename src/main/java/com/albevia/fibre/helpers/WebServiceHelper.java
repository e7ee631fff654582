/*
 * Calls SOAP 1.1 web methods over HTTP and returns the outcome in result objects. A caller creates
 * an instance with a namespace and an endpoint URL, often taken from getUrl. It builds an
 * authentication header with one of the getHeader overloads, then passes that header and a
 * parameter map to callMethod or getFile. callMethod copies the reply's top-level properties into
 * a map inside a SoapResponseObject. getFile decodes a base64 payload into a target file,
 * streaming it through a SAX parser when the transport has saved the reply to a temp file.
 * Failures during the network call are caught and returned as a fault message with callSucceeded
 * false.
 */
package com.albevia.fibre.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.albevia.common.classes.ExternalEncrypter;
import com.albevia.common.classes.StringArraySerializer;
import com.albevia.common.helpers.ApplicationHelper;
import com.albevia.common.helpers.Base64Helper;
import com.albevia.common.helpers.FileHelper;
import com.albevia.fibre.classes.CustomHttpTransportSE;
import com.albevia.fibre.classes.FibreSettings;
import com.albevia.fibre.listeners.ObjectCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import org.ixdevex.SoapEnvelope;
import org.ixdevex.serialization.MarshalBase64;
import org.ixdevex.serialization.PropertyInfo;
import org.ixdevex.serialization.SoapObject;
import org.ixdevex.serialization.SoapPrimitive;
import org.ixdevex.serialization.SoapSerializationEnvelope;
import org.ixdevex.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Each instance keeps only the namespace and URL given to the constructor. Every call builds its
 * own transport, envelope and request, so calls share no per-request state through the instance.
 */
public class WebServiceHelper {

    /**
     * Passed unchanged as the timeout to each transport built by the no-argument getHttpTransport
     * and getCustomHttpTransport. callMethod and getFile use it too when they build their own
     * transport.
     */
    public static final int TIMEOUT = 600000;
    public static final String NAMESPACE = "http://ae.fibre.services/";

    /**
     * Element names used by getHeader. Every child element is created in the instance namespace,
     * not in NAMESPACE.
     */
    private static final String HEADER = "AuthenticationSoapHeader";
    private static final String IS_ENCRYPTED = "IsEncrypted";
    private static final String USERNAME = "Username";
    private static final String PASSWORD = "Password";
    private static final String APPLICATION_ID = "ApplicationId";
    private static final String APPLICATION_NAME = "ApplicationName";
    private static final String APPLICATION_VERSION = "ApplicationVersion";
    private static final String APPLICATION_VERSION_CODE = "ApplicationVersionCode";
    private static final String DEVICE_ID = "DeviceId";
    private static final String PLATFORM_NAME = "PlatformName";
    private static final String PLATFORM_VERSION = "PlatformVersion";
    private static final String DEVICE_MANUFACTURER = "DeviceManufacturer";
    private static final String DEVICE_MODEL = "DeviceModel";
    private static final String AUTHENTICATED_TOKEN = "AuthenticatedToken";

    public static final String TAG = "WebServiceHelper";

    /**
     * Only callMethod returns these texts as the fault message. getFile only logs them and returns
     * the exception's own message.
     */
    private static final String ERROR_NO_INTERNET = "Unable to connect to the internet. Please check your connection and try again.";
    private static final String ERROR_DISCONNECTED = "Your connection to the internet was lost, or timed out. Please check your connection and try again.";

    /**
     * Used by every transport this class builds. The namespace below is used for the SOAP action,
     * the request object and all header elements.
     */
    private String url;
    private String namespace;

    public WebServiceHelper(String namespace, String url){
        this.namespace = namespace;
        this.url = url;
    }

    /**
     * Returns the development URL only when isDebugBuild returns true. If that check throws, the
     * stack trace is printed and isDebug stays false, so the production URL is returned.
     */
    public static String getUrl(Context context, FibreSettings fibreSettings){
        boolean isDebug = false;

        try {
            isDebug = ApplicationHelper.isDebugBuild(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(isDebug){
            return fibreSettings.getFibreServerDevelopmentUrl();
        }
        else{
            return fibreSettings.getFibreServerProductionUrl();
        }
    }

    /**
     * Copies each top-level property of the reply into a map keyed by property name, in index
     * order. A later property with the same name overwrites an earlier one, so repeated elements
     * keep only the last value. Nested SoapObject values are stored as they are, not flattened,
     * and a null argument throws NullPointerException.
     */
    public static Map<String,Object> getMapFromResponse(SoapObject responseObject){
        Map<String, Object> mapFromResponse = new HashMap<String, Object>();

        for(int i=0; i<responseObject.getPropertyCount(); i++){
            PropertyInfo info = new PropertyInfo();
            responseObject.getPropertyInfo(i, info);
            mapFromResponse.put(info.name, responseObject.getProperty(i));
        }

        return mapFromResponse;
    }

    /**
     * Credential variant: builds the common header, then appends Username and Password after
     * DeviceModel, each passed through encryptToBase64. It returns a one-element array because the
     * envelope's headerOut field holds an array.
     */
    public Element[] getHeader(String applicationId, String username, String password, String applicationName, String applicationVersion, int applicationVersionCode, String deviceId, String platformName, String platformVersion, String deviceManufacturer, String deviceModel){
        ExternalEncrypter externalEncrypter = new ExternalEncrypter();
        Element headerElement = getHeader(applicationId, applicationName, applicationVersion, applicationVersionCode, deviceId, platformName, platformVersion, deviceManufacturer, deviceModel);

        Element input = headerElement.createElement(namespace, USERNAME);
        input.addChild(Node.TEXT, externalEncrypter.encryptToBase64(username));
        headerElement.addChild(Node.ELEMENT, input);

        Element input1 = headerElement.createElement(namespace, PASSWORD);
        input1.addChild(Node.TEXT, externalEncrypter.encryptToBase64(password));
        headerElement.addChild(Node.ELEMENT, input1);

        Element[] headers = new Element[1];
        headers[0] = headerElement;
        return headers;
    }

    /**
     * Token variant: builds the same common header and appends only AuthenticatedToken, encrypted
     * the same way, in place of the username and password.
     */
    public Element[] getHeader(String applicationId, String authenticatedToken, String applicationName, String applicationVersion, int applicationVersionCode, String deviceId, String platformName, String platformVersion, String deviceManufacturer, String deviceModel){
        ExternalEncrypter externalEncrypter = new ExternalEncrypter();
        Element headerElement = getHeader(applicationId, applicationName, applicationVersion, applicationVersionCode, deviceId, platformName, platformVersion, deviceManufacturer, deviceModel);

        Element input = headerElement.createElement(namespace, AUTHENTICATED_TOKEN);
        input.addChild(Node.TEXT, externalEncrypter.encryptToBase64(authenticatedToken));
        headerElement.addChild(Node.ELEMENT, input);

        Element[] headers = new Element[1];
        headers[0] = headerElement;
        return headers;
    }

    /**
     * Builds the shared AuthenticationSoapHeader element with its children in a fixed order.
     * IsEncrypted is the literal True, and ApplicationVersionCode is the plain decimal number, so
     * 42 is sent as 42. Every other child goes through encryptToBase64, using a new
     * ExternalEncrypter for each call.
     */
    public Element getHeader(String applicationId, String applicationName, String applicationVersion, int applicationVersionCode, String deviceId, String platformName, String platformVersion, String deviceManufacturer, String deviceModel){
        ExternalEncrypter externalEncrypter = new ExternalEncrypter();

        Element headerElement = new Element();
        headerElement.setNamespace(namespace);
        headerElement.setName(HEADER);

        Element input = headerElement.createElement(namespace, IS_ENCRYPTED);
        input.addChild(Node.TEXT, "True");
        headerElement.addChild(Node.ELEMENT, input);

        Element input1 = headerElement.createElement(namespace, APPLICATION_ID);
        input1.addChild(Node.TEXT, externalEncrypter.encryptToBase64(applicationId));
        headerElement.addChild(Node.ELEMENT, input1);

        Element input2 = headerElement.createElement(namespace, APPLICATION_NAME);
        input2.addChild(Node.TEXT, externalEncrypter.encryptToBase64(applicationName));
        headerElement.addChild(Node.ELEMENT, input2);

        Element input3 = headerElement.createElement(namespace, APPLICATION_VERSION);
        input3.addChild(Node.TEXT, externalEncrypter.encryptToBase64(applicationVersion));
        headerElement.addChild(Node.ELEMENT, input3);

        Element input4 = headerElement.createElement(namespace, APPLICATION_VERSION_CODE);
        input4.addChild(Node.TEXT, String.valueOf(applicationVersionCode));
        headerElement.addChild(Node.ELEMENT, input4);

        Element input41 = headerElement.createElement(namespace, DEVICE_ID);
        input41.addChild(Node.TEXT, externalEncrypter.encryptToBase64(deviceId));
        headerElement.addChild(Node.ELEMENT, input41);

        Element input5 = headerElement.createElement(namespace, PLATFORM_NAME);
        input5.addChild(Node.TEXT, externalEncrypter.encryptToBase64(platformName));
        headerElement.addChild(Node.ELEMENT, input5);

        Element input6 = headerElement.createElement(namespace, PLATFORM_VERSION);
        input6.addChild(Node.TEXT, externalEncrypter.encryptToBase64(platformVersion));
        headerElement.addChild(Node.ELEMENT, input6);

        Element input7 = headerElement.createElement(namespace, DEVICE_MANUFACTURER);
        input7.addChild(Node.TEXT, externalEncrypter.encryptToBase64(deviceManufacturer));
        headerElement.addChild(Node.ELEMENT, input7);

        Element input8 = headerElement.createElement(namespace, DEVICE_MODEL);
        input8.addChild(Node.TEXT, externalEncrypter.encryptToBase64(deviceModel));
        headerElement.addChild(Node.ELEMENT, input8);

        return headerElement;
    }

    public HttpTransportSE getHttpTransport(){
        return getHttpTransport(TIMEOUT);
    }

    public HttpTransportSE getHttpTransport(int timeout){
        return new HttpTransportSE(url, timeout);
    }

    /**
     * callMethod and getFile use this transport type because it accepts length and progress
     * callbacks.
     */
    public CustomHttpTransportSE getCustomHttpTransport(){
        return getCustomHttpTransport(TIMEOUT);
    }

    public CustomHttpTransportSE getCustomHttpTransport(int timeout){
        return new CustomHttpTransportSE(url, timeout);
    }

    /**
     * Passes null for both callbacks, and the transport receives these nulls through its setters.
     */
    public SoapResponseObject callMethod(String methodName, Map<String, Object> params, Element[] headerOut){
        return callMethod(methodName, params, headerOut, null, null);
    }

    /**
     * Builds a new custom transport with the default TIMEOUT on every call.
     */
    public SoapResponseObject callMethod(String methodName, Map<String, Object> params, Element[] headerOut, final ObjectCallback<Integer> requestLengthCallback, final ObjectCallback<Integer> requestProgressCallback){
        CustomHttpTransportSE custom_androidSoap = getCustomHttpTransport();

        return callMethod(custom_androidSoap, methodName, params, headerOut, requestLengthCallback, requestProgressCallback);
    }

    /**
     * The caller's transport has its request callbacks replaced by the ones given here, including
     * null.
     */
    public SoapResponseObject callMethod(CustomHttpTransportSE custom_androidSoap, String methodName, Map<String, Object> params, Element[] headerOut, final ObjectCallback<Integer> requestLengthCallback, final ObjectCallback<Integer> requestProgressCallback){

        custom_androidSoap.setRequestLengthCallback(requestLengthCallback);
        custom_androidSoap.setRequestProgressCallback(requestProgressCallback);

        SoapResponseObject result = new SoapResponseObject();

        boolean registerMarshalBase64 = false;

        // The result starts as failed, so the catch branches below return false without setting it
        // again.
        result.setCallSucceeded(false);

        // This system property is JVM-wide, so it affects the whole process, not only this
        // transport.
        System.setProperty("http.keepAlive", "false");

        String SOAPACTION = String.format("%s%s", namespace, methodName);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;

        SoapObject request = new SoapObject(namespace, methodName);

        if(params != null){
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                // MarshalBase64 is registered on the envelope at most once, on the first byte[]
                // value found.
                if(value instanceof byte[] && !registerMarshalBase64){
                    registerMarshalBase64 = true;
                    new MarshalBase64().register(soapEnvelope);
                }

                // Properties are added in the map's iteration order. List values are iterated as
                // Strings, so a list holding any other element type throws ClassCastException
                // before the call is made.
                if(value instanceof List){
                    request.addProperty(getPropertyInfoFromStringArray(key, (List<String>)value));
                }
                else{
                    request.addProperty(key, value);
                }
            }
        }
        soapEnvelope.setOutputSoapObject(request);

        // A null header leaves the envelope's headerOut unchanged.
        if(headerOut != null)
            soapEnvelope.headerOut = headerOut;

        // Debug mode would fill requestDump and responseDump, which the log lines below print, with
        // the header values. It stays off, so those dumps are not filled.
        custom_androidSoap.debug = false;

        try {
            Log.d(TAG, "URL: " + url);
            // Sends the request and fills the envelope with the reply. Any exception thrown here
            // is handled by the catch blocks below.
            custom_androidSoap.call(SOAPACTION, soapEnvelope);

            Log.d(TAG, "Request: " + custom_androidSoap.requestDump);
            Log.d(TAG, "Response: " + custom_androidSoap.responseDump);

            // The reply body is cast to SoapObject. A primitive reply makes the cast throw, which
            // lands in the generic catch with callSucceeded still false.
            SoapObject response = (SoapObject)soapEnvelope.getResponse();
            result.setResponse(getMapFromResponse(response));
            result.setCallSucceeded(true);
        }
        catch(UnknownHostException uhe){
            result.setFaultMessage(ERROR_NO_INTERNET);
        }
        catch(SocketTimeoutException ste){
            result.setFaultMessage(ERROR_DISCONNECTED);
        }
        catch (Exception e) {
            Log.e(TAG, "Request: " + custom_androidSoap.requestDump);
            Log.e(TAG, "Response: " + custom_androidSoap.responseDump);
            Log.e(TAG, "Exception: " + e.toString());

            result.setFaultMessage(e.toString());
        }

        return result;
    }

    /**
     * Sets the response-side length and progress callbacks, unlike callMethod, which sets the
     * request-side ones.
     */
    public SoapResponseObject getFile(String methodName, Map<String, Object> params, Element[] headerOut, final ObjectCallback<Integer> lengthCallback, final ObjectCallback<Integer> responseProgressCallback, File file){
        CustomHttpTransportSE custom_androidSoap = getCustomHttpTransport();

        custom_androidSoap.setLengthCallback(lengthCallback);
        custom_androidSoap.setResponseProgressCallback(responseProgressCallback);

        return getFile(custom_androidSoap, methodName, params, headerOut, file);
    }

    /**
     * Unlike callMethod, this overload leaves the transport's callbacks as they are, never
     * registers MarshalBase64 and never sets a response map. On success, the only output is the
     * data written to file.
     */
    public SoapResponseObject getFile(CustomHttpTransportSE custom_androidSoap, String methodName, Map<String, Object> params, Element[] headerOut, File file){
        SoapResponseObject result = new SoapResponseObject();

        System.setProperty("http.keepAlive", "false");

        String SOAPACTION = String.format("%s%s", namespace, methodName);

        SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        soapEnvelope.dotNet = true;
        SoapObject request = new SoapObject(namespace, methodName);

        if(params != null){
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();

                if(value instanceof List){
                    request.addProperty(getPropertyInfoFromStringArray(key, (List<String>)value));
                }
                else{
                    request.addProperty(key, value);
                }
            }
        }
        soapEnvelope.setOutputSoapObject(request);

        if(headerOut != null)
            soapEnvelope.headerOut = headerOut;

        // Debug is on here, so responseDump holds the reply for the log lines below.
        custom_androidSoap.debug = true;
        try {
            Log.d(TAG, "URL: " + url);
            // The four-argument call is given this temp file for the reply. Whether the file
            // exists afterwards decides which branch runs next.
            File temp = FileHelper.getTempFile();
            custom_androidSoap.call(SOAPACTION, soapEnvelope, null, temp);

            Log.d(TAG, "Response: " + custom_androidSoap.responseDump);

            // On the temp-file path, the reply XML is streamed and decoded chunk by chunk, without
            // holding the whole payload as one string. Otherwise the reply is read as a single
            // SoapPrimitive and decoded in one step, and a non-primitive reply makes the cast
            // throw.
            if(temp != null && temp.exists()){
                parseDecodeBase64AndStoreToFile(temp, file, methodName);
            }
            else {
                SoapPrimitive soapPrimitive = (SoapPrimitive) soapEnvelope.getResponse();

                if (soapPrimitive != null){
                    String result1 = soapPrimitive.toString();  // Get String Value

                    // A null or empty result writes nothing, so file is neither created nor
                    // truncated, yet the call still counts as succeeded.
                    if(!TextUtils.isEmpty(result1)){
                        FileUtils.writeByteArrayToFile(file, Base64Helper.decodeBase64StringToByteArray(result1));
                    }
                }
            }

            // Success here only means no exception escaped. Parse and write errors inside
            // parseDecodeBase64AndStoreToFile are rethrown, so they do not reach this point.
            result.setCallSucceeded(true);
            result.setFaultMessage(null);
        }
        catch(UnknownHostException uhe){
            // getMessage can return null, so faultMessage may be null even when callSucceeded is
            // false. The user-facing text goes only to the log.
            result.setCallSucceeded(false);
            result.setFaultMessage(uhe.getMessage());

            Log.e(TAG, ERROR_NO_INTERNET);
        }
        catch(SocketTimeoutException ste){
            result.setCallSucceeded(false);
            result.setFaultMessage(ste.getMessage());

            Log.e(TAG, ERROR_DISCONNECTED);
        }
        catch (Exception e) {
            result.setCallSucceeded(false);
            result.setFaultMessage(e.getMessage());

            Log.e(TAG, "Response: " + custom_androidSoap.responseDump);
            Log.e(TAG, "Exception: " + e.toString());
        }

        return result;
    }

    /**
     * Adds the strings to a StringArraySerializer in list order and sets the PropertyInfo type to
     * that serializer's class. An empty list gives an empty serializer, and a null list throws
     * NullPointerException in the loop.
     */
    private PropertyInfo getPropertyInfoFromStringArray(String name, List<String> stringArray){
        StringArraySerializer xmlObject = new StringArraySerializer();

        for (String s : stringArray){
            xmlObject.add(s);
        }

        PropertyInfo pi = new PropertyInfo();
        pi.setName(name);
        pi.setValue(xmlObject);
        pi.setType(xmlObject.getClass());

        return pi;
    }

    // Streams the <methodName>Result element out of the temp file and decodes its base64 content into the target file.
    private void parseDecodeBase64AndStoreToFile(File temp, File file, String methodName){
        // For example, a methodName of GetFile gives GetFileResult. The handler compares this with
        // the tag's qualified name, so a prefixed tag such as ns:GetFileResult would not match.
        String finalElement = methodName + "Result";

        SAXParserFactory factory = SAXParserFactory.newInstance();
        SAXParser saxParser;
        // try-with-resources closes the input stream on every path, including the rethrows below.
        try (InputStream is = new FileInputStream(temp)) {
            saxParser = factory.newSAXParser();

            final File finalTemp = temp;

            IFileSAXHandlerListener listener = new IFileSAXHandlerListener() {
                // previousData holds the characters not yet decoded. started records whether the
                // first write has happened, so that write can replace the old file contents.
                String previousData = "";
                boolean started = false;

                @Override
                public void writeToFile(String input) {
                    if(!TextUtils.isEmpty(input)){
                        // Each decode covers only whole 4-character groups. The cut point is
                        // input's length rounded down to a multiple of four, measured from the
                        // start of previousData plus input. So the leftover grows by input length
                        // mod 4, and the total decoded so far stays a multiple of four. For
                        // example, a 10-character first chunk decodes 8 and keeps 2; a 7-character
                        // second chunk makes 9, decodes 4 and keeps 5.
                        int multipleOfFour = 0;

                        if(input.length() >= 4){
                            multipleOfFour = (input.length() / 4) * 4;
                        }

                        String toDecode = previousData + input;
                        previousData = toDecode.substring(multipleOfFour);
                        toDecode = toDecode.substring(0, multipleOfFour);

                        byte[] decodedBase64 = null;

                        try {
                            decodedBase64 = Base64Helper.decodeBase64StringToByteArray(toDecode);
                            // Append mode is required: each chunk adds to what earlier chunks
                            // wrote. The first chunk replaces any data already in the target file.
                            FileUtils.writeByteArrayToFile(file, decodedBase64, started);
                            started = true;
                        } catch (IOException e) {
                            // The listener methods declare no checked exceptions, so the
                            // IOException is wrapped unchecked and escapes the handler.
                            throw new RuntimeException(e);
                        }
                    }
                }

                @Override
                public void parseCompleted() {
                    try {
                        // Decodes the characters still held, such as the 5 kept in the example
                        // above, and always appends them. The temp file is deleted only here, when
                        // the closing result tag is reached.
                        if(!previousData.isEmpty()){
                            byte[] decodedBase64 = Base64Helper.decodeBase64StringToByteArray(previousData);
                            FileUtils.writeByteArrayToFile(file, decodedBase64, true);
                        }
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }

                    if (finalTemp != null && finalTemp.exists()) {
                        finalTemp.delete();
                    }
                }
            };

            // The handler sends text inside the result element to writeToFile, and that element's
            // end tag triggers parseCompleted.
            saxParser.parse(is, new FileSAXHandler(finalElement, listener));
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (SAXException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Connects FileSAXHandler to the decoding logic. writeToFile can run many times for one
     * element because SAX may split its text across several characters calls. parseCompleted runs
     * on each matching end tag.
     */
    private interface IFileSAXHandlerListener {
        void writeToFile(String input);
        void parseCompleted();
    }

    private class FileSAXHandler extends DefaultHandler {

        private String requiredElementName;
        private boolean shouldListen;
        private IFileSAXHandlerListener listener;

        public FileSAXHandler(String requiredElementName, IFileSAXHandlerListener listener) {
            this.requiredElementName = requiredElementName;
            this.listener = listener;
        }

        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Recomputed on every start tag, so text is forwarded only while the most recently
            // opened element is the required one. The comparison is exact and case-sensitive.
            shouldListen = qName.equals(requiredElementName);
        }

        public void endElement(String uri, String localName, String qName) throws SAXException {
            if(qName.equals(requiredElementName)){
                if(listener != null){
                    listener.parseCompleted();
                }
            }
        }

        /**
         * Copies only the given slice of the SAX buffer, because the parser may reuse the buffer
         * between calls.
         */
        public void characters(char ch[], int start, int length) throws SAXException {
            if(shouldListen){
                String input = new StringBuilder().append(ch, start, length).toString();

                if(listener != null){
                    listener.writeToFile(input);
                }
            }
        }
    }

    /**
     * Holds the outcome of one call. callSucceeded starts false and response starts null until
     * they are set. callMethod sets response only on success, and getFile never sets it.
     */
    public static class ResponseObject<T> {

        private String faultMessage;
        private boolean callSucceeded;
        private T response;

        public String getFaultMessage() {
            return faultMessage;
        }

        public void setFaultMessage(String faultMessage) {
            this.faultMessage = faultMessage;
        }

        public boolean isCallSucceeded() {
            return callSucceeded;
        }

        public void setCallSucceeded(boolean callSucceeded) {
            this.callSucceeded = callSucceeded;
        }

        public T getResponse() {
            return response;
        }

        public void setResponse(T response) {
            this.response = response;
        }
    }

    /**
     * Holds the property map built by getMapFromResponse.
     */
    public static class SoapResponseObject extends ResponseObject<Map<String, Object>> {

    }

    public static class StringResponseObject extends ResponseObject<String> {

    }
}
