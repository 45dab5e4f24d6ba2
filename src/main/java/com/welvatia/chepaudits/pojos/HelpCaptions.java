/*
 * Holds one HelpCaptions row: its id, the linked caption, numeric use and format values, and the
 * caption text. Numbers can be set as longs or as decimal strings. The caption link is a Captions
 * object taken from the shared CaptionsList cache, so the reported caption id comes from that
 * object rather than from the captionID field. The constructor sets the table name and key column
 * for the BaseDataset parent.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

public class HelpCaptions 
extends BaseDataset
{

	private static final long serialVersionUID = 1;

	public final static String HELP_CAPTION_I_D = "Help Caption I D";
	public final static String CAPTION_I_D = "Caption I D";
	public final static String USE = "Use";
	public final static String FORMAT = "Format";
	public final static String CAPTION = "Caption";

	long helpCaptionID = 0;
	long captionID = 0;
	long use = 0;
	long format = 0;
	String caption = "";

	public void setHelpCaptionID(long phelpCaptionID){
		helpCaptionID = phelpCaptionID;         
	}
	public long getHelpCaptionID(){

		return(helpCaptionID);
	}
	public String getStrHelpCaptionID(){
		return(Long.toString(helpCaptionID));
	}
	public void setStrHelpCaptionID(String phelpCaptionID){
		// Long.valueOf throws NumberFormatException for text that is not a decimal long, such as
		// an empty string; the other string setters in this class behave the same way.
		helpCaptionID = Long.valueOf(phelpCaptionID).longValue();
	}
	Captions captionObject;
	/**
	 * Zero is ignored and keeps the current caption; any other id is looked up in the cached
	 * CaptionsList, and the id is copied from the row found.
	 */
	public void setCaptionID(long pcaptionID) throws Exception{
		if (pcaptionID != 0){
			captionObject = (Captions)CaptionsList.getAllInstance().getRowFromKey(pcaptionID);
			captionID = captionObject.getCaptionID();
		}
	}
	public void setCaptionID(Long pcaptionID)throws Exception{
		// intValue keeps only the low 32 bits before the long overload runs, and a null Long
		// throws NullPointerException on unboxing.
		this.setCaptionID(pcaptionID.intValue());
	}
	public void setCaptionIdent(String identifier)throws Exception{
		captionObject = (Captions)CaptionsList.getAllInstance().getRow(identifier);
		captionID = captionObject.getCaptionID();
	}
	public Captions getCaptions(){
		return(captionObject);
	}
	/**
	 * Because the constructor links a blank Captions, this returns that object's id until a setter
	 * links a real caption.
	 */
	public long getCaptionID(){
		if (captionObject != null)
			return(captionObject.getCaptionID());
		else
			return(0);
	}
	public String getCaptionIdent() throws Exception{
		if (captionObject != null)
			return(captionObject.getIdentifier());
		else
			return("");
	}
	public void setUse(long puse){
		use = puse;         
	}
	public long getUse(){

		return(use);
	}
	public String getStrUse(){
		return(Long.toString(use));
	}
	public void setStrUse(String puse){
		use = Long.valueOf(puse).longValue();
	}
	public void setFormat(long pformat){
		format = pformat;         
	}
	public long getFormat(){

		return(format);
	}
	public String getStrFormat(){
		return(Long.toString(format));
	}
	public void setStrFormat(String pformat){
		format = Long.valueOf(pformat).longValue();
	}
	public void setCaption(String pcaption){
		caption = pcaption;         
	}
	public String getCaption(){
		return(caption);
	}

	public HelpCaptions() throws Exception {
		tableName = "HelpCaptions";
		primaryKey = "helpCaptionID";
		captionObject = new Captions();

	}

	@Override public String getCreateStatement(){

		return(
				" CREATE TABLE HelpCaptions (  " +

				"\tHelpCaptionID int NOT NULL,  " +
				"\tCaptionID int NOT NULL,  " +
				"\tUse int NOT NULL,  " +
				"\tFormat int NOT NULL,  " +
				"\tCaption varchar(500) NOT NULL,  " +
				
				" primary key(HelpCaptionID) " +
				" ); ");

	}


	/**
	 * Each validate method accepts every value and adds nothing to the list.
	 */
	public boolean validateCaption( ValidationList validations){
		return true;
	}

	public boolean validateCaptionID( ValidationList validations){
		return true;
	}

	public boolean validateFormat( ValidationList validations){
		return true;
	}

	public boolean validateHelpCaptionID( ValidationList validations){
		return true;
	}

	public boolean validateUse( ValidationList validations){
		return true;
	}

}
