/*
 * Holds a field name with an error or warning message; the constructor's flag decides which one
 * the message fills. Both setters add text to the end of the existing message rather than
 * replacing it. A message made only of spaces counts as none.
 */
package com.welvatia.chepaudits.database;

import java.io.Serializable;

// a validation stores a message describing a problem in the validation of a field

public class Validation implements Serializable {

	private static final long serialVersionUID = 1L;
	String warning = "";
	String error = "";
	String fieldName = "";

	boolean coloursInitiated = false;
	
	
	public Validation(String fieldName, String message, boolean isError)
	{
		
		if (isError)
			this.error = message;
		else
			this.warning = message;
		this.fieldName = fieldName;
	}

	public boolean hasWarnings() {
		return warning.trim().length()>0;
	}

	public boolean hasErrors() {
		return error.trim().length()>0;
	}
	
	public String getWarnings() { return warning; }
	public String getErrors() { return error; }
	
	public void setWarning(String message) { this.warning += message; }
	public void setError(String message) { this.error += message; }
	
	public String getFieldName() { return fieldName; }
	public void setFieldName(String fieldName) { this.fieldName = fieldName; }

	public String getMessage() {
		// The newline is always added, so a warning-only validation begins with an empty line.
		return error+"\n"+warning;
	}
}
