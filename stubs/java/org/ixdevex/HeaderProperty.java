// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): one HTTP header, a key and a value.
package org.ixdevex;

public class HeaderProperty {
    private String key;
    private String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
