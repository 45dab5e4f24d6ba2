/*
 * Reads rows of the attributes table into lists. getAllInstance builds a static cache of the whole
 * table once, and private helpers run a given query into a fresh list or a single record.
 * getAttributeSchema joins attributes with attributevalues for one object and attaches each row's
 * value to its Attributes through setAttributeValue. hasPresent and hasAvailability scan a list
 * for an attribute with a fixed name.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

import java.util.Iterator;

public class AttributesList extends  BaseDatasetList {

	private static final long serialVersionUID = 1L;
	public static AttributesList allInstance;
	
	private static final String NAME_AVAILABILITY = "Availability";

	private static final String NAME_PRESENT = "Present";
	
	public AttributesList() throws Exception {
		super();
		// No list is assigned here, unlike AttributeVariableValuesList, so rows go into whatever
		// list the base provides.
		exampleElement = new Attributes();
	}
	
	public void populateList() throws Exception {
		selectAll();
	}


	/**
	 * Appends without clearing, like selectAll in the other list classes, so repeated calls
	 * duplicate rows.
	 */
	public void selectAll() throws Exception  {		
		Cursor rs = null;
		rs = DBInterface.executeQuery("select * " +
				"from attributes " +
				"order by attributeID");
		
		while (rs.moveToNext()) {
			Attributes theRow = new Attributes();
			theRow.populateFromResultSet(rs);
			list.add(theRow);
		}
		
		DBInterface.closeResultSet(rs);
	}
	
	private static AttributesList getAttributesList(String query) throws Exception {
		AttributesList attributesList= new AttributesList();
		Cursor rs = null;
		rs = DBInterface.executeQuery(query);
		
		while (rs.moveToNext()) {
			Attributes at = new Attributes();
			at.populateFromResultSet(rs);
			attributesList.add(at);
		}
		
		DBInterface.closeResultSet(rs);
		return(attributesList);
	}
	
	private static AttributesList getAttributesWithValuesList(String query) throws Exception {
		AttributesList attributesList= new AttributesList();
		Cursor rs = null;
		rs = DBInterface.executeQuery(query);
		
		while (rs.moveToNext()) {
			Attributes at = new Attributes();
			// The same cursor row fills both the attribute and its value, because the join returns
			// columns of both tables.
			at.populateFromResultSet(rs);
			
			AttributeValues attVal = new AttributeValues();
			attVal.populateFromResultSet(rs);
			at.setAttributeValue(attVal);
			
			attributesList.add(at);
		}
		
		DBInterface.closeResultSet(rs);
		return(attributesList);
	}
	
	private static Attributes getAttributes(String query) throws Exception {
		Attributes at = new Attributes();
		Cursor rs;
		rs = DBInterface.executeQuery(query);
		// Reads only the first row of the result, and any further rows are ignored.
		rs.moveToFirst();
		at = new Attributes();
		at.populateFromResultSet(rs);
		DBInterface.closeResultSet(rs);
		return(at);
	}
	

	/**
	 * Synchronized so that two threads cannot both build the cache. After that, the cache is
	 * reused until allInstance is set back to null.
	 */
	public static synchronized BaseList getAllInstance() throws Exception {
		if (allInstance == null) {
			allInstance = new AttributesList();
			allInstance.selectAll();
		}
		return(allInstance);
	}
	
	public static Attributes getFromIdentifier(String identifier) throws Exception{
		return (Attributes) getAllInstance().getRow(identifier);
	}
	
	public static Attributes getFromKey(int key) throws Exception{
		return (Attributes) getAllInstance().getRowFromKey(key);
	}
	
	public boolean hasPresent(){
		return (getPresent()!=null);
	}
	
	/**
	 * Compares names exactly, including case, and returns the first match. Returns null if no
	 * attribute is named "Present".
	 */
	public Attributes getPresent(){
		Attributes at;
		Iterator iterator = this.iterator();
		while(iterator.hasNext()){
			at = (Attributes) iterator.next();
			if(at.getName().equals(NAME_PRESENT)){
				return at;
			}
		}
		return null;
	}
	
	public boolean hasAvailability(){
		return (getAvailability()!=null);
	}
	
	/**
	 * Package-private and case-sensitive, like getPresent.
	 */
	Attributes getAvailability(){
		Attributes at;
		Iterator iterator = this.iterator();
		while(iterator.hasNext()){
			at = (Attributes)iterator.next();
			if(at.getName().equals(NAME_AVAILABILITY)){
				return at;
			}
		}
		return null;
	}

	
	/**
	 * Only objectType and objectID reach the query.
	 */
	public static AttributesList getAttributeSchema(int owningObjectType, int owningObjectID, int objectType, int objectID, int attributedObjectType) throws Exception {
		String query;
		
		// The numbers are concatenated into the SQL text. For example, objectType 2 and objectID
		// 15 give "v.ObjectID= 15 and v.ObjectType= 2".
		query = "" +
				" select " +
				" * " + 
				" from " +
				" attributes a, " +
				" attributevalues v " +
				" where " +
				" a.attributeid=v.attributeid " +
				" and v.ObjectID= "+objectID+" "+	
				" and v.ObjectType= "+objectType;
		
		return getAttributesWithValuesList(query);
		
	}
}
