/*
 * Runs a free-text audit question on an EditText and keeps its answer string, validity markers and
 * stored Answers row consistent. createView places a label in a relative layout and then calls
 * createNoTitleView to build the field; createWithTextField instead adopts an EditText supplied by
 * the caller and turns off colour tinting. The initial text comes from the stored answer, then the
 * in-memory answer, then binding, and doBinding is limited to one run by bindingDone. After that,
 * a text watcher copies each edit into answer and re-tints required fields. Losing focus or saving
 * view state calls hasActuallyChanged. validate applies the required, pattern and length rules,
 * and removes the stored answer when the field is blanked.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidQuestionText extends BaseAndroidQuestion {

    protected TextView label;
    protected EditText text;
    protected Activity activity;
    /**
     * Set to true once the initial value source has been consulted, so a later doBinding does not
     * overwrite what the user typed.
     */
    private boolean bindingDone;
    /**
     * False for caller-supplied fields; in that case validate and checkMandatory leave the
     * background tint alone.
     */
    protected boolean changeColour=true;

    public AndroidQuestionText(Questions pquestion) {
        super(pquestion);
    }


    public void createView(LinearLayout layout, Activity activity) throws Exception {
        relLayout = new RelativeLayout(activity);
        relLayout.setId(Util.generateViewId());
        layout.addView(relLayout);
        label = getLabel(activity);
        relLayout.addView(label);
        // Because label is now set, createNoTitleView places the field below it rather than
        // directly in layout.
        createNoTitleView(layout, activity);
    }

    public boolean validate() throws Exception {
        if (!isShowing())
            return true;
        boolean result = true;
        // Computed up front, but it is only used when the answer is non-blank.
        boolean superResult = super.validate();

        // an empty answer is only invalid when the question is mandatory
        if (answer.trim().length() == 0) {

            if (question.isRequired()) {
                result = false;
                if (text != null && changeColour) {
                    text.setError(null);
                    text.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange),PorterDuff.Mode.MULTIPLY);
                }
            }

            // If a stored answer exists, blanking the field either restores the stored text
            // (required question on a completed call) or deletes the stored row and drops the
            // reference so it is not reloaded.
            if (alreadyAnswered != null && alreadyAnswered.getRow(0) != null) {
                Answers mine = (Answers) alreadyAnswered.getRow(0);
                Calls currentCall = CallsList.getCurrentCall(activity);

                if (question.isRequired() && currentCall.isCompleted()) {
                    ReturnMessage.showMessage(activity, "You cannot blank out a mandatory field on a visit that is completed");
                    setAnswer(mine.getTextAnswer());
                    text.setText(answer);
                } else {
                    try {
                        mine.delete();
                        alreadyAnswered.clear();
                        alreadyAnswered = null;
                    } catch (Exception e) {
                        Logger.errorLog("Error in delete", e);
                        return false;
                    }

                }
            }
            // A blank answer returns here, so the length rules and the error icon below never
            // apply to it; for example, an optional question with minimum 3 and an empty answer
            // passes.
            return result;

        } else {
            result = superResult;
            if (question.getRegExp().length() > 0) {

                String regexp = question.getRegExp();
                if (regexp != null && regexp.contains("\\")) {
                    // Collapses each doubled backslash into a single one, so a stored pattern \\d+
                    // becomes \d+.
                    regexp = regexp.replaceAll("\\\\\\\\", "\\\\");
                }
                Pattern p = Pattern.compile(regexp);
                Matcher m = p.matcher(answer);

                // matches() requires the whole answer to fit the pattern; with \d+, "123" passes
                // and "12a" fails.
                if (!m.matches()) {
                    errorMessage += LocalisedLabelsList.getTextForLabel("Please enter a valid email address");
                    result = false;
                }
            }
        }
        // Both limits are inclusive: with minimum 3, "ab" fails and "abc" passes; with maximum 10,
        // an answer of 11 characters fails. Messages are appended to errorMessage, so several
        // failures are reported together.
        if (question.getMinimum() > 0) {
            if (answer.length() < question.getMinimum()) {
                errorMessage += LocalisedLabelsList.getTextForLabel("Field needs to be a minimum of ");
                errorMessage += question.getMinimum() + LocalisedLabelsList.getTextForLabel(" characters");
                result = false;
            }
        }

        if (question.getMaximum() > 0) {
            if (answer.length() > question.getMaximum()) {
                errorMessage += LocalisedLabelsList.getTextForLabel("Field can not be more than  ");
                errorMessage += question.getMaximum() + LocalisedLabelsList.getTextForLabel(" characters");
                result = false;
            }
        }
        if (text != null) {
            if (!result) {
                Drawable icon = activity.getResources().getDrawable(R.drawable.error);
                // TextView.setError draws a custom icon only if its bounds are set, so the icon is
                // given its intrinsic size.
                icon.setBounds(new Rect(0, 0, icon.getIntrinsicWidth(),
                        icon.getIntrinsicHeight()));
                text.setError(errorMessage, icon);
            } else
                text.setError(null);
        }

        if (answer.length() == 0) {
            if (alreadyAnswered != null && alreadyAnswered.getRow(0) != null) {
                Answers mine = (Answers) alreadyAnswered.getRow(0);


                if (question.isRequired() && CallsList.getCurrentCall(activity).isCompleted() && mine.getTextAnswer().length() > 0) {
                    answer = mine.getTextAnswer();
                    text.setText(answer);
                } else {
                    try {
                        mine.delete();
                        alreadyAnswered.clear();
                    } catch (Exception e) {
                        Logger.errorLog("Error in delete", e);
                        return false;
                    }

                }
            }
        }
        return result;
    }

    /**
     * Runs after every edit and only affects required questions: an empty field is tinted orange
     * and its error is cleared, while a filled field gets the plain background back.
     */
    private void checkMandatory() {
        if (question.isRequired() && text.getText().toString().trim().length() == 0) {
            text.setError(null);
            if (changeColour)
                text.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
        } else if (question.isRequired() && changeColour) {
            text.getBackground().setColorFilter(null);
            text.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.date_field_background));
        }
    }

    /**
     * Binding runs first, so a field the user never touched still reports its bound value; an
     * empty answer adds no row.
     */
    public void getAnswer(AnswersList answerlist) throws Exception {
        doBinding();
        if (answer.length() == 0)
            return;
        Answers newAnswer = this.getNewAnswer();
        newAnswer.setTextAnswer(answer);
        answerlist.add(newAnswer);
    }

    /**
     * Binding failures are logged, and whatever answer is currently held is returned.
     */
    public String getTextAnswer() {
        try {
            doBinding();
        } catch (Exception e) {

            Logger.errorLog("Error Binding Text Field", e);
        }
        return answer;
    }

    public void createNoTitleView(final LinearLayout layout, final Activity pactivity) throws Exception {
        Logger.timingLog("Start Q ");
        activity = pactivity;

        // Overriding onSaveInstanceState means pending edits are reported whenever Android saves
        // the view's state, not only when focus moves away.
        text = new EditText(pactivity) {
            @Override
            public Parcelable onSaveInstanceState() {
                try {
                    hasActuallyChanged();
                } catch (Exception e) {
                    ReturnMessage.showException(activity, "Error validating", e);
                }
                return super.onSaveInstanceState();
            }
        };
        text.setId(Util.generateViewId());
        view = text;
        // A non-empty in-memory answer marks binding as done, so doBinding will not replace it
        // with the bound value.
        if (answer.length() > 0) {
            bindingDone = true;
            text.setText(answer);
        }
        Logger.timingLog("set Text Q ");
        // One row or fewer gives a single scrolling line; more rows give a fixed-height,
        // top-aligned field that wraps.
        if (question.getRows() <= 1) {
            text.setSingleLine();
            text.setHorizontallyScrolling(true);
        } else {
            text.setLines((int) question.getRows());
            text.setGravity(Gravity.TOP);
            text.setHorizontallyScrolling(false);

        }
        Logger.timingLog("set Text filters ");
        // With a label, the field sits below it with a 10-pixel left margin inside the relative
        // layout; without one, it is added straight to the parent.
        if (label != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.BELOW, label.getId());
            params.setMargins(10, 0, 0, 0);
            text.setLayoutParams(params);
            RelativeLayout rel = getRelLayout(pactivity, layout);
            rel.addView(text);
        } else {
            layout.addView(text);
        }
        Logger.timingLog("rule added ");
        // The field's width is set in ems from the question's column count.
        text.setEms((int) question.getColumns());


        // Stops the keyboard from opening the full-screen extract editor, for example in
        // landscape.
        text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        text.setTextSize(Util.getFormTextSize(activity));
        text.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.date_field_background));
        if (question.isRequired() && answer.length() == 0) {
            text.getBackground().setColorFilter(pactivity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
        }
        text.setPadding(5, 5, 5, 5);

        Logger.timingLog("doing answer ");

        // Order of precedence: stored answer, then the in-memory answer, then binding. The watcher
        // is attached afterwards, so these initial setText calls do not run it; the stored answer
        // is copied into answer here.
        if (alreadyAnswered != null) {
            bindingDone = true;
            Answers mine = (Answers) alreadyAnswered.getRow(0);
            answer = mine.getBestTextAnswer();
            text.setText(answer);
            // Running validate at once makes error and tint markers visible as soon as the
            // question is shown.
            validate();
        } else if (answer != null && answer.trim().length() > 0) {
            text.setText(answer);
            validate();
        } else {
            Logger.timingLog("Binding " + question.getBindingType() + ":" + question.getBoundItem());
            doBinding();
            Logger.timingLog("Binding Done");

        }
        text.addTextChangedListener(new ValidateInputFilter());
        // Leaving the field reports a change; any failure is shown to the user as a message.
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        hasActuallyChanged();
                    } catch (Exception e) {
                        ReturnMessage.showException(activity, "Error validating", e);
                    }
                }

            }
        });

        Logger.timingLog("Text Finished");
    }

    /**
     * Shares the set-up sequence of createNoTitleView but leaves layout, size and background to
     * the caller, disables tinting, and adds the numeric key listener.
     */
    public void createWithTextField(final EditText ptext, final Activity pactivity) throws Exception {
        Logger.timingLog("Start Q ");
        activity = pactivity;

        text = ptext;
        changeColour=false;
        view = ptext;
        if (answer.length() > 0) {
            bindingDone = true;
            text.setText(answer);
        }
        Logger.timingLog("set Text Q ");
        if (question.getRows() <= 1) {
            text.setSingleLine();
            text.setHorizontallyScrolling(true);
        } else {
            text.setLines((int) question.getRows());
            text.setGravity(Gravity.TOP);
            text.setHorizontallyScrolling(false);

        }
        Logger.timingLog("set Text filters ");

        text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


        Logger.timingLog("doing answer ");

        if (alreadyAnswered != null) {
            bindingDone = true;
            Answers mine = (Answers) alreadyAnswered.getRow(0);
            answer = mine.getBestTextAnswer();
            text.setText(answer);
            validate();
        } else if (answer != null && answer.trim().length() > 0) {
            text.setText(answer);
            validate();
        } else {
            Logger.timingLog("Binding " + question.getBindingType() + ":" + question.getBoundItem());
            doBinding();
            Logger.timingLog("Binding Done");

        }
        text.addTextChangedListener(new ValidateInputFilter());
        text.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    try {
                        hasActuallyChanged();
                    } catch (Exception e) {
                        ReturnMessage.showException(activity, "Error validating", e);
                    }
                }

            }
        });
        // Numeric questions get the restricted key listener only when the full keypad setting is
        // off.
        if (isNumeric() && !WelvaTiaProperties.getFullKeypad(activity)) {
            MyDigitsKeyListener myKeyListener = new MyDigitsKeyListener(true, true);
            text.setKeyListener(myKeyListener);
        }
        Logger.timingLog("Text Finished");
    }

    /**
     * Accepts digits plus '.', ',' and '-', so input such as "-2.5" or "1,5" can be typed.
     */
    public class MyDigitsKeyListener extends DigitsKeyListener {

        public MyDigitsKeyListener(boolean allowNegative, boolean decimal){
            super(allowNegative,decimal);
        }


        public char[] getAcceptedChars() {
            return new char[] { '0', '1', '2', '3', '4', '5', '6', '7',
                    '8', '9', '.', ',', '-' };
        }

    }

    /**
     * Runs once per instance. A stored answer takes precedence over the bound value; if the
     * EditText exists, only its text is set, and answer is updated only when the text watcher is
     * already attached. A blank bound value leaves answer unchanged.
     */
    private void doBinding() throws Exception {
        if (bindingDone)
            return;

        if (alreadyAnswered != null) {
            bindingDone = true;
            Answers mine = (Answers) alreadyAnswered.getRow(0);
            if (text != null)
                text.setText(mine.getBestTextAnswer());
            else
                answer = mine.getBestTextAnswer();
        } else {
            bindingDone = true;
            String boundText = Binding.getBoundText(question, item, variant);
            if (boundText.length() > 0) {
                if (text != null)
                    text.setText(boundText);
                answer = boundText;
            }

        }
        hasChanged();
    }

    /**
     * Updates only the field; callers such as validate must also call text.setText to show the
     * value.
     */
    public void setAnswer(String answer) {
        this.answer = answer;

    }

    public class ValidateInputFilter implements TextWatcher {
        public void afterTextChanged(Editable plocalString) {
            try {
                Logger.timingLog("text changed ");
                // The full current text replaces answer on every edit, so answer always mirrors
                // the field.
                answer = text.getText().toString();
                checkMandatory();
            } catch (Exception e) {
                Logger.errorLog("Exception Caught", e);
                ReturnMessage.showException(activity, "text change failed", e);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Drops the view and activity references; the answer string is not touched here.
     */
    @Override
    public void clearAnyActivityData() {
        super.clearAnyActivityData();
        text = null;
        view = null;
        activity = null;
        label = null;

    }

    public boolean isText() {
        return true;
    }


}
