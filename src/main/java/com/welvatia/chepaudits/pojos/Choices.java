/*
 * Maps one row of the Choices table, a choice ID and a caption ID, and resolves the caption lazily
 * from the shared CaptionsList. Its identifier and its code both come from the caption's
 * identifier.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

public class Choices extends BaseDataset 
{
  private static final long serialVersionUID = 1L;
	long choiceID = 0;
	public static final String  CHOICE_I_D  = "Choice I D";
	long captionID = 0;
	public static final String  CAPTION_I_D  = "Caption I D";
	/**
	 * Cached caption; getCaption fills it from captionID on first use and then keeps it even if
	 * captionID changes.
	 */
	Captions caption;



  public Choices() throws Exception
  {
    super();
    tableName="Choices";
    primaryKey="choiceID";

	
  }

  /*	  CHOICE I D		*/
  public boolean validateChoiceID(ValidationList errorList)
 	{
 		boolean isValid = true;
 		return isValid;
 	}

   public void setChoiceID(long pchoiceID)
	{
	  choiceID = pchoiceID;
	}
  
 public long getChoiceID()
	{
		return choiceID;
	}
  
 public String getStrChoiceID()
	{
		return Long.toString(choiceID);
	}
  
 public void setStrChoiceID(String pchoiceID)
	{
	choiceID = Long.valueOf(pchoiceID).longValue();
	}
  /*	CAPTION I D		*/
  public boolean validateCaptionID(ValidationList errorList)
 	{
 		boolean isValid = true;
 		return isValid;
 	}
  public void setCaptionID(long pcaptionID)throws Exception
	{	
	  captionID = pcaptionID;
	}
    public void setCaptionID(Long pcaptionID)throws Exception
	{	
	  setCaptionID(pcaptionID.intValue());
	}
  public void setStrCaptionID(String pcaptionID) throws Exception
  {
  	setCaptionID(Long.parseLong(pcaptionID));
  }
  /**
   * Looks the caption up by identifier and sets both the object and its ID in one step.
   */
  public void setCaptionIdent(String value)  throws Exception
  {
	caption = (Captions)CaptionsList.getAllInstance().getRow(value);  
  	captionID = caption.getCaptionID();
  }  	
  	
 public Captions getCaption() throws Exception
 {
 		if (caption == null)
 		{
 			caption = ((Captions) CaptionsList.getAllInstance().getRowFromKey(captionID));
 		}
 	  	return caption;
 }
 public long getCaptionID()
 {
 	long id = 0;
 	if (caption != null)
 	{
 		id = caption.getCaptionID();
 	}
 	return id;
 }

 /**
  * Returns an empty string when no caption is found for captionID.
  */
 public String getCaptionIdent() throws Exception
 {
 	String ident = "";
 	if (getCaption() != null)
 	{
 		ident = getCaption().getIdentifier();
 	}
 	return ident;
 }
 



      @Override
	public String getDatasetCallColumns()  throws Exception
	{
  		{
  		return createDatasetCallColumns(null);
   		}

  	}
      @Override
	public String getIdentifier() throws Exception
	{
  		return getCaptionIdent();

  	}

      @Override
	public long getPrimaryKey()
	{
  		return choiceID;

  	}



  /**
   * Reads the ChoiceID and CaptionID columns by name; the caption object itself is not loaded
   * here.
   */
  @Override
  public void populateFromResultSet(android.database.Cursor rs) throws Exception
  {
     	setChoiceID(rs.getLong(rs.getColumnIndex("ChoiceID")));
    	setCaptionID(rs.getLong(rs.getColumnIndex("CaptionID")));
  }

  
  /**
   * Text before the first hyphen of the caption identifier, e.g. "N-North" gives "N"; with no
   * hyphen indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
   */
  public String getCode() throws Exception
  {
	  return getCaptionIdent().substring(0, getCaptionIdent().indexOf("-"));
  }

  /**
   * Schema used to create the table; ChoiceID is the key that getPrimaryKey returns.
   */
  @Override
  public String getCreateStatement()
  {
   return " CREATE TABLE Choices ( "+
 " \tChoiceID int NOT NULL, "+
 " \tCaptionID int NOT NULL,  "+
 " primary key(ChoiceID) "+
 " ); ";
  }

}
