/*
 * Loads Items rows from the local database through DBInterface cursors, creating one Items object
 * per row. It provides an id-ordered load and a shared cached list, which the identifier and key
 * lookups search. It also finds items by caption text and collects the item ids answered in a
 * call.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

import java.util.HashMap;
import java.util.Iterator;

public class ItemsList extends BaseDatasetList{
	private static final long serialVersionUID = 1;

	

	public ItemsList()throws Exception {
		this.exampleElement = new Items();
	}
	public void populateList() throws Exception{
		this.selectAll();
	}
	public void selectAll()throws Exception{
		Cursor rs = DBInterface.executeQuery("select * from items order by itemID");
		Items items;
		while (rs.moveToNext()){
			items = new Items();
			items.populateFromResultSet(rs);
			list.add(items);
		}
		DBInterface.closeResultSet(rs);
	}

	private static ItemsList getItemsList(String sql)throws Exception{

		ItemsList itemsList = new ItemsList();
		Cursor rs = DBInterface.executeQuery(sql);
		Items items;
		while (rs.moveToNext()){
			items = new Items();
			items.populateFromResultSet(rs);
			itemsList.add(items);
		}
		DBInterface.closeResultSet(rs);
		return itemsList;
	}

	/**
	 * Returns the last row read, or a blank Items when no rows match.
	 */
	private static Items getItems(String sql)throws Exception{
		Items items = new Items();
		Cursor rs = DBInterface.executeQuery(sql);
		while (rs.moveToNext()){

			items = new Items();
			items.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);
		return (items);
	}
	/**
	 * Matches captions without regard to case by upper-casing both sides, and doubles single
	 * quotes so the text stays one SQL literal; for example, it's becomes 'IT''S'. Because select
	 * * spans the join, the rows carry Captions columns too, but populateFromResultSet reads only
	 * ItemID, CaptionID and Required by name.
	 */
	public static ItemsList getItemsForCaptions(String caption) throws Exception{
		String sql = " select * from Items f,Captions c "
		+ " where "
				+ " f.CaptionID = c.CaptionID "
				+ " and   " 
				+ " upper(c.DefaultCaption) = '"
			+ caption.toUpperCase().replace("'", "''")
			+ "'"
		;
		return(getItemsList(sql));
	}
	public static ItemsList allInstance;
	public static synchronized BaseList getAllInstance()throws Exception{
		if (allInstance == null){
			allInstance = new ItemsList();
			allInstance.selectAll();
		}
		return(allInstance);
	}
	public static Items getFromIdentifier(String identifier)throws Exception{
		return((Items)getAllInstance().getRow(identifier));
	}
	public static Items getFromKey(int key)throws Exception{
		return((Items)getAllInstance().getRowFromKey(key));
	}
	
	/**
	 * Maps each distinct ItemID answered in the call to itself, with the key boxed as a Long, so
	 * callers can test membership with containsKey.
	 */
	public static HashMap getUsedItems(Calls call) throws Exception
	{
		String sql =  " select distinct ItemID"
		+ " from Answers "
		+ " where CallID = " + call.getCallID();
		
		HashMap hashMap = new HashMap();
		Cursor rs = DBInterface.executeQuery(sql);

		Long longItemID;
		long itemID;
		
		while (rs.moveToNext()){
			itemID = rs.getLong(0);
			longItemID = itemID;
			hashMap.put(longItemID, itemID);
		}
		DBInterface.closeResultSet(rs);
		return hashMap;
		
	}

	/**
	 * Scans the loaded items one by one comparing ids; an empty list gives false.
	 */
	public boolean contains(long itemID)
	{
		Items item;
		for (Iterator<?> iterator = list.iterator(); iterator.hasNext();)
		{
			item = (Items) iterator.next();
			if (item.getItemID() == itemID)
				return true;
		}
		return false;
	}
}
