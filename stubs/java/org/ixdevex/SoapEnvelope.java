// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): the SOAP envelope, written to and read from XML. Header entries are org.kxml2.kdom
// Elements; the Body is written and read by SoapSerializationEnvelope.
package org.ixdevex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String ENC2003 = "http://www.w3.org/2003/05/soap-encoding";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public Object bodyIn;
    public Object bodyOut;
    public Element[] headerIn;
    public Element[] headerOut;
    public int version;
    public String env;
    public String enc;
    public String xsi = XSI;
    public String xsd = XSD;

    public SoapEnvelope(int version) {
        this.version = version;
        env = version == VER12 ? ENV2003 : ENV;
        enc = version == VER12 ? ENC2003 : ENC;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", xsi);
        writer.setPrefix("d", xsd);
        writer.setPrefix("c", enc);
        writer.setPrefix("v", env);
        writer.startTag(env, "Envelope");
        writer.startTag(env, "Header");
        if (headerOut != null) {
            for (Element element : headerOut) {
                element.write(writer);
            }
        }
        writer.endTag(env, "Header");
        writer.startTag(env, "Body");
        writeBody(writer);
        writer.endTag(env, "Body");
        writer.endTag(env, "Envelope");
    }

    public void writeBody(XmlSerializer writer) throws IOException {
        ((Element) bodyOut).write(writer);
    }

    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Header") && env.equals(parser.getNamespace())) {
            parseHeader(parser);
            parser.require(XmlPullParser.END_TAG, env, "Header");
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");
        parseBody(parser);
        parser.require(XmlPullParser.END_TAG, env, "Body");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, env, "Envelope");
    }

    /** Reads the header entries into headerIn as kdom Elements. */
    public void parseHeader(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        Node headers = new Node();
        headers.parse(parser);
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < headers.getChildCount(); i++) {
            if (headers.getType(i) == Node.ELEMENT) elements.add(headers.getElement(i));
        }
        headerIn = elements.toArray(new Element[0]);
    }

    /** Reads the Body: a Fault, or the entries, of which the first (or the one marked root) becomes bodyIn. */
    public void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equals("Fault") && env.equals(parser.getNamespace())) {
            // Always a SoapFault, even for VER12, where ksoap2 makes a SoapFault12 instead.
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
            parser.nextTag();
            return;
        }
        // Each entry goes through readBodyEntry, unlike ksoap2's base envelope, which parses the
        // whole Body into one kdom Node and keeps that as bodyIn.
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            boolean root = "1".equals(parser.getAttributeValue(enc, "root"));
            Object entry = readBodyEntry(parser);
            if (root || bodyIn == null) bodyIn = entry;
            parser.nextTag();
        }
    }

    /** One Body entry, read from its start tag to its end tag; here just its text. */
    protected Object readBodyEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readText(parser);
    }

    /** The text of a leaf element (empty if it has child elements, which are skipped); ends on its end tag. */
    protected static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
            if (parser.getEventType() == XmlPullParser.TEXT && parser.getDepth() == depth) text.append(parser.getText());
        }
        return text.toString();
    }
}
