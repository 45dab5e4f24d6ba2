/*
 * Decides whether form questions, form items and questionnaire forms should be shown by evaluating
 * their enable expressions, and updates the layout when an answer changes. Each expression is
 * parsed once into a TQLInstance and kept in a static cache keyed by the owner's ID, so repeated
 * checks reuse the parsed tree. shouldBeShown fills these caches, and checkUseage walks the
 * reference maps that TQLInstance keeps, adding or removing the questions that depend on a changed
 * question. clearOutList empties every cache, so the next check rebuilds its instances.
 */
package com.welvatia.chepaudits.tql;

import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.FormItems;
import com.welvatia.chepaudits.pojos.FormQuestions;
import com.welvatia.chepaudits.pojos.QuestionnaireForms;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TQLInterpreter {
    /**
     * Starts true and is overwritten by the item-scoped and FormItems shouldBeShown calls, so
     * isNotLocal() reports the instance most recently checked by one of those calls.
     */
    private static boolean notLocal;
    /**
     * Cache keyed by form question ID; the FI and Form maps below hold the same kind of cache
     * keyed by form item ID and questionnaire form ID.
     */
    private static HashMap<Long, TQLInstance> allTQLInstances;
    private static HashMap<Long, TQLInstance> allTQLFIInstances;
    private static HashMap<Long, TQLInstance> allTQLFormInstances;

    /**
     * Two-level cache, first by form question ID and then by item ID, so one question gets a
     * separate instance for each item it appears under.
     */
    private static HashMap<Long, HashMap<Integer, TQLInstance>> allItemTQLInstances;

    static {
        TQLInterpreter.notLocal=true;
        TQLInterpreter.allTQLInstances = new HashMap<Long, TQLInstance>();
        TQLInterpreter.allTQLFIInstances = new HashMap<Long, TQLInstance>();
        TQLInterpreter.allTQLFormInstances = new HashMap<Long, TQLInstance>();
        TQLInterpreter.allItemTQLInstances = new HashMap<Long, HashMap<Integer, TQLInstance>>();
    }

    public static boolean shouldBeShown(final FormQuestions formQuestion) throws Exception {
        // A blank or whitespace-only expression means the question is always shown, and no
        // instance is built or cached.
        if (formQuestion.getEnableExpression().trim().length() == 0) {
            return true;
        }
        TQLInstance instance = TQLInterpreter.allTQLInstances.get(formQuestion.getFormQuestionID());
        if (instance == null) {
            instance = new TQLInstance(formQuestion);
            TQLInterpreter.allTQLInstances.put(formQuestion.getFormQuestionID(), instance);
        }
        return instance.shouldBeShown();
    }

    /**
     * Re-evaluates every instance stored under the given question's ID and adds or removes that
     * instance's questions from the layout; it returns quietly when no map or list exists for the
     * question.
     */
    public static void checkUseage(final BaseAndroidQuestion baseAndroidQuestion) throws Exception{
        ArrayList<TQLInstance> instances = null;
        Logger.timingLog(" getting all");
        HashMap<Long, ArrayList<TQLInstance>> allarefs;
        // A question inside a created item looks up the per-item map for that item's ID; any other
        // question uses the question-wide map.
        if(baseAndroidQuestion.getItem() != null && baseAndroidQuestion.getItem().isCreated()) {
            allarefs  = TQLInstance.getAllInstanceItemHashMap().get(baseAndroidQuestion.getItem().getItemID());
        }else{
            allarefs = TQLInstance.getAllInstanceQuestionHashMap();
        }
        if(allarefs==null){
            return;
        }
        Logger.timingLog(" getting specific");
        instances = allarefs.get(baseAndroidQuestion.getQuestion().getQuestionID());
        if(instances == null) {
            return;
        }
        Iterator<TQLInstance> instancesIter = instances.iterator();
        Logger.timingLog(" iterating " + instances.size());
        while (instancesIter.hasNext()) {
            TQLInstance instance = instancesIter.next();
            if (!instance.shouldBeShown()) {
                for(final BaseAndroidQuestion question : instance.getBaseAndroidQuestion()){
                    // Questions on a grid form that is not paging are hidden by invisibility; all
                    // other questions are removed from the layout.
                    if (question.getForm().isGrid() && !instance.isPagingGrid(question.getForm())) {
                        question.removeFromLayoutUsingInvisibility();
                    } else {
                        question.removeFromLayout();
                    }
                }
            }else{
                for(final BaseAndroidQuestion question : instance.getBaseAndroidQuestion()) {
                    question.addToLayout();
                }
            }
        }
    }

    public static boolean shouldBeShown(final QuestionnaireForms qForms) throws Exception {
        if (qForms.getEnableExpression().trim().length() == 0) {
            return true;
        }
        TQLInstance instance = TQLInterpreter.allTQLFormInstances.get(qForms.getQuestionnaireFormID());
        if (instance == null) {
            instance = new TQLInstance(qForms);
            TQLInterpreter.allTQLFormInstances.put(qForms.getQuestionnaireFormID(), instance);
        }
        return instance.shouldBeShown();
    }

    /**
     * Same as the single-argument check, but with one cached instance per item ID; it also records
     * that instance's locality in the static flag.
     */
    public static boolean shouldBeShown(final FormQuestions formQuestion, final int itemID) throws Exception {
        if (formQuestion.getEnableExpression().trim().length() == 0) {
            return true;
        }
        HashMap<Integer, TQLInstance> instances = TQLInterpreter.allItemTQLInstances.get(formQuestion.getFormQuestionID());
        if (instances == null) {
            instances = new HashMap<Integer, TQLInstance>();
            TQLInterpreter.allItemTQLInstances.put(formQuestion.getFormQuestionID(), instances);
        }
        TQLInstance instance = instances.get(itemID);
        if (instance == null) {
            instance = new TQLInstance(formQuestion, itemID);
            instances.put(itemID, instance);
        }
        TQLInterpreter.notLocal = instance.isNotLocal();
        return instance.shouldBeShown();
    }

    /**
     * Builds and caches the per-item instance in the same way as the item-scoped shouldBeShown,
     * but leaves the static notLocal flag untouched and returns the instance's own flag.
     */
    public static boolean isNotLocal(final FormQuestions formQuestion, final int itemID) throws Exception {
        HashMap<Integer, TQLInstance> instances = TQLInterpreter.allItemTQLInstances.get(formQuestion.getFormQuestionID());
        if (instances == null) {
            instances = new HashMap<Integer, TQLInstance>();
            TQLInterpreter.allItemTQLInstances.put(formQuestion.getFormQuestionID(), instances);
        }
        TQLInstance instance = instances.get(itemID);
        if (instance == null) {
            instance = new TQLInstance(formQuestion, itemID);
            instances.put(itemID, instance);
        }
        Logger.debugLog("here init - "+instance.isNotLocal(), 5);
        return instance.isNotLocal();
    }

    /**
     * A null item or a null or blank expression counts as shown, so this overload also accepts a
     * missing FormItems object.
     */
    public static boolean shouldBeShown(final FormItems formItem, final int itemID) throws Exception {
        if (formItem == null || formItem.getEnableExpression() == null || formItem.getEnableExpression().trim().length() == 0) {
            return true;
        }
        TQLInstance instance = TQLInterpreter.allTQLFIInstances.get(formItem.getFormItemID());
        if (instance == null) {
            instance = new TQLInstance(formItem);
            TQLInterpreter.allTQLFIInstances.put(formItem.getFormItemID(), instance);
        }
        TQLInterpreter.notLocal = instance.isNotLocal();
        return instance.shouldBeShown();
    }

    public static boolean isNotLocal() {
        return TQLInterpreter.notLocal;
    }

    /**
     * Clears the reference maps in TQLInstance together with all four local caches, so checkUseage
     * finds nothing until instances are built again.
     */
    public static void clearOutList() {
        TQLInstance.getAllInstanceQuestionHashMap().clear();
        TQLInstance.getAllInstanceItemHashMap().clear();
        TQLInterpreter.allTQLInstances.clear();
        TQLInterpreter.allItemTQLInstances.clear();
        TQLInterpreter.allTQLFIInstances.clear();
        TQLInterpreter.allTQLFormInstances.clear();
    }
}
