/*
 * Loads ProjectTargets rows into lists. selectAll reads the whole table, ordered by key. The
 * static finders run a filtered select by project, target or default user. getAllInstance keeps
 * one full list in a static field, which getFromIdentifier and getFromKey search.
 * getProjectTargetsForProjectsTargets returns a single row object rather than a list.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

public class ProjectTargetsList extends BaseDatasetList
{
    private static final long serialVersionUID = 1L;
    
    public static ProjectTargetsList allInstance = null;

    public ProjectTargetsList() throws Exception
    {
        this.exampleElement = new ProjectTargets();
    }

    public void populateList() throws Exception
    {
        this.selectAll();
    }
    
    /**
     * Rows are added to the current list, which is never cleared, so each call appends every row
     * again.
     */
    public void selectAll() throws Exception {
		ProjectTargets obj;
		Cursor  rs = DBInterface.executeQuery("select * from " + "projectTargets" + " order by " + "projectTargetID");

		while (rs.moveToNext()) {
			obj = new ProjectTargets();
			obj.populateFromResultSet(rs);
			this.list.add(obj);
		}
		DBInterface.closeResultSet(rs);
	}  

    private static ProjectTargetsList getProjectTargetsList(String statement) throws Exception
	{
		ProjectTargets obj;
		ProjectTargetsList list = new ProjectTargetsList();

        Cursor rs = DBInterface.executeQuery(statement);

		while (rs.moveToNext()) {
			obj = new ProjectTargets();
			obj.populateFromResultSet(rs);
			list.add(obj);
		}
		DBInterface.closeResultSet(rs);

		return list;
	}

    /**
     * Returns the last row read. When nothing matches, the blank object created first comes back
     * with getProjectTargetID() equal to 0.
     */
    private static ProjectTargets getProjectTargets(String statement) throws Exception
	{
		ProjectTargets obj = new ProjectTargets();

        Cursor rs = DBInterface.executeQuery(statement);

		while (rs.moveToNext()) {
			obj = new ProjectTargets();
			obj.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);

		return obj;
	}

    public synchronized static BaseList getAllInstance() throws Exception
    {
    	// The first call builds and fills the shared list. Because the method is synchronized,
    	// later calls from any thread get that same instance.
    	if (allInstance == null) {
    		allInstance = new ProjectTargetsList();
    		allInstance.selectAll();
    	}
    	return allInstance;
    }

    public static ProjectTargets getFromIdentifier(String ident) throws Exception
    {
        return (ProjectTargets)getAllInstance().getRow(ident);
    }
    
    public static ProjectTargets getFromKey(int key) throws Exception
    {
    	return (ProjectTargets)getAllInstance().getRowFromKey(key);
    }
    
    

public static ProjectTargetsList getProjectTargetsForProjects(Projects obj) throws Exception
{
    
    // IDs are concatenated as numbers, so project 7 gives the filter ProjectID = 7.
    String statement = " select * from " + "ProjectTargets" + "  where  " + "ProjectID" + " = " + obj.getProjectID();
    return ProjectTargetsList.getProjectTargetsList(statement);
    
}

public static ProjectTargetsList getProjectTargetsForTargets(Targets obj) throws Exception
{
    
    String statement = " select * from " + "ProjectTargets" + "  where  " + "TargetID" + " = " + obj.getTargetID();
    return ProjectTargetsList.getProjectTargetsList(statement);
    
}

public static ProjectTargetsList getProjectTargetsForUsers(Users obj) throws Exception
{
    
    String statement = " select * from " + "ProjectTargets" + "  where  " + "DefaultUserID" + " = " + obj.getUserID();
    return ProjectTargetsList.getProjectTargetsList(statement);
    
}

public static ProjectTargets getProjectTargetsForProjectsTargets(Projects project, Targets target) throws Exception
{
    
    // For target 3 and project 7 the filter is TargetID = 3 and ProjectID = 7. A caller can detect
    // no match by checking whether the returned object's ID is 0.
    String statement = " select * from " + "ProjectTargets" + "  where  " + "TargetID" + " = " + target.getTargetID() + " and " + "ProjectID" + " = " + project.getProjectID();
    return ProjectTargetsList.getProjectTargets(statement);
}

}
