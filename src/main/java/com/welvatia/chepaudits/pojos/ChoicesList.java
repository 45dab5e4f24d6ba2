/*
 * Loads Choices rows through DBInterface into two kinds of list: a shared, lazily built list of
 * every row, and fresh lists filtered by caption. Each query walks the cursor, fills one new
 * Choices per row and closes the cursor after the loop. Identifier and key lookups go through the
 * shared list's getRow and getRowFromKey.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

public class ChoicesList extends BaseDatasetList
{
  private static final long serialVersionUID = 1L;

	public  static ChoicesList allInstance;

  public ChoicesList() throws Exception
	{
	  exampleElement =  new Choices();
	}
 @Override
	public void populateList() throws Exception
  {
    // selectAll appends every row without clearing the list, so calling this on a filled list
    // repeats rows.
    selectAll();

  }
  /**
	 * builds a list of Choices
	 * @throws Exception
	 */
	public void selectAll() throws Exception
	{

    	// Ordered by choiceID, so the list follows key order.
    	Cursor myResult = DBInterface.executeQuery("select * from choices order by choiceID");
	    
	   	while (myResult.moveToNext() == true)
	       {
	    	Choices myElement = new Choices();
	          myElement.populateFromResultSet(myResult);
	    	  list.add(myElement);
	       }
	    
	        DBInterface.closeResultSet(myResult);
	}

	  
/**
 * Builds a new, uncached list for any query text; each call runs the query again.
 */
private static ChoicesList getChoicesList(String queryText) throws Exception
{
	ChoicesList list =  new ChoicesList();
	
	
	 
	 
 	Cursor myResult = DBInterface.executeQuery(queryText);
	    
	   	while (myResult.moveToNext() == true)
	       {
	          Choices myElement = new Choices();
	          myElement.populateFromResultSet(myResult);
	          list.add(myElement);
	       }
	    
	        DBInterface.closeResultSet(myResult);
	
    
    return list;
    
}

/**
 * If several rows match, the last one is returned; if none match, the result is a new empty
 * Choices rather than null.
 */
private static Choices getChoices(String queryText) throws Exception
{
	Choices choices = new Choices();

	  Cursor myResult = DBInterface.executeQuery(queryText);
	    
	   	while (myResult.moveToNext() == true)
	       {
	        choices = new Choices();
	        choices.populateFromResultSet(myResult);
	       }
	    
	        DBInterface.closeResultSet(myResult);
	
    return choices;
}	
  
/**
 * Synchronized so only one caller builds the cache. Later calls return the same list, so rows
 * written afterwards other than through BaseDB are not seen.
 */
public static synchronized BaseList getAllInstance() throws Exception {

  	  if (allInstance == null)
  	  {
  		allInstance = new ChoicesList();
          allInstance.selectAll();
       }

    return allInstance;
  }

public static Choices getFromIdentifier(String value) throws Exception
	{
		return (Choices) getAllInstance().getRow(value);
	}

public static Choices getFromKey(int key) throws Exception
	{
		return (Choices) getAllInstance().getRowFromKey(key);
	}

/**
   * builds a list of Choices for Captions
   * @return the list
   * @throws Exception
   */
public static ChoicesList getChoicesForCaptions(Captions caption) throws Exception 
{
	// The caption ID is numeric, so it is concatenated unquoted into the WHERE clause.
	String queryText = " select * from Choices  where  CaptionID = " + caption.getCaptionID();
    return getChoicesList(queryText);

}

}
