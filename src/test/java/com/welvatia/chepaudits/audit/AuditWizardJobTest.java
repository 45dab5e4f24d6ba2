/*
 * Robolectric tests that follow one audit from setup through the material graphic, summary and
 * batch quality to the signature screen, then complete it and sync. Most start with
 * AuditFlow.startAudit or finishPallets, enter answers through views and dialogs, then check the
 * screen figures and the call's saved answers. The static helpers answer, text and savedAnswers
 * read those answers and texts back and are also used by AuditMenuJobTest. The last test uploads
 * through StubServerProcess and reads the answers file it stores.
 */
package com.welvatia.chepaudits.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.StubServerProcess;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.questions.CaptureSignatureActivity;
import com.welvatia.chepaudits.view.AuditMenuActivity;
import com.welvatia.chepaudits.view.BatchQualityActivity;
import com.welvatia.chepaudits.view.MaterialGraphicActivity;
import com.welvatia.chepaudits.view.SignatureScreenActivity;
import com.welvatia.chepaudits.view.TopMenuActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AuditWizardJobTest {

    /** J8: New opens the first open call's setup; answers are saved; Continue needs every field. */
    @Test
    public void j8SetupIsSavedAndContinueStartsTheAudit() throws Exception {
        // New opens the setup of the first viewable call, which becomes the current call.
        AuditMenuActivity menu = AuditFlow.openAuditMenu();
        Activity setup = AuditFlow.newAudit(menu);
        Calls call = CallsList.getCurrentCall(setup);
        assertEquals(CallsList.getViewableCalls().getRow(0), call);

        setup.findViewById(R.id.continue_button).performClick();
        // Continue on an empty form prompts and starts nothing.
        assertEquals("Please enter all fields", AuditFlow.lastDialogText());

        AuditFlow.fillSetup(setup);
        // savedAnswers sorts "ID=text" strings, so the answers appear in question order. 204 holds
        // M1-PAL1200 although fillSetup picks no material, because Europe offers one material that
        // is chosen already.
        assertEquals("[201=EU-Europe, 202=AT1-Routine Audit, 203=AC1-Repair, 204=M1-PAL1200, 205=BQ1-Full Checks, 206=FR01, 207=S1-Day, "
                + "208=CT1-Internal Audit]", savedAnswers(call));
        setup.findViewById(R.id.continue_button).performClick();
        assertEquals(MaterialGraphicActivity.class, AuditFlow.next(setup).getClass());
        // The actual start is set once Continue starts the audit.
        assertNotNull(call.getActualStart());
    }

    /** J15: the summary's totals and averages come from the pallets; a too small sample size is refused. */
    @Test
    public void j15SummaryFiguresAndSampleSize() throws Exception {
        MaterialGraphicActivity mg = AuditFlow.startAudit();
        mg.findViewById(R.id.element_defect).performClick();
        AuditFlow.clickDialogItem("ED2-Split Board");
        // Pallet 1 gets ED2 on board 2 by two taps; after Next, pallet 2 gets FD1 from the full
        // defect dialog.
        AuditFlow.tapBoard(mg, 2);
        AuditFlow.tapBoard(mg, 2);
        mg.findViewById(R.id.next).performClick();
        mg.findViewById(R.id.full_defect).performClick();
        AuditFlow.clickDialogItem("FD1-Broken Pallet");
        mg.findViewById(R.id.options).performClick();
        AuditFlow.clickDialogItem("Finish");
        Activity summary = AuditFlow.next(mg);

        // Sample size 2, defects 2, critical 1. The averages divide by the sample size: 2/2 = 1
        // and 1/2 = 0.5.
        assertEquals("2 2 1 1 0.5", text(summary, R.id.sampleSize, R.id.noDefects, R.id.critical, R.id.average, R.id.averageCritical));
        EditText sampleSize = summary.findViewById(R.id.sampleSize);
        sampleSize.requestFocus();
        sampleSize.setText("1");
        // A sample of 1 is below the two pallets audited, and the field reports "2 or more".
        assertEquals("2 or more", String.valueOf(sampleSize.getError()));
        AuditFlow.tap(summary, summary.findViewById(R.id.continue_button));
        assertEquals("Please enter all fields correctly", AuditFlow.lastDialogText());
        // Continue is refused with a prompt while the error stands, and no screen is started.
        assertNull(shadowOf(summary).getNextStartedActivity());

        sampleSize.requestFocus();
        sampleSize.setText("4");
        // A sample of 4 recomputes the averages from the same totals: 2/4 = 0.5 and 1/4 = 0.25.
        assertEquals("0.5 0.25", text(summary, R.id.average, R.id.averageCritical));
        AuditFlow.tap(summary, summary.findViewById(R.id.continue_button));
        assertEquals(BatchQualityActivity.class, AuditFlow.next(summary).getClass());
        // The accepted sample size is saved as answer 216.
        assertTrue(savedAnswers(CallsList.getCurrentCall(summary)).contains("216=4"));
    }

    /** J16: batch quality shows the checks its answer names; readings and yes/no answers are saved. */
    @Test
    public void j16BatchQualityReadingsAndChecks() throws Exception {
        // finishPallets finishes without recording any pallet and continues past the summary, so
        // the screen returned is batch quality.
        Activity batch = AuditFlow.finishPallets(AuditFlow.startAudit());
        assertEquals(BatchQualityActivity.class, batch.getClass());
        // The screen shows the batch quality answered on the setup, which decides the checks
        // listed below.
        assertEquals("BQ1-Full Checks", text(batch, R.id.batchQuality));
        for (int id : new int[] {R.id.moistureContentReading1, R.id.moistureContentReading10, R.id.surfaceDry,
                R.id.automatedSystem, R.id.phytoSystem, R.id.rfid, R.id.newPallets}) {
            assertEquals(View.VISIBLE, batch.findViewById(id).getVisibility());
        }
        EditText reading = batch.findViewById(R.id.moistureContentReading1);
        reading.requestFocus();
        reading.setText("12.34");
        reading.clearFocus();
        // 12.34 has two decimals and the field allows one, so after losing focus it shows this
        // error.
        assertEquals("Enter an answer with 1 decimal place(s)", String.valueOf(reading.getError()));
        reading.requestFocus();
        reading.setText("12.5");
        reading.clearFocus();
        // surfaceDry is clicked once and rfid twice; the answers checked below are 231 at 1 and
        // 234 at 0.
        batch.findViewById(R.id.surfaceDry).performClick();
        batch.findViewById(R.id.rfid).performClick();
        batch.findViewById(R.id.rfid).performClick();
        String saved = savedAnswers(CallsList.getCurrentCall(batch));
        assertTrue(saved, saved.contains("221=12.5"));
        // A delta of 0 makes the double comparison exact.
        assertEquals(1, answer(231).getNumericAnswer(), 0);
        assertEquals(0, answer(234).getNumericAnswer(), 0);

        batch.findViewById(R.id.continue_button).performClick();
        assertEquals(SignatureScreenActivity.class, AuditFlow.next(batch).getClass());
    }

    /** J16 and J11: a reading saved before a pause is shown and kept when the audit is continued. */
    @Test
    public void j16ReadingIsKeptAfterPauseAndContinue() throws Exception {
        Activity batch = AuditFlow.finishPallets(AuditFlow.startAudit());
        EditText reading = batch.findViewById(R.id.moistureContentReading1);
        reading.requestFocus();
        reading.setText("12.5");
        reading.clearFocus();
        // 4 is the batch quality screen's paused number.
        batch = AuditMenuJobTest.pauseAndContinue(batch, CallsList.getCurrentCall(batch), 4, BatchQualityActivity.class);
        reading = batch.findViewById(R.id.moistureContentReading1);
        assertEquals("12.5", reading.getText().toString());
        // Focusing and leaving the restored field without editing must not clear it; the saved
        // answer still reads 12.5.
        reading.requestFocus();
        reading.clearFocus();
        assertTrue(savedAnswers(CallsList.getCurrentCall(batch)).contains("221=12.5"));
    }

    /**
     * J17: results computed, signature captured (loaded back under native graphics, as the start
     * runs the app), Complete makes the audit ready to send, and the next sync uploads it whole.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void j17ResultsSignatureAndComplete() throws Exception {
        MaterialGraphicActivity mg = AuditFlow.startAudit();
        mg.findViewById(R.id.element_defect).performClick();
        AuditFlow.clickDialogItem("ED3-Missing Nail");
        // Pallet 1 gets ED3 on board 6; after Next, pallet 2 is left without a defect.
        AuditFlow.tapBoard(mg, 6);
        mg.findViewById(R.id.next).performClick();
        Activity batch = AuditFlow.finishPallets(mg);
        batch.findViewById(R.id.continue_button).performClick();
        SignatureScreenActivity results = (SignatureScreenActivity) AuditFlow.next(batch);
        // One conforming and one nonconforming pallet give a conformance of 1 of 2 as a
        // percentage, 50. Since 50 is not below 50, the Comments row is GONE.
        assertEquals("1 1 50", text(results, R.id.conforming, R.id.nonConforming, R.id.conformance));
        // The seed shows Comments only while conformance is below 50 (lt(aref(local,[Conformance],null),"50")).
        assertEquals(View.GONE, ((View) AuditFlow.label(results.findViewById(R.id.mainLayout), "Comments").getParent()).getVisibility());
        assertEquals(View.VISIBLE, ((View) AuditFlow.label(results.findViewById(R.id.mainLayout), "Auditor Signature").getParent()).getVisibility());

        Calls call = CallsList.getCurrentCall(results);
        results.findViewById(R.id.complete_button).performClick();
        assertEquals("Please add signature", AuditFlow.lastDialogText());
        // Complete without a signature is refused, and the call's status stays 2.
        assertEquals(2, call.getStatus());

        // The signature button opens CaptureSignatureActivity (Save, Clear, Cancel above the pad);
        // a cancelled one gives no answer, a saved drawing comes back as the answer.
        View signButton = AppSession.viewsOf(results.findViewById(R.id.mainLayout), android.widget.ImageView.class).get(0);
        // The first ImageView in the main layout is the signature button.
        signButton.performClick();
        // The pad is never started automatically, so it is built by hand from the intent the
        // button started for a result.
        Intent capture = shadowOf(results).getNextStartedActivityForResult().intent;
        assertEquals(CaptureSignatureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureSignatureActivity pad = Robolectric.buildActivity(CaptureSignatureActivity.class, capture).setup().get();
        // In the pad layout, child 0 of this screen is the button row (Save, Clear, Cancel) and
        // child 1 is the drawing.
        ViewGroup screen = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) screen.getChildAt(0)).getChildAt(2).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
        // Robolectric does not pass the pad's result back, so receiveResult delivers it; a cancel
        // leaves answer 240 unset.
        shadowOf(results).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(answer(240));

        signButton.performClick();
        capture = shadowOf(results).getNextStartedActivityForResult().intent;
        pad = Robolectric.buildActivity(CaptureSignatureActivity.class, capture).setup().get();
        screen = (ViewGroup) ((ViewGroup) pad.findViewById(android.R.id.content)).getChildAt(0);
        View drawing = screen.getChildAt(1);
        // One stroke goes down at (20,20), moves to (120,80) and lifts at (200,40), so the pad has
        // a drawing to save.
        long t = SystemClock.uptimeMillis();
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 80, 0));
        drawing.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, 200, 40, 0));
        ((ViewGroup) screen.getChildAt(0)).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // Save writes the JPEG to the Pictures directory under the intent's fileName extra, and
        // the file must not be empty.
        File jpeg = new File(pad.getExternalFilesDir(Environment.DIRECTORY_PICTURES), capture.getStringExtra("fileName"));
        assertTrue(jpeg.length() > 0);
        shadowOf(results).receiveResult(capture, Activity.RESULT_OK, null);
        // Answer 240 now points at that file, and the second ImageView shows the loaded signature.
        assertEquals(jpeg.getPath(), answer(240).getPictureBlob().getFilename());
        assertNotNull(AppSession.viewsOf(results.findViewById(R.id.mainLayout), android.widget.ImageView.class)
                .get(1).getDrawable());

        results.findViewById(R.id.complete_button).performClick();
        Activity menu = AuditFlow.next(results);
        assertEquals(AuditMenuActivity.class, menu.getClass());
        // Complete returns to the menu, sets status 3 and puts the call first among the calls
        // ready to send.
        assertEquals(3, call.getStatus());
        assertEquals(call.getCallID(), ((Calls) CallsList.getReadyToSendCalls().getRow(0)).getCallID());

        // Draining the started intents leaves only those started after the sync tap for
        // waitForStartedActivity.
        while (shadowOf(menu).getNextStartedActivity() != null) {
            // passes over the signature pad's intents
        }
        menu.findViewById(R.id.imageView3).performClick();
        // The sync tap must reach the top menu within 120000 ms.
        assertEquals(TopMenuActivity.class.getName(),
                AppSession.waitForStartedActivity(menu, 120_000).getComponent().getClassName());
        // The stub server keeps one folder per uploaded call, and the whole answers.xml is read as
        // UTF-8.
        String uploaded = new String(Files.readAllBytes(new File(StubServerProcess.dataDir(),
                "uploads/call-" + call.getCallID() + "/answers.xml").toPath()), StandardCharsets.UTF_8);
        assertTrue(uploaded, uploadedAnswer(uploaded, 206).contains("<TextAnswer>FR01</TextAnswer>"));
        assertTrue(uploaded, uploadedAnswer(uploaded, 201).contains("<TextAnswer>EU-Europe</TextAnswer>"));
    }

    /**
     * Splitting on the closing tag gives one chunk per answer. The first chunk with the question
     * ID is returned, or "none", so a missing answer fails the contains check with the whole
     * upload as message.
     */
    private static String uploadedAnswer(String uploaded, long question) {
        return Arrays.stream(uploaded.split("</Answers>"))
                .filter(row -> row.contains("<QuestionID>" + question + "</QuestionID>")).findFirst().orElse("none");
    }

    static Answers answer(long question) throws Exception {
        // The call is the current call of BaseWelvatiaActivity.getInstance(). The first answer
        // with the question ID is returned, or null when there is none.
        Calls call = CallsList.getCurrentCall(com.welvatia.chepaudits.view.BaseWelvatiaActivity.getInstance());
        for (Iterator it = call.getAnswers().iterator(); it.hasNext(); ) {
            Answers a = (Answers) it.next();
            if (a.getQuestionID() == question) {
                return a;
            }
        }
        return null;
    }

    /**
     * The texts are joined by single spaces, and each ID must belong to a TextView.
     */
    static String text(Activity screen, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            b.append(b.length() == 0 ? "" : " ").append(((TextView) screen.findViewById(id)).getText());
        }
        return b.toString();
    }

    static String savedAnswers(Calls call) throws Exception {
        // A TreeSet sorts the strings and merges identical ones; three-digit question IDs
        // therefore come out in numeric order.
        TreeSet<String> saved = new TreeSet<>();
        for (Iterator it = call.getAnswers().iterator(); it.hasNext(); ) {
            Answers a = (Answers) it.next();
            saved.add(a.getQuestionID() + "=" + a.getBestTextAnswer());
        }
        return saved.toString();
    }
}
