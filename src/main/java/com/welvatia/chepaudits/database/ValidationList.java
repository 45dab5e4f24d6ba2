/*
 * Keeps errors and warnings in two lists and turns them into numbered text. hasErrors and
 * hasWarnings look only at list size, so an added Validation with a blank message still counts.
 * addValidations merges another list by appending its entries, keeping duplicates.
 */
package com.welvatia.chepaudits.database;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class ValidationList implements Serializable {
	private static final long serialVersionUID = 1L;
	ArrayList<Validation> warnings = new ArrayList<Validation>();
	ArrayList<Validation> errors = new ArrayList<Validation>();

	public String getWarningMessages() {
		StringBuilder contributions = new StringBuilder();
		Iterator<Validation> i = warnings.iterator();
		
		int count = 1;
		
		while (i.hasNext()) {
			Validation warning = i.next();
			// Numbering starts at 1 and each entry is wrapped in newlines: warnings "a" and "b"
			// give "\n1) a\n\n2) b\n".
			contributions.append("\n"+count+") "+warning.getWarnings()+"\n");
			count++;
		}

		return contributions.toString();
	}
	
	public String getErrorMessages() {
		StringBuilder contributions = new StringBuilder();
		Iterator<Validation> i = errors.iterator();
		
		int count = 1;
		
		while (i.hasNext()) {
			Validation error = i.next();
			contributions.append("\n"+count+") "+error.getErrors()+"\n");
			count++;
		}

		return contributions.toString();
	}


	public boolean hasErrors() {
		return errors.size() > 0;
	}

	public boolean hasWarnings() {
		return warnings.size() > 0;
	}

	public Iterator<Validation> getWarningIterator() {
		return warnings.iterator();
	}

	public Iterator<Validation> getErrorIterator() {
		return errors.iterator();
	}

	public void addErrorValidation(Validation error)
	{
		errors.add(error);
	}
	
	public void addWarningValidation(Validation warning)
	{
		warnings.add(warning);
	}
	
	public void addErrorValidation(String fieldName, String message)
	{
		errors.add(new Validation(fieldName,message,true));
	}
	
	public void addWarningValidation(String fieldName, String message)
	{
		warnings.add(new Validation(fieldName,message,false));
	}
	
	public Iterator<Validation> getAllIterator()
	{
		// A new list is built, errors first then warnings, so removing through this iterator
		// leaves the stored lists unchanged.
		ArrayList<Validation> returnValues = new ArrayList<Validation>();
		returnValues.addAll(errors);
		returnValues.addAll(warnings);
		return returnValues.iterator();
	}

	public void addValidations(ValidationList fieldsValidation) {
		
		this.errors.addAll(fieldsValidation.errors);
		this.warnings.addAll(fieldsValidation.warnings);
	}
}
