/*
 * Holds one answer row of the Answers table: the call and question it belongs to, an optional
 * item, choice and picture blob, and a numeric, text and date value. Each linked record is kept
 * both as a plain id and as a cached object. The id getters prefer the cached object's id, and the
 * object is loaded on demand from its list by id or set by an identifier lookup. Overrides of the
 * base dataset supply row loading from a Cursor, the table schema and indices, cloning, and an XML
 * fragment for export. Deleting also detaches the answer from the questions held in the question
 * factory.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.BaseDateUKLocale;
import com.welvatia.chepaudits.database.ValidationList;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Iterator;
import java.util.Locale;

public class Answers extends BaseDataset {

    public static final String ANSWER_I_D = "Answer I D";
    public static final String CALL_I_D = "Call I D";
    public static final String QUESTION_I_D = "Question I D";
    public static final String ITEM_I_D = "Item I D";
    public static final String CHOICE_I_D = "Choice I D";
    public static final String NUMERIC_ANSWER = "Numeric Answer";
    public static final String TEXT_ANSWER = "Text Answer";
    public static final String DATE_TIME_ANSWER = "Date Time Answer";
    public static final String PICTURE_BLOB_I_D = "Picture Blob I D";
    private static final long serialVersionUID = 1L;
    /**
     * An id of 0 means unset. For answerID it means the row is not stored yet (see isCreated), and
     * getXML skips item and choice ids that are not above 0.
     */
    long answerID, callID, questionID, itemID, choiceID;
    /**
     * -1 marks no value: getXML writes the numeric answer only when it is 0 or more, so any
     * negative value is treated as absent.
     */
    double numericAnswer;
    String textAnswer;
    BaseDate dateTimeAnswer;
    long pictureBlobID;
    /**
     * Cached related rows, filled on demand or by the ident setters. Once a row is cached, the
     * matching id getter returns that row's id rather than the plain id field.
     */
    Calls call;
    Choices choice;
    Questions question;
    Items item;
    PictureBlobs pictureBlob;

    /**
     * Starts every field at its unset marker and names the table and primary key column for the
     * base class.
     */
    public Answers() throws Exception {
        answerID = 0;
        callID = 0;
        questionID = 0;
        itemID = 0;
        choiceID = 0;
        numericAnswer = -1;
        textAnswer = "";
        dateTimeAnswer = BaseDate.getNullDate();
        pictureBlobID = 0;
        tableName = "Answers";
        primaryKey = "answerID";
    }

    public void setAnswerID(long pvalue) {
        answerID = pvalue;
    }

    public long getAnswerID() {
        return answerID;
    }

    public String getStrAnswerID() {
        return Long.toString(answerID);
    }

    public void setStrAnswerID(String pvalue) {
        answerID = Long.valueOf(pvalue);
    }

    public void setCallID(long pvalue) throws Exception {
        callID = pvalue;
    }

    public void setCallID(Long pvalue) throws Exception {
        // The Long goes through intValue before widening back to long, so ids outside the int
        // range lose their high bits, and a null argument throws NullPointerException. The other
        // Long overloads narrow the same way.
        setCallID(pvalue.intValue());
    }

    public void setStrCallID(String pvalue) throws NumberFormatException, Exception {
        // Long.valueOf throws NumberFormatException for text that is not a whole number, such as
        // "12.5" or "".
        setCallID(Long.valueOf(pvalue));
    }

    public void setCallIdent(String pvalue) throws Exception {
        // Resolves the call by its identifier, caches it and copies its id. If getRow returns
        // null, the next line throws NullPointerException.
        call = (Calls) CallsList.getAllInstance().getRow(pvalue);
        callID = call.getCallID();
    }

    public Calls getCall() throws Exception {
        // Loads the call once by callID and caches it. setCallID does not clear this cache, so
        // once a call is cached, getCallID keeps reporting that call's id even after a later
        // setCallID.
        if (call == null)
            call = (Calls) CallsList.getAllInstance().getRowFromKey(callID);
        return call;
    }

    public long getCallID() {
        if (call != null)
            return call.getCallID();
        else
            return callID;
    }

    public String getCallIdent() throws Exception {
        // Uses only an already cached call and returns an empty string otherwise. The question,
        // item and picture blob ident getters behave the same way; getChoiceIdent differs because
        // it loads the row.
        if (call != null) {
            return call.getIdentifier();
        } else {
            return "";
        }
    }

    public void setQuestionID(long pvalue) throws Exception {
        questionID = pvalue;
    }

    public void setQuestionID(Long pvalue) throws Exception {
        setQuestionID(pvalue.intValue());
    }

    public void setStrQuestionID(String pvalue) throws NumberFormatException, Exception {
        setQuestionID(Long.valueOf(pvalue));
    }

    public void setQuestionIdent(String pvalue) throws Exception {
        question = (Questions) QuestionsList.getAllInstance().getRow(pvalue);
        questionID = question.getQuestionID();
    }

    public Questions getQuestion() throws Exception {
        // The long id is cast to int for the lookup, as in getItem, getChoice and getPictureBlob.
        if (question == null)
            question = QuestionsList.getFromKey((int) questionID);
        return question;
    }

    public long getQuestionID() {
        if (question != null)
            return question.getQuestionID();
        else
            return questionID;
    }

    public String getQuestionIdent() throws Exception {
        if (question != null) {
            return question.getIdentifier();
        } else {
            return "";
        }
    }

    public void setItemID(long pvalue) throws Exception {
        itemID = pvalue;
    }

    public void setItemID(Long pvalue) throws Exception {
        setItemID(pvalue.intValue());
    }

    public void setStrItemID(String pvalue) throws NumberFormatException, Exception {
        setItemID(Long.valueOf(pvalue));
    }

    public void setItemIdent(String pvalue) throws Exception {
        item = (Items) ItemsList.getAllInstance().getRow(pvalue);
        itemID = item.getItemID();
    }

    public Items getItem() throws Exception {
        if (item == null)
            item = ItemsList.getFromKey((int) itemID);
        return item;
    }

    public long getItemID() {
        if (item != null)
            return item.getItemID();
        else
            return itemID;
    }

    public String getItemIdent() throws Exception {
        if (item != null) {
            return item.getIdentifier();
        } else {
            return "";
        }
    }

    public void setChoiceID(long pvalue) throws Exception {
        choiceID = pvalue;
        // Unlike the other id setters, this drops the cached choice, so getChoiceID and getChoice
        // follow the new id. populateFromResultSet relies on the same clearing.
        choice = null;
    }

    public void setChoiceID(Long pvalue) throws Exception {
        setChoiceID(pvalue.intValue());
    }

    public void setStrChoiceID(String pvalue) throws NumberFormatException, Exception {
        setChoiceID(Long.valueOf(pvalue));
    }

    public void setChoiceIdent(String pvalue) throws Exception {
        choice = (Choices) ChoicesList.getAllInstance().getRow(pvalue);
        choiceID = choice.getChoiceID();
    }

    public Choices getChoice() throws Exception {
        if (choice == null)
            choice = ChoicesList.getFromKey((int) choiceID);
        return choice;
    }

    public long getChoiceID() {
        if (choice != null)
            return choice.getChoiceID();
        else
            return choiceID;
    }

    public String getChoiceIdent() throws Exception {
        // Goes through getChoice, which loads the choice by id when it is not cached, so the
        // identifier is returned even when only choiceID was set.
        if (this.getChoice() != null) {
            return this.getChoice().getIdentifier();
        } else {
            return "";
        }
    }

    public void setNumericAnswer(double pvalue) {
        numericAnswer = pvalue;
    }

    public double getNumericAnswer() {
        return numericAnswer;
    }

    public String getStrNumericAnswer() {
        // Formats with UK conventions and no grouping, so the decimal separator is always a point.
        // NumberFormat.getInstance keeps at most three fraction digits by default, so 1234.56789
        // becomes "1234.568".
        Double dvalue = new Double(numericAnswer);
        NumberFormat format = NumberFormat.getInstance(Locale.UK);
        format.setGroupingUsed(false);
        return format.format(dvalue);
    }

    public String getStrLocalNumericAnswer() throws Exception {
        // Formats in the device's default locale with at least as many fraction digits as the
        // question's decimal places, loading the question if it is not cached. For example, 3.5
        // with 2 places gives "3.50" in a UK locale or "3,50" in a French one.
        Double dvalue = new Double(numericAnswer);
        NumberFormat format = NumberFormat.getInstance();
        format.setGroupingUsed(false);
        format.setMinimumFractionDigits((int) this.getQuestion().getDecimalPlaces());
        return format.format(dvalue);
    }

    public void setStrNumericAnswer(String pvalue) {
        // Double.valueOf ignores locale and expects a point as the decimal separator. This matches
        // the output of getStrNumericAnswer, not that of getStrLocalNumericAnswer.
        numericAnswer = Double.valueOf(pvalue);
    }

    public void setTextAnswer(String pvalue) {
        textAnswer = pvalue;
    }

    public String getTextAnswer() {
        return textAnswer;
    }

    public void setDateTimeAnswer(BaseDate pvalue) {
        dateTimeAnswer = pvalue;
    }

    public BaseDateUKLocale getDateTimeAnswerUKFormat() {
        // Re-wraps the stored date as a UK-locale date; getXML uses it to write the SOAP format.
        return new BaseDateUKLocale(dateTimeAnswer.getDate());
    }

    public BaseDate getDateTimeAnswer() {
        return dateTimeAnswer;
    }

    public String getStrDateTimeAnswer() throws ParseException {
        return dateTimeAnswer.getDisplayDateTime();
    }

    public void setStrDateTimeAnswer(String pvalue) throws Exception {
        // Parses the string into a new BaseDate; populateFromResultSet passes the stored
        // DateTimeAnswer column through here.
        dateTimeAnswer = new BaseDate(pvalue);
    }

    public void setPictureBlobID(long pvalue) throws Exception {
        pictureBlobID = pvalue;
    }

    public void setPictureBlobID(Long pvalue) throws Exception {
        setPictureBlobID(pvalue.intValue());
    }

    public void setStrPictureBlobID(String pvalue) throws NumberFormatException, Exception {
        setPictureBlobID(Long.valueOf(pvalue));
    }

    public void setPictureBlobIdent(String pvalue) throws Exception {
        pictureBlob = (PictureBlobs) PictureBlobsList.getAllInstance().getRow(pvalue);
        pictureBlobID = pictureBlob.getPictureBlobID();
    }

    public PictureBlobs getPictureBlob() throws Exception {
        // Loads the blob by id when one is set; with id 0 it creates and caches an empty
        // PictureBlobs instead. From then on, getPictureBlobID reports that cached object's id
        // instead of the field.
        if (pictureBlob == null && pictureBlobID != 0)
            pictureBlob = PictureBlobsList.getFromKey((int) pictureBlobID);
        else if (pictureBlob == null)
            pictureBlob = new PictureBlobs();
        return pictureBlob;
    }

    public long getPictureBlobID() {
        if (pictureBlob != null)
            return pictureBlob.getPictureBlobID();
        else
            return pictureBlobID;
    }

    public String getPictureBlobIdent() throws Exception {
        if (pictureBlob != null) {
            return pictureBlob.getIdentifier();
        } else {
            return "";
        }
    }

    /**
     * *******************************************************************
     * Overridden variables, methods and generated functions
     * *******************************************************************
     */

    @Override
    public String getDatasetCallColumns() throws Exception {

        return createDatasetCallColumns(null);

    }

    @Override
    public BaseDB cloneIt() throws Exception {
        // Ids are copied through the getters, so cached related rows supply their ids, but the
        // cached objects themselves are not copied and the clone loads them on demand. The answer
        // id is kept, so the clone refers to the same row. The date is cloned so that the two
        // objects do not share it.
        Answers newObject = new Answers();
        newObject.setAnswerID(getAnswerID());
        newObject.setCallID(getCallID());
        newObject.setQuestionID(getQuestionID());
        newObject.setItemID(getItemID());
        newObject.setChoiceID(getChoiceID());
        newObject.setNumericAnswer(getNumericAnswer());
        newObject.setTextAnswer(getTextAnswer());
        newObject.setDateTimeAnswer(getDateTimeAnswer().cloneIt());
        newObject.setPictureBlobID(getPictureBlobID());
        return newObject;
    }

    @Override
    public String getXML() throws Exception {
        // QuestionID is always written, and each other element appears only when its value is set.
        // For question 7, choice 3, numeric -1 and empty text, the result is
        // "<QuestionID>7</QuestionID><ChoiceID>3</ChoiceID>", a fragment with no enclosing
        // element.
        String xml = "<QuestionID>" + this.getQuestionID() + "</QuestionID>";
        if (this.getItemID() > 0)
            xml += "<ItemID>" + this.getItemID() + "</ItemID>";
        if (this.getChoiceID() > 0)
            xml += "<ChoiceID>" + this.getChoiceID() + "</ChoiceID>";
        if (this.getNumericAnswer() >= 0)
            xml += "<NumericAnswer>" + this.getStrNumericAnswer() + "</NumericAnswer>";
        if (this.getTextAnswer() != null && this.getTextAnswer().length() > 0) {
            xml += "<TextAnswer>" + convertForXML(this.getTextAnswer()) + "</TextAnswer>";
        }
        if (!this.getDateTimeAnswer().isNull())
            xml += "<DateTimeAnswer>" + this.getDateTimeAnswerUKFormat().getSOAPFormat() + "</DateTimeAnswer>";
        if (this.getPictureBlobID() != 0) xml += "<PictureBlobID>" + this.getPictureBlobID() + "</PictureBlobID>";
        return xml;
    }

    /**
     * Ampersands are replaced first so that the ampersands the later entities introduce are not
     * escaped again. For example, "a<b & c" becomes "a&lt;b &amp; c".
     */
    private String convertForXML(String pvalue) {
        // escape the XML special characters & " ' < >
        return pvalue.replace("&", "&amp;").replace("\"", "&quot;").replace("'", "&apos;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Picks one display string in priority order: the localised number for numeric questions, the
     * display date for date questions, the choice caption when a choice id is set, then the text
     * answer, and otherwise an empty string. The question is loaded if it is not cached.
     */
    public String getBestTextAnswer() throws Exception {
        if (this.getQuestion().isNumericQuestionType())
            return this.getStrLocalNumericAnswer();
        else if (this.getQuestion().isDateQuestionType())
            return this.getStrDateTimeAnswer();
        else if (this.getChoiceID() != 0) {
            // This local choice shadows the field, so the choice is looked up again by id and the
            // cached field is neither used nor updated.
            Choices choice = ChoicesList.getFromKey((int) this.getChoiceID());
            return choice.getCaptionIdent();
        } else if (this.getTextAnswer() != null && this.getTextAnswer().length() > 0)
            return this.getTextAnswer();
        else return "";
    }

    @Override
    public void populateFromResultSet(Cursor resultSet) throws Exception {
        // Columns are read by name. setChoiceID below also clears any cached choice, but the other
        // cached rows stay as they were.
        setAnswerID(resultSet.getLong(resultSet.getColumnIndex("AnswerID")));
        setCallID(resultSet.getLong(resultSet.getColumnIndex("CallID")));
        setQuestionID(resultSet.getLong(resultSet.getColumnIndex("QuestionID")));
        setItemID(resultSet.getLong(resultSet.getColumnIndex("ItemID")));
        setChoiceID(resultSet.getLong(resultSet.getColumnIndex("ChoiceID")));
        setNumericAnswer(resultSet.getDouble(resultSet.getColumnIndex("NumericAnswer")));
        setTextAnswer(resultSet.getString(resultSet.getColumnIndex("TextAnswer")));
        setStrDateTimeAnswer(resultSet.getString(resultSet.getColumnIndex("DateTimeAnswer")));
        setPictureBlobID(resultSet.getLong(resultSet.getColumnIndex("PictureBlobID")));
    }


    @Override
    public long getPrimaryKey() throws Exception {
        return answerID;
    }

    @Override
    public boolean isCreated() throws Exception {
        // An answer counts as stored once it has a non-zero primary key.
        if (this.getPrimaryKey() == 0)
            return false;
        else
            return true;
    }

    @Override
    public void delete() throws Exception {
        // The base delete runs first. Then, for every question in the question factory whose
        // already-answered list holds this answer id, that id is removed and the question's answer
        // and last answer are reset to empty strings.
        super.delete();
        //if we are deleting an answer then this needs to be removed from all lists against the questions in 'question factory'.
        Iterator i = QuestionFactory.iterator();
        while (i.hasNext()) {
            BaseAndroidQuestion question = (BaseAndroidQuestion) i.next();
            if (question.getAlreadyAnswered() != null && question.getAlreadyAnswered().contains(this.answerID)) {
                question.getAlreadyAnswered().removeFromList(this.answerID);
                question.setAnswer("");
                question.setLastAnswer("");
            }
        }
    }

    @Override
    public String getCreateStatement() {
        // Only AnswerID, CallID and QuestionID are NOT NULL; the item, choice, value and picture
        // blob columns may be empty.
        return " CREATE TABLE Answers (  " +
                "\tAnswerID int NOT NULL,  " +
                "\tCallID int NOT NULL,  " +
                "\tQuestionID int NOT NULL,  " +
                "\tItemID int,  " +
                "\tChoiceID int,  " +
                "\tNumericAnswer double,  " +
                "\tTextAnswer ntext,  " +
                "\tDateTimeAnswer datetime,  " +
                "\tPictureBlobID int  " +
                ");  " +
                "\t ";
    }

    @Override
    public String[] getDropIndices() {
        // Drops the same three indices that getIndices creates, by the same names.
        String[] s = {"drop index  Answers_Primary", " drop index IX_CallIDQuestionIDItemIDChoiceID", " drop index IX_PictureBlobID"};
        return s;
    }

    @Override
    public String[] getIndices() {
        // The second index covers the CallID column alone.
        String[] s = {"CREATE UNIQUE INDEX Answers_Primary ON Answers(AnswerID)", " create index IX_CallIDQuestionIDItemIDChoiceID on Answers(CallID)", " create index IX_PictureBlobID on Answers(PictureBlobID)"};
        return s;
    }

    /**
     * ********************************************************************
     * Generated Functions - Validation
     * *********************************************************************
     */

    public boolean validateAnswerID(ValidationList valErrors) {
        // Each validate method here accepts every value: it returns true and adds nothing to
        // valErrors.
        boolean success = true;
        return success;
    }

    public boolean validateCallID(ValidationList valErrors) {
        boolean success = true;
        return success;
    }

    public boolean validateQuestionID(ValidationList valErrors) {
        boolean success = true;
        return success;
    }

    public boolean validateItemID(ValidationList valErrors) {
        boolean success = true;
        return success;
    }

    public boolean validateChoiceID(ValidationList valErrors) {
        boolean success = true;
        return success;
    }

    public boolean validateNumericAnswer(ValidationList valErrors) {
        boolean success = true;
        return success;
    }

    public boolean validateTextAnswer(ValidationList valErrors) {
        boolean success = true;
        return success;
    }

    public boolean validateDateTimeAnswer(ValidationList valErrors) {
        boolean success = true;
        return success;
    }

    public boolean validatePictureBlobID(ValidationList valErrors) {
        boolean success = true;
        return success;
    }

}
