/*
 * Loads AttributeSchemas rows from the database into lists through DBInterface cursors, and each
 * row becomes an AttributeSchemas filled by populateFromResultSet. One shared instance built by
 * getAllInstance serves lookups by key and by identifier. The per-attribute and per-object methods
 * run fresh SQL on each call. getAttributesForObject joins schemas to attributes and resolves
 * every match through the AttributesList cache.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;


public class AttributeSchemasList extends BaseDatasetList
{
	private static final long serialVersionUID = 1L;

	/**
	 * Cache behind getAllInstance. It is public, so any code can reset it to null to force a
	 * reload.
	 */
	public static AttributeSchemasList allInstance = null;

	public AttributeSchemasList() throws Exception 
	{
		exampleElement = new AttributeSchemas();
	}	
	
	public void populateList() throws Exception
	{
		selectAll();
	}
	
   /**
    * Appends to this list without clearing it first, so calling it twice on one instance repeats
    * every row.
    */
   public void selectAll() throws Exception
   {
       String selectStr = "select * from attributeSchemas order by attributeSchemaID";
       
       Cursor rs = DBInterface.executeQuery(selectStr);
				
       while (rs.moveToNext()) 
       {
           AttributeSchemas a = new AttributeSchemas();
           a.populateFromResultSet(rs);
           list.add(a);
       }
		
       DBInterface.closeResultSet(rs);
   }
	
   private static AttributeSchemasList getAttributeSchemasList(String selectStr) throws Exception
   {
       AttributeSchemasList l = new AttributeSchemasList();
       Cursor rs = DBInterface.executeQuery(selectStr);
				
       while (rs.moveToNext()) 
       {
           AttributeSchemas a = new AttributeSchemas();
           a.populateFromResultSet(rs);
           l.add(a);
       }

       DBInterface.closeResultSet(rs);
       return l;	
   }

   /**
    * Each row read replaces d, so the result is the last row of the query. When nothing matches,
    * it is a blank AttributeSchemas with zero fields.
    */
   private static AttributeSchemas getAttributeSchemas(String selectStr) throws Exception
   {
       AttributeSchemas d = new AttributeSchemas();
       Cursor rs = DBInterface.executeQuery(selectStr);
				
       while (rs.moveToNext()) 
       {
    	   d = new AttributeSchemas();
           d.populateFromResultSet(rs);
       }

       DBInterface.closeResultSet(rs);
       return d;	
   }
		
   /**
    * Loads from the database once and caches the result. Later calls return the same list, so
    * database changes other than through BaseDB appear only after allInstance is set back to null.
    */
   public static synchronized BaseList getAllInstance() throws Exception
   {
       if (allInstance == null)
       {
           allInstance = new AttributeSchemasList();
           allInstance.selectAll();
       }
       return allInstance;
   }
	
   public static AttributeSchemas getFromIdentifier(String identifier) throws Exception
   {
		AttributeSchemasList dl = (AttributeSchemasList)AttributeSchemasList.getAllInstance();
		AttributeSchemas d= (AttributeSchemas)dl.getRow(identifier);
		return d;
   }
   
   public static AttributeSchemas getFromKey(int pk) throws Exception
   {
		AttributeSchemasList dl = (AttributeSchemasList)AttributeSchemasList.getAllInstance();
		AttributeSchemas d = (AttributeSchemas)dl.getRowFromKey(pk);
		return d;
   }
   
	/**
	 * Runs its own query instead of filtering the cache, so it sees the table in its current
	 * state.
	 */
	public static AttributeSchemasList getAttributeSchemasForAttributes(Attributes attribute) throws Exception
	{
        String selectStr = " select * from AttributeSchemas " +
        " where " +
        " AttributeID = " + attribute.getAttributeID();
        
		AttributeSchemasList list = getAttributeSchemasList(selectStr);
		return list;
	}
	
	/**
	 * The join keeps only schema rows whose AttributeID exists in Attributes. Each match is then
	 * taken from the AttributesList cache, so an attribute named by two schema rows is added
	 * twice.
	 */
	public static AttributesList getAttributesForObject(int objectType, long objectID) throws Exception
	{
        AttributesList list = new AttributesList();
		String selectStr = "select * from AttributeSchemas s,Attributes a where OwningObjectID= "+ objectID + " and " +
				"OwningObjectType= "+ objectType + " and a." +
				"AttributeID=s.AttributeID ;";

        Cursor rs = DBInterface.executeQuery(selectStr);
		
        while(rs.moveToNext())
        {
        	list.add(AttributesList.getFromKey(rs.getInt(rs.getColumnIndex("AttributeID")))); 
        }
        DBInterface.closeResultSet(rs);
        return list;
	}
   
	
}
