/*
 * Holds one row of the Attributes table: ID, account, name, description and a hardcoded flag. It
 * also provides column validation hooks and the table's CREATE statement. The constructor tells
 * the base dataset the table name and primary key. getValueString resolves the value for one
 * object. It first looks for an object-specific variable value and falls back to a plain attribute
 * value. Both value lists are fetched on first use from the shared cached lists and then kept on
 * this instance.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.ValidationList;

import java.util.ArrayList;
import java.util.Iterator;

public class Attributes extends BaseDataset
	{

	private static final long serialVersionUID = 1L;

	
	/**
	 * Numbers default to 0 and strings to empty, so a new record never returns null from these
	 * getters.
	 */
	long attributeID = 0;
	long accountID = 0;
	String name = "";
	String description = "";
	long hardcoded = 0;

	//Record field list
	public static final String ATTRIBUTE_I_D = "Attribute I D";
	public static final String ACCOUNT_I_D = "Account I D";
	public static final String NAME = "Name";
	public static final String DESCRIPTION = "Description";
	public static final String HARDCODED = "Hardcoded";
	
	/**
	 * AttributesList sets this when loading joined rows. Otherwise getAttributeValue fills it on
	 * first use.
	 */
	private AttributeValues attributeValue;
	/**
	 * Filled on the first getValueString call and never reloaded, so this instance does not see
	 * later changes to the cached lists.
	 */
	private AttributeValuesList attributeValues;
	private AttributeVariableValuesList attributeVariableValues;
	
	public Attributes() throws Exception
		{
		//Constructor
		super();

		//Tell the dataset which table is associated to this record
		tableName = "Attributes";
			
		//Tell the dataset which column to use for the primary key of this table
		primaryKey = "attributeID";
			
		}
	
	//----------------------------------------------------------------------------------------
	
	public void setAttributeID(long attributeID)
	{
		this.attributeID = attributeID;
	}
	
	public long getAttributeID()
	{
		return(attributeID);
	}
	public String getStrAttributeID()
	{
		return(Long.toString(attributeID));
	}
	
	public void setStrAttributeID(String attributeID)
	{
		// Long.valueOf throws NumberFormatException for non-numeric or null text.
		this.attributeID = Long.valueOf(attributeID);
	}
	
	public void setAccountID(long accountID)
	{
		this.accountID = accountID;
	}
	
	public void setAttributeValue(AttributeValues attributeValue){
		this.attributeValue =  attributeValue;
	}
	
	public long getAccountID()
	{
		return(accountID);
	}
	public String getStrAccountID()
	{
		return(Long.toString(accountID));
	}
	
	public void setStrAccountID(String accountID)
	{
		this.accountID = Long.valueOf(accountID);
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return(name);
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getDescription()
	{
		return(description);
	}
	
	public void setHardcoded(long hardcoded)
	{
		this.hardcoded = hardcoded;
	}
	
	public long getHardcoded()
	{
		return(hardcoded);
	}
	
	public String getStrHardcoded()
	{
		return(Long.toString(hardcoded));
	}
	
	public void setStrHardcoded(String strHardcoded)
	{
		this.hardcoded = getIntForBit(strHardcoded);
	}
	
	
	@Override
	public BaseDB cloneIt() throws Exception {

		// Copies only the five column fields. The cached value lists are not copied, so the clone
		// reloads them on demand.
		Attributes thisClone = new Attributes();
		
		//Copy all the current values into the clone
		
		thisClone.setAttributeID(this.getAttributeID());
		
		thisClone.setAccountID(this.getAccountID());
		
		thisClone.setName(this.getName());
		
		thisClone.setDescription(this.getDescription());
		
		thisClone.setHardcoded(this.getHardcoded());
		
		
		
		//Return
		return(thisClone);
	}
	
	
	public String getIdentifier()
	{
		//Return the name of the attribute, which acts as the identifier
		return(getName());
	}
	
	@Override
	/************************************************************************************************/
	/*			getDatasetCallColumns												 				*/
	/************************************************************************************************/
	public String getDatasetCallColumns() throws Exception
	{
		// Only Name and Description are sent as dataset columns, both typed "string". The IDs and
		// Hardcoded are left out.
		ArrayList<String[]> columns = new ArrayList<String[]>();
		String[] column;
		String dataset = "";

		column = new String[]{NAME, "string"};
		columns.add(column);
		column = new String[]{DESCRIPTION, "string"};
		columns.add(column);
		
		dataset = createDatasetCallColumns(columns);

		return(dataset);
	}
	
	public AttributeValues getAttributeValue() throws Exception{
		// Caches only a non-null result, so if the first lookup finds nothing, the next call
		// queries again.
		if(attributeValue == null){
			// Takes the row at position 0 of this attribute's values.
			attributeValue = (AttributeValues) AttributeValuesList.getAttributeValuesForAttributes(this).getRow(0);
		}
		return attributeValue;
	}
	
	/**
	 * The object ID and type must both match. A null or empty string_variant accepts any variant.
	 * Otherwise the variant is compared ignoring case, and rows with a null variant are skipped.
	 * For example, "Blue" matches a row variant "blue".
	 */
	public String getValueString(long objectType, long objectID, String string_variant) throws Exception{
		String answer = "";
		AttributeVariableValues atVar;
		
		if(attributeVariableValues == null){
			attributeVariableValues = AttributeVariableValuesList.getAttributeVariableValuesForAttributes(this);
			}
		if(attributeValues == null){
			attributeValues = AttributeValuesList.getAttributeValuesForAttributes(this);
			}
		
		Iterator<BaseDB> iterator = attributeVariableValues.iterator();
		while (iterator.hasNext()){
			atVar = (AttributeVariableValues) iterator.next();
			if (atVar.getObjectID() == objectID && atVar.getObjectType() == objectType && (string_variant==null || string_variant.length()==0 || (atVar.getVariant()!=null && string_variant.toLowerCase().equals(atVar.getVariant().toLowerCase())))){
				answer = atVar.getValue();
				break;
			}
		}
		
		// The fallback also runs when a variant row matched but held an empty value. It then takes
		// the first plain attribute value for the same object ID and type, ignoring variant.
		if (answer.length() == 0){
			iterator = attributeValues.iterator();
			while (iterator.hasNext()){
				AttributeValues val = (AttributeValues) iterator.next();
				if(val.getObjectID()==objectID && val.getObjectType()==objectType){
					answer = val.getValue();
					break;
				}
			}
		}
		
		return answer;
	}
	
	/**
	 * Description defaults to an empty string. The other four columns must be supplied on insert.
	 */
	public String getCreateStatement()
		{
		return(
		" CREATE TABLE Attributes"+  
		" (  "+
		"\tAttributeID int NOT NULL, "+ 
		" \tAccountID int NOT NULL, "+  
		" \tName nvarchar(50) NOT NULL, "+  
		" \tDescription nvarchar(128) NOT NULL Default '', "+ 
		" \tHardcoded int NOT NULL, "+ 
		"  primary key(AttributeID) "+
		" ); "	
		);
		}


	/**
	 * Each validate hook returns true without checking anything, so no column of this record is
	 * rejected.
	 */
	public boolean validateAccountID(ValidationList validationList)
		{
		boolean isGood;
		
		//Override.  If this column requires validation, put the code in here.
		isGood = true;
		
		return(isGood);
		}
	
	
	public boolean validateAttributeID(ValidationList validationList)
		{
		boolean isGood;
		
		//Override.  If this column requires validation, put the code in here.
		isGood = true;
		
		return(isGood);
		}
	
	public boolean validateDescription(ValidationList validationList)
		{
		boolean isGood;
		
		//Override.  If this column requires validation, put the code in here.
		isGood = true;
		
		return(isGood);
		}
	
	public boolean validateHardcoded(ValidationList validationList)
		{
		boolean isGood;
		
		//Override.  If this column requires validation, put the code in here.
		isGood = true;
		
		return(isGood);
		}
	
	public boolean validateName(ValidationList validationList)
		{
		boolean isGood;
		
		//Override.  If this column requires validation, put the code in here.
		isGood = true;
		
		return(isGood);
		}

	
}
