// Stand-in for the SOAP client library org.ixdevex (ksoap2-android under another name, served by no
// registry): an object written as one child element per property.
package org.ixdevex.serialization;

import java.util.Hashtable;

/**
 * Has no setProperty(int, Object), which ksoap2's KvmSerializable declares.
 */
public interface KvmSerializable {
    Object getProperty(int index);

    int getPropertyCount();

    /** Fills info with the name (and namespace) of the element that carries property index. */
    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
