package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

import java.util.Iterator;

// Data holding and access for the list of Questionnaire Forms.
public class QuestionnaireFormsList extends BaseDatasetList{  
  
  private static final long serialVersionUID = 1;
  public static QuestionnaireFormsList allInstance;

 	/**
	 * Constructor.
	 * Sets up the example element of the list.
	 * @throws Exception 
   */
   public QuestionnaireFormsList() throws Exception{
   	super();
   	exampleElement= new QuestionnaireForms();
   }

/**
 * Populate the list.
 * @throws Exception 
 */
  @Override
  public void populateList() throws Exception {
	selectAll();
  }

/**
 * Loads all entries from the QuestionnaireForms table into the list
 * @throws Exception 
 */
  public void selectAll() throws Exception {
	Cursor rs;
		// Full table load, ordered by sequence.
		rs = DBInterface.executeQuery("select * from " + "questionnaireForms" + " order by sequence");
		while(rs.moveToNext()) {
			QuestionnaireForms obj = new QuestionnaireForms();
			obj.populateFromResultSet(rs);
			list.add(obj);
		}
		DBInterface.closeResultSet(rs);
	}
 
 /**
	 * Returns the list of QuestionnaireForms for the SQL provided.
	 * @param query SQL Query
	 * @return list of QuestionnaireForms
	 * @throws Exception 
   */
  private static QuestionnaireFormsList getQuestionnaireFormsList(String query) throws Exception{
	// Each call builds a new list from the query. The result is not cached and does not touch
	// allInstance.
	QuestionnaireFormsList result = new QuestionnaireFormsList();
	Cursor rs;
	rs = DBInterface.executeQuery(query);
	while(rs.moveToNext()) {
		QuestionnaireForms obj = new QuestionnaireForms();			
		obj.populateFromResultSet(rs);
		result.add(obj);
	}
	DBInterface.closeResultSet(rs);
	return result;
  }
  
/**
 * Returns the last QuestionnaireForms row for the SQL provided.
 * @param query SQL Query
 * @return QuestionnaireForms 
 * @throws Exception 
 */
 private static QuestionnaireForms getQuestionnaireForms(String query) throws Exception{
	// Keeps only the last row. With no rows it returns an empty QuestionnaireForms, never null.
	QuestionnaireForms result = new QuestionnaireForms();
	Cursor rs;
	rs = DBInterface.executeQuery(query);
	while(rs.moveToNext()) {
		result = new QuestionnaireForms();			
		result.populateFromResultSet(rs);
	}
	DBInterface.closeResultSet(rs);
	return result;
  }
  
  /**
	 * @return An instance of the complete QuestionnaireForms list
 * @throws Exception 
   */
  public static synchronized BaseList getAllInstance() throws Exception{
	// Shared full list, kept once a load succeeds. Synchronized so concurrent first calls load it
	// only once.
	if (allInstance == null) {
		QuestionnaireFormsList all = new QuestionnaireFormsList();
		all.selectAll();
		allInstance = all;
	  }
	  return allInstance;
  }
  
  
  /**
	 * @return The QuestionnaireForms corresponding to the specified code
 * @throws Exception 
   */
  public static QuestionnaireForms getFromIdentifier(String code) throws Exception{
 	return (QuestionnaireForms) (getAllInstance().getRow(code));
  }
 
    /**
	 * Allows access to a single instance using the primary key.
	 */
    public static QuestionnaireForms getFromKey(int primaryKey) throws Exception{
	return (QuestionnaireForms) (getAllInstance().getRowFromKey(primaryKey));
  } 

  
  
	// QuestionnaireForms table
	
	public static QuestionnaireFormsList getQuestionnaireFormsForForms(Forms form) throws Exception {
		// These filtered lookups query the table directly, so they see rows the cached allInstance
		// may lack.
		return getQuestionnaireFormsList(" select * from " + "QuestionnaireForms" + " "+" where "+" FormID = "+form.getFormID()+" order by sequence ");
	}
	
	public static QuestionnaireFormsList getQuestionnaireFormsForQuestionnaire(Questionnaires questionnaire) throws Exception {
		return getQuestionnaireFormsList(" select * from " + "QuestionnaireForms" + " "+" where "+" QuestionnaireID = "+questionnaire.getQuestionnaireID()+" order by sequence ");
	}
	
	public static QuestionnaireFormsList getQuestionnaireFormsForItemLists(ItemLists itemList) throws Exception {
		return getQuestionnaireFormsList(" select * from " + "QuestionnaireForms" + " "+" where "+" ItemListID = "+itemList.getItemListID()+" order by sequence ");
	}
	
	/**
	 * Scans the cached full list instead of querying, so rows added after it loaded are missed.
	 * IDs come from the linked records. Returns the first match, or null.
	 */
	public static QuestionnaireForms getQuestionnaireFormsForForms(long questionnaireID, long formID) throws Exception {
		Iterator<BaseDB> it = QuestionnaireFormsList.getAllInstance().iterator();
		while (it.hasNext()) {
   		 	QuestionnaireForms obj = (QuestionnaireForms) it.next();
   		 	if (obj.getQuestionnaireID()==questionnaireID && obj.getFormID()==formID) {
   		 		return obj;
   		 	}
    	}
		return null;
	}

	/**
	 * Searches this list only and matches with Forms.equals. Returns the first match, or null.
	 */
	public QuestionnaireForms getQuestionnaireFormForForm(Forms form) throws Exception {
		  for (int i = 0; i< list.size(); i++) {
			  QuestionnaireForms qForm = (QuestionnaireForms) list.get(i);
			  if (qForm.getForm().equals(form)) return qForm;
		  }
		  return null;
	  }
}
