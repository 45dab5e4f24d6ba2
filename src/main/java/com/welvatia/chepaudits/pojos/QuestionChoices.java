/*
 * Holds one QuestionChoices row linking a choice to a question within a questionnaire, with a
 * sequence number. populateFromResultSet fills only the numeric IDs, and the related
 * Questionnaires, Questions and Choices objects are looked up by key from their shared lists on
 * first access and then cached. Since the ID setters do not clear these caches, a getter that
 * prefers the cached object can disagree with an ID set later.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

public class QuestionChoices extends BaseDataset {

	private static final long serialVersionUID = 1L;

	public static final String CHOICE_I_D = "Choice I D";
	public static final String QUESTION_CHOICE_I_D = "Question Choice I D";
	public static final String QUESTIONNAIRE_I_D = "Questionnaire I D";
	public static final String QUESTION_I_D = "Question I D";
	public static final String SEQUENCE = "Sequence";

	long questionChoiceID = 0;

	long questionnaireID = 0;
	/**
	 * Cached lookups, filled on first access or by the Ident setters; none is cleared when its ID
	 * field is set.
	 */
	Questionnaires questionnaire;
	long questionID = 0;
	Questions question;
	long choiceID = 0;
	Choices choice;
	long sequence = 0;

	public QuestionChoices() throws Exception {
		super();
		tableName = "QuestionChoices";
		primaryKey = "questionChoiceID";
	}

	public void setQuestionChoiceID(long pquestionChoiceID) {
		questionChoiceID = pquestionChoiceID;
	}

	public long getQuestionChoiceID() {
		return questionChoiceID;
	}

	public String getStrQuestionChoiceID() {
		return Long.toString(questionChoiceID);
	}

	public void setStrQuestionChoiceID(String pquestionChoiceID) {
		questionChoiceID = Long.valueOf(pquestionChoiceID);
	}

	public void setQuestionnaireID(long pquestionnaireID) throws Exception {
		// Only stores the key; unlike the Projects setter, it does no lookup and leaves any cached
		// questionnaire in place.
		questionnaireID = pquestionnaireID;
	}

	public void setQuestionnaireID(Long pquestionnaireID) throws Exception {
		// intValue narrows to int first, so only values in int range pass through unchanged; null
		// throws NullPointerException on unboxing.
		setQuestionnaireID(pquestionnaireID.intValue());
	}

	public void setQuestionnaireIdent(String identifier) throws Exception {
		questionnaire = (Questionnaires) QuestionnairesList.getAllInstance()
				.getRow(identifier);
		questionnaireID = questionnaire.getQuestionnaireID();
	}

	public Questionnaires getQuestionnaire() throws Exception {
		if (questionnaire == null) {

			questionnaire = (Questionnaires) QuestionnairesList.getAllInstance()
					.getRowFromKey(questionnaireID);
		}

		return questionnaire;

	}

	/**
	 * Reads the cached row, or the questionnaireID field until getQuestionnaire() or
	 * setQuestionnaireIdent has run.
	 */
	public long getQuestionnaireID() {
		if (questionnaire != null) {
			return questionnaire.getQuestionnaireID();

		} else
			return questionnaireID;
	}

	public String getQuestionnaireIdent() throws Exception {
		// Returns an empty string until the questionnaire has been cached by getQuestionnaire or
		// setQuestionnaireIdent.
		if (questionnaire != null)
			return questionnaire.getIdentifier();
		else
			return "";
	}

	public void setQuestionID(long pquestionID) throws Exception {
		questionID = pquestionID;
	}

	public void setStrQuestionID(String questionIDStr)
			throws NumberFormatException, Exception {
		// Long.parseLong throws NumberFormatException on empty or non-numeric text before the
		// setter runs; the other parseLong setters behave the same.
		setQuestionID(Long.parseLong(questionIDStr));

	}

	public void setStrQuestionnaireID(String questionnaireIDStr)
			throws NumberFormatException, Exception {
		setQuestionnaireID(Long.parseLong(questionnaireIDStr));

	}

	public void setQuestionID(Long pquestionID) throws Exception {
		setQuestionID(pquestionID.intValue());
	}

	public void setQuestionIdent(String identifier) throws Exception {

		question = (Questions) QuestionsList.getAllInstance()
				.getRow(identifier);
		questionID = question.getQuestionID();
	}

	public Questions getQuestion() throws Exception {
		if (question == null) {
			question = (Questions) QuestionsList.getAllInstance().getRowFromKey(
					questionID);
		}

		return question;
	}

	public long getQuestionID() {
		// Returns the field, not the cached question's ID, unlike getQuestionnaireID and
		// getChoiceID.
		return questionID;
	}

	public String getQuestionIdent() throws Exception {
		// Triggers the lazy question lookup on first use.
		return getQuestion().getIdentifier();
	}

	public void setChoiceID(long pchoiceID) throws Exception {
		choiceID = pchoiceID;
	}

	public void setStrChoiceID(String choiceIDStr) throws NumberFormatException,
			Exception {
		setChoiceID(Long.parseLong(choiceIDStr));

	}

	public void setChoiceID(Long pchoiceID) throws Exception {
		setChoiceID(pchoiceID.intValue());
	}

	public void setChoiceIdent(String identifier) throws Exception {
		choice = (Choices) ChoicesList.getAllInstance().getRow(identifier);
		choiceID = choice.getChoiceID();
	}

	public Choices getChoice() throws Exception {
		if (choice == null) {
			choice = (Choices) ChoicesList.getAllInstance().getRowFromKey(
					choiceID);
		}

		return choice;
	}

	public long getChoiceID() throws Exception {
		// Prefers the looked-up choice's ID over the choiceID field, and returns 0 when the lookup
		// gives null.
		if (getChoice() != null) {
			return getChoice().getChoiceID();
		} else
			return 0;

	}

	public String getChoiceIdent() throws Exception {
		return getChoice().getIdentifier();
	}

	public void setSequence(long psequence) {
		sequence = psequence;
	}

	public long getSequence() {
		return sequence;
	}

	public String getStrSequence() {
		return Long.toString(sequence);
	}

	public void setStrSequence(String psequence) {
		sequence = Long.valueOf(psequence);
	}

	@Override
	public String getIdentifier() throws Exception {
		// Identifies the row by its choice, so rows for the same choice under different questions
		// share an identifier.
		return getChoice().getIdentifier();
	}

	public boolean validateQuestionChoiceID(ValidationList validations) {
		return true;
	}

	public boolean validateQuestionnaireID(ValidationList validations) {
		return true;
	}

	public boolean validateQuestionID(ValidationList validations) {
		return true;
	}

	public boolean validateChoiceID(ValidationList validations) {
		return true;
	}

	public boolean validateSequence(ValidationList validations) {
		return true;
	}

	@Override
	public long getPrimaryKey() {
		// Returns the questionChoiceID field directly.
		return questionChoiceID;
	}

	@Override
	public void populateFromResultSet(Cursor rs) throws Exception {
		// Columns are found by name, and getColumnIndex gives -1 for a column missing from the
		// cursor. The setters used here only store IDs, so loading a row does no lookups in other
		// lists.
		setQuestionChoiceID(rs.getLong(rs.getColumnIndex("QuestionChoiceID")));
		setQuestionnaireID(rs.getLong(rs.getColumnIndex("QuestionnaireID")));
		setQuestionID(rs.getLong(rs.getColumnIndex("QuestionID")));
		setChoiceID(rs.getLong(rs.getColumnIndex("ChoiceID")));
		setSequence(rs.getLong(rs.getColumnIndex("Sequence")));
	}

	@Override
	public String getCreateStatement() {
		// Holds two statements in one string: the table, then a composite index on QuestionnaireID
		// and QuestionID.
		return " " +
		"CREATE TABLE QuestionChoices ( " + //
		" \tQuestionChoiceID int NOT NULL, " + //
		" \tQuestionnaireID int NOT NULL, " + //
		" \tQuestionID int NOT NULL, " + //
		" \tChoiceID int NOT NULL, " + //
		" \tSequence int NOT NULL, " + //
		"  primary key(QuestionChoiceID) " + //
		" ); " + //
		" " + //
		"create index IX_QuestionnaireIDQuestionID on QuestionChoices(QuestionnaireID,QuestionID); " + //
		"";
	}
}
