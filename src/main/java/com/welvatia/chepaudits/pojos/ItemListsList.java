/*
 * Loads ItemLists rows from the local database through DBInterface cursors, creating one ItemLists
 * object per row. selectAll fills this list in item list id order, and getItemListsForProject
 * builds a new list for one project. getAllInstance keeps a single cached list for the process,
 * which the identifier and key lookups search.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.language.LocalisedLabelsList;

public class ItemListsList extends BaseDatasetList{
	private static final long serialVersionUID = 1;

	

	public ItemListsList()throws Exception {
		this.exampleElement = new ItemLists();
	}
	public void populateList() throws Exception{
		this.selectAll();
	}
	public void selectAll()throws Exception{
		Cursor rs = DBInterface.executeQuery("select * from itemLists order by itemListID");
		ItemLists itemLists;
		while (rs.moveToNext()){
			itemLists = new ItemLists();
			itemLists.populateFromResultSet(rs);
			list.add(itemLists);
		}
		DBInterface.closeResultSet(rs);
	}

	private static ItemListsList getItemListsList(String sql)throws Exception{

		ItemListsList itemListsList = new ItemListsList();
		Cursor rs = DBInterface.executeQuery(sql);
		ItemLists itemLists;
		while (rs.moveToNext()){
			itemLists = new ItemLists();
			itemLists.populateFromResultSet(rs);
			itemListsList.add(itemLists);
		}
		DBInterface.closeResultSet(rs);
		return itemListsList;
	}

	/**
	 * Returns the last row read, or a blank ItemLists when the query yields none.
	 */
	private static ItemLists getItemLists(String sql)throws Exception{
		ItemLists itemLists = new ItemLists();
		Cursor rs = DBInterface.executeQuery(sql);
		while (rs.moveToNext()){

			itemLists = new ItemLists();
			itemLists.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);
		return (itemLists);
	}
	/**
	 * Filters on the id taken from the Projects object, concatenated into the SQL as a number.
	 */
	public static ItemListsList getItemListsForProject(Projects projects) throws Exception{
		String sql = " select * from ItemLists "
		+ " where "
		+ "  ProjectID = " + projects.getProjectID();
		return(getItemListsList(sql));
	}
	public static ItemListsList allInstance;
	/**
	 * Loads every row on first use under the class lock and reuses that list afterwards, so later
	 * table changes do not show up while allInstance stays set.
	 */
	public static synchronized BaseList getAllInstance()throws Exception{
		if (allInstance == null){
			allInstance = new ItemListsList();
			allInstance.selectAll();
		}
		return(allInstance);
	}
	public static ItemLists getFromIdentifier(String identifier)throws Exception{
		// The identifier is first translated through LocalisedLabelsList.getTextForLabel, and
		// getRow receives that text rather than the raw label; ItemLists report their name as
		// identifier.
		return((ItemLists)getAllInstance().getRow(LocalisedLabelsList.getTextForLabel(identifier)));
	}
	public static ItemLists getFromKey(int key)throws Exception{
		return((ItemLists)getAllInstance().getRowFromKey(key));
	}
}
