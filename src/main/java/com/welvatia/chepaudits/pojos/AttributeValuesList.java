/*
 * Loads AttributeValues rows into lists and keeps one cached list of the whole table for lookups.
 * Unlike the schema list, the per-attribute and per-object searches scan that cached list in
 * memory instead of querying. They therefore reflect the table as it was at the first load.
 * getValue searches whatever list it is called on.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

import java.util.Iterator;


public class AttributeValuesList extends BaseDatasetList
{
	private static final long serialVersionUID = 1L;

	public static AttributeValuesList allInstance = null;

	public AttributeValuesList() throws Exception 
	{
		exampleElement = new AttributeValues();
	}	
	
	public void populateList() throws Exception
	{
		selectAll();
	}
	
   /**
    * Appends to this list without clearing it first, so a second call on one instance repeats
    * every row.
    */
   public void selectAll() throws Exception
   {
       String selectStr = "select * from AttributeValues order by AttributeValueID";
       
       Cursor rs = DBInterface.executeQuery(selectStr);
				
       while (rs.moveToNext()) 
       {
           AttributeValues a = new AttributeValues();
           a.populateFromResultSet(rs);
           list.add(a);
       }
		
       DBInterface.closeResultSet(rs);
   }
	
		
   /**
    * Queried once on the first call and reused afterwards. Setting allInstance to null forces a
    * fresh query.
    */
   public static synchronized BaseList getAllInstance() throws Exception
   {
       if (allInstance == null)
       {
           allInstance = new AttributeValuesList();
           allInstance.selectAll();
       }
       return allInstance;
   }
	
   public static AttributeValues getFromIdentifier(String identifier) throws Exception
   {
		AttributeValuesList dl = (AttributeValuesList)AttributeValuesList.getAllInstance();
		AttributeValues d= (AttributeValues)dl.getRow(identifier);
		return d;
   }
   
   public static AttributeValues getFromKey(int pk) throws Exception
   {
		AttributeValuesList dl = (AttributeValuesList)AttributeValuesList.getAllInstance();
		AttributeValues d = (AttributeValues)dl.getRowFromKey(pk);
		return d;
   }
   
	/**
	 * Builds a new list that holds the same AttributeValues objects as the cache, in cache order,
	 * so a change to an element shows in both lists.
	 */
	public static AttributeValuesList getAttributeValuesForAttributes(Attributes attribute) throws Exception
	{
		AttributeValuesList list = new AttributeValuesList();
		
		Iterator i = 
			((AttributeValuesList)AttributeValuesList.getAllInstance()).iterator();
		while(i.hasNext())
		{
			AttributeValues o = 
				(AttributeValues)i.next();
			if(o.getAttributeID() == attribute.getAttributeID())
			{
				list.add(o);
			}
		}
		
		return list;
	}
	
	/**
	 * Returns the first cached row that matches the object ID, object type and attribute. When
	 * none matches, it returns a new AttributeValues with zero IDs and an empty value that is not
	 * in the cache.
	 */
	public static AttributeValues getAttributeValuesForAttributesObject(Attributes attribute, long objectType, long objectID)
	throws Exception
	{
		AttributeValues value = new AttributeValues();
		Iterator i = 
			getAllInstance().iterator();
		while(i.hasNext())
		{
			AttributeValues currentValue = 
				(AttributeValues)i.next();
			if((currentValue.getObjectID() == objectID) &&
					(currentValue.getObjectType() == objectType) &&
							(currentValue.getAttributeID() == attribute.getAttributeID()))
			{
					value = currentValue;
					break;
			}
	
		}
		return value;
	}
	
	/**
	 * Matches on object ID only, not on object type, and keeps scanning, so the last match wins.
	 * It returns null when nothing matches. For example, rows for items 3, 7 and 3 with values a,
	 * b and c give c for item 3.
	 */
	public String getValue(Items item)
	{
		Iterator i = this.iterator();
		String value = null;
		AttributeValues v;
		while(i.hasNext())
		{
			v = (AttributeValues)i.next();
			if(v.getObjectID() == item.getItemID())
			{
				value = v.getValue();
			}
		}
		return value;
	}
	
}
