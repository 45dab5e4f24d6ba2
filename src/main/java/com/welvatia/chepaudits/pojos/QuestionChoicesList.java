/*
 * Loads rows of the QuestionChoices table into lists of QuestionChoices records and turns those
 * lists into arrays for a choice dialog. getAllInstance builds one full list on first use, and
 * getFromIdentifier and getFromKey search it. The finders by questionnaire, question or choice run
 * a new query on every call. The array builders split each choice identifier at its first "-": the
 * part before it is a code, and the part after it is a label key that LocalisedLabelsList
 * translates.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.language.LocalisedLabelsList;

import java.util.ArrayList;
import java.util.Iterator;

public class QuestionChoicesList extends BaseDatasetList {

	private static final long serialVersionUID = 1L;
	/**
	 * Shared full list. It is null until the first getAllInstance call and then stays set.
	 */
	public static QuestionChoicesList allInstance;

	public QuestionChoicesList() throws Exception{
		super();
		exampleElement= new QuestionChoices();
	}


	@Override
	public void populateList() throws Exception {
		selectAll();
	}


	public void selectAll() throws Exception{
		Cursor rs;
		// Ordering by sequence means that array positions built from this list follow the stored
		// sequence.
		rs = DBInterface.executeQuery("select * from " + "questionChoices" + " order by sequence");
		while(rs.moveToNext()) {
			QuestionChoices obj = new QuestionChoices();
			obj.populateFromResultSet(rs);
			list.add(obj);
		}
		DBInterface.closeResultSet(rs);
	}

	
	
	private static QuestionChoicesList getQuestionChoicesList(String query) throws Exception{
		QuestionChoicesList result = new QuestionChoicesList();
		Cursor rs;
		rs = DBInterface.executeQuery(query);
		while(rs.moveToNext()) {
			QuestionChoices obj = new QuestionChoices();			
			obj.populateFromResultSet(rs);
			result.add(obj);
		}
		DBInterface.closeResultSet(rs);
		return result;
	}
	
	
	/**
	 * Returns the last row the query yields. When there are no rows it returns a blank
	 * QuestionChoices, never null.
	 */
	private static QuestionChoices getQuestionChoices(String query) throws Exception{
		QuestionChoices result = new QuestionChoices();
		Cursor rs;
		rs = DBInterface.executeQuery(query);
		while(rs.moveToNext()) {
			result = new QuestionChoices();			
			result.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);
		return result;
	}
	

	/**
	 * Loads the shared full list on the first call. Synchronized so concurrent first calls load it
	 * only once. Later table changes, other than through BaseDB, are not seen while allInstance stays set.
	 */
	public static synchronized BaseList getAllInstance() throws Exception{
		if (allInstance == null) {
			allInstance = new QuestionChoicesList();
			allInstance.selectAll();
		}
		return allInstance;
	}
	
	/**
	 * Both lookups search the cached full list, so they do not see rows added to the table after
	 * it was loaded.
	 */
	public static QuestionChoices getFromIdentifier(String code) throws Exception{
		return (QuestionChoices) (getAllInstance().getRow(code));
	}

	public static QuestionChoices getFromKey(int key) throws Exception {
		return (QuestionChoices) (getAllInstance().getRowFromKey(key));
	}


	// QuestionChoices table
	
	public static QuestionChoicesList getQuestionChoicesForQuestionnaires(Questionnaires questionnaire) throws Exception {
		return getQuestionChoicesList(" select * from " + "QuestionChoices" + " "+" where "+" QuestionnaireID = "+questionnaire.getQuestionnaireID()+" order by sequence");
	}
	
	public static QuestionChoicesList getQuestionChoicesForQuestions(Questions question) throws Exception {
		return getQuestionChoicesList(" select * from " + "QuestionChoices" + " "+" where "+" QuestionID = "+question.getQuestionID()+" order by sequence");
	}
	
	public static QuestionChoicesList getQuestionChoicesForChoices(Choices choice) throws Exception {
		return getQuestionChoicesList(" select * from " + "QuestionChoices" + " "+" where "+" ChoiceID = "+choice.getChoiceID()+" order by sequence");
	}
	
	public static QuestionChoicesList getQuestionChoicesForQuestions(long questionID, long questionnaireID) throws Exception {
		return getQuestionChoicesList(" select * from " + "QuestionChoices" + " "+" where "+" QuestionID = "+questionID + " and "+" QuestionnaireID = "+questionnaireID+" order by sequence");
	}
	
	public ArrayList<String> getStringArray() throws Exception{
		ArrayList<String> result_list = new ArrayList<String>();	
		Iterator<BaseDB> it=this.iterator();
		// The "Please Choose" prompt goes first only when there is more than one row and the first
		// row's question is not a region. In that case the result is one entry longer than the
		// list, so three choices give four strings.
		if (this.size()>1) {
			if (((QuestionChoices)this.getRow(0)).getQuestion().isRegion()==false)
				result_list.add(LocalisedLabelsList
						.getTextForLabel("Please Choose"));
		}
		while (it.hasNext()){
			QuestionChoices qc = (QuestionChoices)it.next();
		
			// The label key is the text after the first "-". Without a "-", indexOf gives -1, so
			// substring starts at 0 and the whole identifier is looked up. For example, "A-Yes"
			// looks up "Yes".
			result_list.add(LocalisedLabelsList.getTextForLabel(qc.getChoiceIdent().substring(qc.getChoiceIdent().indexOf("-")+1)));
		}

		return result_list;
	}
	
	// Create just the choices list for the dialog; an ident with no "-" gives its label alone
	public CharSequence[] getCharArray() throws Exception{
		CharSequence[] result = new CharSequence[this.size()];	
		Iterator<BaseDB> it=this.iterator();
		
		int i=0;
		while (i<this.size()) {
			QuestionChoices qc = (QuestionChoices)list.get(i);
			String ident = qc.getChoiceIdent();
			// Keeps the code prefix and its "-" in front of the translated label, so "A-Yes"
			// becomes "A-" plus the label for "Yes". The result has exactly one entry per row,
			// with no prompt.
			result[i] = (ident.indexOf("-") < 0 ? "" : ident.substring(0,ident.indexOf("-")) + "-") + LocalisedLabelsList.
			getTextForLabel(qc.getChoiceIdent().
			substring(qc.getChoiceIdent().indexOf("-")+1));
			i++;
		}
		return result;
	}

	
	public long[] getIDArray() throws Exception{
		// Slot 0 is always 0, so the ID of the choice at list index i sits at i+1. Three choices
		// give [0, id1, id2, id3].
		long[] result = new long[this.size()+1];	
		result[0] = 0;
		Iterator<BaseDB> it=this.iterator();
		int i=1;
		while (it.hasNext()){
			QuestionChoices qc = (QuestionChoices)it.next();
			result[i] = qc.getChoiceID();
			i++;
		}
		return result;
	}

	public QuestionChoices getRowFromChoiceID(long choiceID) throws Exception {
		Iterator<BaseDB> it=this.iterator();
		while (it.hasNext())  {
			QuestionChoices qc = (QuestionChoices)it.next();
			// Scans in list order and returns the first match. Returns null when no row has that
			// choice ID.
			if (qc.getChoiceID()== choiceID) {
				return qc;
			}
		}

		return null;
	}
	
	/**
	 * Picks the longest string by character count, and the first one wins a tie. The "Please
	 * Choose" prompt is included whenever getStringArray adds it.
	 */
	public String getWidest() throws Exception{
		String result = "";
		
		ArrayList<String> strings = getStringArray();
		for (String string:strings) {
			if (string.length()>result.length()) result = string;
		}
		return result;
	}
	
	/**
	 * Runs a fresh query for the question's choices. The code is matched case-insensitively
	 * against the identifier text before its first "-" ("" when it has none). Returns null when
	 * nothing matches.
	 */
	public static QuestionChoices getFromCodeIdentifier(String code, Questions question) throws Exception{
		QuestionChoices result=null;
		
		QuestionChoicesList qcl = getQuestionChoicesForQuestions(question);
		
		Iterator<BaseDB> it = qcl.iterator();
		while (it.hasNext()) {
			QuestionChoices questionChoice = (QuestionChoices) it.next();
			if ((questionChoice.getIdentifier().indexOf("-") < 0 ? "" : questionChoice.getIdentifier().substring(0,questionChoice.getIdentifier().indexOf("-"))).equalsIgnoreCase(code)
					&& questionChoice.getQuestionID()==question.getQuestionID())	{
				result = questionChoice;
				break;
			}
		}
		return result;
	}

	public String[] getAnswerArray() throws Exception{
		String[] result = new String[this.size()];	
		Iterator<BaseDB> it=this.iterator();
		int i=0;
		while (i<this.size()) {
			QuestionChoices qc = (QuestionChoices)list.get(i);
			// Raw identifiers, code and label key together, without translation.
			result[i] = qc.getChoiceIdent();
			i++;
		}
		return result;
	}
	
	public String[] getCodeArray() throws Exception{
		String[] result = new String[this.size()];	
		Iterator<BaseDB> it=this.iterator();
		int i=0;
		while (i<this.size()) {
			QuestionChoices qc = (QuestionChoices)list.get(i);
			String answer = qc.getChoiceIdent();
			// Each identifier must contain a "-". Otherwise indexOf returns -1 and substring(0,
			// -1) throws StringIndexOutOfBoundsException.
			result[i] = answer.substring(0,answer.indexOf("-"));
			i++;
		}
		return result;
	}

}
