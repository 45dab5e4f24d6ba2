package com.welvatia.chepaudits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.questions.QuestionFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a user would, for the job tests: the login screen started as the launcher,
 * credentials typed and Login clicked, then waiting for the background sync to finish.
 */
public final class AppSession {

    private AppSession() {
    }

    /**
     * Robolectric gives each test new app data but keeps the app's static fields: the cached user
     * file, database, properties, lists, current call and region of an earlier test would leak into
     * this one (a first login would even be local). They are cleared, as a new process would have them.
     */
    public static void newInstall() throws Exception {
        Object db = field("database.DBInterface", "db").get(null);
        if (db != null) {
            ((android.database.sqlite.SQLiteDatabase) db).close();
        }
        String[][] cleared = {{"database.DBInterface", "db"}, {"dataaccess.SavedParameters", "userFile"},
                {"dataaccess.ServerSelector", "server"}, {"view.BaseWelvatiaActivity", "instance"},
                {"view.BaseWelvatiaActivity", "returnMessage"}, {"view.BaseWelvatiaActivity", "synchin"},
                {"WelvaTiaActivity", "logginIn"}, {"database.WelvaTiaDatabase", "progressDialog"},
                {"database.WelvaTiaDatabase", "dbtask"}, {"pojos.CallsList", "currentCall"},
                {"pojos.CallsList", "viewableCallsList"}, {"pojos.CallsList", "currentCallsList"},
                {"pojos.QuestionnairesList", "currentQuestionnaire"}, {"pojos.ChepRegionList", "currentRegion"},
                {"dataaccess.WelvaTiaProperties", "loaded"}, {"dataaccess.WelvaTiaProperties", "prop"},
                {"dataaccess.WelvaTiaProperties", "extraProp"}};
        for (String[] f : cleared) {
            Field field = field(f[0], f[1]);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        BaseDatasetList.resetAllLists();
        QuestionFactory.resetLists();
    }

    private static Field field(String className, String name) throws Exception {
        Field f = Class.forName("com.welvatia.chepaudits." + className).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Starts the login screen as the launcher would. */
    public static WelvaTiaActivity startLogin() {
        ActivityController<WelvaTiaActivity> controller = Robolectric.buildActivity(WelvaTiaActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        return controller.get();
    }

    /** Types the credentials and clicks Login. */
    public static void clickLogin(WelvaTiaActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /**
     * Logs the seed user in on a new install (the server sync) and returns the activity that the
     * login started (the top menu).
     */
    public static Activity loginAndSync() throws Exception {
        newInstall();
        StubServerProcess.ensureRunning();
        WelvaTiaActivity login = startLogin();
        clickLogin(login, StubServerProcess.USERNAME, StubServerProcess.PASSWORD);
        Intent next = waitForStartedActivity(login, 120_000);
        if (next == null) {
            throw new AssertionError("login did not open another screen");
        }
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    /**
     * Runs the main looper until the activity has started one of the app's screens, or the time is
     * up. Intents to other apps (the permission request) are passed over.
     */
    public static Intent waitForStartedActivity(Activity from, long millis) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        }, millis);
        return found[0];
    }

    /** Runs the main looper (where background tasks post their results) until the condition holds. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }

    /** The views of a type under root (root included), in layout order. */
    public static <T extends View> List<T> viewsOf(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(viewsOf(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
