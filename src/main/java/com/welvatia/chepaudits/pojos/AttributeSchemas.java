/*
 * Holds one row of the AttributeSchemas table, which links an attribute to an owning object and to
 * an attributed object type, with a sequence and a display-in-list flag. The constructor gives the
 * BaseDataset base its table name and key column, and starts with an empty Attributes object.
 * Setting the attribute by key or by identifier looks it up in the cached AttributesList and
 * copies that row's ID. getAttributeID reads the ID back from that object, not from the field.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

public class AttributeSchemas extends BaseDataset {
	
	/**
	 * Object-type codes of the kind stored in the type columns. Values 8, 13 and 14 are not
	 * assigned here, so any new code must stay distinct from these.
	 */
	public static final int OBJECT_TYPE_ITEM = 5;
	public static final int OBJECT_TYPE_TARGET = 6;
	public static final int OBJECT_TYPE_USER = 7;
	public static final int OBJECT_TYPE_PROJECT = 9;
	public static final int OBJECT_TYPE_PROJECT_TARGET = 10;
	public static final int OBJECT_TYPE_ACCOUNT = 11;
	public static final int OBJECT_TYPE_CALL = 12;
	public static final int OBJECT_TYPE_ITEM_LIST = 15;

	private static final long serialVersionUID = 1L;

	public static final String BARCODE = "BARCODE";

	public static final String ATTRIBUTE_SCHEMA_I_D = "Attribute Schema I D";

	public static final String OWNING_OBJECT_TYPE = "Owning Object Type";

	public static final String OWNING_OBJECT_I_D = "Owning Object I D";

	public static final String ATTRIBUTED_OBJECT_TYPE = "Attributed Object Type";

	public static final String ATTRIBUTE_I_D = "Attribute I D";

	public static final String SEQUENCE = "Sequence";

	public static final String DISPLAY_IN_LIST = "Display In List";

	/**
	 * Plain fields mirror the table columns and start at zero. attributeID is written only
	 * together with the attribute object below.
	 */
	long attributeSchemaID = 0;
	long owningObjectType = 0;
	long owningObjectID = 0;
	long attributedObjectType = 0;
	long attributeID = 0;
	long sequence = 0;
	long displayInList = 0;

	 /**
	  * Set in the constructor and replaced by each lookup in setAttributeID or setAttributeIdent.
	  * getAttributeID and getAttributeIdent read from it.
	  */
	 Attributes attribute;
	
	
	public AttributeSchemas() throws Exception 
	{
		tableName = "AttributeSchemas";
		primaryKey = "attributeSchemaID";
		attribute = new Attributes();
	}

	public void setAttributeSchemaID(long i)
	{
		attributeSchemaID = i;
	}

	public long getAttributeSchemaID()
	{
		return attributeSchemaID;
	}

	public String getStrAttributeSchemaID()
	{
		return Long.toString(attributeSchemaID); 
	}

	public void setStrAttributeSchemaID(String s)
	{
		// Long.valueOf throws NumberFormatException for null or non-numeric text, and the field is
		// then left unchanged. The other numeric string setters behave the same way.
		attributeSchemaID = Long.valueOf(s).longValue();
	}
	public void setOwningObjectType(long i)
	{
		owningObjectType = i;
	}

	public long getOwningObjectType()
	{
		return owningObjectType;
	}

	public String getStrOwningObjectType()
	{
		return Long.toString(owningObjectType); 
	}

	public void setStrOwningObjectType(String s)
	{
		owningObjectType = Long.valueOf(s).longValue();
	}
	public void setOwningObjectID(long i)
	{
		owningObjectID = i;
	}

	public long getOwningObjectID()
	{
		return owningObjectID;
	}

	public String getStrOwningObjectID()
	{
		return Long.toString(owningObjectID); 
	}

	public void setStrOwningObjectID(String s)
	{
		owningObjectID = Long.valueOf(s).longValue();
	}
	public void setAttributedObjectType(long i)
	{
		attributedObjectType = i;
	}

	public long getAttributedObjectType()
	{
		return attributedObjectType;
	}

	public String getStrAttributedObjectType()
	{
		return Long.toString(attributedObjectType); 
	}

	public void setStrAttributedObjectType(String s)
	{
		attributedObjectType = Long.valueOf(s).longValue();
	}
	
	/**
	 * Zero leaves both attribute and attributeID as they were, so it cannot clear the link. Any
	 * other key is resolved through the cached AttributesList, and the stored ID comes from the
	 * row found, not from the argument.
	 */
	public void setAttributeID(long l) throws Exception
	{
		if(l != 0)
		{
			attribute = (Attributes)AttributesList.getAllInstance().getRowFromKey(l);
			attributeID = attribute.getAttributeID();
		}
	}

	public void setStrAttributeID(String id) throws Exception
	{
		setAttributeID(new Long(id));
	}
	
	/**
	 * Narrows the boxed value to int, then widens it again to call the long overload.
	 */
	public void setAttributeID(Long id) throws Exception
	{
		setAttributeID(id.intValue());
	}
	
	/**
	 * Looks the attribute up by identifier in the same cache that setAttributeID uses.
	 */
	public void setAttributeIdent(String id) throws Exception
	{
		attribute = (Attributes)AttributesList.getAllInstance().getRow(id);
		attributeID = attribute.getAttributeID();
	}

	public Attributes getAttribute() 
	{
		return attribute;
	}
	
	/**
	 * Returns 0 only when attribute is null. Otherwise it returns the linked row's ID, which is
	 * what a caller sees after setAttributeID.
	 */
	public long getAttributeID()
	{
		if(attribute != null)
			return this.attribute.getAttributeID();
		else
			return 0;
	}
	
	public String getAttributeIdent() throws Exception
	{
		if(attribute != null)
			return this.attribute.getIdentifier();
		else
			return "";
	}
	
	public void setSequence(long i)
	{
		sequence = i;
	}

	public long getSequence()
	{
		return sequence;
	}

	public String getStrSequence()
	{
		return Long.toString(sequence); 
	}

	public void setStrSequence(String s)
	{
		sequence = Long.valueOf(s).longValue();
	}
	public void setDisplayInList(long i)
	{
		displayInList = i;
	}

	public long getDisplayInList()
	{
		return displayInList;
	}

	public String getStrDisplayInList()
	{
		return Long.toString(displayInList); 
	}

	public void setStrDisplayInList(String s)
	{
		// Unlike the other string setters, the text is converted by the base class's getIntForBit
		// instead of being parsed as a number.
		displayInList = getIntForBit(s);
	}
	
	/**
	 * Each validate method accepts every value and adds nothing to the ValidationList.
	 */
	public boolean validateAttributeSchemaID(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateOwningObjectType(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateOwningObjectID(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateAttributedObjectType(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateAttributeID(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateSequence(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateDisplayInList(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}

	public String getDatasetCallColumns() throws Exception {
		return createDatasetCallColumns(null);
	}

	/**
	 * Every column is NOT NULL, and AttributeSchemaID alone forms the primary key, so two rows
	 * cannot share that ID.
	 */
	public String getCreateStatement() {	
	    return 
	    " CREATE TABLE AttributeSchemas ( " +
	    " \tAttributeSchemaID int NOT NULL, " +
			" \tOwningObjectType int NOT NULL, " +
			" \tOwningObjectID int NOT NULL, " +
			" \tAttributedObjectType int NOT NULL, " +
			" \tAttributeID int NOT NULL, " +
			" \tSequence int NOT NULL, " +
			" \tDisplayInList int NOT NULL,  "+ 
	    " primary key(AttributeSchemaID) " +
	    " ); ";
	}
	
	
}
