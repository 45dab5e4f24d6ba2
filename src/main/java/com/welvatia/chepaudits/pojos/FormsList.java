/*
 * Loads Forms rows into lists and keeps one shared list of every form, plus a static current form
 * whose ID is stored through WelvaTiaProperties. Forms can be found by localised label, by key, by
 * caption text within the current questionnaire, or by questionnaire through the shared
 * QuestionnaireForms list. A list of forms can then be checked as a whole, down to the first form
 * whose questions fail validation, or flattened into all of its question widgets.
 */
package com.welvatia.chepaudits.pojos;

import android.app.Activity;
import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class FormsList extends BaseDatasetList {
    private static final long serialVersionUID = 1L;
    public static FormsList allInstance = null;
	public FormsList() throws Exception {
		
		exampleElement = new Forms();

	}
	
    public void populateList() throws Exception {selectAll();}
		
	public void selectAll() throws Exception{
	Cursor rs;
	rs = DBInterface.executeQuery("select * from forms order by formID");
        while (rs.moveToNext()){
            Forms f = new Forms();
            f.populateFromResultSet(rs);
            list.add(f);}

        DBInterface.closeResultSet(rs);	
	}
	
    private static FormsList getFormsList(String sqlStmt) throws Exception {
        FormsList result = new FormsList();
        Cursor rs = DBInterface.executeQuery(sqlStmt);
        while (rs.moveToNext()){
            Forms anObj = new Forms();
            anObj.populateFromResultSet(rs);
            // Each list built here comes from its own query and is separate from the shared
            // instance.
            result.add(anObj);
        }
        DBInterface.closeResultSet(rs);
        return result;
    }
	
	/**
	 * Returns the last matching row, or a blank Forms when the query returns nothing.
	 */
	private static Forms getForms(String sqlStmt) throws Exception {
		Forms result = new Forms();		
		Cursor rs = DBInterface.executeQuery(sqlStmt);
		while (rs.moveToNext()){
			result = new Forms();
			result.populateFromResultSet(rs);			
		}
		DBInterface.closeResultSet(rs);
		return result;
	}
	
    /**
     * Loaded once and then shared. Later database changes, other than rows inserted, updated or
     * deleted through BaseDB, are not seen through this instance.
     */
    public static synchronized BaseList getAllInstance() throws Exception {
        if (allInstance == null) {
            allInstance = new FormsList();
            allInstance.selectAll();
        }
        return allInstance;
    }
    
	public static Forms getFromIdentifier(String identifier) throws Exception{
		// The identifier is first mapped through LocalisedLabelsList, so the caller passes a label
		// and the lookup uses its localised text.
		return (Forms)getAllInstance().getRow(LocalisedLabelsList.getTextForLabel(identifier));
	}	

	public static Forms getFromKey(int key) throws Exception{
		return (Forms)getAllInstance().getRowFromKey(key);
	}	
	
    public static FormsList getFormsForCaptions(String caption) throws Exception{
        // Matches caption text without regard to case by upper-casing both sides. Single quotes
        // are doubled so the value stays one literal. Only forms linked to the current
        // questionnaire are returned.
        String sqlStmt = " select * from Forms f,Captions c,QuestionnaireForms q  where  f.CaptionID = c.CaptionID " +
        				 " and    q.FormID = f.FormID " +
        				 " and    q.QuestionnaireID = " + QuestionnairesList.getCurrentQuestionnaire(BaseWelvatiaActivity.getInstance()).getQuestionnaireID() +
        				 " and    upper(c.DefaultCaption) = '" + caption.toUpperCase().replace("'", "''") + "'";
        return getFormsList(sqlStmt);
    }	

	private static Forms currentForm = null;

	public static Forms getCurrentForm(Activity a) throws Exception {
		// The stored ID is read only when nothing is cached; after that, the Activity argument is
		// ignored and the static form is returned as it is.
		if(currentForm == null)
			currentForm = getFromKey((int)WelvaTiaProperties.getCurrentFormID(a));
		return currentForm;
	}
	
	public static void setCurrentForm(Forms f, Activity a){
		// Stores the ID used by getCurrentForm's fallback and updates the static cache, keeping
		// both in step.
		WelvaTiaProperties.setCurrentFormID(f.getFormID(), a);
		currentForm = f;
	}

	public static FormsList getFormsForQuestionnaire(
			Questionnaires questionnaire) throws Exception {
		FormsList result = new FormsList();
		// Scans the cached QuestionnaireForms instead of querying, so forms come in that list's
		// order, one for each matching link.
		BaseList list = QuestionnaireFormsList.getAllInstance();
		for (Iterator iter = list.iterator(); iter.hasNext();) {
			QuestionnaireForms element = (QuestionnaireForms) iter.next();
			if(element.getQuestionnaireID() == questionnaire.getQuestionnaireID())
				result.add(element.getForm());			
		}
		return result;
	}

	public boolean validate() throws Exception {
    	// Uses the same test as firstFailedForm; an empty list validates as true.
    	for (Iterator iter = this.iterator(); iter.hasNext();) {
			Forms element = (Forms) iter.next();
			if(!element.validateQuestions())
				return false;
		}
    	return true;
	}

	public ArrayList getAndroidQuestions() {
		ArrayList result = new ArrayList();
    	for (Iterator iter = this.iterator(); iter.hasNext();) {
			Forms element = (Forms) iter.next();
			result.addAll(element.getAndroidQuestions());
		}
    	return result;
	}


	/**
	 * Returns null when every form passes, so null means success to the caller.
	 */
	public Forms firstFailedForm() throws Exception {
    	for (Iterator iter = this.iterator(); iter.hasNext();) {
			Forms element = (Forms) iter.next();
			if(!element.validateQuestions())
			{
				return element;
			}
		}
    	return null;
	}

}
