/*
 * Holds Answers rows read from the local answers table and works on them in memory. The static
 * helpers run a SQL string through DBInterface, build one Answers per cursor row and collect the
 * rows in a new AnswersList, while a lazily built shared instance serves lookups by key or
 * identifier. Instance methods filter the loaded rows by question kind, item, choice or pallet.
 * They return either a new list or a single first or last match; pallet grouping finds a
 * pallet-number answer and gathers every answer that shares its ItemID. saveAll, deleteAll,
 * deletePallet and deleteItem write changes back row by row, and sendSchema streams the rows as an
 * XML schema followed by a diffgram to an UploadSender.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;
import android.net.Uri;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.PalletAnswers;
import com.welvatia.chepaudits.database.PalletAnswersList;
import com.welvatia.chepaudits.questions.AndroidQuestionPicture;
import com.welvatia.chepaudits.questions.Binding;
import com.welvatia.chepaudits.soapCalls.UploadSender;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Each element is an Answers; the methods below cast iterator results to Answers, so only Answers
 * objects may be added.
 */
public class AnswersList extends BaseDatasetList {
    /**
     * Shared list holding all the answers.
     */
    public static AnswersList allInstance;

    private static final long serialVersionUID = 1L;

    /**
     * Loads nothing itself; it only sets exampleElement to a blank Answers, so a fresh list is
     * filled later by populateList, selectAll or the add calls of the static helpers.
     */
    public AnswersList() throws Exception {
        super();
        exampleElement = new Answers();
    }

    @Override
    public void populateList() throws Exception {
        // A base-class load reads the whole table, with no filtering.
        selectAll();
    }

    public void selectAll() throws Exception {
        // Rows come back in answerID order and are appended to whatever the list already holds, so
        // calling selectAll twice on one instance gives every row twice.
        Cursor results = DBInterface.executeQuery("select * from answers order by answerID");
        while (results.moveToNext()) {
            Answers answer = new Answers();
            answer.populateFromResultSet(results);
            list.add(answer);
        }
        DBInterface.closeResultSet(results);
    }

    /**
     * Returns a new list even when the query matches nothing, so callers get an empty list rather
     * than null; the row count is logged before and after the loop for timing.
     */
    private static AnswersList getAnswersList(String sql) throws Exception {
        AnswersList answersList = new AnswersList();
        Cursor results = DBInterface.executeQuery(sql);
        Logger.timingLog("Getting some answers " + results.getCount());
        while (results.moveToNext()) {
            Answers answer = new Answers();
            answer.populateFromResultSet(results);
            answersList.add(answer);
        }
        Logger.timingLog("returning some answers " + results.getCount());
        DBInterface.closeResultSet(results);

        return answersList;
    }

    /**
     * Each row overwrites the previous object, so the result is the last matching row, or a blank
     * Answers when the query returns no rows.
     */
    private static Answers getAnswers(String sql) throws Exception {
        Answers answers = new Answers();
        Cursor results = DBInterface.executeQuery(sql);
        while (results.moveToNext()) {
            answers = new Answers();
            answers.populateFromResultSet(results);
        }
        DBInterface.closeResultSet(results);
        return answers;
    }

    /**
     * getAllInstance
     * returns the all instance of all objects.
     *
     * @return com.welvatia.chepaudits.database.BaseList
     */
    public static synchronized BaseList getAllInstance() throws Exception {
        // The method is synchronized, so two threads calling it at the same time cannot both build
        // and load the shared list.
        if (allInstance == null) {
            allInstance = new AnswersList();
            try {
                allInstance.selectAll();
            } catch (Exception e) {
                // The shared field is cleared before rethrowing, so a failed load is not kept half
                // filled and the next call tries the full load again.
                allInstance = null;
                throw e;
            }
        }
        return allInstance;
    }

    /**
     * getFromIdentifier
     * gets the object with the matching unique code
     *
     * @param identifier java.lang.String
     * @return com.welvatia.chepaudits.pojos.Answers the database object.
     */
    public static Answers getFromIdentifier(String identifier) throws Exception {
        // Goes through getAllInstance, so the first lookup loads the whole answers table before it
        // searches.
        return (Answers) getAllInstance().getRow(identifier);
    }

    /**
     * getFromKey
     * returns the object from the primary key.
     *
     * @param key int primary key
     * @return com.welvatia.chepaudits.pojos.Answers the database object
     */
    public static Answers getFromKey(int key) throws Exception {
        // Same path as getFromIdentifier: the shared list is loaded on first use, and later calls
        // search it in memory without querying again.
        return (Answers) getAllInstance().getRowFromKey(key);
    }


    /**
     * getAnswersForCalls
     * returns the answers for each call.
     *
     * @param callItem com.welvatia.chepaudits.pojos.Calls
     * @return AnswersList
     */
    public static AnswersList getAnswersForCalls(Calls callItem) throws Exception {
        // The CallID is joined straight into the SQL text, and the result is a fresh list that is
        // not linked to the shared instance.
        return getAnswersList(" select * from Answers  where  CallID = " + callItem.getCallID());
    }

    /**
     * getAnswersForItems
     * returns the answers for the items
     *
     * @param item     com.welvatia.chepaudits.pojos.Items
     * @param callItem com.welvatia.chepaudits.pojos.Calls
     * @return AnswersList
     */
    public static AnswersList getAnswersForItems(Items item, Calls callItem) throws Exception {
        // A row must match both the item and the call; answers for the same item in other calls
        // are left out.
        return getAnswersList(" select * from Answers  where  ItemID = " + item.getItemID() + " and CallID = " + callItem.getCallID());
    }

    /**
     * getAnswersForChoices
     * returns the answers for the choices.
     *
     * @param choice com.welvatia.chepaudits.pojos.Choices
     * @return AnswersList
     */
    public static AnswersList getAnswersForChoices(Choices choice) throws Exception {
        return getAnswersList(" select * from Answers  where  ChoiceID = " + choice.getChoiceID());
    }

    /**
     * getAnswersForPictureBlobs
     * returns the answers for the pictureBlobs.
     *
     * @param pictureBlob com.welvatia.chepaudits.pojos.PictureBlobs
     * @return AnswersList
     */
    public static AnswersList getAnswersForPictureBlobs(PictureBlobs pictureBlob) throws Exception {
        return getAnswersList(" select * from Answers  where  PictureBlobID = " + pictureBlob.getPictureBlobID());
    }

    /**
     * isCreated picks the write: a row already stored is updated, and a new one is inserted. Rows
     * are written one at a time, so an exception part way leaves the earlier rows saved.
     */
    public void saveAll() throws Exception {
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.isCreated()) {
                answer.update();
            } else {
                answer.insert();
            }
        }
    }

    /**
     * Send the XML schema that will be accepted, followed by the answers
     * and their pictures as a diffgram.
     */
    public void sendSchema(UploadSender sender, boolean test) throws Exception {
        // The schema declares the three tables the upload accepts, Answers, PictureBlobs and
        // SignatureBlobs, and then opens the diffgram and its dataset element; the matching
        // closing tags are sent after the loop, so the two strings must stay paired.
        sender.sendString("<xs:schema id=\"NewDataSet\" xmlns=\"\"  xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"  xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\"> <xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"Answers\"><xs:complexType><xs:sequence><xs:element name=\"QuestionID\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"ItemID\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"ChoiceID\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"NumericAnswer\" type=\"xs:decimal\" minOccurs=\"0\" /><xs:element name=\"TextAnswer\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"DateTimeAnswer\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"PictureBlobID\" type=\"xs:int\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element><xs:element name=\"PictureBlobs\"><xs:complexType><xs:sequence><xs:element name=\"PictureBlobID\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"CallID\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"MimeType\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"Filename\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"PictureSize\" type=\"xs:string\" minOccurs=\"0\" /><xs:element name=\"PictureBlob\" type=\"xs:base64Binary\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element><xs:element name=\"SignatureBlobs\"><xs:complexType><xs:sequence><xs:element name=\"SignatureBlobID\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"CallID\" type=\"xs:int\" minOccurs=\"0\" /><xs:element name=\"SignatureBlob\" type=\"xs:base64Binary\" minOccurs=\"0\" /></xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema><diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><NewDataSet xmlns=\"\">");
        // rowNumber counts only the answers actually sent. It is incremented before use, so the
        // ids start at Answers1 with rowOrder 0; if the second of three answers is skipped, the
        // third is sent as Answers2 with rowOrder 1.
        int rowNumber = 0;
        // Picture rows have their own counter, starting at 1 and incremented after each picture,
        // so PictureBlobs ids are numbered apart from the answer rows.
        int pictureBlobRowID = 1;
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            // A single-choice answer with no chosen choice (ChoiceID 0 or less) is left out;
            // answers to every other question type are always sent.
            if ((!answer.getQuestion().isSingleChoiceType() || answer.getChoiceID() > 0)) {
                rowNumber++;
                sender.sendString(" <Answers diffgr:id=\"Answers" + rowNumber + "\" \tmsdata:rowOrder=\"" + (rowNumber - 1) + "\">");
                sender.sendString(answer.getXML());
                sender.sendString(" </Answers>");
                // In test mode, only the answer rows are sent and no pictures are attached; an
                // answer with PictureBlobID 0 has no picture.
                if (answer.getPictureBlobID() != 0 && !test) {
                    PictureBlobs picture = answer.getPictureBlob();
                    File file = new File(picture.getFilename());
                    // Only files over 500000 bytes are resized, in place through their Uri, using
                    // the question's column and row values cast to int; smaller files and missing
                    // files are sent as they are.
                    if (file.exists() && file.length() > 500000) {
                        Uri outputUri = Uri.fromFile(file);
                        try {
                        	AndroidQuestionPicture.setSize(outputUri, (int)answer.getQuestion().getColumns(), (int)answer.getQuestion().getRows());
                        } catch (Exception e) {
                            // A failed resize is logged and the upload goes on, so the picture is
                            // still sent at its current size.
                            Logger.errorLog("Couldn't resize to " + answer.getQuestion().getColumns() + ":" + answer.getQuestion().getRows(), e);
                        }
                    }
                    sender.sendString(" <PictureBlobs diffgr:id=\"PictureBlobs" + pictureBlobRowID + "\" \tmsdata:rowOrder=\"" + (pictureBlobRowID - 1) + "\">");
                    // The picture writes its own fields to the sender; this method only wraps them
                    // in the PictureBlobs row element.
                    picture.sendXml(sender);
                    sender.sendString(" </PictureBlobs>");
                    pictureBlobRowID++;
                }
            }
        }
        // Closes the dataset and diffgram elements opened at the end of the schema string.
        sender.sendString("</NewDataSet></diffgr:diffgram>");
    }

    /**
     * getHistoricAnswer
     * gets the answers to the question from earlier calls on the same project and target.
     *
     * @param call      com.welvatia.chepaudits.pojos.Calls
     * @param pquestion com.welvatia.chepaudits.pojos.Questions
     * @param item      com.welvatia.chepaudits.pojos.Items
     * @return AnswersList
     */
    public static AnswersList getHistoricAnswer(Calls call, Questions pquestion, Items item) throws Exception {
        // Selects answers to the same question from calls on the same project and target whose
        // CallID is lower than the current one, so the current call's own answers are left out.
        String sql = "select a.* from Answers a,Calls hc " + " where  hc.ProjectID    = " + call.getProjectID() + " and hc.TargetID     =  " + call.getTargetID() + " and hc.CallID     =  a.CallID " + " and a.questionid   = " + pquestion.getQuestionID() + " and hc.callID       <  " + call.getCallID();
        // The item filter is added only for an item that is already created; with a null or
        // unsaved item, answers for every item match.
        if (item != null && item.isCreated()) {
            sql += " and a.ItemID = " + item.getItemID();
        }
        // The grouping clause must come last, after the optional item filter, because it is
        // appended to the end of the WHERE text.
        sql += " group by  hc.DateFirstSaved,a.AnswerID " + " having hc.DateFirstSaved = max(hc.DateFirstSaved); ";
        return getAnswersList(sql);
    }

    public static AnswersList getAllHistoricAnswers(Calls call) throws Exception {
        // Joins Questions so that only answers to questions bound as historic are kept, and takes
        // them only from calls flagged isHistoricCall = 1 for the same project and target.
        String sql = "select a.* from Answers a,Questions q, Calls hc " + " where  hc.ProjectID    = " + call.getProjectID() + " and hc.TargetID     =  " + call.getTargetID() + " and hc.CallID     =  a.CallID " + " and a.questionid   = q.QuestionID " + " and q.BindingType = " + Binding.BOUND_TYPE_HISTORIC + " and hc.isHistoricCall       =  1";
        // Limits the result to the historic call or calls saved at the latest date for that
        // project and target; if several calls share that date, answers from all of them are
        // returned.
        sql += " and hc.dateFirstSaved in (select max(dateFirstSaved) from Calls where isHistoricCall =  1 and ProjectID    = " + call.getProjectID() + " and TargetID     =  " + call.getTargetID() + ")";
        return getAnswersList(sql);
    }

    /**
     * @param pquestion
     * @param item
     * @return AnswersList
     */
    public AnswersList getAnswersForQuestions(Questions pquestion, FormItems item) throws Exception {
        // A null item means no item filter, so every answer to the question is kept; otherwise the
        // ItemIDs must match exactly.
        AnswersList newList = new AnswersList();
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestionID() == pquestion.getQuestionID()) {
                if (item == null || answer.getItemID() == item.getItemID()) {
                    newList.add(answer);
                }
            }
        }
        return newList;
    }

    /**
     * Same filter as the overload above, but answers for every item are kept.
     */
    public AnswersList getAnswersForQuestions(Questions pquestion) throws Exception {
        AnswersList newList = new AnswersList();
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestionID() == pquestion.getQuestionID()) {
                newList.add(answer);
            }
        }
        return newList;
    }

    /**
     * findChoice
     * Finds the choice in the list.
     *
     * @param pchoice
     * @param item
     * @return Answers
     */
    public Answers findChoice(QuestionChoices pchoice, Items item) throws Exception {
        // Returns the first answer for the choice; with a null item any item matches, and when
        // nothing matches the result is null.
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if ((answer.getChoiceID() == pchoice.getChoiceID())) {
                if (item == null || item.getItemID() == answer.getItemID()) {
                    return answer;
                }
            }
        }
        return null;
    }

    /**
     * deletAll
     * deletes all the Answers in this list.
     *
     * @throws Exception
     */
    public void deleteAll() throws Exception {
        // Each row is deleted through its own delete call, and the in-memory list is cleared only
        // after the loop, so the iterator is not disturbed while it runs.
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            answer.delete();
        }
        list.clear();
    }

    /**
     * getTotalDefects
     * returns the total number of defects in the answers list
     *
     * @return integer number of defects
     * @throws Exception
     */
    public int getTotalDefects() throws Exception {
        // Each answer counts once if its question is an element-name or full-defect question; two
        // element names and one full defect give 3.
        int returnInt = 0;
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isElementName() || answer.getQuestion().isFullDefect()) {
                returnInt++;
            }
        }
        return returnInt;
    }

    /**
     * getTotalCriticalDefects
     *
     * @return
     * @throws Exception
     */
    public int getTotalCriticalDefects() throws Exception {
        int returnInt = 0;
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            // Counts answers to the critical-element-defect question, whatever their numeric
            // value.
            if (answer.getQuestion().isCriticalElementDefect()) {
                returnInt++;
            }
        }
        return returnInt;
    }

    /*
     * getAnswersForPallet
     * gets a Collection of Answers objects that represent the pallet.
     *
     * @param palletNumber int the number of the pallet
     * @return AnswersList list of answers
     */
    public AnswersList getAnswersForPallet(int palletNumber) throws Exception {
        AnswersList newList = new AnswersList();
        Iterator answerIter = this.iterator();
        // The pallet-number question is looked up by identifier on every call, so the method
        // depends on that question being present in QuestionsList.
        long palletQuestionID = QuestionsList.getFromIdentifier("Pallet Number").getQuestionID();
        while (answerIter.hasNext()) {
            Answers answer = (Answers) answerIter.next();
            if (answer.getQuestionID() == palletQuestionID) {
                // For every item whose pallet-number answer equals palletNumber, all of that
                // item's answers are added, including the pallet-number answer itself; two items
                // on the same pallet both contribute.
                if (answer.getNumericAnswer() == palletNumber) {
                    newList.addAll(getAnswersForItemID(answer.getItemID()));
                }
            }
        }
        return newList;
    }

    /**
     * getAnswersForItemID
     * gets all the Answers for the Given ItemID.
     *
     * @param itemID
     * @return AnswersList all the answers for the given ItemID
     */
    private AnswersList getAnswersForItemID(long itemID) throws Exception {
        // A linear scan of this list only; nothing is read from the database.
        AnswersList newList = new AnswersList();
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();

            if (answer.getItemID() == itemID) {
                newList.add(answer);
            }

        }
        return newList;
    }

    /*
     * getAnswersForElementDefects
     * Gets the element name answers whose element defect is not marked critical.
     */
    public AnswersList getAnswersForElementDefects() throws Exception {
        AnswersList newList = new AnswersList();
        Iterator answerIter = this.iterator();
        // Like getAnswersForPallet, this looks the question up by its identifier rather than by a
        // fixed ID.
        long elementNameQuestionID = QuestionsList.getFromIdentifier("Element Name").getQuestionID();
        AnswersList newerList;
        while (answerIter.hasNext()) {
            Answers answer = (Answers) answerIter.next();
            if (answer.getQuestionID() == elementNameQuestionID) {
                newerList = getAnswersForItemID(answer.getItemID());
                // The critical flag is searched only among the answers of the same item, so one
                // item's flag never affects another's element name.
                Answers critical = newerList.getElementDefectCritical(answer.getItemID());
                // Keeps an element name when its critical flag is 0 or when the item has no
                // critical answer at all; a flag of 1 leaves it out.
                if (critical != null) {
                    if (critical.getNumericAnswer() == 0) {
                        newList.add(answer);
                    }
                } else {
                    newList.add(answer);
                }
            }
        }
        return newList;
    }

    /**
     * Gets the first operator question answer
     *
     * @return
     */
    public Answers getOperator() throws Exception {
        Iterator answerIterator = this.iterator();
        // The result is the first operator answer in list order, which after selectAll is answerID
        // order.
        long questionID = QuestionsList.getFromIdentifier("Operator").getQuestionID();
        while (answerIterator.hasNext()) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestionID() == questionID) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Gets the first material question
     *
     * @return
     */
    public Answers getMaterialGraphic() throws Exception {
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isMaterial()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Gets the first full defect question
     *
     * @return
     */
    public Answers getFullDefect() throws Exception {
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();

            if (answer.getQuestion().isFullDefect()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Gets the last answer to the question asking whether the full defect is critical.
     *
     * @return
     */
    public Answers getFullDefectCritical() throws Exception {
        // Unlike the getters that return the first match, this one keeps scanning and returns the
        // last match, found by comparing the caption identifier text exactly.
        Answers returnAnswer = null;
        Iterator checkIterator = iterator();
        while (checkIterator.hasNext()) {
            Answers answer = (Answers) checkIterator.next();
            if (answer.getQuestion().getCaption().getIdentifier().equals("Is the full defect critical?")) {
                returnAnswer = answer;
            }
        }
        return returnAnswer;
    }

    /**
     * Gets the answer to whether the element defect of the given item is critical.
     *
     * @return
     */
    public Answers getElementDefectCritical(long itemID) throws Exception {
        Iterator checkIterator = this.iterator();
        while (checkIterator.hasNext()) {
            Answers answer = (Answers) checkIterator.next();
            // Both conditions must hold, so a critical answer that belongs to another item is
            // passed over.
            if (answer.getQuestion().isCriticalElementDefect() && (answer.getItemID() == itemID)) {
                return answer;
            }
        }
		return null;
	}

    /**
     * Gets the first element defect question
     *
     * @return
     */
    public Answers getElementDefect() throws Exception {
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isElementDefect()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Gets the first Element Name question
     *
     * @return
     */
    public Answers getElementName() throws Exception {
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isElementName()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Gets the first date question
     *
     * @return
     */
    public Answers getDateTimeAnswer() throws Exception {
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isDateQuestionType()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Gets the activity answer
     *
     * @return
     */
    public Answers getActivity() throws Exception {
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isActivity()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Gets the plant answer
     *
     * @return
     */
    public Answers getPlant() throws Exception {
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();

            if (answer.getQuestion().isPlant()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Gets the first batch quality question answer
     *
     * @return
     */
    public Answers getBatch() throws Exception {

        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isBatchQuality()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * getAnswersForCriticalElementDefects
     *
     * @return
     */
    public AnswersList getAnswersForCriticalElementDefects() throws Exception {
        AnswersList newList = new AnswersList();
        AnswersList newerList;
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            // Here the element name is matched by the question's own identifier string rather than
            // by a looked-up question ID.
            if (answer.getQuestion().getIdentifier().equals("Element Name")) {
                newerList = getAnswersForItemID(answer.getItemID());
                Answers critical = newerList.getElementDefectCritical(answer.getItemID());
                // Only a flag of exactly 1 counts as critical, the complement of
                // getAnswersForElementDefects; an item with no critical answer appears in neither
                // method's result.
                if (critical != null && critical.getNumericAnswer() == 1) {
                    newList.add(answer);
                }
            }
        }
        return newList;
    }


    /**
     * getItem
     * gets the item from the pallet Number and the elementName
     *
     * @param palletNumber
     * @param currentElementName
     * @return
     */
    public long getItem(int palletNumber, String currentElementName) throws Exception {
        AnswersList palletAnswers = getAnswersForPallet(palletNumber);
        // A trailing "-c" is stripped before comparing, so "Frame-c" is matched as "Frame".
        if (currentElementName.endsWith("-c")) {
            //throw off the suffix
            currentElementName = currentElementName.substring(0, currentElementName.length() - 2);
        }
        Iterator answerIterator = palletAnswers.iterator();
        Questions elementNameQuestion = QuestionsList.getFromIdentifier("Element Name");
        while (answerIterator.hasNext()) {
            Answers currentAnswer = (Answers) answerIterator.next();
            // Only element-name answers within the pallet are compared, and the first whose best
            // text matches gives the item; 0 means no match.
            if (currentAnswer.getQuestionID() == elementNameQuestion.getQuestionID()) {
                if (currentAnswer.getBestTextAnswer().equals(currentElementName)) {
                    return currentAnswer.getItemID();
                }
            }
        }
        return 0;
    }

    /**
     * getTotalPalletsWithDefects
     * counts the answers whose pallet has no defects.
     *
     * @return
     */
    public int getTotalPalletsWithDefects() throws Exception {
        int returnInt = 0;
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            // Every answer in the list is checked, not only pallet-number answers; its numeric
            // answer is cast to int and used as a pallet number, so 2.0 checks pallet 2, and the
            // answer is counted when that pallet has no defects.
            AnswersList answers = getAnswersForPallet((int) answer.getNumericAnswer());
            if (answers.getTotalDefects() == 0) {
                returnInt++;
            }
        }
        return returnInt;
    }

    /**
     * getPalletAnswers
     * gets a list of the unique Pallet Answers.
     *
     * @return
     */
    public PalletAnswersList getPalletAnswers() throws Exception {
        // The local list shadows the inherited list field; it gathers one PalletAnswers per
        // distinct pallet text.
        PalletAnswersList list = new PalletAnswersList();
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Logger.timingLog("Looping");
            Answers answer = (Answers) answerIterator.next();
            //skip answers that are not tied to an item
            if (answer.getItemID() == 0) {
                continue;
            }
            AnswersList answers = getAnswersForItemID(answer.getItemID());
            Answers pallet = answers.getPallet();
            if (pallet == null) {
                continue;
            }
            Logger.timingLog("Got Pallet " + pallet.getNumericAnswer());
            // Keying on the best text answer adds each pallet only once, even though every answer
            // of that pallet's items passes through this loop.
            if (list.get(pallet.getBestTextAnswer()) == null) {
                Logger.timingLog("adding Pallet " + pallet.getNumericAnswer());
                PalletAnswers palletAnswer = new PalletAnswers(pallet.getBestTextAnswer());
                list.add(palletAnswer);
                // The pallet's answers are gathered once, when the pallet is first added, using
                // its numeric value cast to int.
                answers = getAnswersForPallet((int) pallet.getNumericAnswer());
                palletAnswer.setAnswer(answers);
            }
            Logger.timingLog("final Pallet " + pallet.getNumericAnswer());
        }
        return list;
    }

    /**
     * getPallet
     * returns the first pallet number question.
     */
    private Answers getPallet() throws Exception {
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isPalletNumberQuestion()) {
                return answer;
            }
        }
        return null;
    }


    /**
     * getNextFormItem
     * returns the first item on the form that is not yet used in the call.
     *
     * @param formItemsList
     * @param call
     * @return
     */
    public FormItems getNextFormItem(FormItemsList formItemsList, Calls call) throws Exception {
        Logger.timingLog("Into Touch 5.1");
        Iterator formIterator = formItemsList.iterator();
        // The map holds the items already used in the call, keyed by item ID; a form item is free
        // when its ID has no entry.
        HashMap answeredItems = ItemsList.getUsedItems(call);
        Logger.timingLog("Into Touch 5.2 " + answeredItems.size() + ":" + formItemsList.size());
        while (formIterator.hasNext()) {
            FormItems item = (FormItems) formIterator.next();
            // Form items are checked in list order, and the first free one is returned; null means
            // every item on the form is used.
            if (answeredItems.get(item.getItemID()) == null) {
                Logger.timingLog("Into Touch 5.3");
                return item;
            }
        }
        Logger.timingLog("Into Touch 5.4");
        return null;
    }

    /**
     * getDefectAnswerForElementName
     * gets the defect associated with the element name given.
     *
     * @param elementName
     * @param call
     * @return
     */
    public Answers getDefectAnswerForElementName(String elementName, Calls call) throws Exception {
        Answers elementNameAnswer = null;
        // Every answer is compared, whatever its question, and the last one whose best text equals
        // elementName is kept.
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getBestTextAnswer().equals(elementName)) {
                elementNameAnswer = answer;
            }
        }
        // The item's answers for the call are read from the database rather than from this list,
        // and the first element-defect answer among them is returned.
        AnswersList list = getAnswersForItems(elementNameAnswer.getItem(), call);
        for (Iterator answerIterator = list.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isElementDefect()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * deletePallet
     * deletes the pallet and the answers to the questions for that pallet.
     *
     * @param palletNumber
     * @throws Exception
     */
    public void deletePallet(int palletNumber) throws Exception {
        // The pallet's answers are removed from both the database and this list before the
        // renumbering loop, so the deleted pallet's own number answer is not renumbered.
        AnswersList localAnswersList = getAnswersForPallet(palletNumber);
        for (Iterator answerIterator = localAnswersList.iterator(); answerIterator.hasNext(); ) {
            Answers loopAnswers = (Answers) answerIterator.next();
            loopAnswers.delete();
            removeFromList(loopAnswers.getAnswerID());
        }
        for (Iterator checkIterator = this.iterator(); checkIterator.hasNext(); ) {
            Answers check = (Answers) checkIterator.next();
            if (check.getQuestion().isPalletNumberQuestion()) {
                // Pallet numbers above the deleted one move down by one so the numbering stays
                // without gaps: with pallets 1 to 4 and pallet 2 deleted, 3 becomes 2 and 4
                // becomes 3, and each change is written with update.
                if (check.numericAnswer >= palletNumber) {
                    check.numericAnswer = check.numericAnswer - 1;
                    check.update();
                }

            }
        }
    }


    /**
     * getElementNames
     * gets the list of element names
     *
     * @return
     * @throws Exception
     */
    public ArrayList getElementNames() throws Exception {
        // The result is a plain ArrayList of the element-name answers, not an AnswersList, so the
        // filter methods of this class cannot be called on it.
        ArrayList answerList = new ArrayList<Answers>();
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isElementName()) {
                answerList.add(answer);
            }
        }
        return answerList;
    }

    public void deleteItem(long itemID) throws Exception {
        // The rows are collected into a separate list first, so removeFromList changes this list
        // while another list is being iterated.
        AnswersList localAnswersList = getAnswersForItemID(itemID);
        for (Iterator answerIterator = localAnswersList.iterator(); answerIterator.hasNext(); ) {
            Answers loopAnswers = (Answers) answerIterator.next();
            loopAnswers.delete();
            removeFromList(loopAnswers.getAnswerID());
        }
    }

    /**
     * @param answerID
     * @return
     */
    public boolean contains(long answerID) {
        // Matches on answer ID rather than object identity, so a different Answers object with the
        // same ID counts as contained.
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answers = (Answers) answerIterator.next();
            if (answers.getAnswerID() == answerID) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDeleteCriteria() {
        BaseDate deleteDate = new BaseDate();
        deleteDate.add(Calendar.DAY_OF_YEAR, -7);
        // Selects answers whose call row no longer exists in Calls.
        String sql = " where CallID not in (select CallID from Calls) ";
        return sql;
    }

    /**
     * Gets the first shift question
     *
     * @return
     */
    public Answers getShift() throws Exception {
        // Returns the first answer whose question is a shift question, or null when there is none.
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isShift()) {
                return answer;
            }
        }
        return null;
    }

    /**
     * Gets the first audit type question
     *
     * @return
     */
    public Answers getAuditType() throws Exception {
        // Returns the first answer whose question is an audit-type question, or null when there is
        // none.
        for (Iterator answerIterator = this.iterator(); answerIterator.hasNext(); ) {
            Answers answer = (Answers) answerIterator.next();
            if (answer.getQuestion().isAuditType()) {
                return answer;
            }
        }
        return null;
    }

}
