/*
 * Holds caption rows loaded from the Captions table, both as a process-wide cache and as fresh
 * lists from any select statement. The key and identifier lookups go through the cache, so their
 * results reflect the table as it was at first load.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

public class CaptionsList extends BaseDatasetList  {
	private static final long serialVersionUID = 1L;
	public static  CaptionsList allInstance = null;

	public CaptionsList() throws Exception
	{
		super();
		exampleElement = new Captions();
	}

	public void populateList() throws Exception
	{
		selectAll();
	}

	public void selectAll() throws Exception
	{
		String query = "select * from captions order by captionID";
		Cursor rs = DBInterface.executeQuery(query);
		while (rs.moveToNext())
		{
			Captions next = new Captions();
			next.populateFromResultSet(rs);
			list.add(next);
		}
		DBInterface.closeResultSet(rs);
	}

	/**
	 * Builds a new list per statement and does not touch the cache.
	 */
	private static CaptionsList getCaptionsList(String stmt) throws Exception
	{
		CaptionsList captionsList = new CaptionsList();
		Cursor rs = DBInterface.executeQuery(stmt);
		while (rs.moveToNext())
		{
			Captions caption = new Captions();
			caption.populateFromResultSet(rs);
			captionsList.add(caption);
		}
		DBInterface.closeResultSet(rs);
		return captionsList;
	}
	
	/**
	 * Returns the last row read, or a blank Captions when the query matches nothing.
	 */
	private static Captions getCaptions(String stmt) throws Exception
	{
		Captions next = new Captions();
		Cursor rs = DBInterface.executeQuery(stmt);
		while (rs.moveToNext())
		{
			next = new Captions();
			next.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);
		return next;
	}

	/**
	 * Loaded once under the class lock; caption rows added afterwards are not picked up. Kept only
	 * once the load succeeds, so a failed load is tried again on the next call.
	 */
	public static synchronized BaseList getAllInstance() throws Exception
	{
		if (allInstance == null)
		{
			CaptionsList loaded = new CaptionsList();
			loaded.selectAll();
			allInstance = loaded;
		}
		return allInstance;
	}

	/**
	 * Identifier is the localised default caption, so the text passed in must match the localised
	 * form.
	 */
	public static Captions getFromIdentifier(String pidentifier) throws Exception
	{
		return (Captions)getAllInstance().getRow(pidentifier);
	}			

	public static Captions getFromKey(int pprimaryKey) throws Exception
	{
		return (Captions)getAllInstance().getRowFromKey(pprimaryKey);
	}			

}
