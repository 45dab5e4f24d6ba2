/*
 * Loads Targets rows into BaseDatasetList collections and offers name lists for display. selectAll
 * fills an instance with every row ordered by key, and getAllInstance keeps one such list as a
 * lazily loaded cache that the key and identifier lookups search. The two name helpers walk
 * whatever rows the instance they are called on holds.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class TargetsList extends BaseDatasetList {

	private static final long serialVersionUID = 1L;

	public TargetsList() throws Exception {
	 // Set in the constructor, so every instance has it, including those built by getTargetsList.
	 exampleElement = new Targets();
    }
	
    public void populateList() throws Exception {    	
    	selectAll();
	}

    public void selectAll() throws Exception {	

		String str = "select * from targets order by targetID";

				Cursor rs = DBInterface.executeQuery(str);

		// Each cursor row becomes a new Targets filled by populateFromResultSet; the cursor is
		// released after the last row.
		while (rs.moveToNext()) {
			Targets targets = new Targets();
			targets.populateFromResultSet(rs);
			list.add(targets);
		}
		DBInterface.closeResultSet(rs);
	}
	
	/**
	 * Builds a new list from any query whose columns match the table.
	 */
	private static TargetsList getTargetsList(String str) throws Exception {
		TargetsList list = new TargetsList();
		Cursor rs = DBInterface.executeQuery(str);
		while (rs.moveToNext()) {
			Targets targets = new Targets();
			targets.populateFromResultSet(rs);
			list.add(targets);
		}
		DBInterface.closeResultSet(rs);
		return list;
	}

	/**
	 * Returns the last row the query yields, or a fresh empty Targets when it yields none.
	 */
	private static Targets getTargets(String str) throws Exception {		
		Targets targets = new Targets();
		Cursor rs = DBInterface.executeQuery(str);

		while (rs.moveToNext()) {
			targets = new Targets();
			targets.populateFromResultSet(rs);			
		}
		DBInterface.closeResultSet(rs);
		return targets;
	}


	public static TargetsList allInstance;

	 /**
	  * Loaded once, on first call; later DB changes other than BaseDB's insert, update and delete
	  * (which BaseDatasetList keeps in step) are not picked up. allInstance is public,
	  * so setting it to null forces a reload on the next call. The method is synchronized so that
	  * the first load happens only once.
	  */
	 public static synchronized BaseList getAllInstance()
		throws Exception {
		 if (allInstance == null)
		 {
		 allInstance = new TargetsList();
		 allInstance.selectAll();
		 }
		 
		 return allInstance;
		}

	public static Targets getFromIdentifier(String identifier) throws Exception {
		// Searches the cached list by identifier, which for Targets is the name.
		return (Targets)getAllInstance().getRow(identifier);
	}

	public static Targets getFromKey(int key) throws Exception {
		return (Targets)getAllInstance().getRowFromKey(key);
	}
	
	/**
	 * Keeps the first occurrence of each name in iteration order, using a linear contains check.
	 * For example, names A, B, A give [A, B].
	 */
	public ArrayList getTargetNames() {
		
		ArrayList targetlist = new ArrayList();

		for (Iterator it = this.iterator(); it.hasNext();) { 
		      Targets t = (Targets)it.next();
		      if (!targetlist.contains(t.getName())) 
		      {
		    	  targetlist.add(t.getName());
		      }
		}
  
		return targetlist;
	}
	
	/**
	 * Keeps every name in iteration order, duplicates included, so A, B, A give [A, B, A].
	 */
	public ArrayList<String> getStringArray () {
		
		ArrayList<String> stringArray = new ArrayList<String>();

		for (Iterator it = this.iterator(); it.hasNext();) { 
		      Targets t = (Targets)it.next();
		      stringArray.add(t.getName());
		}
  
		return stringArray;
	}
	
}
