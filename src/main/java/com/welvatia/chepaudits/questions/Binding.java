/*
 * Resolves the display text for a question whose answer comes from data outside the form: the
 * current call, its target or user, an earlier answer, an item attribute or the clock.
 * getBoundText branches on the question's binding type. For target, call and user bindings it
 * first reads a named field from that object. When the field is empty it falls back to a custom
 * attribute of the same name. Target, call and historic bindings, and getBoundAnswer, read the
 * current call from CallsList, so a call must be active when they run.
 */
package com.welvatia.chepaudits.questions;

import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.AttributeSchemas;
import com.welvatia.chepaudits.pojos.Attributes;
import com.welvatia.chepaudits.pojos.AttributesList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Items;
import com.welvatia.chepaudits.pojos.ProjectTargets;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.pojos.Targets;
import com.welvatia.chepaudits.pojos.Users;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

public class Binding {
    /**
     * Binding type codes compared against Questions.getBindingType(). Each selects one branch of
     * getBoundText, and QuestionFactory uses BOUND_TYPE_CALL to find the start, end and duration
     * questions.
     */
    public static int BOUND_TYPE_NOT_BOUND = 1;
    public static int BOUND_TYPE_TARGET = 2;
    public static int BOUND_TYPE_USER = 3;
    public static int BOUND_TYPE_CALL = 4;
    public static int BOUND_TYPE_HISTORIC = 5;
    public static int BOUND_TYPE_ATTRIBUTE = 6;
    public static int BOUND_TYPE_CURRENT_DATE_TIME = 7;

    public static String getBoundText(Questions question, Items item, String attJson) throws Exception {
        // Unbound questions return an empty string before any call lookup is made.
        if (question.getBindingType() == BOUND_TYPE_NOT_BOUND){
            return "";
        }
        // The binding type is narrowed to int for the comparisons below.
        int type = Long.valueOf(question.getBindingType()).intValue();
        String text=null;
        String name = "";
        if (type == BOUND_TYPE_TARGET) {
            Calls call = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance());
            Targets target = call.getTarget();
            name = question.getBoundItem();
            // The question's bound item names a field. The aliases targetname and targetdetails,
            // in any case, are mapped to the field names name and details before the lowercased
            // value lookup.
            if (name.toLowerCase().equals("targetname")) {
                name = "name";
            } else if (name.toLowerCase().equals("targetdetails")) {
                name = "details";
            }
            text = target.getValue(name.toLowerCase());
            // When the target has no value for the field, a project-target attribute of that name
            // is tried first, then the target's own attribute schema. If neither has it, text
            // stays null and becomes empty at the end.
            if (text == null || text.length() == 0) {
                ProjectTargets projectTarget = call.getProjectTarget();
                AttributesList attributesList = projectTarget.getAttributesList(BaseWelvatiaActivity.getInstance());
                Attributes a = (Attributes) attributesList.getRow(name);
                if (a == null) {
                    AttributesList targetAttributes = target.getAttributeSchema();
                    a = (Attributes) targetAttributes.getRow(name);
                    if (a != null){
                        text = a.getValueString(AttributeSchemas.OBJECT_TYPE_TARGET, target.getTargetID(), null);//target attributes specific to target
                    }
                } else {
                    text = a.getValueString(AttributeSchemas.OBJECT_TYPE_PROJECT_TARGET, projectTarget.getProjectTargetID(), null);//Project Target specific
                }
            }
        } else if (type == BOUND_TYPE_CALL) {
            Calls call = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance());
            name = question.getBoundItem();
            BaseDate actualStart = call.getActualStart();
            // With no recorded actual start, a newly constructed BaseDate is used so the date
            // branches below still have a value to format.
            if (actualStart.isNull()){
                actualStart = new BaseDate();
            }
            // duration and enddate are renamed to the call fields actualduration and lastmodified.
            // starttime, startdate and startdatetime return straight from actualStart, so they
            // skip the field and attribute fallbacks and the final null check. starttime and
            // startdatetime give the same date-time text.
            if (name.toLowerCase().equals("duration")) {
                name = "actualduration";
            }else if (name.toLowerCase().equals("starttime")) {
                return actualStart.getDisplayDateTime();
            }else if (name.toLowerCase().equals("startdate")) {
                return actualStart.getDisplayDate();
            }else if (name.toLowerCase().equals("startdatetime")) {
                return actualStart.getDisplayDateTime();
            }else if (name.toLowerCase().equals("enddate")) {
                name = "lastmodified";
            }
            text = call.getValue(name.toLowerCase());
            // As for targets, an empty call field falls back to a call attribute with the same
            // name.
            if (text == null || text.length() == 0) {
                AttributesList callAttributes = call.getAttributeSchema();
                Attributes a = (Attributes) callAttributes.getRow(name);
                if (a != null) {
                    text = a.getValueString(AttributeSchemas.OBJECT_TYPE_CALL, call.getCallID(), null);//call specific
                }
            }
        } else if (type == BOUND_TYPE_USER) {
            Calls call = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance());
            Users user = call.getUser();
            name = question.getBoundItem();
            // userdisplayname maps to the field displayname. username maps to itself, so a bound
            // item such as UserName becomes the lowercase field name.
            if (name.toLowerCase().equals("username")) {
                name = "username";
            } else if (name.toLowerCase().equals("userdisplayname")) {
                name = "displayname";
            }
            text = user.getValue(name);
            if(text==null || text.length()==0){
                AttributesList userAttributes =user.getAttributeSchema();
                Attributes a = (Attributes) userAttributes.getRow(name);
                if(a!=null){
                    text = a.getValueString(AttributeSchemas.OBJECT_TYPE_USER, user.getUserID(), null);//user specific
                }
            }
        } else if (type == BOUND_TYPE_HISTORIC) {
            Calls call = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance());
            // Only the first historic answer row is used, and only when it was created and has
            // non-empty best text; otherwise the result is empty.
            AnswersList boundAnswers = call.getHistoricAnswer(question, item);
            Answers answer = (Answers)boundAnswers.getRow(0);
            if(answer!=null && answer.isCreated() && answer.getBestTextAnswer().length()>0){
                text = answer.getBestTextAnswer();
            }else{
                text = "";
            }
        }else if (type==BOUND_TYPE_ATTRIBUTE){
            // Item-level attribute found by identifier; attJson is passed to getValueString along
            // with the item ID.
            Attributes a = AttributesList.getFromIdentifier(question.getBoundItem());
            if(a!=null){
                text = a.getValueString(AttributeSchemas.OBJECT_TYPE_ITEM, item.getItemID(), attJson);//item level attributes specific to item;
            }else{
                text = "";
            }
            if (text==null){
                text = "";
            }
        }else if(type == BOUND_TYPE_CURRENT_DATE_TIME){
            // Current time in database format, not display format.
            text = (new BaseDate()).getDatabaseDateTime();
        }else{
            text = "";
        }
        // Every branch that reaches this point yields a non-null string, empty when nothing was
        // found.
        if (text==null){
            text = "";
        }
        return text;
    }

    public static boolean isHistoric(Questions question) {
        return question.getBindingType() == BOUND_TYPE_HISTORIC;
    }

    /**
     * Returns the whole list of historic answers for the question and item on the current call,
     * whereas getBoundText keeps only the first row.
     */
    public static AnswersList getBoundAnswer(Questions question, Items item) throws Exception {
        Calls call = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance());
        return call.getHistoricAnswer(question, item);
    }
}
