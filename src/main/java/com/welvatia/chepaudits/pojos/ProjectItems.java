/*
 * Represents one row of ProjectItems, which links a project, an item and a target by their ids and
 * carries a revision number. Each link is kept both as a raw id and as the matching object fetched
 * from the shared cache of ProjectsList, ItemsList or TargetsList. The id getters read through the
 * object, so the object is the value that counts. A link can be set either by numeric key or by
 * identifier.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

public class ProjectItems extends BaseDataset {

    private static final long serialVersionUID = 1L;

    public static final String PROJECT_ITEM_I_D = "Project Item I D";
    public static final String PROJECT_I_D = "Project I D";
    public static final String ITEM_I_D = "Item I D";
    public static final String TARGET_I_D = "Target I D";
    public static final String REVISION = "Revision";


    long projectItemID = 0;
    long projectID = 0;
    Projects project;
    long itemID = 0;
    Items item;
    long targetID = 0;
    Targets target;
    long revision = 0;


    public ProjectItems() throws Exception {
        super();
        tableName = "ProjectItems";
        primaryKey = "projectItemID";
        // Blank Projects, Items and Targets objects are created up front, so the getters return
        // objects rather than null on a new row; the null branches below are reached only if a
        // null is stored later.
        project = new Projects();
        item = new Items();
        target = new Targets();
    }

    
    
    public void setProjectItemID(long pprojectItemID) {
        projectItemID = pprojectItemID;
    }

    public long getProjectItemID() {
        return projectItemID;
    }

    public String getStrProjectItemID() {
        return Long.toString(projectItemID);
    }

    public void setStrProjectItemID(String pprojectItemID) {
        projectItemID = Long.valueOf(pprojectItemID);
    }

    
    
    public void setProjectID(long pprojectID) throws Exception {
        // A zero id is ignored entirely: neither project nor projectID changes, so a row loaded
        // with ProjectID 0 keeps the blank Projects from the constructor. For a nonzero id,
        // projectID is copied from the project found, not from the argument.
        if (pprojectID != 0) {
            project = ((Projects) ProjectsList.getAllInstance().getRowFromKey(pprojectID));
            projectID = project.getProjectID();
        }
    }

    
    
    
    public void setProjectID(Long pprojectID) throws Exception {
        // Narrows to int before delegating; a null argument throws NullPointerException when it is
        // unboxed.
        setProjectID(pprojectID.intValue());
    }
   

    
    public void setProjectIdent(String identifier) throws Exception {
        project = (Projects) ProjectsList.getAllInstance().getRow(identifier);
        projectID = project.getProjectID();
    }

    public Projects getProject() {
        return project;
    }

    public long getProjectID() {
        // Reads through the linked project, so this returns that project's id rather than the
        // projectID field.
        if (project != null) {
            return project.getProjectID();
        }
        else {
            return 0;
        }
    }

    public String getProjectIdent() throws Exception {
        if (project != null) {
            return project.getIdentifier();
        }
        else {
            return "";
        }
    }


    
    
    
    
    public void setItemID(long pitemID) throws Exception {
        if (pitemID != 0) {
            // Same rule as setProjectID: a zero id leaves item untouched, and otherwise the cached
            // Items row supplies both item and itemID.
            item = ((Items) ItemsList.getAllInstance().getRowFromKey(pitemID));
            itemID = item.getItemID();
        }
    }

    public void setItemID(Long pitemID) throws Exception {
        setItemID(pitemID.intValue());
    }

    
    public void setItemIdent(String identifier) throws Exception {
        item = (Items) ItemsList.getAllInstance().getRow(identifier);
        itemID = item.getItemID();
    }

    public Items getItem() {
        return item;
    }

    public long getItemID() {
        if (item != null) {
            return item.getItemID();
        }
        else {
            return 0;
        }
    }

    public String getItemIdent() throws Exception {
        if (item != null) {
            return item.getIdentifier();
        }
        else {
            return "";
        }
    }


 
    public void setTargetID(long ptargetID) throws Exception {
        if (ptargetID != 0) {
            // Same rule again: a zero id is skipped, and otherwise the cached Targets row supplies
            // both target and targetID.
            target = ((Targets) TargetsList.getAllInstance().getRowFromKey(ptargetID));
            targetID = target.getTargetID();
        }
    }

    public void setTargetID(Long ptargetID) throws Exception {
        setTargetID(ptargetID.intValue());
    }

   
    public void setTargetIdent(String identifier) throws Exception {
        target = (Targets) TargetsList.getAllInstance().getRow(identifier);
        targetID = target.getTargetID();
    }


    public Targets getTarget() {
        return target;
    }

    public long getTargetID() {
        if (target != null) {
            return target.getTargetID();
        }
        else {
            return 0;
        }
    }

    public String getTargetIdent() throws Exception {
        if (target != null) {
            return target.getIdentifier();
        }
        else {
            return "";
        }
    }

    
    public void setRevision(long prevision) {
        revision = prevision;
    }

    public long getRevision() {
        return revision;
    }

    public String getStrRevision() {
        return Long.toString(revision);
    }

    public void setStrRevision(String prevision) {
        // Long.valueOf rejects empty or non-numeric text with NumberFormatException.
        revision = Long.valueOf(prevision);
    }

    
    @Override
    public String getCreateStatement() {
       // All five columns are NOT NULL, so a row can be inserted only with every link id and a
       // revision set; ProjectItemID is the key named in the constructor.
       return
           " CREATE TABLE ProjectItems (" +
           "  \tProjectItemID int not null," +
           "  \tProjectID int not null," +
           "  \tItemID int not null," +
           "  \tTargetID int not null," +
           "  \tRevision int not null," +
           "   primary key(ProjectItemID)" +
           "  ); ";
    }

    


	public boolean validateItemID(ValidationList validations) {
		return true;
	}




	public boolean validateProjectID(ValidationList validations) {
		return true;
	}




	public boolean validateProjectItemID(ValidationList validations) {
		return true;
	}
    


	public boolean validateRevision(ValidationList validations) {
		return true;
	}




	public boolean validateTargetID(ValidationList validations) {
		return true;
	}
	
}
