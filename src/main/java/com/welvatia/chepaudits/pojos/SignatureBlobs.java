/*
 * Holds one row of the SignatureBlobs table: a key, the owning call, the signature text and two
 * timestamps, with plain and string getters and setters. The constructor sets tableName and
 * primaryKey so BaseDB knows which table and key to use. The call link is kept as a Calls object
 * resolved through the shared CallsList cache, and the call getters read from that object rather
 * than from the callID field.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.ValidationList;

import java.text.ParseException;

public class SignatureBlobs extends BaseDB {

	private static final long serialVersionUID = 1L;
	long signatureBlobID=0;
	long callID=0;
	String signatureBlob="";
	BaseDate dateCreated = new BaseDate();
	BaseDate dateLastModified = new BaseDate();
	/**
	 * Starts as a new Calls from the constructor, so getCall is not null until a setter stores a
	 * lookup result.
	 */
	Calls call;	

	public static final String SIGNATURE_BLOB_I_D = "Signature Blob I D";
	public static final String CALL_I_D = "Call I D";
	public static final String SIGNATURE_BLOB = "Signature Blob";
	public static final String DATE_CREATED = "Date Created";
	public static final String DATE_LAST_MODIFIED = "Date Last Modified";

	public SignatureBlobs() throws Exception {
		tableName = "SignatureBlobs";
		primaryKey = "signatureBlobID";
		call = new Calls();
	}

	public void setSignatureBlobID(long psignatureBlobID) {
		signatureBlobID = psignatureBlobID;
	}

	public long getSignatureBlobID() {
		return signatureBlobID;
	}

	public String getStrSignatureBlobID() {
		return Long.toString(signatureBlobID);
	}

	public void setStrSignatureBlobID(String psignatureBlobID) {
		// Long.valueOf throws NumberFormatException on empty or non-numeric text.
		signatureBlobID = Long.valueOf(psignatureBlobID).longValue();
	}


	/**
	 * A zero ID is ignored, so call and callID keep their previous values. Otherwise the row comes
	 * from the shared CallsList cache and callID is copied from it, so the lookup must find a row.
	 */
	public void setCallID(long pcallID) throws Exception {
		if (pcallID != 0)
		{
			call = (Calls) CallsList.getAllInstance().getRowFromKey(pcallID);
			callID = call.getCallID();
		}
	}

	/**
	 * Delegates to the primitive overload after unboxing; a null argument throws
	 * NullPointerException.
	 */
	public void setCallID(Long pcallID) throws Exception {
		setCallID(pcallID.intValue());
	}

    /**
     * Resolves the call by its identifier through the same cache instead of by key.
     */
    public void setCallIdent (String identifier) throws Exception {
          call = (Calls)CallsList.getAllInstance().getRow(identifier);
          callID = call.getCallID();
        }
	
	public Calls getCall() {
	    return call;
	}
	
	/**
	 * Reads the ID from the linked Calls object, not the callID field, and returns 0 only when no
	 * call is linked.
	 */
	public long getCallID() {
		Calls call = getCall();
		if (call != null)
		{
		   return call.getCallID();
		}
		else
		{
		   return 0;
		}
	}

	/**
	 * Empty text when no call is linked.
	 */
	public String getCallIdent() throws Exception {
		Calls call = getCall();
		if (call != null)
		{
			return call.getIdentifier();
		}
		else
		{
			return "";
		}
	}
	public void setSignatureBlob(String psignatureBlob) {
		signatureBlob = psignatureBlob;
	}

	public String getSignatureBlob() {
		return signatureBlob;
	}

	

	public void setDateCreated(BaseDate pdateCreated) {
		dateCreated = pdateCreated;
	}

	public BaseDate getDateCreated() {
		return dateCreated;
	}

	/**
	 * Formats through BaseDate.getDisplayDate, which may throw ParseException.
	 */
	public String getStrDateCreated() throws ParseException {		
		return dateCreated.getDisplayDate();
	}

	public void setStrDateCreated(String pdateCreated) throws Exception {
		// Replaces the date object with a newly parsed one rather than changing the existing one.
		dateCreated = new BaseDate(pdateCreated);
	}

	public void setDateLastModified(BaseDate pdateLastModified) {
		dateLastModified = pdateLastModified;
	}

	public BaseDate getDateLastModified() {
		return dateLastModified;
	}

	public String getStrDateLastModified() throws ParseException {		
		return dateLastModified.getDisplayDate();
	}

	public void setStrDateLastModified(String pdateLastModified) throws Exception {
		dateLastModified = new BaseDate(pdateLastModified);
	}

	/**
	 * Each validate method accepts its field unconditionally and leaves vl untouched.
	 */
	public boolean validateCallID(ValidationList vl)
	{
		return true;
	}
	public boolean validateDateCreated(ValidationList vl)
	{
		return true;
	}
	public boolean validateDateLastModified(ValidationList vl)
	{
		return true;
	}
	public boolean validateSignatureBlob(ValidationList vl)
	{
		return true;
	}
	public boolean validateSignatureBlobID(ValidationList vl)
	{
		return true;
	}
}
