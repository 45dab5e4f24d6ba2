/*
 * Tests that build question views straight from Questions pojos, with no screen around them, set
 * an answer and compare what validate() returns and the error message. The photo test writes JPEG
 * files to temporary storage and checks the size AndroidQuestionPicture.setSize leaves. The TQL
 * tests register text views under form 90 through QuestionFactory.addToList, then evaluate
 * expressions with TQLPhrase for the same form ID, so answer() and shown() share QuestionFactory's
 * registry.
 */
package com.welvatia.chepaudits.audit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.questions.AndroidQuestionNumeric;
import com.welvatia.chepaudits.questions.AndroidQuestionPicture;
import com.welvatia.chepaudits.questions.AndroidQuestionReadOnly;
import com.welvatia.chepaudits.questions.AndroidQuestionText;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.tql.TQLPhrase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The checks of the text and numeric question types, and TQL's show/hide conditions. */
@RunWith(RobolectricTestRunner.class)
public class QuestionRulesTest {

    /**
     * min and max are doubles, which is why the error messages print "3.0" and "10.0"; required is
     * stored as 1 or 0.
     */
    private static Questions question(long id, boolean required, double min, double max, long decimals, String regExp)
            throws Exception {
        Questions q = new Questions();
        q.setQuestionID(id);
        q.setRequired(required ? 1 : 0);
        q.setMinimum(min);
        q.setMaximum(max);
        q.setDecimalPlaces(decimals);
        q.setRegExp(regExp);
        q.setBindingType(1);
        return q;
    }

    private static String check(BaseAndroidQuestion q, String answer) throws Exception {
        q.setAnswer(answer);
        // "ok" when validation passes, otherwise the error message, which can be empty.
        return q.validate() ? "ok" : q.getErrorMessage();
    }

    @Test
    public void textIsRequiredWithinItsLengthAndMatchesItsPattern() throws Exception {
        AndroidQuestionText text = new AndroidQuestionText(question(1, true, 3, 6, 0, ""));
        // A lone space counts as no answer to a required question: validation fails, with an empty
        // message.
        assertEquals("", check(text, " "));
        assertEquals("Field needs to be a minimum of 3.0 characters", check(text, "ab"));
        // The expected text keeps its double space, because the message is matched exactly.
        assertEquals("Field can not be more than  6.0 characters", check(new AndroidQuestionText(question(1, true, 3, 6, 0, "")), "abcdefg"));
        assertEquals("ok", check(text, "abcd"));
        // A question that is not required passes with an empty answer, even with a minimum length
        // of 3.
        assertEquals("ok", check(new AndroidQuestionText(question(1, false, 3, 6, 0, "")), ""));

        AndroidQuestionText pattern = new AndroidQuestionText(question(2, false, 0, 0, 0, "[a-z]+@[a-z]+\\\\.[a-z]+"));
        assertEquals("ok", check(pattern, "ann@example.com"));
        // The message for a failed pattern speaks of an email address whatever the pattern is.
        assertEquals("Please enter a valid email address", check(pattern, "ann at example"));

        // A question TQL hides passes whatever its answer.
        text.setShowing(false);
        // Hiding the question skips the required check that failed at 342.
        assertEquals("ok", check(text, ""));
    }

    @Test
    public void numberIsWithinItsRangeWithExactlyItsDecimals() throws Exception {
        // Required, from 2 to 10, with exactly 1 decimal place.
        AndroidQuestionNumeric number = new AndroidQuestionNumeric(question(3, true, 2, 10, 1, ""));
        // No answer has been set yet, so validation fails.
        assertFalse(number.validate());
        assertEquals("Field is not a number", check(number, "abc"));
        assertEquals("2.0 or more", check(number, "1.5"));
        assertEquals("Less than 10.0", check(new AndroidQuestionNumeric(question(3, true, 2, 10, 1, "")), "12.5"));
        // "5" has no decimal place and "5.25" has two, so both fail the rule of exactly one; "5.5"
        // passes.
        assertEquals("Enter an answer with 1 decimal place(s)", check(number, "5"));
        assertEquals("Enter an answer with 1 decimal place(s)", check(number, "5.25"));
        assertEquals("ok", check(number, "5.5"));
        // A negative minimum and a maximum of 0 set no bounds.
        assertEquals("ok", check(new AndroidQuestionNumeric(question(4, false, -1, 0, 0, "")), "-300"));
        // Not required, so an empty answer passes.
        assertEquals("ok", check(new AndroidQuestionNumeric(question(4, false, -1, 0, 0, "")), ""));
    }

    @Test
    public void numberFollowedByOtherTextIsNotANumber() throws Exception {
        // The key listener lets either separator be typed; the save would read "1,5" as 15.
        assertEquals("Field is not a number", check(new AndroidQuestionNumeric(question(5, false, -1, 0, 0, "")), "1,5"));
        // The same number check applies when a numeric question is shown read-only: a comma or a
        // trailing unit ("12kg") fails it.
        Questions readOnly = question(6, false, -1, 0, 0, "");
        readOnly.setQuestionType(QuestionFactory.TYPE_NUMERIC);
        readOnly.setReadOnly(1);
        assertEquals("Field is not a number", check(new AndroidQuestionReadOnly(readOnly), "1,5"));
        assertEquals("Field is not a number", check(new AndroidQuestionReadOnly(readOnly), "12kg"));
        assertEquals("ok", check(new AndroidQuestionReadOnly(readOnly), "12"));
    }

    /** A received photo is saved at the question's columns (width) and rows (height), turned upright. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receivedPhotoIsSavedAtTheQuestionsSize() throws Exception {
        // 3200x2400 is saved at the requested 800x600.
        assertEquals("800x600", savedSize(photo(3200, 2400, null), 800, 600));
        // With the rotate-90 tag, the photo is turned upright, so the saved file is 600 wide and
        // 800 high.
        assertEquals("600x800", savedSize(photo(3200, 2400, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90)), 600, 800));
    }

    private static File photo(int width, int height, String orientation) throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank bitmap compressed at JPEG quality 90; the native graphics mode makes
            // Robolectric really encode and decode the pixels.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The Exif orientation tag is written only when one is given.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        return file;
    }

    private static String savedSize(File photo, int columns, int rows) throws Exception {
        // setSize rewrites the file in place, since the same path is decoded straight afterwards.
        AndroidQuestionPicture.setSize(Uri.fromFile(photo), columns, rows);
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        return saved.getWidth() + "x" + saved.getHeight();
    }

    @Test
    public void tqlConditionsAndTheirAndOrNot() throws Exception {
        Forms form = new Forms();
        // Form 90 matches the form ID that shown() passes to TQLPhrase.
        form.setFormID(90);
        answer(form, 91, "yes");
        answer(form, 92, "Blue Pallet");
        answer(form, 93, "7");
        // A list answer is written as bracketed items separated by commas.
        answer(form, 94, "[Red],[Green]");
        answer(form, 95, "");

        // aref(local,id,null) reads the answer to question id in form 90.
        assertEquals(true, shown("yes(aref(local,91,null))"));
        assertEquals(false, shown("no(aref(local,91,null))"));
        // eq ignores case: "blue pallet" matches "Blue Pallet"; matches ignores case too, since
        // "^blu" matches "Blue".
        assertEquals(true, shown("eq(aref(local,92,null),\"blue pallet\")"));
        assertEquals(false, shown("eq(aref(local,92,null),\"blue\")"));
        assertEquals(true, shown("matches(aref(local,92,null),\"^blu.*let$\")"));
        // gt and lt are strict (7 > 7 is false), ge and le include equality, and between(5,7)
        // includes its ends.
        assertEquals(true, shown("gt(aref(local,93,null),\"6\")"));
        assertEquals(false, shown("gt(aref(local,93,null),\"7\")"));
        assertEquals(true, shown("ge(aref(local,93,null),\"7\")"));
        assertEquals(true, shown("le(aref(local,93,null),\"7\")"));
        assertEquals(false, shown("lt(aref(local,93,null),\"7\")"));
        assertEquals(true, shown("between(aref(local,93,null),5,7)"));
        assertEquals(false, shown("between(aref(local,93,null),8,9)"));
        // anyof needs one listed item in the answer, allof needs them all; [green] matches
        // [Green].
        assertEquals(true, shown("anyof(aref(local,94,null),[green],[blue])"));
        assertEquals(false, shown("allof(aref(local,94,null),[green],[blue])"));
        assertEquals(true, shown("allof(aref(local,94,null),[green],[red])"));
        assertEquals(true, shown("answered(aref(local,93,null))"));
        // answered is false for an empty answer.
        assertEquals(false, shown("answered(aref(local,95,null))"));

        assertEquals(true, shown("and(yes(aref(local,91,null)),gt(aref(local,93,null),\"6\"))"));
        assertEquals(false, shown("and(yes(aref(local,91,null)),gt(aref(local,93,null),\"7\"))"));
        assertEquals(true, shown("or(no(aref(local,91,null)),gt(aref(local,93,null),\"6\"))"));
        assertEquals(false, shown("or(no(aref(local,91,null)),answered(aref(local,95,null)))"));
        assertEquals(false, shown("not(yes(aref(local,91,null)))"));
        assertEquals(true, shown("not(not(yes(aref(local,91,null))))"));
        assertEquals(true, shown("and(not(no(aref(local,91,null))),or(eq(aref(local,92,null),\"x\"),lt(aref(local,93,null),\"10\")))"));
    }

    /** A synced question (Element Defect, 209) that no screen has built yet fails anyof and allof, as it fails eq. */
    @Test
    public void tqlListConditionsOnAQuestionNotBuiltYet() throws Exception {
        // After the sync, question 209 exists but has no view built.
        AppSession.loginAndSync();
        assertEquals(false, shown("anyof(aref(local,209,null),[green],[blue])"));
        assertEquals(false, shown("allof(aref(local,209,null),[green],[red])"));
    }

    /**
     * Registers a text view holding the answer under the form, so that aref can find it.
     */
    private static void answer(Forms form, long id, String text) throws Exception {
        AndroidQuestionText q = new AndroidQuestionText(question(id, false, 0, 0, 0, ""));
        q.setForm(form);
        q.setAnswer(text);
        QuestionFactory.addToList(q, form);
    }

    private static boolean shown(String expression) throws Exception {
        return new TQLPhrase(90, expression).evaluate();
    }
}
