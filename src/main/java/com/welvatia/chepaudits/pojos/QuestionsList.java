/*
 * Loads Questions rows from the database into a list and offers lookups over them. getAllInstance
 * builds one shared list of every question, ordered by questionID, on the first call and returns
 * that same list afterwards; the static finders walk it. getQuestionsList and getQuestions run a
 * given SQL query, create a Questions object for each cursor row, and close the cursor after the
 * loop.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.util.Iterator;

public class QuestionsList extends BaseDatasetList {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared list filled by getAllInstance; once set it is reused, so rows added to the database
	 * later are not seen until this field is reset.
	 */
	public static QuestionsList allInstance;


	public QuestionsList() throws Exception {
		super();
		this.exampleElement = new Questions();
	}

	@Override
	public void populateList() throws Exception {
		selectAll();
	}

	/**
	 * Appends every row to list in questionID order; nothing here empties list first, so a second
	 * call adds the rows again.
	 */
	public void selectAll() throws Exception {
		Cursor cursor = DBInterface.executeQuery(
				"select * from questions order by questionID");
		while (cursor.moveToNext()) {
			Logger.timingLog("Adding next Question");
			Questions questions = new Questions();
			questions.populateFromResultSet(cursor);
			Logger.timingLog("Adding toList");
			list.add(questions);
		}
		DBInterface
				.closeResultSet(cursor);
	}

	private static QuestionsList getQuestionsList(String sql) throws Exception {
		QuestionsList questionsList = new QuestionsList();
		Cursor cursor = DBInterface.executeQuery(sql);
		while (cursor.moveToNext()) {
			Questions questions = new Questions();
			questions.populateFromResultSet(cursor);
			questionsList.add(questions);
		}
		DBInterface
				.closeResultSet(cursor);
		return questionsList;
	}

	/**
	 * Keeps only the last row the query returns; with no rows it returns a fresh Questions with
	 * questionID 0 rather than null.
	 */
	private static Questions getQuestions(String sql) throws Exception {
		Questions questions = new Questions();
		Cursor cursor = DBInterface.executeQuery(sql);
		while (cursor.moveToNext()) {
			questions = new Questions();
			questions.populateFromResultSet(cursor);
		}
		DBInterface
				.closeResultSet(cursor);
		return questions;
	}


    // Typical Utility accessors.
    public synchronized static BaseList getAllInstance() throws Exception {
        // The method is synchronized, so concurrent first calls build and load the list only once.
        if (allInstance == null) {
            allInstance = new QuestionsList();
            allInstance.selectAll();
        }
        return allInstance;
    }

    public static Questions getFromIdentifier(String identifier) throws Exception {
        return (Questions) getAllInstance().getRow(identifier);
    }

    public static Questions getFromKey(int key) throws Exception {
        return (Questions) getAllInstance().getRowFromKey(key);
    }

	/**
	 * caption is matched case-insensitively against the caption's default caption. Single
	 * quotes are doubled for the SQL literal, so "Pallet's" becomes 'PALLET''S'.
	 */
	public static Questions getQuestionsForCaptions(String caption, long formID)
			throws Exception {
		// Joins through FormQuestions for the current questionnaire and the given form; when
		// several questions share the caption the last row returned wins, and when none match an
		// empty Questions comes back.
		return getQuestions(" select * from Questions q,"+ "Captions c,"+ "FormQuestions f " +

			" where " +

			" q.CaptionID = c.CaptionID " +

			" and " +

			" q.QuestionID = f.QuestionID " +

			" and " +

			" f.QuestionnaireID = " +
				QuestionnairesList.getCurrentQuestionnaire( BaseWelvatiaActivity.getInstance() ).getQuestionnaireID() +

			" and " +

			" f.FormID = " + formID +

			" and " +

			" upper(c.DefaultCaption) = '" + caption.toUpperCase().replace("'", "''") + "'");
	}

	/**
	 * Returns the first question, in questionID order, whose caption matches the localised Region
	 * label, or null when none does; the finders below follow the same pattern for their own
	 * labels.
	 */
	public static Questions getRegionQuestion() throws Exception {
		for (Iterator iterator = getAllInstance().iterator(); iterator.hasNext();) {
			Questions q = (Questions) iterator.next();

			if (q.isRegion()) {
				return q;
			}

		}
		return null;
	}

	public static Questions getControlTypeQuestion() throws Exception {
		for (Iterator iterator = getAllInstance().iterator(); iterator.hasNext();) {
			Questions q = (Questions) iterator.next();

			if (q.isControlType()) {
				return q;
			}
		}
		return null;
	}

	public static Questions getElementDefectTypeQuestion() throws Exception {
		for (Iterator iterator = getAllInstance().iterator(); iterator.hasNext();) {
			Questions q = (Questions) iterator.next();

			if (q.isElementDefect()) {
				return q;
			}
		}
		return null;
	}

	public static Questions getFullDefectTypeQuestion() throws Exception {
		for (Iterator iterator = getAllInstance().iterator(); iterator.hasNext();) {
			Questions q = (Questions) iterator.next();

			if (q.isFullDefect()) {
				return q;
			}
		}
		return null;
	}

}
