// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): a parsed element that holds only text.
package org.ixdevex.serialization;

/**
 * Has no equals or attributes, unlike ksoap2's SoapPrimitive.
 */
public class SoapPrimitive {
    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
