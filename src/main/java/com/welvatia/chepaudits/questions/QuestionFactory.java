/*
 * Builds and caches the on-screen widget for each question shown while a form is filled in. A
 * lookup checks the caches first. forms maps form ID to question ID to widget for ordinary
 * questions, gridforms adds an item ID level for questions repeated per grid item, and
 * allQuestions holds every registered widget in registration order. On a miss, createQuestion
 * picks a widget class from the question's flags and type, answers already saved on the current
 * call may be applied, and the widget is registered. The caches are static and last until
 * resetLists clears them. Scans over allQuestions find the call-bound start, end and duration
 * widgets.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;

import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.AttributeSchemas;
import com.welvatia.chepaudits.pojos.Attributes;
import com.welvatia.chepaudits.pojos.AttributesList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.FormItems;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.QuestionnaireForms;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.pojos.QuestionsList;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class QuestionFactory {
    /**
     * Question type codes compared with Questions.getQuestionType() in createQuestion; any other
     * code falls back to a text widget.
     */
    public static final long TYPE_TEXT = 1L;
    public static final long TYPE_NUMERIC = 2L;
    public static final long TYPE_SINGLE_CHOICE = 3L;
    public static final long TYPE_MULTIPLE_CHOICE = 4L;
    public static final long TYPE_DATE_TIME = 5L;
    public static final long TYPE_YES_NO = 6L;
    public static final long TYPE_ID = 7L;
    public static final long TYPE_DATE = 8L;
    public static final long TYPE_TIME = 9L;
    public static final long TYPE_PICTURE = 10L;
    public static final long TYPE_SIGNATURE = 11L;
    //<formid, <questionid, question> >
    static HashMap forms = new HashMap();
    //all questions currently created on this activity.
    private static ArrayList<BaseAndroidQuestion> allQuestions = new ArrayList<BaseAndroidQuestion>();
    //<formid, <itemid, <questionid, question> > >
    private static HashMap gridforms = new HashMap();
    /**
     * Returns the cached non-grid widget for this form and question, creating and registering one
     * on first request. Repeated calls therefore get the same instance until resetLists runs.
     */
    public static BaseAndroidQuestion getAndroidQuestion(Questions question,Forms form) throws Exception {
        BaseAndroidQuestion existing = QuestionFactory.getExistingAndroidQuestion(form.getFormID(), question.getQuestionID());
        if (existing == null){//not created yet
            existing = QuestionFactory.createAndroidQuestion(question,form);
        }
        return existing;
    }

    /**
     * Grid lookup keyed by item as well as form and question, with the question resolved from the
     * attribute identifier.
     */
    public static BaseAndroidQuestion getAndroidQuestion(FormItems formItems, String attributeIdentifier, final Forms form) throws Exception {
        Questions question = QuestionsList.getFromIdentifier(attributeIdentifier);
        BaseAndroidQuestion existing = QuestionFactory.getExistingAndroidQuestion(form.getFormID(), question.getQuestionID(), formItems.getItemID());
        if (existing == null){//not created yet
            // An empty string is passed as attJson, so the new widget's variant is set to empty
            // text.
            String attJson="";
            existing = QuestionFactory.createAndroidQuestion(question, formItems, form, BaseWelvatiaActivity.getInstance(), attJson);
        }
        return existing;
    }

    /**
     * Same as the Questions overload, except that the question is first resolved from its
     * identifier.
     */
    public static BaseAndroidQuestion getAndroidQuestion(String attributeIdentifier, Forms form) throws Exception {
        Questions question = QuestionsList.getFromIdentifier(attributeIdentifier);
        BaseAndroidQuestion existing = QuestionFactory.getExistingAndroidQuestion(form.getFormID(), question.getQuestionID());
        if (existing == null){//not created yet
            existing = QuestionFactory.createAndroidQuestion(question,form);
        }
        return existing;
    }

    /**
     * Builds the widget, applies any answers the current call already holds for this question, and
     * registers it in forms and allQuestions. With no current call, the widget is registered
     * without saved answers.
     */
    public static BaseAndroidQuestion createAndroidQuestion(Questions question,Forms form) throws Exception {
        BaseAndroidQuestion returnQuestion = createQuestion(question, form);
        Calls call = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance());

        if (call != null) {
            // A null form item asks for the question's answers outside any grid item.
            AnswersList answers = call.getAnswers().getAnswersForQuestions(question, null);
            if (answers != null && answers.size() > 0) {
                    returnQuestion.setAlreadyAnswered(answers);
            }
        }
        addToList(returnQuestion,form);
        return returnQuestion;
    }

    /**
     * Builds an unregistered widget. Read-only and ID questions get a read-only widget unless the
     * type is multiple choice; otherwise the region and plant flags win over the type code. For
     * example, a read-only single-choice question gets AndroidQuestionReadOnly. A read-only
     * multiple-choice question that is neither region nor plant gets
     * AndroidQuestionMultipleChoice.
     */
    public static BaseAndroidQuestion createQuestion(Questions question,Forms form) throws Exception {
        BaseAndroidQuestion returnQuestion;
        // multiple choice questions stay editable even when read only
        if ((question.isReadonly() || question.getQuestionType() == QuestionFactory.TYPE_ID)
                && question.getQuestionType() != QuestionFactory.TYPE_MULTIPLE_CHOICE){
            returnQuestion = new AndroidQuestionReadOnly(question);
        }else{
            if(question.isRegion()){
                returnQuestion = new AndroidQuestionSingleChoiceRegion(question);
            }else if (question.isPlant()){
                returnQuestion = new AndroidQuestionSingleChoicePlantTarget(question);
            }else if(question.getQuestionType()==QuestionFactory.TYPE_TEXT){
                returnQuestion = new AndroidQuestionText(question);
            }else{
                if (question.getQuestionType()==QuestionFactory.TYPE_NUMERIC){
                    returnQuestion = new AndroidQuestionNumeric(question);
                }else if (question.getQuestionType()==QuestionFactory.TYPE_SINGLE_CHOICE){
                    returnQuestion = new AndroidQuestionSingleChoice(question);
                }else if(question.getQuestionType()==QuestionFactory.TYPE_MULTIPLE_CHOICE){
                    returnQuestion = new AndroidQuestionMultipleChoice(question);
                }else if(question.getQuestionType()==QuestionFactory.TYPE_DATE_TIME){
                    returnQuestion = new AndroidQuestionDateTime(question);
                }else if (question.getQuestionType()== QuestionFactory.TYPE_YES_NO){
                    returnQuestion = new AndroidQuestionYesNo(question);
                }else if (question.getQuestionType()== QuestionFactory.TYPE_DATE){
                    returnQuestion = new AndroidQuestionDate(question);
                }else if (question.getQuestionType()== QuestionFactory.TYPE_TIME){
                    returnQuestion = new AndroidQuestionTime(question);
                }else if(question.getQuestionType()==QuestionFactory.TYPE_PICTURE){
                    returnQuestion = new AndroidQuestionPicture(question);
                }else if (question.getQuestionType()==QuestionFactory.TYPE_SIGNATURE){
                    returnQuestion = new AndroidQuestionSignature(question);
                }else {//default to text
                    returnQuestion = new AndroidQuestionText(question);
                }
            }
        }
        // The form is recorded on the widget, and getExistingAndroidQuestionsForForm matches on
        // it.
        returnQuestion.setForm(form);
        return returnQuestion;
    }

    /**
     * Looks only in the non-grid cache and returns null when the form or the question has no
     * entry.
     */
    public static BaseAndroidQuestion getExistingAndroidQuestion(long formID, long questionID) {
        HashMap formsQuestions = (HashMap)QuestionFactory.forms.get(formID);
        BaseAndroidQuestion returnQuestion = null;
        if (formsQuestions!=null) {
            returnQuestion = (BaseAndroidQuestion) formsQuestions.get(questionID);
        }
        return returnQuestion;
    }

    /**
     * Registers in both the per-form map and allQuestions. A second widget for the same form and
     * question replaces the map entry, but both stay in allQuestions.
     */
    public static void addToList(BaseAndroidQuestion androidQuestion, Forms form) {
        HashMap map = (HashMap)QuestionFactory.forms.get(form.getFormID());
        if (map==null){
            map = new HashMap();
            QuestionFactory.forms.put(form.getFormID(), map);
        }
        map.put(androidQuestion.getQuestion().getQuestionID(), androidQuestion);
        allQuestions.add(androidQuestion);
    }

    /**
     * Grid lookup that, on a miss, sets the variant from the form's item list. When that list
     * varies by an attribute, the attribute's value for the current call's project target becomes
     * the variant. Unlike createAndroidQuestion, no saved answers are applied here.
     */
    public static BaseAndroidQuestion getAndroidQuestion(Questions question, FormItems formItems, Forms form, Activity activity) throws Exception {
        BaseAndroidQuestion existing = QuestionFactory.getExistingAndroidQuestion(form.getFormID(), question.getQuestionID(), formItems.getItemID());
        if (existing == null){//not created yet
            // createQuestion is used rather than createAndroidQuestion, so the widget goes only
            // into the grid cache and not into the non-grid one.
            existing = QuestionFactory.createQuestion(question,form);
            QuestionnaireForms questionnaireForm = QuestionnairesList.getCurrentQuestionnaire(BaseWelvatiaActivity.getInstance())
                    .getQuestionnaireForms().getQuestionnaireFormForForm(form);
            // The variant is set only when the form has an item list and its varies-by attribute
            // exists and is created; otherwise it is left unset.
            if (form.getListFormItemsList(questionnaireForm, activity).getItemList()!=null) {
                Attributes attribute = AttributesList.getFromKey(
                        (int)form.getListFormItemsList(questionnaireForm,activity).getItemList().getVariesByAttributeID());
                if (attribute!=null && attribute.isCreated()) {
                    String variant = attribute.getValueString(AttributeSchemas.OBJECT_TYPE_PROJECT_TARGET, CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).getProjectTarget().getProjectTargetID(), null);
                    existing.setVariant(variant);
                }
            }
            existing.setItem(formItems.getItem());
            QuestionFactory.addToList(existing,formItems,form);
        }
        return existing;
    }

    public static BaseAndroidQuestion createAndroidQuestion(Questions question,FormItems formItems,Forms form,Activity activity,String attJson) throws Exception {
        // Grid version of createAndroidQuestion. attJson becomes the variant, the item is
        // attached, and answers saved on the current call for this question and form item are
        // applied. This path requires a current call.
        BaseAndroidQuestion returnQuestion = QuestionFactory.createQuestion(question,form);
        Calls call = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance());
        returnQuestion.setVariant(attJson);
        returnQuestion.setItem(formItems.getItem());
        AnswersList answers = call.getAnswers().getAnswersForQuestions(question, formItems);
        if(answers!=null && answers.size()>0){
            returnQuestion.setAlreadyAnswered(answers);
        }
        QuestionFactory.addToList(returnQuestion, formItems, form);
        return returnQuestion;
    }

    /**
     * Three-level registration by form ID, then item ID, then question ID, with intermediate maps
     * created on first use. The widget is also appended to allQuestions.
     */
    public static void addToList(BaseAndroidQuestion androidQuestion, FormItems formItems, Forms form) {
        HashMap gridItems = (HashMap) QuestionFactory.gridforms.get(form.getFormID());
        if(gridItems==null){
            gridItems = new HashMap();
            QuestionFactory.gridforms.put(form.getFormID(), gridItems);
        }
        HashMap items = (HashMap) gridItems.get(formItems.getItemID());
        if(items==null){
            items = new HashMap();
            gridItems.put(formItems.getItemID(), items);
        }
        items.put(androidQuestion.getQuestion().getQuestionID(), androidQuestion);
        QuestionFactory.allQuestions.add(androidQuestion);
    }

    /**
     * Returns null when any of the three levels is missing.
     */
    public static BaseAndroidQuestion getExistingAndroidQuestion(long formID, long questionID, long itemID) {
        BaseAndroidQuestion existing = null;
        HashMap gridItems = (HashMap) QuestionFactory.gridforms.get(formID);
        if(gridItems!=null){
            HashMap items = (HashMap) gridItems.get(itemID);
            if(items!=null){
                existing = (BaseAndroidQuestion) items.get(questionID);
            }
        }
        return existing;
    }

    /**
     * Iterates every registered widget, grid and non-grid alike, in registration order.
     */
    public static Iterator iterator() {
        return QuestionFactory.allQuestions.iterator();
    }

    /**
     * Clears all three caches together so lookups and scans stay consistent. Widgets requested
     * afterwards are new instances.
     */
    public static void resetLists() {
        QuestionFactory.allQuestions.clear();
        QuestionFactory.forms.clear();
        QuestionFactory.gridforms.clear();
    }

    /**
     * Returns the question-ID-to-widget map for one grid item, or null when that item has none.
     * The form must already have a grid entry, because the outer lookup is dereferenced directly
     * and would throw NullPointerException.
     */
    public static HashMap getExistingAndroidQuestions(long formID, long itemID) {
        return (HashMap) ((HashMap)QuestionFactory.gridforms.get(formID)).get(itemID);
    }

    /**
     *
     * @param formID
     * @return an ArrayList of AndroidQuestions for a specific formid
     */
    public static ArrayList getExistingAndroidQuestionsForForm(long formID) {
        // Linear scan of allQuestions by each widget's form, so the result is in registration
        // order and includes grid widgets.
        ArrayList list = new ArrayList();
        for (int i=0;i<QuestionFactory.allQuestions.size();i++){
            BaseAndroidQuestion aq = QuestionFactory.allQuestions.get(i);
            if(aq.getForm().getFormID() == formID){
                list.add(aq);
            }
        }
        return list;
    }

    /**
     * Returns the first registered call-bound widget that reports itself as the duration, or null
     * if there is none.
     */
    public static BaseAndroidQuestion getExistingDurationAndroidQuestion() {
        for (int i = 0; i< QuestionFactory.allQuestions.size(); i++){
            BaseAndroidQuestion androidQuestion = QuestionFactory.allQuestions.get(i);
            if (androidQuestion.getQuestion().getBindingType()==Binding.BOUND_TYPE_CALL){
                if (androidQuestion.isDuration()){
                    return androidQuestion;
                }
            }
        }
        return null;
    }

    /**
     * Same scan, matching the question's start-time flag instead.
     */
    public static BaseAndroidQuestion getExistingStartTimeQuestion() {
        for (int i = 0; i< QuestionFactory.allQuestions.size(); i++){
            BaseAndroidQuestion androidQuestion = QuestionFactory.allQuestions.get(i);
            if (androidQuestion.getQuestion().getBindingType()==Binding.BOUND_TYPE_CALL){
                if (androidQuestion.getQuestion().isStartTime()){
                    return androidQuestion;
                }
            }
        }
        return null;
    }

    /**
     * Same scan, matching the question's end-time flag.
     */
    public static BaseAndroidQuestion getExistingEndTimeQuestion() {
        for (int i = 0; i< QuestionFactory.allQuestions.size(); i++){
            BaseAndroidQuestion androidQuestion = QuestionFactory.allQuestions.get(i);
            if (androidQuestion.getQuestion().getBindingType()==Binding.BOUND_TYPE_CALL){
                if (androidQuestion.getQuestion().isEndTime()){
                    return androidQuestion;
                }
            }
        }
        return null;
    }

    /**
     * Builds a fresh numeric widget from the first saved answer on the given call whose question
     * is a call-bound duration, prefilled with that single answer. The widget is not added to the
     * caches, so each call creates a new instance; returns null when no such answer exists.
     */
    public static BaseAndroidQuestion getDurationAndroidQuestion(Calls call) throws Exception {
        for (Iterator iterator = call.getAnswers().iterator(); iterator.hasNext();){
            Answers answer = (Answers) iterator.next();
            Questions question = answer.getQuestion();
            if (question.getBindingType()==Binding.BOUND_TYPE_CALL){
                if (question.isDuration()){
                    AndroidQuestionNumeric androidQuestion = new AndroidQuestionNumeric(question);
                    AnswersList answersList = new AnswersList();
                    answersList.add(answer);
                    androidQuestion.setAlreadyAnswered(answersList);
                    return androidQuestion;
                }
            }
        }
        return null;
    }

    /**
     * Same search for the start-time answer, shown as a time widget and likewise not cached.
     */
    public static BaseAndroidQuestion getStartTimeQuestion(Calls call) throws Exception {
        for (Iterator iterator = call.getAnswers().iterator(); iterator.hasNext();){
            Answers answer = (Answers) iterator.next();
            Questions question = answer.getQuestion();
            if (question.getBindingType()==Binding.BOUND_TYPE_CALL){
                if (question.isStartTime()){
                    AndroidQuestionTime androidQuestion = new AndroidQuestionTime(question);
                    AnswersList answersList = new AnswersList();
                    answersList.add(answer);
                    androidQuestion.setAlreadyAnswered(answersList);
                    return androidQuestion;
                }
            }
        }
        return null;
    }

    /**
     * Same search for the end-time answer, shown as an uncached time widget.
     */
    public static BaseAndroidQuestion getEndTimeQuestion(Calls call) throws Exception {
        for (Iterator iterator = call.getAnswers().iterator(); iterator.hasNext();){
            Answers answer = (Answers) iterator.next();
            Questions question = answer.getQuestion();
            if (question.getBindingType()==Binding.BOUND_TYPE_CALL){
                if (question.isEndTime()){
                    AndroidQuestionTime androidQuestion = new AndroidQuestionTime(question);
                    AnswersList answersList = new AnswersList();
                    answersList.add(answer);
                    androidQuestion.setAlreadyAnswered(answersList);
                    return androidQuestion;
                }
            }
        }
        return null;
    }
}
