/*
 * Tests a text answer against compareAnswer, both as a regular expression and as literal text, and
 * passes if either is found anywhere in the answer.
 */
package com.welvatia.chepaudits.tql;

import com.welvatia.chepaudits.database.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TQLMatchesCondition extends TQLBaseCondition {
    public TQLMatchesCondition(final long formID, final int itemID, final String enableExpression) throws Exception {
        super(formID, enableExpression, itemID);
    }

    @Override
    public boolean evaluate() throws Exception {
        boolean toReturn = false;
        // A missing referenced question or an empty answer fails before any pattern is compiled.
        if (this.getArefQuestion() == null || this.getArefQuestion().getTextAnswer().length() == 0) {
            return false;
        }
        // The answer is lowercased and trimmed, but compareAnswer is used exactly as given.
        final String textAnswer = this.getArefQuestion().getTextAnswer().toLowerCase().trim();
        try {
            final Pattern pattern = Pattern.compile(this.compareAnswer);
            final Matcher matcher = pattern.matcher(textAnswer);
            toReturn = matcher.find();
        }
        catch (Exception e) {
            Logger.errorLog("Exception Caught", e);
        }
        // Also accept a literal occurrence of the compare text
        final Pattern pattern2 = Pattern.compile(Pattern.quote(this.compareAnswer));
        final Matcher matcher2 = pattern2.matcher(textAnswer);
        final boolean foundExact = matcher2.find();
        toReturn = (toReturn || foundExact);
        return toReturn;
    }
}
