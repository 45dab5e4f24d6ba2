/*
 * Represents one row of the Targets table: an account-owned location with a name, an address
 * packed into details, coordinates, a position source and revision data. The constructor hands the
 * table name and key field to BaseDataset. Address parts are read and written by splitting and
 * rebuilding the details text. Coordinates are exposed as an Android Location, and the attribute
 * schema is fetched for the owning account rather than for the target.
 */
package com.welvatia.chepaudits.pojos;

import android.location.Location;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.ValidationList;

import java.text.ParseException;
import java.util.StringTokenizer;

public class Targets extends BaseDataset {

	private static final long serialVersionUID = 1L;
	long targetID = 0;
	long deleted = 0;
	long accountID = 0;
	String positionSource = "";
	String name = "";
	String details = "";
	BaseDate dateCreated = new BaseDate();
	BaseDate dateLastModified = new BaseDate();
	long revision = 0;
	/**
	 * The long setters store a whole number, while setStrLat and setStrLng parse a full double
	 * such as "51.5".
	 */
	double lat;
	double lng;
	/**
	 * Position source code that goodPosition treats as unusable.
	 */
	private static final String GPS_BAD = "5";
	

	public static final String TARGET_I_D = "Target I D";
	public static final String DELETED = "Deleted";
	public static final String ACCOUNT_I_D = "Account I D";
	public static final String NAME = "Name";
	public static final String DETAILS = "Details";
	public static final String DATE_CREATED = "Date Created";
	public static final String DATE_LAST_MODIFIED = "Date Last Modified";
	public static final String REVISION = "Revision";


	/**
	 * Returns the DDL text; TargetID is the primary key, and Details defaults to empty text and
	 * may not be null.
	 */
	public String getCreateStatement()
	{
		return " CREATE TABLE Targets ( " +  
						" \tTargetID int NOT NULL, " + 
						" \tDeleted tinyint, " + 
						" \tAccountID int NOT NULL, " + 
						" \tLat int, " + 
						" \tLng int, " + 
						" \tPositionSource varchar(30), " + 
						" \tName nvarchar(128) NOT NULL, " + 
						" \tDetails nvarchar(128)  default '' not null, " + 
						" \tDateCreated datetime NOT NULL, " + 
						" \tDateLastModified datetime NOT NULL, " + 
						" \tRevision int NOT NULL,  " + 
						" primary key(TargetID) " + 
						" ); ";
	}


	public Targets() throws Exception {
		tableName = "Targets";
		primaryKey = "targetID";
	}

	public void setTargetID(long ptargetID) {
		targetID = ptargetID;
	}

	public long getTargetID() {
		return targetID;
	}

	public String getStrTargetID() {
		return Long.toString(targetID);
	}

	public void setStrTargetID(String ptargetID) {
		// Long.valueOf throws NumberFormatException on empty or non-numeric text; the same holds
		// for the other string setters.
		targetID = Long.valueOf(ptargetID).longValue();
	}


	public void setDeleted(long pdeleted) {
		deleted = pdeleted;
	}

	public long getDeleted() {
		return deleted;
	}

	public String getStrDeleted() {
		return Long.toString(deleted);
	}

	public void setStrDeleted(String pdeleted) {
		deleted = Long.valueOf(pdeleted).longValue();
	}

	public void setAccountID(long paccountID) {
		accountID = paccountID;
	}

	public long getAccountID() {
		return accountID;
	}

	public String getStrAccountID() {
		return Long.toString(accountID);
	}

	public void setStrAccountID(String paccountID) {
		accountID = Long.valueOf(paccountID).longValue();
	}

	
	public void setName(String pname) {
		name = pname;
	}

	public String getName() {
		return name;
	}
	/**
	 * The name is the identifier.
	 */
	public String getIdentifier () throws Exception {
		return getName();
	}
	

	public void setDetails(String pdetails) {
		details = pdetails;
	}

	public String getDetails() {
		return details;
	}

	public void setLng(long plng) {
		lng = plng;
	}

	public double getLng() {
		return lng;
	}

	public String getStrLng() {
		return Double.toString(lng);
	}

	public void setStrLng(String plng) {
		// Double.valueOf throws NumberFormatException on text that is not a number.
		lng = Double.valueOf(plng);
	}
	
	public void setPositionSource(String ppositionSource) {
		positionSource = ppositionSource;
	}

	public String getPositionSource() {
		return positionSource;
	}

	public void setLat(long plat) {
		lat = plat;
	}

	public double getLat() {
		return lat;
	}

	public String getStrLat() {
		return Double.toString(lat);
	}

	public void setStrLat(String plat) {
		lat = Double.valueOf(plat);
	}

	

	public void setDateCreated(BaseDate pdateCreated) {
		dateCreated = pdateCreated;
	}

	public BaseDate getDateCreated() {
		return dateCreated;
	}

	public String getStrDateCreated() throws ParseException {		
		return dateCreated.getDisplayDate();
	}

	public void setStrDateCreated(String pdateCreated) throws Exception {
		// Parses into a BaseDatasetDate, whereas the field starts as a plain BaseDate.
		dateCreated = new BaseDatasetDate(pdateCreated);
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
		dateLastModified = new BaseDatasetDate(pdateLastModified);
	}

	

	public void setRevision(long prevision) {
		revision = prevision;
	}

	public long getRevision() {
		return revision;
	}

	public String getStrRevision() {
		return Long.toString(revision);
	}

	public void setStrRevision(String prevision) {
		revision = Long.valueOf(prevision).longValue();
	}

	public CharSequence getAddress1() {
		// The address line is token 0 of details.
		return getDetailField(0);
	}

	// Details holds address, city, state and zip as newline-separated lines
	private String getDetailField(int i) {
		String result = ""; 
		StringTokenizer st = new StringTokenizer(getDetails(), "\n");
		// Returns empty text when details has i or fewer lines. For example, with i = 2 and
		// details "1 Main\nSpringfield" there are 2 tokens, so the state is "".
		if (st.countTokens() <= i)
		{
			return "";
		}
		// Steps through tokens 0 to i and keeps the last one; for i = 1 the loop runs twice and
		// returns the city.
		for (int j = 0; j <= i; j++) 
				
		{
			result = st.nextToken();
		}
		return result;
	}

	public CharSequence getCity() {
		return getDetailField(1);
	}

	public CharSequence getState() {
		return getDetailField(2);
	}

	public CharSequence getZip() {
		return getDetailField(3);
	}

	public void setAddress1(String pstr) {
		// Rebuilds all four lines, reading the other three from the current details first. For
		// example, details "A\nB\nC\nD" with setAddress1("X") become "X\nB\nC\nD".
		setDetails(pstr + "\n" + getCity() + "\n" + getState() + "\n" + getZip());		
	}

	public void setCity(String pstr) {
		// Same rebuild, with the new value placed in its own position.
		setDetails(getAddress1() + "\n" + pstr + "\n" + getState() + "\n" + getZip());		
	}
	public void setState(String pstr) {
		setDetails(getAddress1() + "\n" + getCity() + "\n" + pstr + "\n" + getZip());		
	}
	public void setZip(String pstr) {
		setDetails(getAddress1() + "\n" + getCity() + "\n" + getState() + "\n" + pstr);		
	}


	/**
	 * Each validate method accepts its value unconditionally and leaves vl untouched.
	 */
	public boolean validateAccountID(ValidationList vl)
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
	public boolean validateDeleted(ValidationList vl)
	{
		return true;
	}
	public boolean validateDetails(ValidationList vl)
	{
		return true;
	}
	public boolean validateLat(ValidationList vl)
	{
		return true;
	}
	public boolean validateLng(ValidationList vl)
	{
		return true;
	}
	public boolean validateName(ValidationList vl)
	{
		return true;
	}
	public boolean validatePositionSource(ValidationList vl)
	{
		return true;
	}
	public boolean validateRevision(ValidationList vl)
	{
		return true;
	}

	public boolean validateTargetID(ValidationList vl)
	{
		return true;
	}
	
	
	public  AttributesList getAttributeSchema() throws Exception
	{
		// Fetches the attribute schema owned by this target's account.
		return AttributeSchemasList.getAttributesForObject(AttributeSchemas.OBJECT_TYPE_ACCOUNT,
				getAccountID());
	}

	public Location getLocation() {
		  // Builds a fresh Location on each call; only latitude and longitude are set.
		  Location targetLoc = new Location("Target Location");
		  targetLoc.setLatitude(getLat());
		  targetLoc.setLongitude(getLng());
		  return targetLoc;
	}


	public boolean goodPosition() {
		// True for any source other than GPS_BAD, including the empty default.
		return !(getPositionSource().equals(GPS_BAD));
	}

}
