/*
 * Represents one Items row: an item id, the id of its caption, and a required flag. The caption id
 * is stored as given, and the Captions object is fetched lazily from the cached CaptionsList the
 * first time it is asked for. variableName is not read from or written to the table, but when it
 * is set it takes over as the item's identifier.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.ValidationList;

public class Items 
extends BaseDataset
{

	private static final long serialVersionUID = 1;

	public final static String ITEM_I_D = "Item I D";
	public final static String CAPTION_I_D = "Caption I D";
	public final static String REQUIRED = "Required";

	long itemID = 0;
	long captionID = 0;
	
	String variableName;
	/**
	 * @return the variableName
	 */
	public String getVariableName() {
		return variableName;
	}
	/**
	 * @param variableName the variableName to set
	 */
	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}
	long required = 0;

	public void setItemID(long pitemID){
		itemID = pitemID;         
	}
	public long getItemID(){

		return(itemID);
	}
	public String getStrItemID(){
		return(Long.toString(itemID));
	}
	public void setStrItemID(String pitemID){
		itemID = Long.valueOf(pitemID).longValue();
	}
	Captions caption;
	public void setCaptionID(long pcaptionID) throws Exception{
		// Stores only the id and does no lookup here, so populateFromResultSet does not touch
		// CaptionsList.
		captionID = pcaptionID;
	}
	public void setCaptionID(Long pcaptionID)throws Exception{
		this.setCaptionID(pcaptionID.intValue());
	}
	public void setCaptionIdent(String identifier)throws Exception{
		caption = (Captions)CaptionsList.getAllInstance().getRow(identifier);
		captionID = caption.getCaptionID();
	}
	public Captions getCaption() throws Exception{
		// caption is looked up lazily from the stored id
		if (caption == null)
			caption = (Captions)CaptionsList.getAllInstance().getRowFromKey(captionID);
		return(caption);
	}
	/**
	 * Reads through getCaption, so the first call may trigger the CaptionsList lookup.
	 */
	public long getCaptionID() throws Exception{
		if (getCaption() != null)
			return(getCaption().getCaptionID());
		else
			return(0);
	}
	public void setStrCaptionID(String value) throws NumberFormatException, Exception
	{
		this.setCaptionID(Long.parseLong(value));
	}
	public String getCaptionIdent() throws Exception{
		if (getCaption() != null)
			return(getCaption().getIdentifier());
		else
			return("");
	}
	public void setRequired(long prequired){
		required = prequired;         
	}
	public long getRequired(){

		return(required);
	}
	public String getStrRequired(){
		return(Long.toString(required));
	}
	public void setStrRequired(String prequired){
		// The required flag is converted with getIntForBit rather than parsed as a number.
		required = getIntForBit(prequired);
	}

	public Items() throws Exception {
		tableName = "Items";
		primaryKey = "itemID";

	}

	
	@Override
	public String getIdentifier() throws Exception
	{
		// A non-null variableName wins, even when it is empty; otherwise the caption's identifier
		// is used, or an empty string when there is no caption.
		if (getVariableName() != null)
			return getVariableName();
		return getCaptionIdent();
	}
	
	public String getAttributeValue(Attributes attribute) throws Exception
	{
		// Asks the attribute for its value for object type ITEM and this item's id, passing null
		// as the third argument.
		return(attribute.getValueString(AttributeSchemas.OBJECT_TYPE_ITEM,getItemID(),null));
	}
	public String toString()
	{
		try
		{
			return getCaptionIdent();
		}
		catch (Exception e)
		{
			// Any failure while resolving the caption is logged and shown as an empty string, so
			// toString does not throw.
			Logger.errorLog("Exception Caught", e);
			return "";
		}
	}
	
	
	@Override
	public long getPrimaryKey()
	{
		return itemID;
	}
	
	@Override
	public void populateFromResultSet(Cursor rs) throws Exception
	{
		this.setItemID(rs.getLong(rs.getColumnIndex("ItemID")));
		this.setCaptionID(rs.getLong(rs.getColumnIndex("CaptionID")));
		this.setRequired(rs.getLong(rs.getColumnIndex("Required")));
	}
	
	@Override public String getCreateStatement(){

		return(
				" CREATE TABLE Items (  " +

				"\tItemID int NOT NULL,  " +
				"\tCaptionID int NOT NULL,  " +
				"\tRequired int NOT NULL,  " +
				
				" primary key(ItemID) " +
				" ); ");

	}


	public boolean validateCaptionID( ValidationList validations){
		return true;
	}

	public boolean validateItemID( ValidationList validations){
		return true;
	}

	public boolean validateRequired( ValidationList validations){
		return true;
	}



}
