/*
 * Drives the login screen through two paths on a fresh install with StubServerProcess running. The
 * first test logs in and follows the progress dialog until the top menu opens. It then checks the
 * downloaded tables and the saved credentials. It also shows that after the server refuses a wrong
 * password, the correct one is accepted from the saved credentials without a new sync. The second
 * test checks that a wrong password on an unsynced install opens no screen and leaves no user file
 * behind.
 */
package com.welvatia.chepaudits.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.StubServerProcess;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.dataaccess.SavedParameters;
import com.welvatia.chepaudits.database.WelvaTiaDatabase;
import com.welvatia.chepaudits.view.TopMenuActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J1: logging in, first against the server, then from the saved credentials after a refused try. */
@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {

    /**
     * Each test starts from a new install with the server process running, so no saved credentials
     * or synced tables carry over from another test.
     */
    @Before
    public void newInstall() throws Exception {
        AppSession.newInstall();
        StubServerProcess.ensureRunning();
    }

    @Test
    public void firstLoginSyncsAllTablesThenLoginIsLocal() throws Exception {
        WelvaTiaActivity login = AppSession.startLogin();
        AppSession.clickLogin(login, StubServerProcess.USERNAME, StubServerProcess.PASSWORD);
        List<String> progress = new ArrayList<>();
        // Reads the dialog once right after the click, so the opening message becomes the first
        // entry before waitForScreen starts appending each new text.
        SyncSteps.noteProgress(progress);
        // Allows up to 120 s for the whole first sync to reach a started screen.
        Intent next = SyncSteps.waitForScreen(login, progress, 120_000);

        assertEquals(TopMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Synching Database. Please wait...", progress.get(0));
        // At least one per-table step must have been seen; the recorded list is the failure
        // message, so a mismatch shows what was actually displayed.
        assertTrue(String.valueOf(progress), progress.stream().anyMatch(
                p -> p.startsWith("Fetching ") || p.startsWith("Inserting ") || p.equals("Finishing")));
        List<String> tables = SyncSteps.syncedTables();
        // There is one entry per seed table file other than Accounts, so the seed must hold
        // exactly 24 such tables.
        assertEquals(24, tables.size());
        for (String table : tables) {
            int rows = SyncSteps.localRows(table);
            // These four tables are allowed to come back empty; every other synced table must hold
            // at least one row.
            if (!table.equals("Calls") && !table.equals("Answers") && !table.equals("AttributeVariableValues")
                    && !table.equals("ProjectItems")) {
                assertTrue(table + " is empty", rows > 0);
            }
        }
        // The typed username and password are saved after a server login, and the local login
        // further down depends on them.
        SavedParameters saved = SavedParameters.getCurrentSavedParameters(login);
        assertEquals(StubServerProcess.USERNAME, saved.getUsername());
        assertEquals(StubServerProcess.PASSWORD, saved.getPassword());

        // On the synced install a wrong password is refused by the server. The right one, typed
        // next on the same screen, is checked against the saved credentials: the top menu opens
        // within the click, with no sync started.
        WelvaTiaActivity again = AppSession.startLogin();
        AppSession.clickLogin(again, StubServerProcess.USERNAME, "not-" + StubServerProcess.PASSWORD);
        // The progress dialog closing marks the end of the server attempt, so the alert is read
        // only after that.
        AppSession.waitFor(() -> WelvaTiaDatabase.getProgressDialog() == null, 60_000);
        assertTrue(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())
                .startsWith("Failed to log into WelvaTia Server."));
        AppSession.clickLogin(again, StubServerProcess.USERNAME, StubServerProcess.PASSWORD);
        Intent local = shadowOf(again).getNextStartedActivity();
        // Skips started intents that carry no component, so the first explicit screen start is the
        // one checked.
        while (local != null && local.getComponent() == null) {
            local = shadowOf(again).getNextStartedActivity();
        }
        assertNotNull("the second login was not local", local);
        assertEquals(TopMenuActivity.class.getName(), local.getComponent().getClassName());
        // No progress dialog means the local login started no sync.
        assertNull(WelvaTiaDatabase.getProgressDialog());
    }

    /**
     * On a fresh install, a wrong password is sent to the server and refused with an alert, and
     * the user stays on the login screen.
     */
    @Test
    public void wrongPasswordGetsAnEmptyTicketAndAMessage() throws Exception {
        WelvaTiaActivity login = AppSession.startLogin();
        AppSession.clickLogin(login, StubServerProcess.USERNAME, "not-" + StubServerProcess.PASSWORD);
        AppSession.waitFor(() -> WelvaTiaDatabase.getProgressDialog() == null, 60_000);

        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(shown).getMessage()),
                String.valueOf(shadowOf(shown).getMessage()).startsWith("Failed to log into WelvaTia Server."));
        // Drains every started intent; any intent with a component would be a screen opening,
        // which must not happen.
        for (Intent started; (started = shadowOf(login).getNextStartedActivity()) != null; ) {
            assertNull("opened " + started, started.getComponent());
        }
        // No WelvaTiaUserFile may exist in the app's files directory after the refused login.
        assertTrue(!new File(login.getFilesDir(), "WelvaTiaUserFile").exists());
    }
}
