package com.welvatia.chepaudits.screens;

import android.app.Activity;

import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;


/**
 * Chooses the current call, questionnaire and form as the app's callers do (the audit menu picks
 * the first viewable call; FormsList.setCurrentForm has no caller in the app), for the screens that
 * only an Intent opens.
 */
final class CurrentForm {

    private CurrentForm() {
    }

    /** Makes the first viewable call (and its questionnaire) current; returns it. */
    static Calls firstViewableCall(Activity activity) throws Exception {
        Calls call = (Calls) CallsList.getViewableCalls().getRow(0);
        CallsList.setCurrentCall(call, activity);
        QuestionnairesList.setCurrentQuestionnaire(call.getQuestionnaire(), activity);
        return call;
    }

    /** Makes the form with this caption current. */
    static Forms form(Activity activity, String caption) throws Exception {
        for (int i = 0; i < FormsList.getAllInstance().size(); i++) {
            Forms form = (Forms) FormsList.getAllInstance().getRow(i);
            if (caption.equals(form.getCaption().getDefaultCaption())) {
                FormsList.setCurrentForm(form, activity);
                return form;
            }
        }
        throw new AssertionError("no form " + caption);
    }

}
