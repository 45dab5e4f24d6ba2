/*
 * Represents one ItemLists row: a named list belonging to a project, with version, status,
 * revision, list type, attribute links, created and modified dates, and a deleted flag. Numeric
 * fields are set as longs or decimal strings, and dates as BaseDate objects or as strings turned
 * into BaseDatasetDate. The project link is a Projects object from the shared ProjectsList cache.
 * A list copied from another keeps the source id in originalID, and getRootListID resolves to that
 * source, which is the id used to fetch the list's attribute schemas.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.ValidationList;

import java.text.ParseException;

public class ItemLists 
extends BaseDataset
{

	private static final long serialVersionUID = 1;

	public final static String ITEM_LIST_I_D = "Item List I D";
	public final static String PROJECT_I_D = "Project I D";
	public final static String NAME = "Name";
	public final static String VERSION = "Version";
	public final static String STATUS = "Status";
	public final static String ORIGINAL_I_D = "Original I D";
	public final static String UNIQUE_ATTRIBUTE_I_D = "Unique Attribute I D";
	public final static String LIST_TYPE = "List Type";
	public final static String VARIES_BY_ATTRIBUTE_I_D = "Varies By Attribute I D";
	public final static String REVISION = "Revision";
	public final static String DATE_CREATED = "Date Created";
	public final static String DATE_LAST_MODIFIED = "Date Last Modified";
	public final static String DELETED = "Deleted";

	long itemListID = 0;
	long projectID = 0;
	String name = "";
	long version = 0;
	long status = 0;
	long originalID = 0;
	long uniqueAttributeID = 0;
	long listType = 0;
	/**
	 * The listType value that isVariable treats as a variable list; no other type value is named
	 * here.
	 */
	private static final long LIST_TYPE_VARIABLE = 2;
	long variesByAttributeID = 0;
	long revision = 0;
	BaseDate dateCreated = new BaseDate();
	BaseDate dateLastModified = new BaseDate();
	long deleted = 0;

	public void setItemListID(long pitemListID){
		itemListID = pitemListID;         
	}
	public long getItemListID(){

		return(itemListID);
	}
	public String getStrItemListID(){
		return(Long.toString(itemListID));
	}
	public void setStrItemListID(String pitemListID){
		// Long.valueOf throws NumberFormatException for text that is not a decimal long, for
		// example an empty string; every setStr method below that uses it behaves the same way.
		itemListID = Long.valueOf(pitemListID).longValue();
	}
	Projects project;
	/**
	 * Zero leaves the current project in place; otherwise the project is fetched from the cached
	 * ProjectsList and projectID is copied from it.
	 */
	public void setProjectID(long pprojectID) throws Exception{
		if (pprojectID != 0){
			project = (Projects)ProjectsList.getAllInstance().getRowFromKey(pprojectID);
			projectID = project.getProjectID();
		}
	}
	public void setProjectID(Long pprojectID)throws Exception{
		// intValue keeps only the low 32 bits before the long overload runs, and a null Long
		// throws NullPointerException.
		this.setProjectID(pprojectID.intValue());
	}
	public void setProjectIdent(String identifier)throws Exception{
		project = (Projects)ProjectsList.getAllInstance().getRow(identifier);
		projectID = project.getProjectID();
	}
	public Projects getProject(){
		return(project);
	}
	/**
	 * Answers from the linked Projects object, not from the projectID field; the constructor links
	 * a blank Projects, so before a project is set this returns that blank object's id.
	 */
	public long getProjectID(){
		if (project != null)
			return(project.getProjectID());
		else
			return(0);
	}
	public String getProjectIdent() throws Exception{
		if (project != null)
			return(project.getIdentifier());
		else
			return("");
	}
	public void setName(String pname){
		name = pname;         
	}
	public String getName(){
		return(name);
	}
	public void setVersion(long pversion){
		version = pversion;         
	}
	public long getVersion(){

		return(version);
	}
	public String getStrVersion(){
		return(Long.toString(version));
	}
	public void setStrProjectID(String value) throws NumberFormatException, Exception
	{
		// Long.parseLong yields a primitive, so this call resolves to the long overload and goes
		// through the same cached project lookup, where zero is ignored.
		this.setProjectID(Long.parseLong(value));
	}
	public void setStrVersion(String pversion){
		version = Long.valueOf(pversion).longValue();
	}
	public void setStatus(long pstatus){
		status = pstatus;         
	}
	public long getStatus(){

		return(status);
	}
	public String getStrStatus(){
		return(Long.toString(status));
	}
	public void setStrStatus(String pstatus){
		status = Long.valueOf(pstatus).longValue();
	}
	public void setOriginalID(long poriginalID){
		originalID = poriginalID;         
	}
	public long getOriginalID(){

		return(originalID);
	}
	public String getStrOriginalID(){
		return(Long.toString(originalID));
	}
	public void setStrOriginalID(String poriginalID){
		originalID = Long.valueOf(poriginalID).longValue();
	}
	public void setUniqueAttributeID(long puniqueAttributeID){
		uniqueAttributeID = puniqueAttributeID;         
	}
	public long getUniqueAttributeID(){

		return(uniqueAttributeID);
	}
	public String getStrUniqueAttributeID(){
		return(Long.toString(uniqueAttributeID));
	}
	public void setStrUniqueAttributeID(String puniqueAttributeID){
		uniqueAttributeID = Long.valueOf(puniqueAttributeID).longValue();
	}
	public void setListType(long plistType){
		listType = plistType;         
	}
	public long getListType(){

		return(listType);
	}
	public String getStrListType(){
		return(Long.toString(listType));
	}
	public void setStrListType(String plistType){
		listType = Long.valueOf(plistType).longValue();
	}
	public void setVariesByAttributeID(long pvariesByAttributeID){
		variesByAttributeID = pvariesByAttributeID;         
	}
	public long getVariesByAttributeID(){

		return(variesByAttributeID);
	}
	public String getStrVariesByAttributeID(){
		return(Long.toString(variesByAttributeID));
	}
	public void setStrVariesByAttributeID(String pvariesByAttributeID){
		variesByAttributeID = Long.valueOf(pvariesByAttributeID).longValue();
	}
	public void setRevision(long prevision){
		revision = prevision;         
	}
	public long getRevision(){

		return(revision);
	}
	public String getStrRevision(){
		return(Long.toString(revision));
	}
	public void setStrRevision(String prevision){
		revision = Long.valueOf(prevision).longValue();
	}
	public void setDateCreated(BaseDate pdateCreated){
		dateCreated = pdateCreated;         
	}
	public BaseDate getDateCreated(){

		return(dateCreated);
	}
	public String getStrDateCreated() throws ParseException{
		return(dateCreated.getDisplayDate());
	}

	public void setStrDateCreated(String pdateCreated) throws Exception{
		// Parsing of the text is left to the BaseDatasetDate constructor, and any exception it
		// throws passes to the caller.
		dateCreated = new BaseDatasetDate(pdateCreated);
	}
	public void setDateLastModified(BaseDate pdateLastModified){
		dateLastModified = pdateLastModified;         
	}
	public BaseDate getDateLastModified(){

		return(dateLastModified);
	}
	public String getStrDateLastModified() throws ParseException{
		return(dateLastModified.getDisplayDate());
	}

	public void setStrDateLastModified(String pdateLastModified) throws Exception{
		dateLastModified = new BaseDatasetDate(pdateLastModified);
	}
	public void setDeleted(long pdeleted){
		deleted = pdeleted;         
	}
	public long getDeleted(){

		return(deleted);
	}
	public String getStrDeleted(){
		return(Long.toString(deleted));
	}
	public void setStrDeleted(String pdeleted){
		// Unlike the other string setters, the deleted flag goes through getIntForBit from the
		// parent class instead of Long.valueOf.
		deleted = getIntForBit(pdeleted);
	}

	public ItemLists() throws Exception {
		tableName = "ItemLists";
		primaryKey = "itemListID";
		// A blank Projects is linked up front so that getProject and getProjectIdent have an
		// object to read before setProjectID runs.
		project = new Projects();

	}

	public boolean isVariable()
	{
		return getListType() == LIST_TYPE_VARIABLE;
	}
	
	private AttributesList attributeSchemas;
	/**
	 * Fetches the attribute schemas on the first call and caches them in attributeSchemas; later
	 * calls return that same list even if the ids change. The lookup uses object type ITEM_LIST
	 * and the root list id, so a copied list shares the schemas of the list it came from.
	 */
	public AttributesList getAttributeSchemaAttributeList() throws Exception
	{
		if (attributeSchemas == null)
		{
			if (getOriginalID() == 0)
				getItemListID();
			attributeSchemas = AttributeSchemasList.getAttributesForObject(AttributeSchemas.OBJECT_TYPE_ITEM_LIST, getRootListID());
		}
		return attributeSchemas;
	}

	/**
	 * An originalID of zero means this list is its own root. For example, originalID 0 with
	 * itemListID 17 gives 17, while originalID 5 gives 5 whatever itemListID is.
	 */
	public long getRootListID()
	{
		long rootListID = getOriginalID();
		if (rootListID == 0)
			rootListID = getItemListID();
		return rootListID;
	}
	
	/**
	 * Uses the name, not an id, as the identifier; ItemListsList.getFromIdentifier passes
	 * localised label text to getRow for these rows.
	 */
	@Override
	public String getIdentifier() throws Exception
	{
		return name;
	}
	
	
	/**
	 * OriginalID, UniqueAttributeID and VariesByAttributeID are the only nullable columns here,
	 * while the matching Java fields start at 0.
	 */
	@Override public String getCreateStatement(){

		return(
				" CREATE TABLE ItemLists (  " +

				"\tItemListID int not null,  " +
				"\tProjectID int not null,  " +
				"\tName nvarchar(64)  default '' not null,  " +
				"\tVersion int not null,  " +
				"\tStatus int not null,  " +
				"\tOriginalID int null,  " +
				"\tUniqueAttributeID int,  " +
				"\tListType int not null,  " +
				"\tVariesByAttributeID int null,  " +
				"\tRevision int not null,  " +
				"\tDateCreated datetime NOT NULL,  " +
				"\tDateLastModified datetime NOT NULL,  " +
				"\tDeleted int not null default 0,  " +
				
				" primary key(ItemListID) " +
				" ); ");

	}


	/**
	 * Each validate method accepts every value and adds nothing to the list.
	 */
	public boolean validateDateCreated( ValidationList validations){
		return true;
	}

	public boolean validateDateLastModified( ValidationList validations){
		return true;
	}

	public boolean validateDeleted( ValidationList validations){
		return true;
	}

	public boolean validateItemListID( ValidationList validations){
		return true;
	}

	public boolean validateListType( ValidationList validations){
		return true;
	}

	public boolean validateName( ValidationList validations){
		return true;
	}

	public boolean validateOriginalID( ValidationList validations){
		return true;
	}

	public boolean validateProjectID( ValidationList validations){
		return true;
	}

	public boolean validateRevision( ValidationList validations){
		return true;
	}

	public boolean validateStatus( ValidationList validations){
		return true;
	}

	public boolean validateUniqueAttributeID( ValidationList validations){
		return true;
	}

	public boolean validateVariesByAttributeID( ValidationList validations){
		return true;
	}

	public boolean validateVersion( ValidationList validations){
		return true;
	}

}
