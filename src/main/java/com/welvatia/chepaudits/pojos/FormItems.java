/*
 * Maps one row of FormItems, which places an item on a form within a questionnaire, with a
 * sequence and an enable expression. Each reference has a numeric setter that resolves the object
 * from its shared list by key and an identifier setter that resolves it by identifier; both store
 * the object and its ID. The constructor starts all three references as new empty objects instead
 * of null. The ID getters read back through these objects rather than the long fields.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

public class FormItems extends BaseDataset 
{
  private static final long serialVersionUID = 1L;
	long formItemID = 0;
	public static final String  FORM_ITEM_I_D  = "Form Item I D";
	long questionnaireID = 0;
	public static final String  QUESTIONNAIRE_I_D  = "Questionnaire I D";
	long formID = 0;
	public static final String  FORM_I_D  = "Form I D";
	long itemID = 0;
	public static final String  ITEM_I_D  = "Item I D";
	long sequence = 0;
	public static final String  SEQUENCE  = "Sequence";
	String enableExpression = "";
	public static final String  ENABLE_EXPRESSION  = "Enable Expression";
	Questionnaires questionnaire;
	Forms form;
	Items item;



  public FormItems() throws Exception
  {
    super();
    tableName="FormItems";
    primaryKey="formItemID";

			questionnaire = new Questionnaires();
			
			

			form = new Forms();
			
			

			item = new Items();
			
			

		
			
			
    }

  /*	  FORM ITEM I D		*/
  public boolean validateFormItemID(ValidationList errorList)
 	{
 		boolean isValid = true;
 		return isValid;
 	}

   public void setFormItemID(long pformItemID)
	{
	  formItemID = pformItemID;
	}
  
 public long getFormItemID()
	{
		return formItemID;
	}
  
 public String getStrFormItemID()
	{
		return Long.toString(formItemID);
	}
  
 public void setStrFormItemID(String pformItemID)
	{
	formItemID = Long.valueOf(pformItemID).longValue();
	}
  /*	QUESTIONNAIRE I D		*/
  public boolean validateQuestionnaireID(ValidationList errorList)
 	{
 		boolean isValid = true;
 		return isValid;
 	}
  /**
   * Long.parseLong throws NumberFormatException on non-numeric text before any lookup runs.
   */
  public void setStrQuestionnaireID(String value) throws NumberFormatException, Exception
  {
  	setQuestionnaireID(Long.parseLong(value));
  }
  public void setQuestionnaireID(long pquestionnaireID)throws Exception
	{	
		// Zero means no questionnaire: the reference and ID are left as they are, so
		// setQuestionnaireID(0) on a new object keeps the empty Questionnaires from the
		// constructor.
		if (pquestionnaireID != 0)
		  {	
			 questionnaire = (Questionnaires)QuestionnairesList.getAllInstance().getRowFromKey(pquestionnaireID);  
		  questionnaireID = questionnaire.getQuestionnaireID();
		  }
	}
    public void setQuestionnaireID(Long pquestionnaireID)throws Exception
	{	
	  setQuestionnaireID(pquestionnaireID.intValue());
	}
 
	 public void setQuestionnaireIdent(String value)  throws Exception
  {
	questionnaire = (Questionnaires)QuestionnairesList.getAllInstance().getRow(value);  
  	questionnaireID = questionnaire.getQuestionnaireID();
  }  	
  	
 /**
  * Returns the cached object, which is the constructor's empty Questionnaires until a nonzero ID
  * or an identifier is set.
  */
 public Questionnaires getQuestionnaire()
 {
 	  	return questionnaire;
 }
 /**
  * Reads the ID from the questionnaire object, not from questionnaireID, and gives 0 when that
  * object is null.
  */
 public long getQuestionnaireID()
 {
 	long id = 0;
 	if (questionnaire != null)
 	{
 		id = questionnaire.getQuestionnaireID();
 	}
 	return id;
 }

 public String getQuestionnaireIdent() throws Exception
 {
 	String ident = "";
 	if (questionnaire != null)
 	{
 		ident = questionnaire.getIdentifier();
 	}
 	return ident;
 }
 
  /*	FORM I D		*/
  public boolean validateFormID(ValidationList errorList)
 	{
 		boolean isValid = true;
 		return isValid;
 	}
  public void setStrFormID(String value) throws NumberFormatException, Exception
  {
  	setFormID(Long.parseLong(value));
  }
  public void setFormID(long pformID)throws Exception
	{	
		// Same zero rule as setQuestionnaireID: 0 leaves the current form untouched.
		if (pformID != 0)
		  {	
			 form = (Forms)FormsList.getAllInstance().getRowFromKey(pformID);  
		  formID = form.getFormID();
		  }
	}
    public void setFormID(Long pformID)throws Exception
	{	
	  setFormID(pformID.intValue());
	}
 
	 public void setFormIdent(String value)  throws Exception
  {
	form = (Forms)FormsList.getAllInstance().getRow(value);  
  	formID = form.getFormID();
  }  	
  	
 public Forms getForm()
 {
 	  	return form;
 }
 public long getFormID()
 {
 	long id = 0;
 	if (form != null)
 	{
 		id = form.getFormID();
 	}
 	return id;
 }

 public String getFormIdent() throws Exception
 {
 	String ident = "";
 	if (form != null)
 	{
 		ident = form.getIdentifier();
 	}
 	return ident;
 }
 
  /*	ITEM I D		*/
  public boolean validateItemID(ValidationList errorList)
 	{
 		boolean isValid = true;
 		return isValid;
 	}
  public void setStrItemID(String value) throws NumberFormatException, Exception
  {
  	setItemID(Long.parseLong(value));
  }
  public void setItemID(long pitemID)throws Exception
	{	
		// Same zero rule; a nonzero key replaces the item with the cached row from ItemsList.
		if (pitemID != 0)
		  {	
			 item = (Items)ItemsList.getAllInstance().getRowFromKey(pitemID);  
		  itemID = item.getItemID();
		  }
	}
    public void setItemID(Long pitemID)throws Exception
	{	
	  setItemID(pitemID.intValue());
	}
 
	 public void setItemIdent(String value)  throws Exception
  {
	item = (Items)ItemsList.getAllInstance().getRow(value);  
  	itemID = item.getItemID();
  }  	
  	
 public Items getItem()
 {
 	  	return item;
 }
 public long getItemID()
 {
 	long id = 0;
 	if (item != null)
 	{
 		id = item.getItemID();
 	}
 	return id;
 }

 public String getItemIdent() throws Exception
 {
 	String ident = "";
 	if (item != null)
 	{
 		ident = item.getIdentifier();
 	}
 	return ident;
 }
 
  /*	SEQUENCE		*/
  public boolean validateSequence(ValidationList errorList)
 	{
 		boolean isValid = true;
 		return isValid;
 	}

   public void setSequence(long psequence)
	{
	  sequence = psequence;
	}
  
 public long getSequence()
	{
		return sequence;
	}
  
 public String getStrSequence()
	{
		return Long.toString(sequence);
	}
  
 public void setStrSequence(String psequence)
	{
	// Long.valueOf throws NumberFormatException for non-numeric text, so "" or "1.5" leave
	// sequence unchanged.
	sequence = Long.valueOf(psequence).longValue();
	}
  /*	ENABLE EXPRESSION		*/
  public boolean validateEnableExpression(ValidationList errorList)
 	{
 		boolean isValid = true;
 		return isValid;
 	}

   public void setEnableExpression(String penableExpression)
	{
	  enableExpression = penableExpression;
	}
  
 public String getEnableExpression()
	{
		return enableExpression;
	}
  





      /**
       * One statement that creates the table and a composite index on (QuestionnaireID, FormID),
       * which matches the two filters of FormItemsList.getFormItemsForForms.
       */
      @Override
	public String getCreateStatement()
  {
   return " CREATE TABLE FormItems ( "+
 " \tFormItemID int NOT NULL, "+
 " \tQuestionnaireID int NOT NULL, "+
 " \tFormID int NOT NULL, "+
 " \tItemID int NOT NULL, "+
 " \tSequence int NOT NULL, "+
 " \tEnableExpression nvarchar(255) default '' not null,  "+
 " primary key(FormItemID) "+
 " ); "+
 " create index IX_QuestionnaireIDFormID on FormItems(QuestionnaireID,FormID); ";
  }
  
  /**
   * Takes the object as given, without a list lookup; value must be non-null because its ID is
   * read at once.
   */
  public void setItem(Items value)
  {
	  item = value;
	  itemID = value.getItemID();
  }
  

  /**
   * Same as setItem for the form; unlike setFormID, zero is not special here.
   */
  public void setForm(Forms value)
  {
	  form = value;
	  formID = value.getFormID();
  }
  
  

  /**
   * Reads the attribute's value for this form item's item, as an item-type object; item is the
   * constructor's empty Items until one is set.
   */
  public String getAttributeValue(Attributes attr) throws Exception
  {
	  return attr.getValueString(AttributeSchemas.OBJECT_TYPE_ITEM, item.getItemID(),null);
  }

 /**
  * Always true for this type.
  */
 public boolean isFormItem() 
 {
	return true;
 }
}
