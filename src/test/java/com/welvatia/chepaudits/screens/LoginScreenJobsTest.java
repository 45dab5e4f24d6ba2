/*
 * Drives the login screen under Robolectric for what it does besides logging in. The
 * forgotten-password link opens a browser at the selected server's reset page, the Settings menu
 * item opens the options screen, and both the close button and the Exit menu item end the app.
 * ExitTrap catches each exit and returns the status given to System.exit, and ShadowProcess
 * records the process kill. menuItem fills a RoboMenu from the login screen so a test can pick an
 * item by its title.
 */
package com.welvatia.chepaudits.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.dataaccess.ServerSelector;
import com.welvatia.chepaudits.view.OptionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowProcess;

/** J2, J3, J4: what the login screen offers besides logging in. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenJobsTest {

    @Test
    public void forgottenPasswordOpensResetPageOfSelectedServer() {
        WelvaTiaActivity login = AppSession.startLogin();
        // The server choice outlives this test, so the finally block restores the default server
        // even when an assert fails.
        ServerSelector.setServer(ServerSelector.BETA, login);
        try {
            login.findViewById(R.id.resetPassword).performClick();
            // The click only starts an Intent, which Robolectric records instead of opening a
            // browser.
            Intent browser = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://beta.audit-server.example/PasswordReset", browser.getDataString());
        } finally {
            ServerSelector.setServer(ServerSelector.WELVATIA, login);
        }
    }

    @Test
    public void settingsInMenuOpensSettingsWithBackButNoSyncIcon() {
        WelvaTiaActivity login = AppSession.startLogin();
        login.onOptionsItemSelected(menuItem(login, "Settings"));

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not run the recorded Intent, so the options screen is built from it
        // here.
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, next).setup().get();
        // Opened from login, the settings screen hides the sync icon but shows the back icon.
        assertEquals(View.GONE, options.findViewById(R.id.imageView3).getVisibility());
        View back = options.findViewById(R.id.imageView2);
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(options.isFinishing());
    }

    @Test
    public void closeAndExitEndTheApp() {
        WelvaTiaActivity login = AppSession.startLogin();
        // The close button exits with status 10 and also kills the process.
        assertEquals(Integer.valueOf(10), ExitTrap.run(() -> login.findViewById(R.id.cancelButton).performClick()));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The killed-process record is static; clearing it means the next check can only pass if
        // the Exit item kills the process again.
        ShadowProcess.clearKilledProcesses();
        WelvaTiaActivity again = AppSession.startLogin();
        MenuItem exit = menuItem(again, "Exit");
        assertEquals(Integer.valueOf(10), ExitTrap.run(() -> again.onOptionsItemSelected(exit)));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The item of the login screen's options menu with this title. */
    private static MenuItem menuItem(WelvaTiaActivity login, String title) {
        Menu menu = new RoboMenu(login);
        login.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        // Fails with the missing title in the message; the return after it is never reached.
        assertNotNull("no menu item " + title, null);
        return null;
    }
}
