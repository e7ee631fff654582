// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): the name, namespace, type and value of one property.
package org.ixdevex.serialization;

/**
 * Carries only name, namespace, type and value; ksoap2's PropertyInfo also has flags, elementType
 * and more type constants.
 */
public class PropertyInfo {
    public static final Class OBJECT_CLASS = Object.class;
    public static final Class STRING_CLASS = String.class;

    public String name;
    public String namespace;
    public Object type = OBJECT_CLASS;
    public Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public Object getType() {
        return type;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
