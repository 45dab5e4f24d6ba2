/*
 * Holds one ProjectTargets row: a link from a project to a target, an optional schedule and
 * default user, creation and modification dates, a revision and an offline-change flag. Foreign
 * keys are kept as loaded objects. Setting a project, target or default user by ID or by
 * identifier looks the object up in that type's cached full list, and the ID getters read back
 * through the object. getCreateStatement gives the table DDL plus an index on TargetID.
 * getAttributesList loads and caches the attribute schema for this project and row.
 */
package com.welvatia.chepaudits.pojos;

import android.app.Activity;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.ValidationList;

import java.text.ParseException;

public class ProjectTargets extends BaseDataset 
{		
	public static final String PROJECT_TARGET_I_D = "Project Target I D";
	public static final String DELETED = "Deleted";
	public static final String PROJECT_I_D = "Project I D";
	public static final String TARGET_I_D = "Target I D";
	public static final String SCHEDULE_I_D = "Schedule I D";
	public static final String DEFAULT_USER_I_D = "Default User I D";
	public static final String DATE_CREATED = "Date Created";
	public static final String DATE_LAST_MODIFIED = "Date Last Modified";
	public static final String REVISION = "Revision";
	public static final String CHANGED_OFFLINE = "Changed Offline";

	private static final long serialVersionUID = 1L;
	
    private AttributesList attributes;
    
    private AttributesList attributesList;
    
	long projectTargetID = 0;
	
	long deleted = 0;
	
	long projectID = 0;
	
	Projects project;
	
	long targetID = 0;
	
	Targets target;
	
	long scheduleID = 0;
	
	long defaultUserID = 0;
	
	Users defaultUser;
	
	/**
	 * Both dates start as a new BaseDate, and the setters replace the whole object rather than
	 * modify it.
	 */
	BaseDate dateCreated = new BaseDate();
	
	BaseDate dateLastModified = new BaseDate();
	
	long revision = 0;
	
	long changedOffline = 0;
	
	
	public ProjectTargets() throws Exception
    {
        super();
        this.tableName = "ProjectTargets";
        this.primaryKey = "projectTargetID";
        
        // Linked objects start as blank instances rather than null, so getProject, getTarget and
        // getDefaultUser return an object even before any ID is set.
        this.project = new Projects() ;
        this.target = new Targets() ;
        this.defaultUser = new Users() ;
    }

	 /*
		Setters and getters
		ProjectTargetID int not null 
	 */
	public void setProjectTargetID(long val)
	{
		this.projectTargetID = val;
	}
    
	public long getProjectTargetID()
	{
		return this.projectTargetID;
	}
	
    public String getStrProjectTargetID()
	{
		return Long.toString(this.projectTargetID);
	}
	
    public void setStrProjectTargetID(String val)
	{
		// Long.valueOf throws NumberFormatException for text that is not a whole number, including
		// null; the same holds for every setStr setter in this class.
		this.projectTargetID = Long.valueOf(val);
	}
	
	
	 /*
		Setters and getters
		Deleted tinyint not null 
	 */
	public void setDeleted(long val)
	{
		this.deleted = val;
	}
    
	public long getDeleted()
	{
		return this.deleted;
	}
	
    public String getStrDeleted()
	{
		return Long.toString(this.deleted);
	}
	
    public void setStrDeleted(String val)
	{
		this.deleted = Long.valueOf(val);
	}
	
	
	 /*
		Setters and getters
		ProjectID int not null 
	 */
	public void setProjectID(long val) throws Exception
	{
		// Zero is treated as no project: the call returns with project and projectID untouched, so
		// it cannot clear an existing link. Any other key is read from ProjectsList's cached list,
		// and projectID is copied from the object found.
		if (val != 0) {
			this.project =(Projects)ProjectsList.getAllInstance().getRowFromKey(val);
			this.projectID = this.project.getProjectID();
		}
		
	}

	public void setProjectID(Long val) throws Exception
	{
		// The value passes through intValue(), so keys must fit in an int, and a null Long throws
		// NullPointerException.
		setProjectID(val.intValue());
	}

    public void setStrProjectID(String val) throws Exception
	{
		setProjectID(Long.valueOf(val).longValue());
	}
	
    public void setStrTargetID(String val) throws Exception
	{
		setTargetID(Long.valueOf(val).longValue());
	}
	
	
    /* Identifier is used when we want to display the identifier of the foreign key object and 
    the object has an identifier column*/
    public void setProjectIdent(String val) throws Exception
	{
		// There is no zero check here: the identifier is looked up in the cached ProjectsList, and
		// both fields follow the result.
		this.project = (Projects)(ProjectsList.getAllInstance().getRow(val));
		this.projectID = this.project.getProjectID();
	}

	public Projects getProject()
	{
		return this.project;
	}
	
	public long getProjectID()
	{
		// Reads through the linked object rather than the projectID field; the 0 result applies
		// only when project is null.
		if (this.project != null) return this.project.getProjectID();
		else return 0;
	}

	public String getProjectIdent() throws Exception
	{
		if (this.project != null) return this.project.getIdentifier();
		else return "";
	}
	
	 /*
		Setters and getters
		TargetID int not null 
	 */
	public void setTargetID(long val) throws Exception
	{
		// Same rules as setProjectID: 0 is ignored, and other keys come from TargetsList's cached
		// list.
		if (val != 0) {
			this.target =(Targets)TargetsList.getAllInstance().getRowFromKey(val);
			this.targetID = this.target.getTargetID();
		}
		
	}

	public void setTargetID(Long val) throws Exception
	{
		setTargetID(val.intValue());
	}

    /* Identifier is used when we want to display the identifier of the foreign key object and 
    the object has an identifier column*/
    public void setTargetIdent(String val) throws Exception
	{
		this.target = (Targets)(TargetsList.getAllInstance().getRow(val));
		this.targetID = this.target.getTargetID();
	}

	public Targets getTarget()
	{
		return this.target;
	}
	
	public long getTargetID()
	{
		if (this.target != null) return this.target.getTargetID();
		else return 0;
	}

	public String getTargetIdent() throws Exception
	{
		if (this.target != null) return this.target.getIdentifier();
		else return "";
	}
	
	 /*
		Setters and getters
		ScheduleID int  
	 */
	public void setScheduleID(long val)
	{
		this.scheduleID = val;
	}
    
	public long getScheduleID()
	{
		return this.scheduleID;
	}
	
    public String getStrScheduleID()
	{
		return Long.toString(this.scheduleID);
	}
	
    public void setStrScheduleID(String val)
	{
		this.scheduleID = Long.valueOf(val);
	}
	
	
	 /*
		Setters and getters
		DefaultUserID int  
	 */
	public void setDefaultUserID(long val) throws Exception
	{
		// A zero key leaves defaultUser unchanged; any other key is taken from UsersList's cached
		// list, and defaultUserID is copied from the user found.
		if (val != 0) {
			this.defaultUser =(Users)UsersList.getAllInstance().getRowFromKey(val);
			this.defaultUserID = this.defaultUser.getUserID();
		}
		
	}

	public void setDefaultUserID(Long val) throws Exception
	{
		setDefaultUserID(val.intValue());
	}

    /* Identifier is used when we want to display the identifier of the foreign key object and 
    the object has an identifier column*/
    public void setDefaultUserIdent(String val) throws Exception
	{
		this.defaultUser = (Users)(UsersList.getAllInstance().getRow(val));
		this.defaultUserID = this.defaultUser.getUserID();
	}

	public Users getDefaultUser()
	{
		return this.defaultUser;
	}
	
	public long getDefaultUserID()
	{
		if (this.defaultUser != null) return this.defaultUser.getUserID();
		else return 0;
	}

	public String getDefaultUserIdent()
	{
		if (this.defaultUser != null) return this.defaultUser.getIdentifier();
		else return "";
	}
	
	 /*
		Setters and getters
		DateCreated datetime not null 
	 */
	public void setDateCreated(BaseDate val)
	{
		this.dateCreated = val;
	}
    
	public BaseDate getDateCreated()
	{
		return this.dateCreated;
	}
	
    public String getStrDateCreated() throws ParseException
	{
		// The display text comes from BaseDate.getDisplayDate and may throw ParseException;
		// setStrDateCreated parses in the other direction through a new BaseDatasetDate.
		return this.dateCreated.getDisplayDate();
	}
	
    public void setStrDateCreated(String val) throws Exception
	{
		this.dateCreated = new BaseDatasetDate(val);
	}
	
	
	 /*
		Setters and getters
		DateLastModified datetime not null 
	 */
	public void setDateLastModified(BaseDate val)
	{
		this.dateLastModified = val;
	}
    
	public BaseDate getDateLastModified()
	{
		return this.dateLastModified;
	}
	
    public String getStrDateLastModified() throws ParseException
	{
		return this.dateLastModified.getDisplayDate();
	}
	
    public void setStrDateLastModified(String val) throws Exception
	{
		this.dateLastModified = new BaseDatasetDate(val);
	}
	
	
	 /*
		Setters and getters
		Revision int not null 
	 */
	public void setRevision(long val)
	{
		this.revision = val;
	}
    
	public long getRevision()
	{
		return this.revision;
	}
	
    public String getStrRevision()
	{
		return Long.toString(this.revision);
	}
	
    public void setStrRevision(String val)
	{
		this.revision = Long.valueOf(val);
	}
	
	
	 /*
		Setters and getters
		ChangedOffline int not null default 0 
	 */
	public void setChangedOffline(long val)
	{
		this.changedOffline = val;
	}
    
	public long getChangedOffline()
	{
		return this.changedOffline;
	}
	
    public String getStrChangedOffline()
	{
		return Long.toString(this.changedOffline);
	}
	
    public void setStrChangedOffline(String val)
	{
		this.changedOffline = Long.valueOf(val);
	}
	
	
	public AttributesList getAttributeSchema() throws Exception
	{
		
		// Asks AttributeSchemasList for the attributes of the project-target object type keyed by
		// this row's ID, with no caching, unlike getAttributesList.
		return AttributeSchemasList.getAttributesForObject(AttributeSchemas.OBJECT_TYPE_PROJECT_TARGET, getProjectTargetID());
		
	}

	public AttributesList getAttributesList(Activity context) throws Exception
	{
		
		// The list is built once per object and then reused, so later schema or project changes
		// are not seen by this instance. The project and row IDs are narrowed to int for the
		// lookup.
		if (attributesList == null)
		{
			this.attributesList = AttributesList.getAttributeSchema(AttributeSchemas.OBJECT_TYPE_PROJECT,
					(int)this.getProject().getProjectID(), AttributeSchemas.OBJECT_TYPE_PROJECT_TARGET, (int)this.getProjectTargetID(), AttributeSchemas.OBJECT_TYPE_PROJECT_TARGET);	
		}
		return this.attributesList;
		
	}
	
    
	public String getCreateStatement()
    {
        // Returns two statements in one string: the table, with ProjectTargetID as primary key and
        // ChangedOffline defaulting to 0, then an index named IX_TargetID on TargetID. ScheduleID
        // and DefaultUserID are the only columns that allow null.
        return
        " CREATE TABLE " + "ProjectTargets" + " (  " +
    	"	" + "ProjectTargetID" + " int NOT NULL,  " +
    	"	" + "Deleted" + " tinyint NOT NULL,  " +
    	"	" + "ProjectID" + " int NOT NULL,  " +
    	"	" + "TargetID" + " int NOT NULL,  " +
    	"	" + "ScheduleID" + " int,  " +
    	"	" + "DefaultUserID" + " int,  " +
    	"	" + "DateCreated" + " datetime NOT NULL,  " +
    	"	" + "DateLastModified" + " datetime NOT NULL,  " +
    	"	" + "Revision" + " int NOT NULL,  " +
    	"	" + "ChangedOffline" + " int not null default 0, " +
    	"  primary key(ProjectTargetID)  );" +
    	"  create index IX_" + "TargetID" + " on " + "ProjectTargets" + "(" + "TargetID" + "); ";
        		
    };

    // validations for schema below
    public boolean validateChangedOffline(ValidationList vErr) {
        // Each validate method here returns true without adding anything to vErr, so every value
        // passes schema validation.
        return true;
    }

    public boolean validateDateCreated(ValidationList vErr){
        return true;
    }

    public boolean validateDateLastModified(ValidationList vErr){
        return true;
    }

    public boolean validateDefaultUserID(ValidationList vErr){
        return true;
    }

    public boolean validateDeleted(ValidationList vErr){
        return true;
    }

    public boolean validateProjectID(ValidationList vErr){
        return true;
    }

    public boolean validateProjectTargetID( ValidationList vErr){
        return true;
    }

    public boolean validateRevision(ValidationList vErr){
        return true;
    }


    public boolean validateScheduleID(ValidationList vErr) {
        return true;
    }

    public boolean validateTargetID(ValidationList vErr) {
        return true;
    }

    // end validations


}
