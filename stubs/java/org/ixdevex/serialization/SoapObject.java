// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): an element with named child properties, both for requests (the method call) and for
// parsed responses (an element with children; an empty element is an empty SoapObject).
package org.ixdevex.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Properties are reached only by index: ksoap2's SoapObject also offers getProperty(String),
 * hasProperty, getPropertyAsString and attributes, none of which exist here.
 */
public class SoapObject implements KvmSerializable {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        return addProperty(null, name, value);
    }

    public SoapObject addProperty(String namespace, String name, Object value) {
        PropertyInfo info = new PropertyInfo();
        info.namespace = namespace;
        info.name = name;
        info.type = value == null ? PropertyInfo.OBJECT_CLASS : value.getClass();
        info.value = value;
        return addProperty(info);
    }

    public SoapObject addProperty(PropertyInfo info) {
        properties.add(info);
        return this;
    }

    @Override
    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    @Override
    public int getPropertyCount() {
        return properties.size();
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo p = properties.get(index);
        info.name = p.name;
        info.namespace = p.namespace;
        info.type = p.type;
        info.value = p.value;
    }

    @Override
    public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
        getPropertyInfo(index, info);
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(name).append("{");
        for (PropertyInfo p : properties) {
            buf.append(p.name).append("=").append(p.value).append("; ");
        }
        return buf.append("}").toString();
    }
}
