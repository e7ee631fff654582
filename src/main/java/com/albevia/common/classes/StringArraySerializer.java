package com.albevia.common.classes;

import java.util.Hashtable;
import java.util.Vector;

import org.ixdevex.serialization.KvmSerializable;
import org.ixdevex.serialization.PropertyInfo;

/**
 * A list of strings sent as one SOAP parameter: each item becomes a <string> child element in the
 * namespace of the method call, in list order.
 */
public class StringArraySerializer extends Vector<String> implements KvmSerializable {

	private static final long serialVersionUID = 1L;

	@Override
	public Object getProperty(int index) {
		return get(index);
	}

	@Override
	public int getPropertyCount() {
		return size();
	}

	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		info.name = "string";
		info.type = PropertyInfo.STRING_CLASS;
	}
}
