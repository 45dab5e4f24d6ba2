/*
 * Opens screens that no control starts, namely LogActivity, SummaryActivity, CallsActivity,
 * FormViewActivity and PagingGridViewActivity, through explicit Intents checked against the
 * manifest. It then checks what each screen shows and saves. Most tests log in and sync, then make
 * the first viewable call current through CurrentForm. Views are found by walking the layout for a
 * label and taking its sibling. Edits are made as a user would, by typing then tapping elsewhere,
 * or by picking a date and confirming, with the main looper idled after each. Stored values are
 * read back after the cached call list is cleared.
 */
package com.welvatia.chepaudits.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.view.CallsActivity;
import com.welvatia.chepaudits.view.FormViewActivity;
import com.welvatia.chepaudits.view.LogActivity;
import com.welvatia.chepaudits.view.PagingGridViewActivity;
import com.welvatia.chepaudits.view.SummaryActivity;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J24-J27: screens that no control starts, opened by an Intent as the manifest allows. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    @Test
    public void logScreenShowsTheLogFile() {
        AppSession.startLogin();
        String marker = "log-screen-" + UUID.randomUUID();
        // The random marker makes the line unique, so finding it shows that the screen displays
        // this log.
        Logger.informationLog(marker);

        LogActivity log = open(LogActivity.class);
        assertTrue(((TextView) log.findViewById(R.id.webView1)).getText().toString().contains(marker));
    }

    @Test
    public void summaryScreenShowsTheCallCounts() throws Exception {
        Activity top = AppSession.loginAndSync();
        Calls done = CurrentForm.firstViewableCall(top);
        done.setStatus(3);
        done.setChangedOffline(1);
        done.update();
        // Counted after the change. With one completed call, the expected percentage is the
        // integer 100 / calls: for example, 3 calls give 33.
        int calls = CallsList.getAllInstance().size();

        SummaryActivity summary = open(SummaryActivity.class);
        assertEquals(Integer.toString(calls), text(summary, R.id.currentcalls));
        assertEquals("1", text(summary, R.id.completedCalls));
        assertEquals(Integer.toString(100 / calls), text(summary, R.id.percentageComplete));
        assertEquals("1", text(summary, R.id.completedToUpload));
        assertEquals("1", text(summary, R.id.changedToUpload));
        // Only checked to be positive, because the figure depends on the JVM.
        assertTrue(Integer.parseInt(text(summary, R.id.maxMemory)) > 0);
    }

    @Test
    public void callScreenShowsTheCallAndPlansItsVisit() throws Exception {
        Activity top = AppSession.loginAndSync();
        Calls call = CurrentForm.firstViewableCall(top);
        CallsActivity screen = open(CallsActivity.class);
        assertEquals(call.getStrCallID(), valueOf(screen, "Call ID"));
        assertEquals(call.getStrEarliestDate(), valueOf(screen, "Earliest Date"));
        assertEquals(call.getStrLatestDate(), valueOf(screen, "Latest Date"));
        assertEquals(call.getTarget().getName(), valueOf(screen, "Target"));

        // A day after the earliest date lies in the allowed range, so it is shown on the button,
        // stored, and the call is marked changed offline.
        BaseDate day = call.getEarliestDate().cloneIt();
        day.add(Calendar.DAY_OF_YEAR, 1);
        pickPlannedDate(screen, day);
        assertEquals(day.getDisplayDate(), plannedButtons(screen).get(0).getText().toString());
        Calls saved = storedCall(call.getCallID());
        assertEquals(day.getDisplayDate(), saved.getPlannedStart().getDisplayDate());
        assertTrue(saved.isChangedOffline());

        // A day past the latest date is refused with a message, and the stored planned start stays
        // at the day picked before.
        BaseDate late = call.getLatestDate().cloneIt();
        late.add(Calendar.DAY_OF_YEAR, 1);
        pickPlannedDate(screen, late);
        assertEquals("Planned Date - " + late.getDisplayDate() + " cannot be after the latest date - "
                + call.getLatestDate().getDisplayDate(), latestMessage());
        assertEquals(day.getDisplayDate(), storedCall(call.getCallID()).getPlannedStart().getDisplayDate());
    }

    @Test
    public void callScreenShowsEachFieldOnceAfterARestartAndMailsItsEmailAttribute() throws Exception {
        Activity top = AppSession.loginAndSync();
        Calls call = CurrentForm.firstViewableCall(top);
        // Adds an Email attribute with a value for the call's project target by direct SQL.
        DBInterface.executeUpdate("insert into Attributes (AttributeID, AccountID, Name, Description, Hardcoded) values (399, 1, 'Email', '', 0)");
        DBInterface.executeUpdate("insert into AttributeValues (AttributeValueID, AttributeID, ObjectType, ObjectID, Value) values (899, 399, 10, "
                + call.getProjectTarget().getProjectTargetID() + ", 'depot@example.com')");
        // Drops the cached lists so that the screen reads the new rows.
        BaseDatasetList.resetAllLists();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallsActivity.class);
        ActivityController<CallsActivity> controller = Robolectric.buildActivity(CallsActivity.class, intent).setup();
        // Back from the dialler, the mail app or the browser.
        controller.pause().stop().restart().start().resume();
        CallsActivity screen = controller.get();
        assertEquals(1, AppSession.viewsOf(screen.findViewById(R.id.relativeLayout1), TextView.class).stream()
                .filter(v -> "Call ID".contentEquals(v.getText())).count());

        ViewGroup email = (ViewGroup) labelView(screen.findViewById(R.id.relativeLayout1), "Email").getParent();
        // The value view next to the Email label starts a chooser, whose wrapped Intent carries
        // the mail type and the address.
        email.getChildAt(1).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("depot@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void plannedDateMustLieBetweenEarliestAndLatestDates() throws Exception {
        Activity top = AppSession.loginAndSync();
        Calls call = CurrentForm.firstViewableCall(top);
        CallsActivity screen = open(CallsActivity.class);

        BaseDate early = call.getEarliestDate().cloneIt();
        early.add(Calendar.DAY_OF_YEAR, -1);
        pickPlannedDate(screen, early);
        assertEquals("Planned Date - " + early.getDisplayDate() + " cannot be before the earliest date - "
                + call.getEarliestDate().getDisplayDate(), latestMessage());
        // A refused date leaves the planned start empty, since none was set before.
        assertTrue(storedCall(call.getCallID()).getPlannedStart().isNull());

        // Both ends are allowed.
        pickPlannedDate(screen, call.getLatestDate());
        assertEquals(call.getLatestDate().getDisplayDate(), storedCall(call.getCallID()).getPlannedStart().getDisplayDate());
        pickPlannedDate(screen, call.getEarliestDate());
        assertEquals(call.getEarliestDate().getDisplayDate(), storedCall(call.getCallID()).getPlannedStart().getDisplayDate());

        // X clears the planned start.
        plannedButtons(screen).get(2).performClick();
        assertTrue(storedCall(call.getCallID()).getPlannedStart().isNull());

        // A completed call that is not changed offline takes no planned date.
        Calls completed = storedCall(call.getCallID());
        completed.setStatus(3);
        completed.setChangedOffline(0);
        completed.update();
        // The edited call is made current again, so that a freshly opened screen reads its new
        // status.
        CallsList.setCurrentCall(completed, top);
        CallsActivity completedScreen = open(CallsActivity.class);
        plannedButtons(completedScreen).get(0).performClick();
        assertEquals("This call is already completed", latestMessage());
    }

    @Test
    public void formScreensShowTheCurrentFormAndSaveValidAnswers() throws Exception {
        Activity top = AppSession.loginAndSync();
        Calls call = CurrentForm.firstViewableCall(top);
        CurrentForm.form(top, "Batch Quality");

        FormViewActivity form = open(FormViewActivity.class);
        assertEquals("Batch Quality", text(form, R.id.titleTextView));
        List<EditText> boxes = AppSession.viewsOf(form.findViewById(R.id.mainLayout), EditText.class);
        // The form shows ten boxes. The answer typed in the first box, 12.5, is saved. The answer
        // typed in the second, 12.34, is not, which leaves exactly one answer.
        assertEquals(10, boxes.size());
        type(form, boxes.get(0), "12.5");
        type(form, boxes.get(1), "12.34");
        List<Answers> answers = answersOf(call);
        assertEquals(1, answers.size());
        assertEquals(12.5, answers.get(0).getNumericAnswer(), 0.0001);
        titleButton(form, "Back").performClick();
        assertTrue(form.isFinishing());

        // The seed's Operator Checks form pages through the Operator list, grouped by Plant.
        CurrentForm.form(top, "Operator Checks");
        PagingGridViewActivity grid = open(PagingGridViewActivity.class);
        assertEquals("Operator Checks", text(grid, R.id.titleTextView));
        LinearLayout main = grid.findViewById(R.id.mainLayout);
        // The layout order is fixed: group row, item row, then the item's title; the group spinner
        // is the second child of its row.
        ViewGroup groupRow = (ViewGroup) main.getChildAt(0);
        Spinner groups = (Spinner) groupRow.getChildAt(1);
        ViewGroup itemRow = (ViewGroup) main.getChildAt(1);
        TextView itemTitle = (TextView) main.getChildAt(2);
        assertEquals(3, groups.getCount());
        assertEquals("FR01 C.Dubois", groups.getSelectedItem() + " " + itemTitle.getText());
        List<EditText> gridBoxes = AppSession.viewsOf(main, EditText.class);
        assertEquals(2, gridBoxes.size()); // Pallets Repaired and Operator Notes
        type(grid, gridBoxes.get(0), "3");
        List<Answers> saved = answersOf(call);
        assertEquals(2, saved.size());
        // The order of the saved answers is not assumed; the per-item answer is picked by question
        // 243 and must carry item 119.
        Answers perItem = saved.get(0).getQuestionID() == 243 ? saved.get(0) : saved.get(1);
        assertEquals(3.0, perItem.getNumericAnswer(), 0.0001);
        assertEquals(119, perItem.getItemID());

        // The item buttons go on to the group's next item, then to the next group; the group
        // buttons move between groups.
        itemRow.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FR01 J.Martin", groups.getSelectedItem() + " " + itemTitle.getText());
        itemRow.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("FR02 P.Bernard", groups.getSelectedItem() + " " + itemTitle.getText());
        groupRow.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("GB01 T.Walker", groups.getSelectedItem() + " " + itemTitle.getText());
        titleButton(grid, "Next").performClick();
        assertTrue(grid.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    /** Opens a screen by an explicit Intent, which must resolve through the manifest. */
    private static <T extends Activity> T open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // resolveActivity returns null when no manifest entry matches, so this proves the screen
        // can be started by an outside Intent.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Button titleButton(Activity form, String label) {
        // Looks only among the direct children of the title bar and fails the test when no button
        // has the label.
        ViewGroup bar = form.findViewById(R.id.buttonLayout);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof Button && label.contentEquals(((Button) bar.getChildAt(i)).getText())) {
                return (Button) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no title button " + label);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into a box, then taps elsewhere on the screen (which takes the focus off the box). */
    private static void type(Activity screen, EditText box, String value) {
        // The box takes focus first, so the tap at (1, 1) has focus to take away; the tests check
        // saved answers only after that.
        box.requestFocus();
        box.setText(value);
        long now = SystemClock.uptimeMillis();
        // A down and an up event at the same point, 10 ms apart, make one tap.
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Answers> answersOf(Calls call) throws Exception {
        List<Answers> found = new java.util.ArrayList<>();
        // The list is untyped, so each element is cast to Answers.
        for (Object a : AnswersList.getAnswersForCalls(call)) {
            found.add((Answers) a);
        }
        return found;
    }

    /** The value shown under a label of the call screen. */
    private static String valueOf(CallsActivity screen, String label) {
        ViewGroup field = (ViewGroup) labelView(screen.findViewById(R.id.relativeLayout1), label).getParent();
        // The value is the second child of the label's parent.
        return ((TextView) field.getChildAt(1)).getText().toString();
    }

    /** The planned date button, time button and X of the call screen. */
    private static List<Button> plannedButtons(CallsActivity screen) {
        ViewGroup field = (ViewGroup) labelView(screen.findViewById(R.id.relativeLayout1), "Planned Start").getParent();
        // The planned start's value is a row whose first three children are the date button, the
        // time button and X, in that order.
        ViewGroup row = (ViewGroup) field.getChildAt(1);
        return List.of((Button) row.getChildAt(0), (Button) row.getChildAt(1), (Button) row.getChildAt(2));
    }

    private static TextView labelView(View view, String label) {
        // Depth-first search for a plain TextView showing the label; buttons are skipped so that a
        // button with the same text is not returned, and null means no match.
        if (view instanceof TextView && !(view instanceof Button) && label.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = labelView(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the planned date, picks the day in the date dialog and confirms. */
    private static void pickPlannedDate(CallsActivity screen, BaseDate day) {
        plannedButtons(screen).get(0).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // BaseDate months start at 1 and the picker's start at 0, so March, month 3, is passed as
        // 2.
        picker.updateDate(day.getYear(), day.getMonth() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirmation posts, so the save and any message are done before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text null instead of failing.
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static Calls storedCall(long id) throws Exception {
        // Clears the static allInstance list before the lookup, so the call is loaded again rather
        // than taken from the cached list.
        CallsList.allInstance = null;
        return CallsList.getFromKey((int) id);
    }
}
