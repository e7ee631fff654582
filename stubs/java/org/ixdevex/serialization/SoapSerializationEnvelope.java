// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): writes a SoapObject call as the Body (typed parameters, i:null for null, base64 for
// byte[] once MarshalBase64 is registered, one child element per item of a KvmSerializable) and
// reads the response Body: an element with text becomes a SoapPrimitive, any other a SoapObject.
package org.ixdevex.serialization;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import org.ixdevex.SoapEnvelope;
import org.ixdevex.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {
    private static final String ANY_TYPE = "anyType";

    /** Body element unprefixed with its namespace as the default xmlns, as .NET services expect. */
    public boolean dotNet;

    /** Class to {namespace, type name, marshal or null}. */
    private final Map<Class, Object[]> classToQName = new HashMap<>();

    public SoapSerializationEnvelope(int version) {
        super(version);
        addMapping(xsd, "string", String.class, null);
        addMapping(xsd, "int", Integer.class, null);
        addMapping(xsd, "long", Long.class, null);
        addMapping(xsd, "boolean", Boolean.class, null);
    }

    public void addMapping(String namespace, String name, Class clazz, MarshalBase64 marshal) {
        classToQName.put(clazz, new Object[]{namespace, name, marshal});
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The single child of the response element, a Vector of them if several, null if none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        if (!(bodyIn instanceof SoapObject)) return null;
        SoapObject response = (SoapObject) bodyIn;
        if (response.getPropertyCount() == 0) return null;
        if (response.getPropertyCount() == 1) return response.getProperty(0);
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < response.getPropertyCount(); i++) all.add(response.getProperty(i));
        return all;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        // A null bodyOut fails here, where ksoap2 writes an empty Body; id and root are always
        // written, where ksoap2 writes them only while addAdornments is set.
        SoapObject body = (SoapObject) bodyOut;
        String namespace = dotNet ? "" : body.getNamespace();
        writer.startTag(namespace, body.getName());
        if (dotNet) writer.attribute(null, "xmlns", body.getNamespace());
        writer.attribute(null, "id", "o0");
        writer.attribute(enc, "root", "1");
        writeObjectBody(writer, body);
        writer.endTag(namespace, body.getName());
    }

    private void writeObjectBody(XmlSerializer writer, KvmSerializable object) throws IOException {
        Hashtable properties = new Hashtable();
        for (int i = 0; i < object.getPropertyCount(); i++) {
            PropertyInfo info = new PropertyInfo();
            object.getPropertyInfo(i, properties, info);
            writer.startTag(info.namespace, info.name);
            writeProperty(writer, object.getProperty(i));
            writer.endTag(info.namespace, info.name);
        }
    }

    private void writeProperty(XmlSerializer writer, Object value) throws IOException {
        if (value == null) {
            writer.attribute(xsi, version == VER12 ? "nil" : "null", "true");
            return;
        }
        Object[] qName = classToQName.get(value.getClass());
        // A Vector reaches this branch and throws, where ksoap2 writes it as a SOAP-encoded array.
        if (qName == null) {
            if (!(value instanceof KvmSerializable)) throw new RuntimeException("Cannot serialize: " + value);
            qName = new Object[]{xsd, ANY_TYPE, null};
        }
        // xsi:type is always written; ksoap2 leaves it out while implicitTypes is set.
        writer.attribute(xsi, "type", writer.getPrefix((String) qName[0], true) + ":" + qName[1]);
        if (qName[2] != null) ((MarshalBase64) qName[2]).writeInstance(writer, value);
        else if (value instanceof KvmSerializable) writeObjectBody(writer, (KvmSerializable) value);
        else writer.text(value.toString());
    }

    @Override
    protected Object readBodyEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        return read(parser);
    }

    /** Reads the element the parser stands on, up to its end tag; i:nil/i:null gives null. */
    private Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        // href and xsi:type are not read, so multiRef references are not followed and a
        // SOAP-encoded array comes back as a SoapObject rather than the Vector ksoap2 builds.
        String nil = parser.getAttributeValue(xsi, "nil");
        if (nil == null) nil = parser.getAttributeValue(xsi, "null");
        if ("true".equals(nil) || "1".equals(nil)) {
            readText(parser);
            return null;
        }
        String namespace = parser.getNamespace();
        String name = parser.getName();
        Object result = new SoapObject(xsd, ANY_TYPE);
        String text = null;
        if (parser.next() == XmlPullParser.TEXT) {
            text = parser.getText();
            result = new SoapPrimitive(xsd, ANY_TYPE, text);
            parser.next();
        }
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (text != null && text.trim().length() != 0) throw new RuntimeException("Malformed input: Mixed content");
            SoapObject object = new SoapObject(xsd, ANY_TYPE);
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                String childNamespace = parser.getNamespace();
                String childName = parser.getName();
                object.addProperty(childNamespace, childName, read(parser));
                parser.nextTag();
            }
            result = object;
        }
        parser.require(XmlPullParser.END_TAG, namespace, name);
        return result;
    }
}
