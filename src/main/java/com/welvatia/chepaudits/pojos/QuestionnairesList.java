package com.welvatia.chepaudits.pojos;

import android.app.Activity;
import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.tql.TQLInterpreter;

import java.util.Iterator;

/**
 * Rows of the Questionnaires table, plus the shared cache of all rows and the questionnaire
 * currently in use.
 */
public class QuestionnairesList extends BaseDatasetList
{
	private static final long serialVersionUID = 1L;

	public static QuestionnairesList allInstance;
	private static Questionnaires currentQuestionnaire;

	public QuestionnairesList() throws Exception
	{
		super();

		exampleElement = new Questionnaires();
	}

	public void populateList() throws Exception
	{
		selectAll();
	}

	/**
	 * Select all the rows in this table into the internal list
	 *
	 */
	public void selectAll() throws Exception
	{	// Define the statement used to obtain all possible rows in this table
		// Ordered by key, so the cached list holds questionnaires in ascending questionnaireID
		// order.
		String thisStatement = "select * from questionnaires order by questionnaireID";

		Cursor resultSet;
		resultSet = DBInterface.executeQuery(thisStatement);

		while (resultSet.moveToNext())
		{
			Questionnaires thisRow= new Questionnaires();
			thisRow.populateFromResultSet(resultSet);
			list.add(thisRow);
		}
		DBInterface.closeResultSet(resultSet);
	}

	private static QuestionnairesList getQuestionnairesList(String statement) throws Exception
	{	// method used repeatedly to construct getters
		QuestionnairesList thislist = new QuestionnairesList();
		Cursor resultSet = DBInterface.executeQuery(statement);

		while ( resultSet.moveToNext() )
		{
			Questionnaires thisRow = new Questionnaires();
			thisRow.populateFromResultSet(resultSet);
			thislist.add(thisRow);
		}

		DBInterface.closeResultSet(resultSet);
		return thislist;
	}

	/**
	 * Keeps only the last row the query returns. With no rows it returns a blank Questionnaires,
	 * never null.
	 */
	private static Questionnaires getQuestionnaires(String statement) throws Exception
	{	// method used repeatedly to construct getters
		Questionnaires thisRow = new Questionnaires();
		Cursor resultSet = DBInterface.executeQuery(statement);

		while ( resultSet.moveToNext() )
		{
			thisRow = new Questionnaires();
			thisRow.populateFromResultSet(resultSet);
		}

		DBInterface.closeResultSet(resultSet);
		return thisRow;
	}

	/**
	 * Loaded once and kept. Rows written later other than through BaseDB are not seen until allInstance is set back to null.
	 */
	public static synchronized BaseList getAllInstance() throws Exception
	{
		if (allInstance == null)
		{
			allInstance = new QuestionnairesList();
			allInstance.selectAll();
		}

		return allInstance;
	}

	public static Questionnaires getFromIdentifier(String identifier) throws Exception
	{	// Interface to the base list method
		return (Questionnaires)getAllInstance().getRow(identifier);
	}

	public static Questionnaires getFromKey(int key) throws Exception
	{	// Interface to the base list method
		return (Questionnaires)getAllInstance().getRowFromKey(key);
	}

	// Used to get rows from one table by the parent's primarykey
	public static QuestionnairesList getQuestionnairesForProjects(Projects parent) throws Exception
	{	// getter construct returns list of child rows related to parent row
		// will return empty list if no child rows exist
		return getQuestionnairesList(" select * from Questionnaires " +
					                  " where " +
									  " ProjectID = " +
									  parent.getProjectID());
	}

	// Used to get rows from one table by the parent's primarykey
	public static QuestionnairesList getQuestionnairesForCaptions(Captions parent) throws Exception
	{	// getter construct returns list of child rows related to parent row
		// will return empty list if no child rows exist
		return getQuestionnairesList(" select * from Questionnaires " +
					                  " where " +
									  " CaptionID = " +
									  parent.getCaptionID());
	}

	// Used to get rows from one table by the parent's primarykey
	public static QuestionnairesList getQuestionnairesForQuestionnaire(Questionnaires parent) throws Exception
	{	// getter construct returns list of child rows related to parent row
		// will return empty list if no child rows exist
		return getQuestionnairesList(" select * from Questionnaires " +
					                  " where " +
									  " OriginalID = " +
									  parent.getQuestionnaireID());
	}

	/**
	 * On first use, the current questionnaire is restored from the stored ID and set up fully
	 * through setCurrentQuestionnaire. If the lookup yields null, the field stays null and the
	 * next call tries again.
	 */
	public static Questionnaires getCurrentQuestionnaire(Activity activity) throws Exception
	{
		if (currentQuestionnaire == null)
		{
			long id = WelvaTiaProperties.getCurrentQuestionnaireID(activity);
			currentQuestionnaire = QuestionnairesList.getFromKey((int)id);
			QuestionnairesList.setCurrentQuestionnaire(currentQuestionnaire,activity);
		}
		return currentQuestionnaire;
	}

	/**
	 * Question lists and the TQL output list are cleared on every call, including when clearing
	 * with null, so nothing from the previous questionnaire survives.
	 */
	public static void setCurrentQuestionnaire(Questionnaires pcurrentQuestionnaire,Activity activity) throws Exception
	{
		Logger.timingLog("Starting Q");
		QuestionFactory.resetLists();
		TQLInterpreter.clearOutList();

		// Null unsets the current questionnaire. The stored ID is left unchanged.
		if (pcurrentQuestionnaire == null)
		{
			// clear out current questions
			if (currentQuestionnaire != null)
			{
				// remove questions from questions in this questionnaire
				FormsList fsl = FormsList.getFormsForQuestionnaire(currentQuestionnaire);
				for (Iterator iterator = fsl.iterator(); iterator.hasNext();)
				{
					Forms f = (Forms) iterator.next();
					f.clearQuestions();
				}
			}
			currentQuestionnaire = null;
			return;
		}

		// Clears the current call's answers before switching, so none carry over to the new
		// questionnaire.
		CallsList.getCurrentCall(activity).setAnswers(null);

		currentQuestionnaire = pcurrentQuestionnaire;
		WelvaTiaProperties.setCurrentQuestionnaireID(pcurrentQuestionnaire.getQuestionnaireID(),activity);
		Logger.timingLog("Starting Q");
		// Must run after currentQuestionnaire is assigned, because the forms are loaded for that
		// field.
		FormsList fsl = FormsList.getFormsForQuestionnaire(currentQuestionnaire);
		currentQuestionnaire.setForms(fsl);
	}

}
