/*
 * Loads and caches ListItems rows. selectAll reads the whole table, ordered by ID, into the list.
 * getAllInstance keeps one shared instance filled that way, and the key, identifier and per-list
 * lookups run against it in memory. getListItemsForItems instead queries the table directly for a
 * single item.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

import java.util.Iterator;

public class ListItemsList extends BaseDatasetList  {

	private static final long serialVersionUID = 1L;

	public ListItemsList() throws Exception {
		super();
		exampleElement = new ListItems();
	}
	@Override
	public void populateList() throws Exception {
		selectAll();
	}


	/**
	 * Appends without clearing, so calling this twice on one instance duplicates every row.
	 */
	public void selectAll() throws Exception {
		String sql = "select * from listItems order by listItemID";
		Cursor rs;
		rs = DBInterface.executeQuery(sql);
		while (rs.moveToNext()) {
			ListItems listItems = new ListItems();
			listItems.populateFromResultSet(rs);
			list.add(listItems);
		}
		DBInterface.closeResultSet(rs);
	}

	private static ListItemsList getListItemsList(String sql) throws Exception {
		ListItemsList listItemsList = new ListItemsList();
		Cursor rs = DBInterface.executeQuery(sql);
		while (rs.moveToNext()) {
			ListItems listItems = new ListItems();
			listItems.populateFromResultSet(rs);
			listItemsList.add(listItems);
		}
		DBInterface.closeResultSet(rs);
		return listItemsList;
	}
	
	/**
	 * Keeps only the last row read; with no rows it returns the blank object made first, whose IDs
	 * are all 0.
	 */
	private static ListItems getListItems(String sql) throws Exception {
		ListItems listItems = new ListItems();
		Cursor rs = DBInterface.executeQuery(sql);
		while (rs.moveToNext()) {
			listItems = new ListItems();
			listItems.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);
		return listItems;
	}
	

	/**
	 * Synchronized so concurrent first calls load the cache only once. Later database changes, other
	 * than through BaseDB, are not seen while allInstance is set.
	 */
	public static synchronized BaseList getAllInstance() throws Exception {
		if (allInstance == null) {
			allInstance = new ListItemsList();
			allInstance.selectAll();
		}
		return allInstance;
	}
	public static ListItems getFromIdentifier(String pidentifier) throws Exception {
		return (ListItems)getAllInstance().getRow(pidentifier);
	}
	public static ListItems getFromKey(int pkey) throws Exception {
		return (ListItems)getAllInstance().getRowFromKey(pkey);
	}
	public static ListItemsList getListItemsForItemLists(ItemLists aItemLists) throws Exception {
		ListItemsList result = new ListItemsList();
		// Scans the cached rows in ID order and keeps those whose linked list equals the argument;
		// the result shares its rows with the cache.
		for (Iterator iter = getAllInstance().iterator(); iter.hasNext();) {
			ListItems element = (ListItems)iter.next();
			if (element.getItemList().equals(aItemLists)) {
				result.add(element);
			}
		}
		return result;
	}
	public static ListItemsList getListItemsForItems(Items aItems) throws Exception { 
		 // Bypasses the cache and reads the table, so the result includes rows marked deleted and
		 // rows added since the cache was filled.
		 String sql=	" select * from ListItems  " +
						"where  ItemID = "+aItems.getItemID(); 
		 return getListItemsList(sql); 
	}                                                                                                                

	public static ListItemsList allInstance = null;
}
