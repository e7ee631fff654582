// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): a SOAP Fault read from a response Body; getResponse() throws it.
package org.ixdevex;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * No detail field, which ksoap2's SoapFault keeps and prints in toString; SOAP 1.2 faults also
 * land in this class, not in a SoapFault12.
 */
public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;
    public String faultactor;

    /** Reads the Fault element the parser stands on; leaves the parser on its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            String text = SoapEnvelope.readText(parser);
            if (name.equals("faultcode") || name.equals("Code")) faultcode = text;
            else if (name.equals("faultstring") || name.equals("Reason")) faultstring = text;
            else if (name.equals("faultactor")) faultactor = text;
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }

    @Override
    public String toString() {
        return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "' faultactor: '" + faultactor + "'";
    }
}
