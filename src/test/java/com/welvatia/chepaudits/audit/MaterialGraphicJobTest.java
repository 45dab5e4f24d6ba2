/*
 * Robolectric tests that drive the material graphic screen through AuditFlow's clicks and dialog
 * picks, then check the results in the current call's stored answers (through pallet and counts)
 * and in the labels drawn on the image (through overlay). The first test walks one pallet through
 * element defects, a full defect and an operator, then moves next, previous and deletes, checking
 * the answers after each step. The second changes the setup before the screen opens and reads the
 * operator and full-defect lists that result. The third walks QuestionFactory's registry once the
 * screen is built.
 */
package com.welvatia.chepaudits.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.view.MaterialGraphicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MaterialGraphicJobTest {

    /** J14: element defects tapped on the pallet drawing, full defect, operator, and moving between pallets. */
    @Test
    public void j14PalletDefectsAreRecorded() throws Exception {
        // The call is fetched once and read again after each action, so every assert sees what was
        // stored, not only what the screen shows.
        MaterialGraphicActivity mg = AuditFlow.startAudit();
        Calls call = CallsList.getCurrentCall(mg);
        assertEquals("1", ((TextView) mg.findViewById(R.id.number)).getText().toString());

        // The drawing is the material's downloaded Graphics CSV ("Top Board 1" is its name, not Default.csv's).
        AuditFlow.tapBoard(mg, 1);
        // Tapping before any element defect is chosen records nothing and only shows this prompt.
        assertEquals("Please select an Element Defect first", AuditFlow.lastDialogText());

        mg.findViewById(R.id.element_defect).performClick();
        AuditFlow.clickDialogItem("ED1-Broken Board");
        assertEquals("ED1", ((Button) mg.findViewById(R.id.element_defect)).getText().toString());
        // Taps on the same board cycle through three states: marked ("ED", 1 defect), critical
        // ("ED-c", 1 critical), then cleared (no label, 0 and 0).
        AuditFlow.tapBoard(mg, 1);
        assertEquals("ED", overlay(mg));
        assertEquals("1 defects, 0 critical", counts(call));
        AuditFlow.tapBoard(mg, 1);
        assertEquals("ED-c", overlay(mg));
        assertEquals("1 defects, 1 critical", counts(call));
        AuditFlow.tapBoard(mg, 1);
        assertEquals("", overlay(mg));
        assertEquals("0 defects, 0 critical", counts(call));
        // A fourth tap marks the board again, so pallet 1 keeps one element defect: its answers to
        // 209 and 211 are the defect's label and the element's name, sorted by pallet().
        AuditFlow.tapBoard(mg, 1);
        assertEquals("[ED1-Broken Board, Top Board 1]", pallet(call, 1, 209, 211));

        Button fullDefect = mg.findViewById(R.id.full_defect);
        fullDefect.performClick();
        AuditFlow.clickDialogItem("FD2-Contaminated");
        assertEquals("FD2", fullDefect.getText().toString());
        // The full-defect button cycles the same way; the count of 2 includes the board still
        // marked at 121.
        fullDefect.performClick();
        assertEquals("FD2-c", fullDefect.getText().toString());
        assertEquals("2 defects, 1 critical", counts(call));
        fullDefect.performClick();
        assertEquals("Full Defect", fullDefect.getText().toString());
        assertEquals("1 defects, 0 critical", counts(call));
        // FD3 is chosen again so that pallet 1 carries a full defect when the test comes back to
        // it.
        fullDefect.performClick();
        AuditFlow.clickDialogItem("FD3-Wrong Dimensions");

        Button operator = mg.findViewById(R.id.operator);
        operator.performClick();
        // The dialog lists "Enter Name" first, then the operators that this setup offers.
        assertEquals("[Enter Name, J.Martin, C.Dubois]", java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        AuditFlow.clickDialogItem("C.Dubois");
        assertEquals("[C.Dubois]", pallet(call, 1, 215));
        operator.performClick();
        AuditFlow.clickDialogItem("Enter Name");
        // "Enter Name" opens a second dialog with a text field; the typed name is stored only
        // after its positive button is clicked and the main looper is idled.
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("A.Typed");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AuditFlow.idle();
        assertEquals("A.Typed", operator.getText().toString());
        assertEquals("[A.Typed]", pallet(call, 1, 215));

        mg.findViewById(R.id.next).performClick();
        // Moving to a new pallet asks about the operator; "Yes" copies A.Typed to pallet 2, and
        // the full-defect button is reset for the new pallet.
        assertEquals("Do you wish to use the same operator?", AuditFlow.lastDialogText());
        AuditFlow.clickDialogItem("Yes");
        assertEquals("2", ((TextView) mg.findViewById(R.id.number)).getText().toString());
        assertEquals("[A.Typed]", pallet(call, 2, 215));
        assertEquals("Full Defect", fullDefect.getText().toString());
        // The answer to 216, outside any pallet, reads 2 here and 1 after the delete at 161.
        assertEquals("[2]", pallet(call, 0, 216));

        mg.findViewById(R.id.previous).performClick();
        assertEquals("FD3", fullDefect.getText().toString());
        // After the delete, pallet 1 still has operator A.Typed but no answers to 209 or 213.
        mg.findViewById(R.id.delete).performClick();
        AuditFlow.clickDialogItem("Yes");
        assertEquals("[1]", pallet(call, 0, 216));
        assertEquals("[A.Typed]", pallet(call, 1, 215));
        assertEquals("[]", pallet(call, 1, 209, 213));
    }

    /**
     * J14's lists follow the setup: operators work the audit's shift (J.Martin only S1-Day), and a
     * full defect is offered only for its audit types, activities and materials (FD3 only AC1-Repair).
     */
    @Test
    public void operatorsFollowTheShiftAndFullDefectsTheActivity() throws Exception {
        // The setup is filled in with the Night shift and an Inspection activity audit, and next()
        // returns the screen that continue opens.
        Activity setup = AuditFlow.newAudit(AuditFlow.openAuditMenu());
        AuditFlow.fillSetup(setup);
        AuditFlow.choose(AuditFlow.spinner(setup, "Shift"), "Night");
        AuditFlow.choose(AuditFlow.spinner(setup, "Audit Type"), "Activity Audit");
        AuditFlow.choose(AuditFlow.spinner(setup, "Activity"), "Inspection");
        setup.findViewById(R.id.continue_button).performClick();
        Activity mg = AuditFlow.next(setup);
        mg.findViewById(R.id.operator).performClick();
        // J.Martin is missing here because the shift is Night.
        assertEquals("[Enter Name, C.Dubois]", java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        AuditFlow.clickDialogItem("C.Dubois");
        mg.findViewById(R.id.full_defect).performClick();
        // FD3 is missing here because the activity is Inspection.
        assertEquals("[FD1-Broken Pallet, FD2-Contaminated]", java.util.Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
    }

    /**
     * J14's screens register each question view once, and a pallet's views (Element Defect, 209)
     * only under their pallet, not as the form's own view.
     */
    @Test
    public void questionViewsAreRegisteredOnce() throws Exception {
        AuditFlow.startAudit();
        java.util.List<Object> views = new java.util.ArrayList<>();
        // Each registered view must be new to the list; the failure message names the question ID
        // that repeats.
        for (java.util.Iterator it = QuestionFactory.iterator(); it.hasNext(); ) {
            BaseAndroidQuestion view = (BaseAndroidQuestion) it.next();
            assertFalse(view.getQuestion().getQuestionID() + " twice", views.contains(view));
            views.add(view);
        }
        // Question 209 is not found under the screen's own form ID, because its views are
        // registered only under their pallet.
        assertNull(QuestionFactory.getExistingAndroidQuestion(FormsList.getFromIdentifier("Material Graphic Screen").getFormID(), 209));
    }

    /** The answers of one pallet (0: not of a pallet) to the given questions, as text. */
    static String pallet(Calls call, int number, long... questions) throws Exception {
        // Number 0 reads every answer of the call; any other number reads only that pallet's
        // answers.
        AnswersList answers = number == 0 ? call.getAnswers() : call.getAnswers().getAnswersForPallet(number);
        // The sorted set makes the result independent of answer order and shows two answers with
        // the same text only once.
        java.util.TreeSet<String> found = new java.util.TreeSet<>();
        for (java.util.Iterator it = answers.iterator(); it.hasNext(); ) {
            com.welvatia.chepaudits.pojos.Answers a = (com.welvatia.chepaudits.pojos.Answers) it.next();
            for (long q : questions) {
                if (a.getQuestionID() == q) {
                    found.add(a.getBestTextAnswer());
                }
            }
        }
        return found.toString();
    }

    /**
     * The totals come from the call's pallet summary, for example "1 defects, 0 critical" after
     * one tap on a board.
     */
    static String counts(Calls call) throws Exception {
        com.welvatia.chepaudits.database.PalletAnswersList p = call.getAnswers().getPalletAnswers();
        return p.getAllDefects() + " defects, " + p.getCriticalCount() + " critical";
    }

    /** The labels drawn over the pallet image. */
    static String overlay(Activity mg) {
        android.view.ViewGroup rel = mg.findViewById(R.id.imageRelLayout);
        StringBuilder b = new StringBuilder();
        // Only TextView children of the image layout count, and they are joined with no separator,
        // so an empty layout gives "".
        for (int i = 0; i < rel.getChildCount(); i++) {
            if (rel.getChildAt(i) instanceof TextView) {
                b.append(((TextView) rel.getChildAt(i)).getText());
            }
        }
        return b.toString();
    }
}
