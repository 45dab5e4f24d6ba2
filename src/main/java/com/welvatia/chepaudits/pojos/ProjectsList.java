/*
 * Loads Projects rows through DBInterface cursors into lists, keeping one shared list of every
 * project for lookups by key or identifier and building fresh lists for filtered queries. Each
 * load turns every cursor row into a Projects through populateFromResultSet and closes the cursor
 * once the rows are read.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

/**
 * Project list
 */

public class ProjectsList extends BaseDatasetList {

	private static final long serialVersionUID = 1L;

	public ProjectsList() throws Exception {
		super();
		exampleElement = new Projects();
	}

	@Override
	public void populateList() throws Exception {
		selectAll();
	}

	public void selectAll() throws Exception {
		String sql = "";

		sql = "select * from projects order by projectID";

		Cursor rs = DBInterface.executeQuery(sql);
		// Appends to the existing list without clearing it, so calling selectAll twice on one list
		// adds each row again; rows arrive in projectID order.
		while (rs.moveToNext()) {
			Projects projects = new Projects();
			projects.populateFromResultSet(rs);
			list.add(projects);
		}
		DBInterface.closeResultSet(rs);
	}

	private static ProjectsList getProjectsList(String pstrSQL)
			throws Exception {
		// A new list, separate from the shared allInstance.
		ProjectsList element = new ProjectsList();
		Cursor rs = DBInterface.executeQuery(pstrSQL);
		while (rs.moveToNext()) {
			Projects projects = new Projects();
			projects.populateFromResultSet(rs);
			element.add(projects);
		}
		DBInterface.closeResultSet(rs);
		return element;
	}

	private static Projects getProjects(String pstrSQL) throws Exception {
		// Returns the last row read, or a blank Projects when the query yields no rows.
		Projects element = new Projects();
		Cursor rs = DBInterface.executeQuery(pstrSQL);
		while (rs.moveToNext()) {
			element = new Projects();
			element.populateFromResultSet(rs);
		}
		DBInterface.closeResultSet(rs);
		return element;
	}

	public static ProjectsList allInstance = null;

	/**
	 * Loads the table once and serves the same list after that, so rows written later other than
	 * through BaseDB are not seen. allInstance is assigned before selectAll runs, so if loading throws, later calls get
	 * the partly filled list.
	 */
	public static synchronized BaseList getAllInstance() throws Exception {

		if (allInstance == null) {
			allInstance = new ProjectsList();
			allInstance.selectAll();
		}

		return allInstance;
	}

	public static Projects getFromIdentifier(String pidentifier)
			throws Exception {
		return (Projects) getAllInstance().getRow(pidentifier);
	}

	public static Projects getFromKey(int primaryKey) throws Exception {
		return (Projects) getAllInstance()
				.getRowFromKey(primaryKey);
	}

	public static ProjectsList getProjectsForQuestionnaires(
			Questionnaires questionnaires) throws Exception {
		// Queries the database on each call instead of filtering the shared list.
		return getProjectsList(" select * from Projects " +
				" where " +
				" QuestionnaireID = " + questionnaires.getQuestionnaireID());
	}

}
