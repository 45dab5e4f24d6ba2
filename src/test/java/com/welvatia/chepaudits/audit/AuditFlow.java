package com.welvatia.chepaudits.audit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Pallet;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.view.AuditMenuActivity;
import com.welvatia.chepaudits.view.MaterialGraphicActivity;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Shared steps of the audit job tests: log in, open the audit menu, follow the screens the app starts. */
final class AuditFlow {

    private AuditFlow() {
    }

    /**
     * A new install: logs in (the first login syncs the seed), taps Audits and returns the menu.
     */
    static AuditMenuActivity openAuditMenu() throws Exception {
        Activity top = AppSession.loginAndSync();
        top.findViewById(R.id.callsButton).performClick();
        return (AuditMenuActivity) next(top);
    }

    /** Starts (create, start, resume) the screen the activity opened last (Robolectric hands the latest first). */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        Activity started = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        idle();
        return started;
    }

    /** Runs what the main looper has due, including the next layout pass. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** A finger tap in the middle of the view, as the user gives it (the screens act on the touch too). */
    static void tap(Activity screen, View view) {
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tap(screen, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Login, New, the setup answered, Continue: the material graphic of a started audit. */
    static MaterialGraphicActivity startAudit() throws Exception {
        return startAudit("Routine Audit", "Repair");
    }

    static MaterialGraphicActivity startAudit(String auditType, String activity) throws Exception {
        Activity setup = newAudit(openAuditMenu());
        fillSetup(setup);
        choose(spinner(setup, "Audit Type"), auditType);
        choose(spinner(setup, "Activity"), activity);
        setup.findViewById(R.id.continue_button).performClick();
        return (MaterialGraphicActivity) next(setup);
    }

    /** From the material graphic: menu Finish, then Continue on the summary; returns the screen it opens. */
    static Activity finishPallets(MaterialGraphicActivity mg) throws Exception {
        mg.findViewById(R.id.options).performClick();
        clickDialogItem("Finish");
        Activity summary = next(mg);
        tap(summary, summary.findViewById(R.id.continue_button));
        return next(summary);
    }

    /** Selects the list row of the call with this ID; returns false when the list has none. */
    static boolean selectRow(Activity list, long callID) {
        TableLayout table = list.findViewById(R.id.tableView);
        for (int i = 1; i < table.getChildCount(); i++) {
            if (((Calls) table.getChildAt(i).getTag()).getCallID() == callID) {
                table.getChildAt(i).performClick();
                return true;
            }
        }
        return false;
    }

    /** Taps the board whose label centre the drawing marks with number board (1: Top Board 1). */
    static void tapBoard(Activity mg, int board) throws Exception {
        File csv = new File(mg.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "PAL1200.csv");
        int[] centre = (int[]) new Pallet(new FileInputStream(csv), 320, 470).getCentrePoints().get(board);
        idle();
        int[] at = new int[2];
        mg.findViewById(R.id.palletImageView).getLocationOnScreen(at);
        tap(mg, at[0] + centre[1] + 1, at[1] + centre[0] + 1);
    }

    /** A finger put down and lifted at one point of the window. */
    static void tap(Activity screen, float x, float y) {
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** The spinner of the question whose label (a TextView in the same row) reads caption. */
    static Spinner spinner(Activity screen, String caption) {
        ViewGroup row = (ViewGroup) label(screen.findViewById(R.id.mainLayout), caption).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Spinner) {
                return (Spinner) row.getChildAt(i);
            }
        }
        throw new AssertionError("no spinner for " + caption);
    }

    static TextView label(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup && !(root instanceof Spinner)) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = label(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses the entry shown as text and lets the spinner report it. */
    static void choose(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    static String entries(Spinner spinner) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            b.append(i == 0 ? "" : ",").append(spinner.getItemAtPosition(i));
        }
        return b.toString();
    }

    /** The message (or title, for item dialogs) of the dialog shown last. */
    static String lastDialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null) {
            return null;
        }
        CharSequence m = shadowOf(d).getMessage();
        return String.valueOf(m != null && m.length() > 0 ? m : shadowOf(d).getTitle());
    }

    /** Clicks the entry of the item dialog shown last. */
    static void clickDialogItem(String item) {
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = d.getItems();
        for (int i = 0; i < items.length; i++) {
            if (item.equals(String.valueOf(items[i]))) {
                d.clickOnItem(i);
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not in " + java.util.Arrays.toString(items));
    }

    /** New on the audit menu; returns the setup screen. */
    static Activity newAudit(AuditMenuActivity menu) throws Exception {
        menu.findViewById(R.id.newButton).performClick();
        return next(menu);
    }

    /** Answers the setup form (Europe region: the material has one choice, chosen already). */
    static void fillSetup(Activity setup) {
        fillSetup(setup, "FR01");
    }

    /** Answers the setup form but for the material; plant null leaves a region's only plant chosen. */
    static void fillSetup(Activity setup, String plant) {
        choose(spinner(setup, "Audit Type"), "Routine Audit");
        choose(spinner(setup, "Activity"), "Repair");
        choose(spinner(setup, "Batch Quality"), "Full Checks");
        if (plant != null) {
            choose(spinner(setup, "Plant"), plant);
        }
        choose(spinner(setup, "Shift"), "Day");
        choose(spinner(setup, "Control Type"), "Internal Audit");
    }

    static Spinner regionSpinner(AuditMenuActivity menu) {
        return (Spinner) ((LinearLayout) menu.findViewById(R.id.regionSpinner)).getChildAt(0);
    }
}
