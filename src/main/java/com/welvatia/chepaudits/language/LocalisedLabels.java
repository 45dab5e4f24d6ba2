/*
 * Holds the shared constant that marks the language setting as unchosen.
 */
package com.welvatia.chepaudits.language;

public class LocalisedLabels {

	public static final String DEFAULT = "Default";

}
