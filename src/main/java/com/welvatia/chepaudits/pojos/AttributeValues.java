/*
 * Holds one row of the AttributeValues table: a text value recorded for one attribute on one
 * object, identified by object type and object ID. populateFromResultSet copies the five columns
 * from a cursor through the setters, and getPrimaryKey exposes attributeValueID. The linked
 * Attributes object is resolved lazily from the cached AttributesList, by attributeID, on the
 * first getAttribute call. The class also supplies the table's create statement and its two
 * indexes.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

public class AttributeValues extends BaseDataset {

	private static final long serialVersionUID = 1L;

	public static final String ATTRIBUTE_VALUE_I_D = "Attribute Value I D";

	public static final String ATTRIBUTE_I_D = "Attribute I D";

	public static final String OBJECT_TYPE = "Object Type";

	public static final String OBJECT_I_D = "Object I D";

	public static final String VALUE = "Value";

	long attributeValueID = 0;
	long attributeID = 0;
	long objectType = 0;
	long objectID = 0;
	String value = "";

	/**
	 * Null until getAttribute or setAttributeIdent fills it. setAttributeID changes only the
	 * number and leaves any object already loaded in place.
	 */
	Attributes attribute;
	
	
	public AttributeValues() throws Exception 
	{
		tableName = "AttributeValues";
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
	 * Stores the key without a lookup, unlike the schema class, so zero and unknown keys are
	 * accepted.
	 */
	public void setAttributeID(long l) throws Exception
	{
		attributeID = l;
	}

	public void setStrAttributeID(String id) throws Exception
	{
		setAttributeID(new Long(id));
	}
	
	/**
	 * Narrows to int, then widens back to call the long overload.
	 */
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
	 * Resolves only once. After the first non-null result, later calls skip the lookup even if
	 * attributeID has changed.
	 */
	public Attributes getAttribute() throws Exception
	{
		if(attribute == null)
		{
			attribute = (Attributes)AttributesList.getAllInstance().getRowFromKey(attributeID);
		}
		return attribute;
	}
	
	public long getAttributeID()
	{
		return attributeID;
	}
	
	/**
	 * Goes through getAttribute so the lazy lookup runs, and returns an empty string when that
	 * lookup yields null.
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
	
	public boolean validateValue(ValidationList v)
	{
		boolean result = true;
		
		return result;
	}

	public String getDatasetCallColumns() throws Exception {
		return createDatasetCallColumns(null);
	}
	/**
	 * Uses attributeValueID as the key, matching the column named in the constructor.
	 */
	public long getPrimaryKey()
	{
		return attributeValueID;
	}
	
	 /**
	  * Columns are found by name, so the cursor may list them in any order.
	  */
	 public void populateFromResultSet(Cursor rs) throws Exception
	 {
		 setAttributeValueID(rs.getLong(rs.getColumnIndex("AttributeValueID")));
		 setAttributeID(rs.getLong(rs.getColumnIndex("AttributeID")));
		 setObjectType(rs.getLong(rs.getColumnIndex("ObjectType")));
		 setObjectID(rs.getLong(rs.getColumnIndex("ObjectID")));
		 setValue(rs.getString(rs.getColumnIndex("Value")));
	 }

	/**
	 * All columns are NOT NULL, and Value is declared for up to 1024 characters.
	 */
	public String getCreateStatement() {	
	    return 
	    " CREATE TABLE AttributeValues ( " +
	    " \tAttributeValueID int NOT NULL, " +
			" \tAttributeID int NOT NULL, " +
			" \tObjectType int NOT NULL, " +
			" \tObjectID int NOT NULL, " +
			" \tValue nvarchar(1024) NOT NULL,  "+ 
	    " primary key(AttributeValueID) " +
	    " );  " + 
	    "\t ";
	}
	
	/**
	 * These names must stay identical to those in getIndices so that each created index can be
	 * dropped.
	 */
	public String [] getDropIndices()
	{
		String [] s = 
		{ "drop index IX_ObjectIDObjectType ; ",
		  " drop index IX_AttributeIDObjectIDObjectType ; "
		};
		return s;
	}
	
	/**
	 * The two indexes serve lookups by object (ObjectID, ObjectType) and by attribute on an object
	 * (AttributeID first).
	 */
	public String [] getIndices()
	{
		String [] s = 
		{ "create index IX_ObjectIDObjectType on AttributeValues(ObjectID,ObjectType); ",
		  " create index IX_AttributeIDObjectIDObjectType on AttributeValues(AttributeID,ObjectID,ObjectType); "
		};
		return s;
	}
}
