// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): writes byte[] values as base64 text once registered on an envelope.
package org.ixdevex.serialization;

import java.io.IOException;
import java.util.Base64;

import org.ixdevex.SoapEnvelope;
import org.xmlpull.v1.XmlSerializer;

/**
 * Write-only: ksoap2's MarshalBase64 also reads base64 back into byte[].
 */
public class MarshalBase64 {
    public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
        writer.text(Base64.getEncoder().encodeToString((byte[]) instance));
    }

    public void register(SoapSerializationEnvelope envelope) {
        envelope.addMapping(SoapEnvelope.ENC, "base64", byte[].class, this);
    }
}
