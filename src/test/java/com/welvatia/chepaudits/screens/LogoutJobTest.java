/*
 * Checks logging out from the top menu after a login and sync. The logout icon shows a
 * confirmation dialog. Cancel closes it and leaves the top menu in place, while Logout starts the
 * login screen and ends the app. openLogoutDialog clicks the icon and checks the dialog's title
 * and button labels before each choice. ExitTrap catches the exit, and the main looper is idled so
 * work posted by the click runs before the checks.
 */
package com.welvatia.chepaudits.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/** J5: log out from the top menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    @Test
    public void logoutAsksFirstThenReturnsToLoginAndEndsTheApp() throws Exception {
        Activity top = AppSession.loginAndSync();

        AlertDialog cancelled = openLogoutDialog(top);
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the dismissal has happened
        // before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelled.isShowing());
        assertNull(shadowOf(top).getNextStartedActivity());
        assertFalse(top.isFinishing());

        AlertDialog confirmed = openLogoutDialog(top);
        // Cleared so the kill checked below can only come from this logout.
        ShadowProcess.clearKilledProcesses();
        // The looper is idled inside the trap, so an exit made by work the click posted is caught
        // too.
        Integer status = ExitTrap.run(() -> {
            confirmed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        });
        // The login screen is started before the exit, so its Intent is recorded even though the
        // exit cut the click short.
        Intent login = shadowOf(top).getNextStartedActivity();
        assertEquals(WelvaTiaActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Integer.valueOf(10), status);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    private static AlertDialog openLogoutDialog(Activity top) {
        top.findViewById(R.id.imageView2).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Are you sure you want to Log Out?", shadowOf(dialog).getTitle().toString());
        assertEquals("Logout", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }
}
