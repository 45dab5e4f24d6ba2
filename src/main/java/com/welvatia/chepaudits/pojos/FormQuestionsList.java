/*
 * Loads FormQuestions rows into lists and keeps one shared list of all rows. It also builds lists
 * filtered by questionnaire, or by question and questionnaire, with direct SQL. Each list keeps a
 * map from form ID to a sub-list, filled by add. getFormQuestionsForForms returns that sub-list
 * sorted by sequence, and getForFormAndQuestion searches it.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class FormQuestionsList extends BaseDatasetList {
    private static final long serialVersionUID = 1L;
    public static FormQuestionsList allInstance = null;
	public FormQuestionsList() throws Exception {
		
		exampleElement = new FormQuestions();

	}
	
    public void populateList() throws Exception {selectAll();}
		
	public void selectAll() throws Exception{
	Cursor rs;
	// Appends rows straight to the inherited list in formQuestionID order; unlike add, this leaves
	// formQuestionsHash untouched.
	rs = DBInterface.executeQuery("select * from formQuestions order by formQuestionID");
        while (rs.moveToNext()){
            FormQuestions f = new FormQuestions();
            f.populateFromResultSet(rs);
            list.add(f);}

        DBInterface.closeResultSet(rs);	
	}
	
    private static FormQuestionsList getFormQuestionsList(String sqlStmt) throws Exception {
        FormQuestionsList result = new FormQuestionsList();
        Cursor rs = DBInterface.executeQuery(sqlStmt);
        while (rs.moveToNext()){
            FormQuestions anObj = new FormQuestions();
            anObj.populateFromResultSet(rs);
            // The static type FormQuestions selects the add overload below, so each row is also
            // filed under its form ID.
            result.add(anObj);
        }
        DBInterface.closeResultSet(rs);
        return result;
    }
	
	/**
	 * Returns the last row the query yields, or a blank FormQuestions when it yields none.
	 */
	private static FormQuestions getFormQuestions(String sqlStmt) throws Exception {
		FormQuestions result = new FormQuestions();		
		Cursor rs = DBInterface.executeQuery(sqlStmt);
		while (rs.moveToNext()){
			result = new FormQuestions();
			result.populateFromResultSet(rs);			
		}
		DBInterface.closeResultSet(rs);
		return result;
	}
	
    /**
     * Loaded once and then shared. Database changes made after the first call, other than through
     * BaseDB, are not seen through this instance.
     */
    public static synchronized BaseList getAllInstance() throws Exception {
        if (allInstance == null) {
            allInstance = new FormQuestionsList();
            allInstance.selectAll();
        }
        return allInstance;
    }
    
	public static FormQuestions getFromIdentifier(String identifier) throws Exception{
		return (FormQuestions)getAllInstance().getRow(identifier);
	}	

	public static FormQuestions getFromKey(int key) throws Exception{
		return (FormQuestions)getAllInstance().getRowFromKey(key);
	}	
	
    public static FormQuestionsList getFormQuestionsForQuestionnaires(Questionnaires questionnaire) throws Exception{
        // The ID is joined into the SQL as a number, and each call runs a fresh query apart from
        // the shared instance.
        String sqlStmt = " select * from FormQuestions  where  QuestionnaireID = " + questionnaire.getQuestionnaireID();
        return getFormQuestionsList(sqlStmt);
    }	

	private HashMap formQuestionsHash = new HashMap();
	
    public FormQuestionsList getFormQuestionsForForms(Forms form) throws Exception{
    	// The map key is the boxed long from getFormID, matching the keys put by add. A form with
    	// no entry gets a new empty list rather than null.
    	FormQuestionsList list = (FormQuestionsList)formQuestionsHash.get(form.getFormID());
    	if(list == null) list = new FormQuestionsList();
    	// Sorts the stored sub-list in place, so the map entry itself stays in sequence order for
    	// later calls.
    	list.sort();
        return list;
    }

	private void sort() {
		Collections.sort(list, SEQUENCE_ORDER);		
	}
	
	static final Comparator<BaseDB> SEQUENCE_ORDER = 
		new Comparator<BaseDB>() {
			public int compare(BaseDB e1, BaseDB e2) {
				FormQuestions s1 = (FormQuestions) e1;
				FormQuestions s2 = (FormQuestions) e2;
				// Orders rows by ascending sequence. For example, sequences 3 and 1 give 2, so the
				// second row sorts first.
				return (int)(s1.getSequence() - s2.getSequence());
				
			}
		};

    public static FormQuestionsList getFormQuestionsForQuestions(Questions question, Questionnaires questionnaire) throws Exception{
        String sqlStmt = " select * from FormQuestions  where  QuestionID = " + question.getQuestionID() + " and  QuestionnaireID = " + questionnaire.getQuestionnaireID();
        return getFormQuestionsList(sqlStmt);
    }	

    public FormQuestions getForFormAndQuestion(Forms form, Questions question) throws Exception {
    	FormQuestionsList fqList = getFormQuestionsForForms(form);
    	for (Iterator iter = fqList.iterator(); iter.hasNext();) {
			FormQuestions element = (FormQuestions) iter.next();
			// Returns the first row in sequence order whose question ID matches, or null when the
			// form has no such question.
			if(element.getFormID() == form.getFormID() &&
					question.getQuestionID() == element.getQuestionID())
				return element;
		}
    	return null;
    }

	// Also indexes the item by form ID for getFormQuestionsForForms
	public void  add(FormQuestions item) throws Exception
	{
		// The base add keeps the flat list. The sub-list is then filled through its own list field
		// directly, so its own map stays empty.
		super.add(item);
		
    	FormQuestionsList list = (FormQuestionsList)formQuestionsHash.get(item.getFormID());
    	if(list == null) {
    		list = new FormQuestionsList();
    		formQuestionsHash.put(item.getFormID(),list);
    	}
		list.list.add(item);
	}	

}
