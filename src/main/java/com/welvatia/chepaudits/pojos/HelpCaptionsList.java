/*
 * Loads HelpCaptions rows from the local database through DBInterface cursors, turning each row
 * into a HelpCaptions object with populateFromResultSet. selectAll fills this list in id order.
 * The static helpers build new lists or single objects from a given query. getAllInstance keeps
 * one process-wide list, which the lookups by identifier and by key search.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

public class HelpCaptionsList extends BaseDatasetList{
	private static final long serialVersionUID = 1;

	

	public HelpCaptionsList()throws Exception {
		this.exampleElement = new HelpCaptions();
	}
	public void populateList() throws Exception{
		this.selectAll();
	}
	/**
	 * Appends to whatever the list already holds, without clearing it first.
	 */
	public void selectAll()throws Exception{
		Cursor rs = DBInterface.executeQuery("select * from helpCaptions order by helpCaptionID");
		HelpCaptions helpCaptions;
		while (rs.moveToNext()){
			helpCaptions = new HelpCaptions();
			helpCaptions.populateFromResultSet(rs);
			list.add(helpCaptions);
		}
		DBInterface.closeResultSet(rs);
	}

	private static HelpCaptionsList getHelpCaptionsList(String sql)throws Exception{

		HelpCaptionsList helpCaptionsList = new HelpCaptionsList();
		Cursor rs = DBInterface.executeQuery(sql);
		HelpCaptions helpCaptions;
		while (rs.moveToNext()){
			helpCaptions = new HelpCaptions();
			helpCaptions.populateFromResultSet(rs);
			helpCaptionsList.add(helpCaptions);
		}
		DBInterface.closeResultSet(rs);
		return helpCaptionsList;
	}

	/**
	 * Keeps only the last row the query returns; when there are no rows it returns a fresh, blank
	 * HelpCaptions rather than null.
	 */
	private static HelpCaptions getHelpCaptions(String sql)throws Exception{
		HelpCaptions helpCaptions = new HelpCaptions();
		Cursor rs = DBInterface.executeQuery(sql);
		while (rs.moveToNext()){

			helpCaptions = new HelpCaptions();
			helpCaptions.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);
		return (helpCaptions);
	}
	/**
	 * The caption id is concatenated into the SQL as a number, which selects every help caption
	 * linked to that caption.
	 */
	public static HelpCaptionsList getHelpCaptionsForCaptions(Captions captionsObj) throws Exception{
		String sql = " select * from HelpCaptions "
		+ " where "
		+ "  CaptionID = " + captionsObj.getCaptionID();
		return(getHelpCaptionsList(sql));
	}
	public static HelpCaptionsList allInstance;
	/**
	 * Loads every row on the first call and keeps the list for the life of the process. Later
	 * table changes other than through BaseDB are not seen while allInstance stays set. It is synchronized so two first
	 * callers cannot both load the list.
	 */
	public static synchronized BaseList getAllInstance()throws Exception{
		if (allInstance == null){
			allInstance = new HelpCaptionsList();
			allInstance.selectAll();
		}
		return(allInstance);
	}
	public static HelpCaptions getFromIdentifier(String identifier)throws Exception{
		return((HelpCaptions)getAllInstance().getRow(identifier));
	}
	public static HelpCaptions getFromKey(int key)throws Exception{
		return((HelpCaptions)getAllInstance().getRowFromKey(key));
	}
}
