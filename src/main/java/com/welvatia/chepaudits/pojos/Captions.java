/*
 * Maps one row of the Captions table, a numeric ID and a default caption of up to 128 characters,
 * and provides its SQL for create, index, insert and read. Text read back through
 * getDefaultCaption, and so through getIdentifier and toString, is passed through
 * LocalisedLabelsList first, so callers see the localised label instead of the stored value.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.ValidationList;
import com.welvatia.chepaudits.language.LocalisedLabelsList;

import java.util.ArrayList;
import java.util.HashMap;

public class Captions extends BaseDataset
{
	public static final String CAPTION_I_D = "Caption I D";
	public static final String DEFAULT_CAPTION = "Default Caption";
	private static final long serialVersionUID = 1L;
	static final String TABLE_NAME = "Captions";
	static final String PRIMARY_KEY_NAME = "Captions";
	long captionID = 0;
	String defaultCaption = "";
	public Captions() throws Exception
	{
		super();
		this.tableName = TABLE_NAME;
		this.primaryKey = PRIMARY_KEY_NAME;
	}
	public void setCaptionID(long pcaptionID)
	{
		captionID = pcaptionID;
	}
	public long getCaptionID()
	{
		return captionID;
	}
	public String getStrCaptionID()
	{
		return Long.toString(captionID);
	}
	public void setStrCaptionID(String pcaptionID)
	{
		// Long.valueOf throws NumberFormatException on null or non-numeric text.
		captionID = Long.valueOf(pcaptionID).longValue();
	}
	public void setDefaultCaption(String pdefaultCaption)
	{
		defaultCaption = pdefaultCaption;
	}
	/**
	 * The raw field is only set; every read returns the localised text for it.
	 */
	public String getDefaultCaption()
	{
		return LocalisedLabelsList.getTextForLabel(defaultCaption);
	}
	
	public String getDatasetCallColumns() throws Exception
	{
		ArrayList colNames = new ArrayList();
		// Only DefaultCaption is listed here; the ID column is absent from this list.
		colNames.add(new String[]{"DefaultCaption","string"});
		return createDatasetCallColumns(colNames);
	}
	public String getIdentifier() throws Exception
	{
		return getDefaultCaption();
	}
	public String toString()
	{
		return getDefaultCaption();
	}
	/**
	 * The stored text is the localised value returned by getDefaultCaption, not the raw field.
	 */
	public void insert() throws Exception
	{
		// double any quotes so the caption stays inside the SQL string literal
		String caption = getDefaultCaption();
		if (caption != null)
			caption = caption.replace("\"", "\"\"");
		String stmt = "insert into Captions values (" 
			+ getCaptionID()
			+ ",\""
			+ caption
			+ "\")";
		DBInterface.executeUpdate(stmt);
	}
	/**
	 * Expects lower-case keys holding strings; a missing or non-numeric captionid throws.
	 */
	public void setHash(HashMap thisHash) throws Exception
	{
		setCaptionID((new Long((String)thisHash.get("captionid"))).longValue());
		setDefaultCaption((String)thisHash.get("defaultcaption"));
	}
	public long getPrimaryKey()
	{
		return captionID;
	}
   public void populateFromResultSet(Cursor rs) throws Exception
   {
		setCaptionID(rs.getLong(rs.getColumnIndex("CaptionID")));
		setDefaultCaption(rs.getString(rs.getColumnIndex("DefaultCaption")));
   }
   public boolean validateCaptionID(ValidationList vList) { return true; }
   public boolean validateDefaultCaption(ValidationList vList) { return true; }
   public String getCreateStatement()
	{
		return  "CREATE TABLE Captions ( " +
		"\tCaptionID int NOT NULL, " +
		"\tDefaultCaption nvarchar(128) NOT NULL " +
		"); " + "";
	}
	public String[] getDropIndices()
	{
			 return new String[] {"drop index  Captions_Primary"}; 
	}
	public String[] getIndices()
	{
			 // The unique index makes an insert with an existing CaptionID fail.
			 return new String[] {"CREATE UNIQUE INDEX Captions_Primary ON Captions(CaptionID)"};
	}

	
}
