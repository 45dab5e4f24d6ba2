/*
 * Loads ProjectItems rows from the database into lists. selectAll fills one list with every row,
 * ordered by key. The static finders run a filtered select for one parent project, item or target
 * and return a new list. getAllInstance keeps one full list in a static field, and
 * getFromIdentifier and getFromKey search that list. Each query reads a Cursor row by row, has a
 * new ProjectItems fill itself from the row, and closes the cursor.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

public class ProjectItemsList extends BaseDatasetList
{
    private static final long serialVersionUID = 1L;
    
    public static ProjectItemsList allInstance = null;

    public ProjectItemsList() throws Exception
    {
        this.exampleElement = new ProjectItems();
    }

    public void populateList() throws Exception
    {
        this.selectAll();
    }
    
    /**
     * Rows are appended to the existing list, which is never cleared, so a second call on the same
     * object holds every row twice. The finally block closes the cursor even when a row fails to
     * populate.
     */
    public void selectAll() throws Exception {
		ProjectItems obj;
		Cursor  rs = DBInterface.executeQuery("select * from " + "projectItems" + " order by " + "projectItemID");

		try {
			while (rs.moveToNext()) {
				obj = new ProjectItems();
				obj.populateFromResultSet(rs);
				this.list.add(obj);
			}
		} finally {
			DBInterface.closeResultSet(rs);
		}
	}  

    /**
     * Runs any full-row select on ProjectItems and returns a new list of all matches; an empty
     * result gives an empty list, not null.
     */
    private static ProjectItemsList getProjectItemsList(String statement) throws Exception
	{
		ProjectItems obj;
		ProjectItemsList list = new ProjectItemsList();

        Cursor rs = DBInterface.executeQuery(statement);

		while (rs.moveToNext()) {
			obj = new ProjectItems();
			obj.populateFromResultSet(rs);
			list.add(obj);
		}
		DBInterface.closeResultSet(rs);

		return list;
	}

    /**
     * Only the last row read is kept: with rows A then B, B is returned. With no rows, the blank
     * ProjectItems made first is returned.
     */
    private static ProjectItems getProjectItems(String statement) throws Exception
	{
		ProjectItems obj = new ProjectItems();

        Cursor rs = DBInterface.executeQuery(statement);

		while (rs.moveToNext()) {
			obj = new ProjectItems();
			obj.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);

		return obj;
	}

    /**
     * The full table is read only on the first call that succeeds; a failed read keeps nothing.
     * Later calls return the same list, so rows added afterwards other than through BaseDB's
     * insert are not seen while allInstance stays set.
     */
    public synchronized static BaseList getAllInstance() throws Exception
    {
    	if (allInstance == null) {
    		ProjectItemsList all = new ProjectItemsList();
    		all.selectAll();
    		allInstance = all;
    	}
    	return allInstance;
    }

    /**
     * Both lookups search the cached full list, not the database, and a first call here triggers
     * the full table read.
     */
    public static ProjectItems getFromIdentifier(String ident) throws Exception
    {
        return (ProjectItems)getAllInstance().getRow(ident);
    }
    
    public static ProjectItems getFromKey(int key) throws Exception
    {
    	return (ProjectItems)getAllInstance().getRowFromKey(key);
    }
    
    

public static ProjectItemsList getProjectItemsForProjects(Projects obj) throws Exception
{
    
    // The ID is concatenated as a number, so for project 7 the query ends in ProjectID = 7.
    String statement = " select * from " + "ProjectItems" + "  where  " + "ProjectID" + " = " + obj.getProjectID();
    return ProjectItemsList.getProjectItemsList(statement);
    
}

public static ProjectItemsList getProjectItemsForItems(Items obj) throws Exception
{
    
    String statement = " select * from " + "ProjectItems" + "  where  " + "ItemID" + " = " + obj.getItemID();
    return ProjectItemsList.getProjectItemsList(statement);
    
}

public static ProjectItemsList getProjectItemsForTargets(Targets obj) throws Exception
{
    
    String statement = " select * from " + "ProjectItems" + "  where  " + "TargetID" + " = " + obj.getTargetID();
    return ProjectItemsList.getProjectItemsList(statement);
    
}


}
