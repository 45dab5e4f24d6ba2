/*
 * Robolectric tests that drive the audit menu and its lists through the shared AuditFlow steps:
 * the region choice and its saved answer, pausing on each audit screen and continuing there, the
 * Paused, Completed and Sent lists, the saved list file, and deleting or viewing a paused audit.
 * Each test starts from a fresh login and moves from screen to screen with AuditFlow.next, which
 * builds whichever activity the current one started last. Results are read back through CallsList
 * and through the answer helpers of AuditWizardJobTest. pauseAndContinue is package-visible and is
 * also used by AuditWizardJobTest.
 */
package com.welvatia.chepaudits.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.view.AuditMenuActivity;
import com.welvatia.chepaudits.view.AuditSetupActivity;
import com.welvatia.chepaudits.view.AuditSummaryActivity;
import com.welvatia.chepaudits.view.BatchQualityActivity;
import com.welvatia.chepaudits.view.MaterialGraphicActivity;
import com.welvatia.chepaudits.view.SignatureScreenActivity;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AuditMenuJobTest {

    /** J7: the region chosen in the audit menu is kept, and the setup choices follow it. */
    @Test
    public void j7RegionChoiceIsKeptAndNarrowsTheSetup() throws Exception {
        // openAuditMenu logs in on a new install, so the region spinner is fresh, and the expected
        // string lists its entries in spinner order.
        AuditMenuActivity menu = AuditFlow.openAuditMenu();
        Spinner region = AuditFlow.regionSpinner(menu);
        assertEquals("Europe,United Kingdom", AuditFlow.entries(region));

        AuditFlow.choose(region, "United Kingdom");
        // A choice is stored as a short code rather than its label: "United Kingdom" is kept under
        // REGION as "UK".
        assertEquals("UK", WelvaTiaProperties.getProperty("REGION", menu));
        // A menu built from scratch reads the property back, so the selected item shows that the
        // choice outlived the first screen.
        AuditMenuActivity again = Robolectric.buildActivity(AuditMenuActivity.class).setup().get();
        assertEquals("United Kingdom", AuditFlow.regionSpinner(again).getSelectedItem());

        again.findViewById(R.id.newButton).performClick();
        Activity setup = AuditFlow.next(again);
        // The setup lists follow the saved region: the UK plant list holds only GB01 with no
        // "Please Choose" entry, while Material and Activity still open with it.
        assertEquals("GB01", AuditFlow.entries(AuditFlow.spinner(setup, "Plant")));
        assertEquals("Please Choose,PAL1200,PAL1000", AuditFlow.entries(AuditFlow.spinner(setup, "Material")));
        assertEquals("Please Choose,Repair,Inspection", AuditFlow.entries(AuditFlow.spinner(setup, "Activity")));

        // The operators offered are those of the region's plant; PAL1000 has no downloaded
        // drawing, so the pallet is drawn from assets/Default.csv.
        AuditFlow.choose(AuditFlow.spinner(setup, "Material"), "PAL1000");
        // A null plant skips the plant spinner and leaves GB01, the region's only plant, chosen;
        // Material was set just above because fillSetup never touches it.
        AuditFlow.fillSetup(setup, null);
        setup.findViewById(R.id.continue_button).performClick();
        Activity mg = AuditFlow.next(setup);
        mg.findViewById(R.id.operator).performClick();
        // The operator dialog puts "Enter Name" first, then the region plant's operators, here
        // only one.
        assertEquals("[Enter Name, T.Walker]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        AuditFlow.clickDialogItem("T.Walker");
        mg.findViewById(R.id.element_defect).performClick();
        AuditFlow.clickDialogItem("ED1-Broken Board");
        // tapBoard takes board centres from PAL1200.csv, which is not this material's drawing, so
        // the tap goes to the middle of the image instead; the expected answer shows that it lands
        // on Stringer 1.
        AuditFlow.tap(mg, mg.findViewById(R.id.palletImageView));
        // The expected list pairs the chosen defect, the tapped element and the picked operator
        // for pallet 1.
        assertEquals("[ED1-Broken Board, Stringer 1, T.Walker]", MaterialGraphicJobTest.pallet(CallsList.getCurrentCall(mg), 1, 209, 211, 215));
    }

    /** J7: the region shown first, then each region picked, is saved as answer 201 on the current call. */
    @Test
    public void j7RegionPickedIsSavedAsTheRegionAnswer() throws Exception {
        AuditMenuActivity menu = AuditFlow.openAuditMenu();
        // Opening the menu alone writes answer 201 for the region shown first; "1 EU-Europe" is
        // the choice ID followed by the coded text.
        assertEquals("1 EU-Europe", regionAnswer());
        AuditFlow.choose(AuditFlow.regionSpinner(menu), "United Kingdom");
        // Each pick replaces the same answer instead of adding another, so switching back to
        // Europe gives choice 1 again.
        assertEquals("2 UK-United Kingdom", regionAnswer());
        AuditFlow.choose(AuditFlow.regionSpinner(menu), "Europe");
        assertEquals("1 EU-Europe", regionAnswer());
    }

    private static String regionAnswer() throws Exception {
        // answer reads the current call of the latest activity, so it sees the call that the menu
        // set up; when it is null the string says "no answer" and the assertion message shows
        // that.
        Answers a = AuditWizardJobTest.answer(201);
        return a == null ? "no answer" : a.getChoiceID() + " " + a.getTextAnswer();
    }

    /**
     * J13 and J11: Pause on each audit screen (the material graphic's through its menu) pauses the
     * call at that screen; Continue on the Paused list opens that screen again.
     */
    @Test
    public void j13PauseOnEachScreenJ11ContinueThere() throws Exception {
        Activity setup = AuditFlow.newAudit(AuditFlow.openAuditMenu());
        AuditFlow.fillSetup(setup);
        Calls call = CallsList.getCurrentCall(setup);
        setup.findViewById(R.id.pause).performClick();
        assertEquals("Are you sure you would like to pause this audit?", AuditFlow.lastDialogText());
        AuditFlow.clickDialogItem("No");
        // No on the pause prompt must keep the setup open, so no screen may have been started.
        assertNull(shadowOf(setup).getNextStartedActivity());

        // The pausedScreen numbers follow the audit's order: 1 setup, 2 material graphic, 3
        // summary, 4 batch quality, 5 signature. Each step pauses, continues and then carries on
        // from the resumed screen.
        setup = pauseAndContinue(setup, call, 1, AuditSetupActivity.class);
        // The plant answered before the pause is shown again on the resumed setup.
        assertEquals("FR01", AuditFlow.spinner(setup, "Plant").getSelectedItem());
        setup.findViewById(R.id.continue_button).performClick();
        Activity mg = AuditFlow.next(setup);
        mg = pauseAndContinue(mg, call, 2, MaterialGraphicActivity.class);
        mg.findViewById(R.id.options).performClick();
        AuditFlow.clickDialogItem("Finish");
        Activity summary = pauseAndContinue(AuditFlow.next(mg), call, 3, AuditSummaryActivity.class);
        AuditFlow.tap(summary, summary.findViewById(R.id.continue_button));
        Activity batch = pauseAndContinue(AuditFlow.next(summary), call, 4, BatchQualityActivity.class);
        batch.findViewById(R.id.continue_button).performClick();
        pauseAndContinue(AuditFlow.next(batch), call, 5, SignatureScreenActivity.class);
    }

    /** J9: the Paused list shows the paused audit; the Complete and Sent lists only offer Home and View. */
    @Test
    public void j9PausedCompleteAndSentLists() throws Exception {
        AuditMenuActivity menu = AuditFlow.openAuditMenu();
        Activity setup = AuditFlow.newAudit(menu);
        AuditFlow.fillSetup(setup);
        Activity list = pause(setup);
        // Child 1 is the first row that holds a call, as in selectRow. Its first cell is empty and
        // prints as [], followed by the plant, the activity and the batch quality.
        assertEquals("[] FR01 Repair Full Checks", row(list, 1));
        list.findViewById(R.id.continue_button).performClick();
        // Continue with no row selected only shows a prompt.
        assertEquals("Please select an audit?", AuditFlow.lastDialogText());
        list.findViewById(R.id.home).performClick();
        menu = (AuditMenuActivity) AuditFlow.next(list);
        // Back on the menu, the paused counter reads 1 and the complete counter stays hidden.
        assertEquals("1", ((TextView) menu.findViewById(R.id.noPausedCalls)).getText().toString());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.noCompleteCalls).getVisibility());

        menu.findViewById(R.id.completedButton).performClick();
        // next always reads the intent the menu started last, so reusing the same menu instance
        // gives the Completed list here and the Sent list below.
        assertListOffersHomeAndView(AuditFlow.next(menu), "Completed Audits");
        menu.findViewById(R.id.sentButton).performClick();
        assertListOffersHomeAndView(AuditFlow.next(menu), "Sent Audits");
    }

    /** J9: the list opened is saved to a file, and no handle on that file is left open. */
    @Test
    public void j9ListSavedWithNoHandleLeftOpen() throws Exception {
        AuditMenuActivity menu = AuditFlow.openAuditMenu();
        menu.findViewById(R.id.sentButton).performClick();
        // Tapping Sent is enough for the list to be written to CallsList in the app's files
        // directory.
        File saved = new File(menu.getFilesDir(), "CallsList");
        assertTrue(saved.exists());
        // /proc/self/fd has one link per descriptor the test process holds open (Linux only). A
        // canonical path equal to the saved file's means a handle on it is still open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse("a handle on the saved list is open", fd.getCanonicalPath().equals(saved.getCanonicalPath()));
        }
    }

    private static void assertListOffersHomeAndView(Activity list, String title) {
        assertEquals(title, ((TextView) list.findViewById(R.id.titleView)).getText().toString());
        // Completed and Sent lists keep View but hide Continue and Delete as INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, list.findViewById(R.id.view).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.continue_button).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.delete).getVisibility());
    }

    /** J12: Delete on the Paused list, after Yes, clears the audit's answers and takes it off the list. */
    @Test
    public void j12DeletePausedAudit() throws Exception {
        AuditMenuActivity menu = AuditFlow.openAuditMenu();
        Activity setup = AuditFlow.newAudit(menu);
        AuditFlow.fillSetup(setup);
        Calls call = CallsList.getCurrentCall(setup);
        Activity list = pause(setup);
        list.findViewById(R.id.delete).performClick();
        // Delete with nothing selected prompts and removes nothing.
        assertEquals("Please select an audit?", AuditFlow.lastDialogText());
        AuditFlow.selectRow(list, call.getCallID());
        list.findViewById(R.id.delete).performClick();
        assertEquals("Do you want to delete this Audit?", AuditFlow.lastDialogText());
        AuditFlow.clickDialogItem("No");
        // After No the row still exists, and selecting it again arms the next Delete.
        assertTrue(AuditFlow.selectRow(list, call.getCallID()));
        list.findViewById(R.id.delete).performClick();
        AuditFlow.clickDialogItem("Yes");

        // After Yes the row is gone from the table, the paused list is empty and the call has no
        // answers, which savedAnswers prints as "[]".
        assertFalse(AuditFlow.selectRow(list, call.getCallID()));
        assertEquals(0, CallsList.getPausedAuditList(list).size());
        assertEquals("[]", AuditWizardJobTest.savedAnswers(call));
    }

    /** J10: View on the Paused list opens the audit with nothing to change; Exit returns to the list. */
    @Test
    public void j10ViewPausedAuditReadOnly() throws Exception {
        // startAudit answers the setup with Routine Audit and Repair and opens the material
        // graphic.
        MaterialGraphicActivity mg = AuditFlow.startAudit();
        Calls call = CallsList.getCurrentCall(mg);
        mg.findViewById(R.id.element_defect).performClick();
        AuditFlow.clickDialogItem("ED1-Broken Board");
        // Board 1 of the PAL1200 drawing gets the ED1 defect, so the paused call holds a pallet
        // answer that later viewing could change.
        AuditFlow.tapBoard(mg, 1);
        mg.findViewById(R.id.options).performClick();
        AuditFlow.clickDialogItem("Pause");
        AuditFlow.clickDialogItem("Yes");
        Activity list = AuditFlow.next(mg);
        // These answers are taken once the pause is done and are compared at the end, proving that
        // viewing saved nothing.
        String before = AuditWizardJobTest.savedAnswers(call);

        AuditFlow.selectRow(list, call.getCallID());
        list.findViewById(R.id.view).performClick();
        Activity setup = AuditFlow.next(list);
        // In view mode the setup's pause button reads Exit and its spinners are disabled.
        assertEquals("Exit", ((TextView) setup.findViewById(R.id.pause)).getText().toString());
        assertFalse(AuditFlow.spinner(setup, "Plant").isEnabled());
        setup.findViewById(R.id.continue_button).performClick();
        mg = (MaterialGraphicActivity) AuditFlow.next(setup);
        assertFalse(mg.findViewById(R.id.element_defect).isEnabled());
        assertFalse(mg.findViewById(R.id.delete).isEnabled());
        // Taps and Next still work while viewing; the number still reading 1 and the unchanged
        // answers at the end show they added nothing.
        AuditFlow.tapBoard(mg, 2);
        mg.findViewById(R.id.next).performClick();
        assertEquals("1", ((TextView) mg.findViewById(R.id.number)).getText().toString());
        mg.findViewById(R.id.options).performClick();
        AuditFlow.clickDialogItem("Exit");
        // Exit from the options dialog returns to the Paused list, not to the menu.
        list = AuditFlow.next(mg);
        assertEquals("Paused Audits", ((TextView) list.findViewById(R.id.titleView)).getText().toString());
        assertEquals(before, AuditWizardJobTest.savedAnswers(call));
    }

    /** Pause and Yes on the setup screen; returns the Paused list it opens. */
    private static Activity pause(Activity setup) throws Exception {
        setup.findViewById(R.id.pause).performClick();
        // Yes confirms the pause, and the setup then opens the Paused list.
        AuditFlow.clickDialogItem("Yes");
        return AuditFlow.next(setup);
    }

    /** The cells of a list row, space separated; an empty cell shows as []. */
    private static String row(Activity list, int index) {
        // Every cell of the row is read as a TextView.
        android.widget.TableRow row = (android.widget.TableRow) ((android.view.ViewGroup) list.findViewById(R.id.tableView)).getChildAt(index);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            CharSequence t = ((TextView) row.getChildAt(i)).getText();
            b.append(i == 0 ? "" : " ").append(t.length() == 0 ? "[]" : t);
        }
        return b.toString();
    }

    /** Pause (on the material graphic: its menu's Pause), Yes, then Continue on the list's row of the call. */
    static Activity pauseAndContinue(Activity screen, Calls call, long pausedScreen, Class<?> resumed) throws Exception {
        // The material graphic has no pause button, so its pause is an entry of the options
        // dialog; both routes end on the same Yes prompt.
        if (screen instanceof MaterialGraphicActivity) {
            screen.findViewById(R.id.options).performClick();
            AuditFlow.clickDialogItem("Pause");
        } else {
            screen.findViewById(R.id.pause).performClick();
        }
        AuditFlow.clickDialogItem("Yes");
        // getRow(0) reads the first paused call, so the call under test must be the first paused
        // audit; its paused screen records where Continue reopens it.
        Calls paused = (Calls) CallsList.getPausedAuditList(screen).getRow(0);
        assertEquals(call.getCallID() + " " + pausedScreen, paused.getCallID() + " " + paused.getPausedScreen());
        Activity list = AuditFlow.next(screen);
        assertEquals("Paused Audits", ((TextView) list.findViewById(R.id.titleView)).getText().toString());
        // Continue acts on the selected row and only prompts when none is selected.
        assertTrue(AuditFlow.selectRow(list, call.getCallID()));
        list.findViewById(R.id.continue_button).performClick();
        Activity again = AuditFlow.next(list);
        // Comparing classes checks that the exact screen paused on was reopened.
        assertEquals(resumed, again.getClass());
        return again;
    }
}
