/*
 * Loads rows of the AttributeVariableValues table into a list and keeps one full copy in the
 * static allInstance, which every static lookup here scans. getAllInstance builds that cache on
 * its first call. getAttributeVariableValuesForAttributes filters the cache by attribute ID into a
 * new list, and getValue then searches such a list for an item. The two
 * getAttributeValuesForAttributesObject overloads return the first cached row that matches an
 * object, type and attribute, and one of them also matches a variant. Rows are held in an
 * AttributesArrayList, so every add goes through its add(row, 3).
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

import java.util.Iterator;

public class AttributeVariableValuesList extends BaseDatasetList {

	private static final long serialVersionUID = 1L;
	public static AttributeVariableValuesList allInstance;
	
	public AttributeVariableValuesList() throws Exception {
		super();
		exampleElement = new AttributeVariableValues();
		// Replaces the base list so that rows added by selectAll pass through
		// AttributesArrayList.add.
		list = new AttributesArrayList();
	}

	public void populateList() throws Exception {
		selectAll();
	}
	

	/**
	 * Appends to list without clearing it first, so a second call on the same instance adds each
	 * row again.
	 */
	public void selectAll() throws Exception
	{
		Cursor rs = null;
		rs = DBInterface.executeQuery("select * " +
				"from AttributeVariableValues " +
				"order by AttributeValueID");
		
		// Rows arrive in AttributeValueID order, so the list keeps that key order.
		while (rs.moveToNext())
		{
			AttributeVariableValues theRow = new AttributeVariableValues();
			theRow.populateFromResultSet(rs);
			list.add(theRow);
		}
		
		DBInterface.closeResultSet(rs);
	}
	
	/**
	 * Loads every row once and caches it in allInstance. Later database changes, other than those made
	 * through BaseDB, are not seen until allInstance is set back to null. Synchronized so two threads cannot both build the cache.
	 */
	public static synchronized BaseList getAllInstance() throws Exception {
		if (allInstance == null) {
			allInstance = new AttributeVariableValuesList();
			allInstance.selectAll();
		}
		return(allInstance);
	}
	
	public static AttributeVariableValues getFromIdentifier(String identifier) throws Exception
	{
		// Both lookups use the shared cache, so whichever one is called first loads the whole
		// table.
		return (AttributeVariableValues) getAllInstance().getRow(identifier);
	}
	
	public static AttributeVariableValues getFromKey(int primaryKey) throws Exception
	{
		return (AttributeVariableValues) getAllInstance().getRowFromKey(primaryKey);
	}
	
	/**
	 * Builds a new list on every call and does not cache it. Rows are matched on attribute ID
	 * only, so values for every object and variant of that attribute are included.
	 */
	public static AttributeVariableValuesList getAttributeVariableValuesForAttributes(Attributes attribute) throws Exception{
		AttributeVariableValuesList attributeVariableValues = new AttributeVariableValuesList();
		AttributeVariableValuesList attributeVariableValuesAll = (AttributeVariableValuesList) AttributeVariableValuesList.getAllInstance();
		Iterator<BaseDB> iterator = attributeVariableValuesAll.iterator();
		while (iterator.hasNext()) {
			AttributeVariableValues thisAttributeVariableValue = (AttributeVariableValues) iterator.next();
			if (thisAttributeVariableValue.getAttributeID()==attribute.getAttributeID()){
				attributeVariableValues.add(thisAttributeVariableValue);
			}
		}
		return attributeVariableValues;
	}

	/**
	 * Scans without breaking, so the last matching row wins. For example, rows for object 5 with
	 * values "a" and then "b" return "b". Returns null when no row's object ID equals the item's
	 * ID.
	 */
	public String getValue(Items item) {
		AttributeVariableValues attributeVariableValue;
		String value;

		value = null;
		Iterator<BaseDB> attributeVariableValueIterator = this.iterator();
		while (attributeVariableValueIterator.hasNext()) {
			attributeVariableValue = (AttributeVariableValues) attributeVariableValueIterator.next();
			if (attributeVariableValue.getObjectID()==item.getItemID()){
				value = attributeVariableValue.getValue();
			}
		}

		return(value);
	}
	
	/**
	 * When nothing matches, this returns a new empty AttributeVariableValues rather than null.
	 * Callers therefore have to inspect the returned row instead of testing for null.
	 */
	public static AttributeVariableValues getAttributeValuesForAttributesObject(Attributes attribute, int objectType, long objectID) throws Exception{
		AttributeVariableValues attributeVariableValues = new AttributeVariableValues(); 
	
			AttributeVariableValuesList attributeVariableValuesAll = (AttributeVariableValuesList) AttributeVariableValuesList.getAllInstance();
			Iterator<BaseDB> iterator = attributeVariableValuesAll.iterator();
			while (iterator.hasNext()) {
				AttributeVariableValues thisAttributeVariableValue = (AttributeVariableValues) iterator.next();
				if (thisAttributeVariableValue.getObjectID()==objectID && thisAttributeVariableValue.getObjectType()==objectType && thisAttributeVariableValue.getAttributeID()==attribute.getAttributeID()){
					attributeVariableValues = thisAttributeVariableValue;
					// Stops at the first match, so the result follows the cache's AttributeValueID
					// order.
					break;
				}
			}
			return attributeVariableValues;
		}
	
	public static AttributeVariableValues getAttributeValuesForAttributesObject(Attributes attribute, int objectType, long objectID, String stringVariant) throws Exception{
		AttributeVariableValues attributeVariableValues = new AttributeVariableValues(); 
	
		AttributeVariableValuesList attributeVariableValuesAll = (AttributeVariableValuesList) AttributeVariableValuesList.getAllInstance();
		Iterator<BaseDB> iterator = attributeVariableValuesAll.iterator();
		// Lower-cases the variant once, before the loop. A null stringVariant therefore throws
		// here before any row is read.
		String lowercaseStringVariant = stringVariant.toLowerCase();
		while (iterator.hasNext()) {
			AttributeVariableValues thisAttributeVariableValue = (AttributeVariableValues) iterator.next();
			if (thisAttributeVariableValue.getObjectID()==objectID 
					&& thisAttributeVariableValue.getObjectType()==objectType 
					&& thisAttributeVariableValue.getAttributeID()==attribute.getAttributeID() 
					&& thisAttributeVariableValue.getVariant().toLowerCase().equals(lowercaseStringVariant)){
				attributeVariableValues = thisAttributeVariableValue;
				break;
			}
		}
		return attributeVariableValues;
	}
}
