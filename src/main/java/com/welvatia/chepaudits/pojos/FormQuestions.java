/*
 * Holds one FormQuestions row and resolves its questionnaire, form and question links into objects
 * taken from the shared QuestionnairesList, FormsList and QuestionsList instances. The
 * questionnaire and form are looked up as soon as their IDs or identifiers are set, but the
 * question is stored as a bare ID and loaded later by getQuestion. The string setters parse their
 * argument and hand it to the numeric setters. getCreateStatement supplies the table DDL along
 * with a composite index.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

/**
 * One row of the FormQuestions table, placing a question on a form within a questionnaire, with a
 * sequence and an enable expression. The questionnaire, form and question are held as objects, and
 * the ID getters read from those objects; only the question ID falls back to its long field.
 */
public class FormQuestions extends BaseDataset {
    private static final long serialVersionUID = 1L;

    public final static String FORM_QUESTION_I_D = "Form Question I D";
    public final static String QUESTIONNAIRE_I_D = "Questionnaire I D";
    public final static String FORM_I_D = "Form I D";
    public final static String QUESTION_I_D = "Question I D";
    public final static String SEQUENCE = "Sequence";
    public final static String ENABLE_EXPRESSION = "Enable Expression";
    public long getFormQuestionID(){return formQuestionID;}
    public String getStrFormQuestionID(){return Long.toString(formQuestionID);}
    /**
     * Returns 0 only when questionnaire is null; the constructor installs an empty Questionnaires,
     * so by default the value comes from that object.
     */
    public long getQuestionnaireID(){
        if (questionnaire != null)
            return questionnaire.getQuestionnaireID();
        else
            return 0;
    }
    public String getQuestionnaireIdent() throws Exception{
        if (questionnaire != null)
            return questionnaire.getIdentifier();
        else
            return "";}
    public long getFormID(){
        if (form != null)
            return form.getFormID();
        else
            return 0;
    }
    public String getFormIdent() throws Exception{
        if (form != null)
            return form.getIdentifier();
        else
            return "";
    }
    /**
     * Reads the resolved question, or the ID stored by setQuestionID until getQuestion has loaded
     * the row.
     */
    public long getQuestionID(){
        if (question != null)
            return question.getQuestionID();
        else
            return questionID;
    }
    
    /**
     * Reads only the loaded question. After setQuestionID clears it, this returns an empty string
     * until getQuestion is called, even though getQuestionID already reports the stored ID.
     */
    public String getQuestionIdent() throws Exception{
        if (question != null)
            return question.getIdentifier();
        else
            return "";}    
    public long getSequence(){return sequence;}
    public String getStrSequence(){return Long.toString(sequence);}
    public String getEnableExpression(){return enableExpression;}

    /**
     * These long IDs mirror the linked objects. The questionnaire and form getters ignore them,
     * and only questionID is read back, as the fallback in getQuestionID.
     */
    long formQuestionID = 0;
    long questionnaireID = 0;
    long formID = 0;
    long questionID = 0;
    long sequence = 0;
    String enableExpression = "";

    /**
     * Starts null, unlike questionnaire and form, so a fresh row reports questionID until
     * getQuestion or setQuestionIdent fills it.
     */
    Questions question; // questionID
    Questionnaires questionnaire; // questionnaireID
    Forms form; // formID

    /**
     * Names the table and key column in the inherited fields. The empty Questionnaires and Forms
     * keep the ID and identifier getters from meeting null before the setters run.
     */
    public FormQuestions() throws Exception{
        tableName = "FormQuestions";
        primaryKey = "formQuestionID";
        questionnaire = new Questionnaires();
        form = new Forms();
    }


    public void setFormQuestionID(long pformQuestionID){formQuestionID = pformQuestionID;}

    /**
     * Long.valueOf throws NumberFormatException on empty or non-numeric text, and formQuestionID
     * then keeps its old value.
     */
    public void setStrFormQuestionID(String pformQuestionID){formQuestionID = Long.valueOf(pformQuestionID).longValue();}
    public boolean validateFormQuestionID(ValidationList vals){
        return true;   }

    public void setQuestionnaireID(long pquestionnaireID) throws Exception {
        // Zero counts as no link, so the current questionnaire object and questionnaireID stay as
        // they were. A non-zero key is resolved through the cached list, and questionnaireID is
        // then copied from the returned row rather than from the argument.
        if (pquestionnaireID != 0) {
            questionnaire = (Questionnaires)QuestionnairesList.getAllInstance().getRowFromKey(pquestionnaireID);
            questionnaireID = questionnaire.getQuestionnaireID();
        }
    }
    public void setQuestionnaireID(Long pquestionnaireID) throws Exception {
        // Unboxes and narrows to int before reaching the long overload, so a null argument throws
        // NullPointerException.
        setQuestionnaireID(pquestionnaireID.intValue());
    }
    public void setStrQuestionnaireID(String pquestionnaireID) throws Exception {
        // Integer.parseInt throws NumberFormatException on non-numeric text and on values outside
        // the int range.
        setQuestionnaireID(Integer.parseInt(pquestionnaireID));
    }
    public void setQuestionnaireIdent(String identifier) throws Exception{
        // Looks the questionnaire up by identifier rather than by key and then copies its ID, so
        // questionnaireID follows whatever row the list returns.
        questionnaire = (Questionnaires)QuestionnairesList.getAllInstance().getRow(identifier);
        questionnaireID = questionnaire.getQuestionnaireID();}
    public Questionnaires getQuestionnaire(){return questionnaire;}

    public boolean validateQuestionnaireID(ValidationList vals){
        return true;   }

    /**
     * Follows the same rule as setQuestionnaireID: zero leaves the existing Forms object in place,
     * and any other key replaces it with the cached row from FormsList.
     */
    public void setFormID(long pformID) throws Exception{if(pformID != 0){form = (Forms)FormsList.getAllInstance().getRowFromKey(pformID);formID = form.getFormID();}}
    public void setFormID(Long pformID) throws Exception {
        setFormID(pformID.intValue());
    }
    public void setFormIdent(String identifier) throws Exception{
        form = (Forms)FormsList.getAllInstance().getRow(identifier);
        formID = form.getFormID();}
    public Forms getForm(){return form;}

    /**
     * Takes the given object as it is, without going through FormsList; a null argument throws
     * when its ID is read.
     */
    public void setForm(Forms pform) {
        form = pform;
        formID = form.getFormID();
    }

    public void setStrFormID(String pID) throws Exception {
        setFormID(Integer.parseInt(pID));
    }

    public boolean validateFormID(ValidationList vals){
        return true;   }

    /**
     * Stores only the ID and drops any loaded question. The Questions object is resolved on demand
     * by getQuestion.
     */
    public void setQuestionID(long pquestionID) throws Exception{
        // Clearing question makes getQuestion reload for the new ID. Without it, getQuestionID and
        // getQuestionIdent would keep reporting the old question.
        questionID = pquestionID;
        question = null;
    }
    public void setQuestionID(Long pquestionID) throws Exception {
        setQuestionID(pquestionID.intValue());
    }
    /**
     * Loads from the cached QuestionsList on the first call after questionID was set.
     */
    public Questions getQuestion() throws Exception{
        // Example: after setQuestionID(42), the first call loads key 42, and later calls return
        // that same object until setQuestionID runs again.
        if (question == null)
            question = (Questions)QuestionsList.getAllInstance().getRowFromKey(questionID);
        return question;}
    public void setQuestionIdent(String identifier) throws Exception{
        // Unlike setQuestionID, this resolves the question at once, so getQuestionIdent works
        // without a prior getQuestion call.
        question = (Questions)QuestionsList.getAllInstance().getRow(identifier);
        questionID = question.getQuestionID();}

    public void setStrQuestionID(String pID) throws Exception {
        setQuestionID(Integer.parseInt(pID));
    }

    public boolean validateQuestionID(ValidationList vals){
        return true;   }

    public void setSequence(long psequence){sequence = psequence;}

    public void setStrSequence(String psequence){sequence = Long.valueOf(psequence).longValue();}
    public boolean validateSequence(ValidationList vals){
        return true;   }

    public void setEnableExpression(String penableExpression){enableExpression = penableExpression;}

    public boolean validateEnableExpression(ValidationList vals){
        return true;   }

    public String getCreateStatement(){
        // Every column is NOT NULL, EnableExpression defaults to an empty string, and the index
        // covers queries that filter on QuestionnaireID together with FormID.
        return " CREATE TABLE FormQuestions (  \tFormQuestionID int NOT NULL,  \tQuestionnaireID int NOT NULL,  \tFormID int NOT NULL,  \tQuestionID int NOT NULL,  \tSequence int NOT NULL,  \tEnableExpression nvarchar(255)  default '' not null,   primary key(FormQuestionID)  );  create index IX_QuestionnaireIDFormID2 on FormQuestions(QuestionnaireID,FormID); ";
    }

}
