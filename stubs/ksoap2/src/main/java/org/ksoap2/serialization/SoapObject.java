// Stand-in for the ksoap2 library, which is not available here. Written from this project's
// callers; it has only the members they use.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * An element with named properties: a request method with its parameters, or a response
 * element with its children.
 */
public class SoapObject {

	String namespace;
	String name;
	ArrayList<String> propertyNames = new ArrayList<String>();
	ArrayList<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
	}
}
