/*
 * Represents one row of the Questionnaires table as a BaseDataset, holding each column as a field
 * with long and string accessors, plus links to its parent project and to an original
 * questionnaire. The parent links are resolved through the cached lists from
 * ProjectsList.getAllInstance and QuestionnairesList.getAllInstance, so the ID getters report the
 * linked row's key rather than the stored ID field. Lists of form questions, form items and
 * questionnaire forms are fetched lazily on first request and kept on the instance. The forms list
 * is instead supplied from outside, by QuestionnairesList.setCurrentQuestionnaire.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.ValidationList;

import java.text.ParseException;

public class Questionnaires extends BaseDataset
{

	private static final long serialVersionUID = 1L;

	public static final String PROJECT_I_D = "Project I D";
	public static final String QUESTIONNAIRE_I_D = "Questionnaire I D";
	public static final String ORIGINAL_I_D = "Original I D";
	public static final String VERSION = "Version";
	public static final String STATUS = "Status";
	public static final String DELETED = "Deleted";
	public static final String DATE_CREATED = "Date Created";
	public static final String DATE_LAST_MODIFIED = "Date Last Modified";
	public static final String REVISION = "Revision";

	long questionnaireID;
	long deleted;
	long projectID;
	Projects project;
	long originalID;
	Questionnaires original;
	long version;
	long status;
	BaseDate dateCreated;
	BaseDate dateLastModified;
	long revision;
	private FormsList forms;
	private FormQuestionsList formQuestionList;
	private FormItemsList formItemsList;
	private QuestionnaireFormsList questionnaireFormsList;

	public Questionnaires() throws Exception
	{
		super();

		questionnaireID = 0;
		deleted = 0;
		projectID = 0;
		originalID = 0;
		version = 0;
		status = 0;
		dateCreated = new BaseDate();
		dateLastModified = new BaseDate();
		revision = 0;
		// tableName and primaryKey are inherited fields; they name the table and the key column
		// for this row type.
		tableName = "Questionnaires";
		primaryKey = "questionnaireID";

		// Starting with an empty Projects means getProject never returns null for a new row.
		// getProjectID reports that placeholder's key until setProjectID or setProjectIdent
		// replaces it.
		project = new Projects();
	}

	// QuestionnaireID
	public void setQuestionnaireID(long pquestionnaireID)
	{
		questionnaireID = pquestionnaireID;
	}

	public long getQuestionnaireID()
	{
		return questionnaireID;
	}

	public String getStrQuestionnaireID()
	{
		return (Long.toString(questionnaireID));
	}

	public void setStrQuestionnaireID(String pquestionnaireID)
	{
		// Long.valueOf throws NumberFormatException for null or non-numeric text such as "12a",
		// leaving questionnaireID unchanged; the other setStr methods for long fields behave the
		// same way.
		questionnaireID = Long.valueOf(pquestionnaireID).longValue();
	}

	public void setDeleted(long pdeleted)
	{
		deleted = pdeleted;
	}

	public long getDeleted()
	{
		return deleted;
	}

	public String getStrDeleted()
	{
		return (Long.toString(deleted));
	}

	public void setStrDeleted(String pdeleted)
	{
		// The table stores this flag as a tinyint, though the field is a long.
		deleted = Long.valueOf(pdeleted).longValue();
	}

	// ProjectID
	public Projects getProject()
	{
		return project;
	}
	
	public void setProjectID(long pprojectID) throws Exception
	{
		// A key of 0 means no project, so project and projectID are left as they were. For
		// example, setProjectID(0) after setProjectID(5) still links project 5.
		if (pprojectID != 0)
		{
			project = (Projects)(ProjectsList.getAllInstance().getRowFromKey(pprojectID));
			
			// projectID is copied from the row found in the cached list, not from the argument.
			projectID = project.getProjectID();
		}
	}

	public void setProjectID(Long pprojectID) throws Exception
	{
		// pprojectID must not be null, because calling intValue on null throws
		// NullPointerException.
		setProjectID(pprojectID.intValue());
	}

	public void setProjectIdent(String identifier) throws Exception
	{	
		project = (Projects)(ProjectsList.getAllInstance().getRow(identifier));
		
		projectID = project.getProjectID();
	}
	
	/**
	 * Reads the key from the linked project, so the projectID field itself is never consulted
	 * here.
	 */
	public long getProjectID()
	{		
		// Return primary key of parent if exists
		return (project!=null?project.getProjectID():0);	
	}
	
	public String getProjectIdent() throws Exception
	{	
		// Return identifier of parent if exists
		return (project!=null?project.getIdentifier():"");	
	}

	// OriginalID
	public void setOriginalID(long poriginalID) throws Exception
	{
		// Follows the same rule as setProjectID: 0 leaves original untouched, and any other key is
		// looked up in the cached QuestionnairesList.
		if (poriginalID != 0)
		{
			original = (Questionnaires)(QuestionnairesList.getAllInstance().getRowFromKey(poriginalID));
			
			originalID = original.getQuestionnaireID();
		}
	}

	public void setOriginalID(Long poriginalID) throws Exception
	{
		setOriginalID(poriginalID.intValue());
	}

	public void setOriginalIdent(String identifier) throws Exception
	{	
		original = (Questionnaires)(QuestionnairesList.getAllInstance().getRow(identifier));
		
		originalID = original.getQuestionnaireID();
	}
	
	public Questionnaires getOriginal() throws Exception
	{
		// Substitutes a new empty Questionnaires and keeps it, so after this call original is no
		// longer null. getOriginalID then returns that placeholder's key, which its constructor
		// sets to 0.
		if ( original == null )
		{
			original = new Questionnaires();
		}
		
		return original;
	}
	
	public long getOriginalID()
	{		
		// Return primary key of parent if exists
		return (original!=null?original.getQuestionnaireID():0);	
	}
	
	public String getOriginalIdent() throws Exception
	{	
		// Return identifier of parent if exists
		return (original!=null?original.getIdentifier():"");	
	}

	// Version
	public void setVersion(long pversion)
	{
		version = pversion;
	}

	public long getVersion()
	{
		return version;
	}

	public String getStrVersion()
	{
		return (Long.toString(version));
	}

	public void setStrVersion(String pversion)
	{
		version = Long.valueOf(pversion).longValue();
	}

	public void setStatus(long pstatus)
	{
		status = pstatus;
	}

	public long getStatus()
	{
		return status;
	}

	public String getStrStatus()
	{
		return (Long.toString(status));
	}

	public void setStrStatus(String pstatus)
	{
		status = Long.valueOf(pstatus).longValue();
	}

	public void setDateCreated(BaseDate pdateCreated)
	{
		dateCreated = pdateCreated;
	}

	public BaseDate getDateCreated()
	{
		return dateCreated;
	}

	public String getStrDateCreated() throws ParseException
	{
		return dateCreated.getDisplayDate();
	}

	public void setStrDateCreated(String pdateCreated) throws Exception
	{
		dateCreated = new BaseDate(pdateCreated);
	}

	public void setDateLastModified(BaseDate pdateLastModified)
	{
		dateLastModified = pdateLastModified;
	}

	public BaseDate getDateLastModified()
	{
		return dateLastModified;
	}

	public String getStrDateLastModified() throws ParseException
	{
		return dateLastModified.getDisplayDate();
	}

	public void setStrDateLastModified(String pdateLastModified) throws Exception
	{
		dateLastModified = new BaseDate(pdateLastModified);
	}

	public void setRevision(long prevision)
	{
		revision = prevision;
	}

	public long getRevision()
	{
		return revision;
	}

	public String getStrRevision()
	{
		return (Long.toString(revision));
	}

	public void setStrRevision(String prevision)
	{
		revision = Long.valueOf(prevision).longValue();
	}

	// return the forms list (formgroup).  Created when we open the questionnaire.
	public FormsList getForms()
	{
		// Stays null until setForms is called, for example by
		// QuestionnairesList.setCurrentQuestionnaire with the result of
		// FormsList.getFormsForQuestionnaire.
		return forms;
	}
	
	public void setForms(FormsList pforms)
	{
		forms = pforms;
	}
	
	/**
	 * return a list of form questions (form content) for a questionnaire.
	 */
	public FormQuestionsList getFormQuestionsForQuestionnaire() throws Exception
	{
		// Reloads when the cached list is empty as well as when it is null, so a questionnaire
		// with no form questions is queried again on every call. The two child getters below query
		// only while their field is null.
		if (formQuestionList == null || formQuestionList.size() == 0)
		{
			formQuestionList = FormQuestionsList.getFormQuestionsForQuestionnaires(this);
		}
		
		return formQuestionList;
	}
	
	public FormItemsList getFormItems() throws Exception
	{
		// Once loaded, even as an empty list, this field is never reset here, so every later call
		// returns the first list.
		if (formItemsList == null)
		{
			formItemsList  = FormItemsList.getFormItemsForQuestionnaires(this);
		}
		
		return formItemsList;
	}

	public QuestionnaireFormsList getQuestionnaireForms() throws Exception
	{
		if (questionnaireFormsList == null)
		{
			questionnaireFormsList  = QuestionnaireFormsList.getQuestionnaireFormsForQuestionnaire(this);
		}
		
		return questionnaireFormsList;
	}

	
	public String getCreateStatement()
	{
		// Column names and nullability follow the fields: only OriginalID and the two dates may be
		// null. QuestionnaireID is the primary key, matching the primaryKey set in the
		// constructor.
		return " CREATE TABLE Questionnaires (  " +
		                         "\tQuestionnaireID int NOT NULL,  " +
		                         "\tDeleted tinyint NOT NULL,  " +
		                         "\tProjectID int NOT NULL,  " +
		                         "\tOriginalID int,  " +
		                         "\tVersion int NOT NULL,  " +
		                         "\tStatus int NOT NULL,  " +
		                         "\tDateCreated datetime,  " +
		                         "\tDateLastModified datetime,  " +
		                         "\tRevision int NOT NULL,   " +
		                         " primary key(QuestionnaireID)  " +
		                         " ); ";
	}

	/**
	 * Each validate method below returns true without adding anything to validations, so no field
	 * of this row is rejected at this level.
	 */
	public boolean validateDateCreated(ValidationList validations)
	{
		return true;
	}

	public boolean validateDateLastModified(ValidationList validations)
	{
		return true;
	}

	public boolean validateDeleted(ValidationList validations)
	{
		return true;
	}

	public boolean validateOriginalID(ValidationList validations)
	{
		return true;
	}

	public boolean validateProjectID(ValidationList validations)
	{
		return true;
	}

	public boolean validateQuestionnaireID(ValidationList validations)
	{
		return true;
	}

	public boolean validateRevision(ValidationList validations)
	{
		return true;
	}

	public boolean validateStatus(ValidationList validations)
	{
		return true;
	}

	public boolean validateVersion(ValidationList validations)
	{
		return true;
	}


}
