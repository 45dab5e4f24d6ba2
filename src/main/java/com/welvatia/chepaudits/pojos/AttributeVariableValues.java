/*
 * Holds one row of the AttributeVariableValues table, which adds a variant string to an attribute
 * value keyed by attribute, object type and object ID. Instances fill themselves from a cursor and
 * resolve their Attributes object lazily from the cached AttributesList. The class also supplies
 * the table's create statement and its index statements.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

public class AttributeVariableValues extends BaseDataset {

	private static final long serialVersionUID = 1L;

	public static final String ATTRIBUTE_VALUE_I_D = "Attribute Value I D";

	public static final String ATTRIBUTE_I_D = "Attribute I D";

	public static final String OBJECT_TYPE = "Object Type";

	public static final String OBJECT_I_D = "Object I D";

	public static final String VALUE = "Value";

	public static final String VARIANT = "Variant";

	long attributeValueID = 0;
	long attributeID = 0;
	long objectType = 0;
	long objectID = 0;
	String variant = "";
	String value = "";
	/**
	 * Filled by setAttributeIdent or by the first getAttribute call. Once set, it takes precedence
	 * over the attributeID field.
	 */
	Attributes attribute;
	
	
	public AttributeVariableValues() throws Exception 
	{
		tableName = "AttributeVariableValues";
		primaryKey = "attributeValueID";
	}

	public void setAttributeValueID(long i)
	{
		attributeValueID = i;
	}

	public long getAttributeValueID()
	{
		return attributeValueID;
	}

	public String getStrAttributeValueID()
	{
		return Long.toString(attributeValueID); 
	}

	public void setStrAttributeValueID(String s)
	{
		attributeValueID = Long.valueOf(s).longValue();
	}
	/**
	 * Stores the number only. An attribute object that is already loaded stays in place and keeps
	 * overriding getAttributeID.
	 */
	public void setAttributeID(long l) throws Exception
	{
		attributeID = l;
	}
	
	public void setAttributeID(Long id) throws Exception
	{
		setAttributeID(id.intValue());
	}
	
	public void setAttributeIdent(String id) throws Exception
	{
		attribute = (Attributes)AttributesList.getAllInstance().getRow(id);
		attributeID = attribute.getAttributeID();
	}

	/**
	 * The lookup runs once. Later calls return the stored object even if attributeID has since
	 * changed.
	 */
	public Attributes getAttribute() throws Exception
	{
		if(attribute == null)
		{
			attribute = (Attributes)AttributesList.getAllInstance().getRowFromKey(attributeID);
		}
		return attribute;
	}
	
	/**
	 * Example: after setAttributeIdent links attribute 4, a call to setAttributeID(9) still leaves
	 * this returning 4. A record filled from a cursor with no attribute loaded returns the stored
	 * 9.
	 */
	public long getAttributeID()
	{
		if(attribute != null)
			return this.attribute.getAttributeID();
		else
			return attributeID;
	}
	
	/**
	 * Calls getAttribute so the lazy lookup runs before the identifier is read.
	 */
	public String getAttributeIdent() throws Exception
	{
		if(this.getAttribute() != null)
			return this.attribute.getIdentifier();
		else
			return "";
	}
	
	public void setObjectType(long i)
	{
		objectType = i;
	}

	public long getObjectType()
	{
		return objectType;
	}

	public String getStrObjectType()
	{
		return Long.toString(objectType); 
	}

	public void setStrObjectType(String s)
	{
		objectType = Long.valueOf(s).longValue();
	}
	public void setObjectID(long i)
	{
		objectID = i;
	}

	public long getObjectID()
	{
		return objectID;
	}

	public String getStrObjectID()
	{
		return Long.toString(objectID); 
	}

	public void setStrObjectID(String s)
	{
		objectID = Long.valueOf(s).longValue();
	}
	
	public void setVariant(String s)
	{
		variant = s;
	}
	
	public String getVariant()
	{
		return variant;
	}
	
	public void setValue(String s)
	{
		value = s;
	}

	public String getValue()
	{
		return value;
	}
	public boolean validateAttributeValueID(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateAttributeID(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateObjectType(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateObjectID(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateVariant(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}
	
	public boolean validateValue(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}

	/**
	 * Accepts decimal text only. new Long throws NumberFormatException on null or any other input.
	 */
	public void setStrAttributeID(String id) throws Exception
	{
		setAttributeID(new Long(id));
	}
	public String getDatasetCallColumns() throws Exception {
		return createDatasetCallColumns(null);
	}
	public long getPrimaryKey()
	{
		return attributeValueID;
	}
	
	 /**
	  * Reads six columns by name, including Variant, so a cursor over the AttributeValues table,
	  * which has no such column, does not supply every field.
	  */
	 public void populateFromResultSet(Cursor rs) throws Exception
	 {
		 setAttributeValueID(rs.getLong(rs.getColumnIndex("AttributeValueID")));
		 setAttributeID(rs.getLong(rs.getColumnIndex("AttributeID")));
		 setObjectType(rs.getLong(rs.getColumnIndex("ObjectType")));
		 setObjectID(rs.getLong(rs.getColumnIndex("ObjectID")));
		 setValue(rs.getString(rs.getColumnIndex("Value")));
		 setVariant(rs.getString(rs.getColumnIndex("Variant")));
	 }

	/**
	 * Variant and Value are each declared at 255 characters, shorter than the 1024 declared for
	 * AttributeValues.
	 */
	public String getCreateStatement() {	
	    return 
	    " CREATE TABLE AttributeVariableValues ( " +
	    " \tAttributeValueID int NOT NULL, " +
			" \tAttributeID int NOT NULL, " +
			" \tObjectType int NOT NULL, " +
			" \tObjectID int NOT NULL, " +
			" \tVariant nvarchar(255) not null, " +
			" \tValue nvarchar(255) NOT NULL,  "+ 
	    " primary key(AttributeValueID) " +
	    " );  " + 
	    "\t ";
	}
	
	/**
	 * These names differ from the AttributeValues index names by the added V, which keeps them
	 * distinct within one database. Each must match its entry in getIndices.
	 */
	public String [] getDropIndices()
	{
		String [] s = 
		{ "drop index IX_VObjectIDObjectType ; ",
		  " drop index IX_AttributeVIDObjectIDObjectType ; "
		};
		return s;
	}
	
	public void insert() throws Exception {
		// Intentionally does nothing.
	}
	
	/**
	 * Supports the same two lookup paths as AttributeValues: by object, and by attribute on an
	 * object.
	 */
	public String [] getIndices()
	{
		String [] s = 
		{ "create index IX_VObjectIDObjectType on AttributeVariableValues(ObjectID,ObjectType); ",
		  " create index IX_AttributeVIDObjectIDObjectType on AttributeVariableValues(AttributeID,ObjectID,ObjectType); "
		};
		return s;
	}
}
