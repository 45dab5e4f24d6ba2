/*
 * Resolves the launcher activity from the installed manifest, builds it the way the system would,
 * then checks the class and each visible label. No activity class is hard-coded until the
 * assertions.
 */
package com.welvatia.chepaudits;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The launcher named in the manifest starts and shows the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The intent and class name both come from the package manager, so the test fails if the
        // manifest declares another launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String name = context.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch).setup().get();

        assertEquals(WelvaTiaActivity.class, activity.getClass());
        assertEquals("Username", text(activity, R.id.usernameLabel));
        assertEquals("Password", text(activity, R.id.passwordLabel));
        assertEquals("Forgotten Password", text(activity, R.id.resetPassword));
        assertEquals("Login", text(activity, R.id.loginButton));
        assertEquals("Close", text(activity, R.id.cancelButton));
        // The exact version and build text is compared, so this line changes with every release.
        assertEquals("Chep Audits v1.0.10 build 57", text(activity, R.id.versionText));
    }

    /**
     * Buttons extend TextView, so this cast also reads the Login and Close buttons.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
