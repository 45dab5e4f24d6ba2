// Stand-in for the ksoap2 library, which is not available here. Written from this project's
// callers; it has only the members they use.
package org.ksoap2;

/**
 * One HTTP header, as a key and a value.
 */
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

	public String getValue() {
		return value;
	}
}
