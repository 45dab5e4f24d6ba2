/*
 * Drives the settings screen and the label lookup of LocalisedLabelsList under Robolectric,
 * checking what a language choice and the full keypad box change. The first test goes from the top
 * menu to OptionsActivity through the Intent that the settings button starts. It changes both
 * settings, reads them back from the properties file, then returns to the top menu to check the
 * new labels and a keyboard without DigitsKeyListener. The other two tests write language CSV
 * files into the downloads folder and reset the label list so it reads them again. Each test
 * stores the activity it used in a field, which the @After step needs to put both settings back.
 */
package com.welvatia.chepaudits.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.language.LocalisedLabels;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.view.FormViewActivity;
import com.welvatia.chepaudits.view.OptionsActivity;
import com.welvatia.chepaudits.view.TopMenuActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J20: the settings screen (language and full keypad) and the language files it lists. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /**
     * The activity the running test used; backToDefaults hands it to WelvaTiaProperties, so each
     * test sets it right after opening its first screen.
     */
    private Activity last;

    /**
     * Puts the language, the keypad setting and the label list back after every test, whatever it
     * changed.
     */
    @After
    public void backToDefaults() {
        // The settings live in static fields that outlast this test's app data.
        WelvaTiaProperties.setLanguage(LocalisedLabels.DEFAULT, last);
        WelvaTiaProperties.setFullKeypad(false, last);
        // Clears the cached language list so the next test lists the language files anew, which
        // the CSV tests rely on after writing theirs.
        LocalisedLabelsList.reset();
    }

    @Test
    public void languageRelabelsScreensAndFullKeypadChangesNumericKeyboards() throws Exception {
        AppSession.loginAndSync();
        ActivityController<TopMenuActivity> topScreen = Robolectric.buildActivity(TopMenuActivity.class).setup();
        TopMenuActivity top = topScreen.get();
        last = top;
        // Before any change, a numeric box takes a DigitsKeyListener; the last assertion of this
        // test checks that it is gone once full keypad is on.
        assertTrue(numericBox(top).getKeyListener() instanceof DigitsKeyListener);

        top.findViewById(R.id.settingsButton).performClick();
        // The click only records the Intent in the shadow, so the settings screen is built from it
        // here, and the top menu is paused and stopped as it would be behind it.
        Intent next = shadowOf(top).getNextStartedActivity();
        topScreen.pause().stop();
        OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, next).setup().get();
        Spinner languages = options.findViewById(R.id.languageSpinner);
        // Exactly two entries are expected, with the default language first.
        assertEquals(2, languages.getCount());
        assertEquals("default", languages.getItemAtPosition(0));
        assertEquals("french", languages.getItemAtPosition(1));

        languages.setSelection(1);
        // Idling the main looper lets the spinner's posted selection handling run, which is what
        // takes the new language.
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox keypad = options.findViewById(R.id.fullKeypad);
        assertFalse(keypad.isChecked());
        keypad.performClick();

        // The settings are read back from the file while the screen is still open, so each change
        // must be written at once rather than on leaving.
        Properties kept = new Properties();
        try (FileInputStream in = new FileInputStream(WelvaTiaProperties.getPropertiesFileName(options))) {
            kept.load(in);
        }
        assertEquals("french", kept.getProperty("language"));
        assertEquals("true", kept.getProperty("fullKeypad"));

        // Back, in the title bar, closes the settings and the top menu shows again, relabelled.
        View back = options.findViewById(R.id.imageView2);
        assertTrue(back.isShown());
        assertTrue(options.findViewById(R.id.imageView3).isShown());
        back.performClick();
        assertTrue(options.isFinishing());
        // Restarting and resuming the top menu is what makes it relabel its buttons in the chosen
        // language.
        topScreen.restart().resume();
        assertEquals("Paramètres", ((Button) top.findViewById(R.id.settingsButton)).getText().toString());
        assertEquals("Assistance", ((Button) top.findViewById(R.id.supportButton)).getText().toString());
        assertFalse(numericBox(top).getKeyListener() instanceof DigitsKeyListener);
    }

    @Test
    public void languageFileGivesLabelsByLowerCaseKeyAndFallsBackToTheLabel() throws Exception {
        WelvaTiaActivity login = AppSession.startLogin();
        last = login;
        File file = new File(login.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "languages_Testish.csv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(String.join("\n",
                    "label|translation",
                    "Settings|Réglages",
                    "a line without a separator",
                    "support|first",
                    "support|second",
                    "login|",
                    "greeting|\"Hello|there\"|ignored").getBytes(StandardCharsets.UTF_8));
        }
        LocalisedLabelsList.reset();
        // The language name comes from the file name after the prefix, in lower case:
        // languages_Testish.csv gives testish.
        assertTrue(LocalisedLabelsList.getLanguages().contains("testish"));
        WelvaTiaProperties.setLanguage("testish", login);
        // With null, the label list takes the language just stored through WelvaTiaProperties, as
        // the lookups below show.
        LocalisedLabelsList.setCurrentLanguage(null);

        // Keys match in lower case, so SETTINGS finds the Settings row. Of the two support rows,
        // the later one wins. Login, with an empty translation, falls back to the label as asked.
        // A quoted translation keeps its inner separator and drops what follows it. A label with
        // no row comes back unchanged.
        assertEquals("Réglages", LocalisedLabelsList.getTextForLabel("SETTINGS"));
        assertEquals("second", LocalisedLabelsList.getTextForLabel("Support"));
        assertEquals("Login", LocalisedLabelsList.getTextForLabel("Login"));
        assertEquals("\"Hello|there\"", LocalisedLabelsList.getTextForLabel("greeting"));
        assertEquals("Not translated", LocalisedLabelsList.getTextForLabel("Not translated"));
    }

    @Test
    public void defaultLanguageTakesTheFileOfTheDeviceLanguage() throws Exception {
        WelvaTiaActivity login = AppSession.startLogin();
        last = login;
        File file = new File(login.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "languages_English.csv");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Settings|Preferences".getBytes(StandardCharsets.UTF_8));
        }
        LocalisedLabelsList.reset();

        // With no language chosen, the default reads the file named after the device language,
        // here English; this file has only one row and no header.
        assertEquals("Preferences", LocalisedLabelsList.getTextForLabel("Settings"));
    }

    /** A numeric box of the Batch Quality form, as the form screen builds it now. */
    private static EditText numericBox(Activity from) throws Exception {
        // Makes the first viewable call and the Batch Quality form current, so the form built
        // below has boxes made under the keypad setting in force at that moment.
        CurrentForm.firstViewableCall(from);
        CurrentForm.form(from, "Batch Quality");
        FormViewActivity form = Robolectric.buildActivity(FormViewActivity.class).setup().get();
        List<EditText> boxes = AppSession.viewsOf(form.findViewById(R.id.mainLayout), EditText.class);
        assertFalse(boxes.isEmpty());
        EditText box = boxes.get(0);
        // The form is finished, but its box is still returned for its key listener, which was set
        // when the form was built.
        form.finish();
        return box;
    }
}
