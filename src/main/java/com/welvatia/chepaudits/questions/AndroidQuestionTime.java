/*
 * Runs a time-of-day question through a button that opens a TimePickerDialog. The answer is kept
 * as a BaseDate date-time string. A picked time is combined with the current date, stored in
 * answer and shown on the button as hour:minutes. doBinding fills answer once, from the stored
 * Answers row or from binding. createNoTitleView, getAnswer and getTextAnswer all call doBinding.
 * validate only checks that a required answer is present and tints the button to match.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

public class AndroidQuestionTime extends BaseAndroidQuestion {

    private TextView label;
    private Button mPickTime;
    private Activity activity;
    private boolean bindingDone;

    /**
     * Builds the answer from a fresh BaseDate's display date plus the chosen time; picking 14:30
     * parses "<that date> 14:30:00". Only the time comes from the picker. A parse failure leaves
     * answer and the button unchanged and shows the exception.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hour, int minute) {
            BaseDate dt = new BaseDate();
            try {
                BaseDate dt2 = new BaseDate(dt.getDisplayDate() + " " + hour + ":" + minute + ":00");
                mPickTime.setText(hour + ":" + getStringTime(minute));
                answer = dt2.getDisplayDateTime();
                hasActuallyChanged();

            } catch (Exception e) {
                Logger.errorLog("Exception Caught", e);
                ReturnMessage.showException(activity, "time set failed", e);
            }
        }
    };


    public AndroidQuestionTime(Questions pquestion) {
        super(pquestion);
    }


    /**
     * relLayout is added to the parent only after the picker button has been built and placed.
     */
    public void createView(LinearLayout layout, final Activity activity) throws Exception {
        relLayout = new RelativeLayout(activity);
        relLayout.setId(Util.generateViewId());

        label = getLabel(activity);
        relLayout.addView(label);
        createNoTitleView(layout, activity);
        layout.addView(relLayout);
    }

    /**
     * The time is saved through the string date-time setter; an empty answer adds no row.
     */
    public void getAnswer(AnswersList answerlist) throws Exception {
        doBinding();
        if (answer.length() == 0)
            return;
        Answers newAnswer = this.getNewAnswer();
        newAnswer.setStrDateTimeAnswer(answer);
        answerlist.add(newAnswer);
    }


    public void createNoTitleView(LinearLayout layout, final Activity pactivity) throws Exception {
        activity = pactivity;
        mPickTime = AndroidQuestionDate.getDateField(pactivity,false);
        // The button's existing layout params are cast to RelativeLayout params and changed in
        // place, so they must already be of that type.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPickTime.getLayoutParams();
        if (label != null) {

            params.addRule(RelativeLayout.BELOW, label.getId());
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
            params.setMargins(10, 0, 0, 0);
        }
        // The dialog opens at the current answer's time; if the answer is empty or cannot be
        // parsed, it opens at the hour and minutes of a fresh BaseDate. The 12- or 24-hour layout
        // follows the device setting.
        mPickTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                BaseDate dt = new BaseDate();
                if (answer.length() > 0)
                    try {
                        dt = new BaseDate(answer);
                    } catch (Exception e) {
                        Logger.errorLog("Exception Caught", e);
                    }
                int hours = dt.getHours();
                int minutes =dt.getMinutes();

                TimePickerDialog dialog = new TimePickerDialog(pactivity, mTimeSetListener, hours, minutes,DateFormat.is24HourFormat(BaseWelvatiaActivity.getInstance()));
                // Only optional questions get Clear, in the negative-button slot, and Cancel, in
                // the neutral slot; Clear empties both the answer and the button text.
                if (!question.isRequired()) {
                    dialog.setButton3(LocalisedLabelsList.getTextForLabel("Cancel"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    dialog.setButton2(LocalisedLabelsList.getTextForLabel("Clear"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                mPickTime.setText("");
                                answer = "";
                                hasActuallyChanged();
                            } catch (Exception e) {
                                Logger.errorLog("Exception Caught", e);
                                ReturnMessage.showException(activity, "date set failed", e);
                            }
                        }
                    });
                }
                dialog.show();
            }
        });

        RelativeLayout rel = getRelLayout(pactivity,layout);
        rel.addView(mPickTime);
        // Binding must run before the answer is shown, because it may set the answer for the first
        // time.
        doBinding();
        if (answer.length() > 0) {
            BaseDate dt = null;
            try {
                dt = new BaseDate(answer);
            } catch (Exception e) {
                Logger.errorLog("Exception Caught", e);

            }

            // An answer the parser rejects leaves the button text as it is.
            if (dt != null)
                mPickTime.setText(dt.getHours() + ":" + getStringTime(dt.getMinutes()));
        }
        hasChanged();
    }

    /**
     * Runs once. A stored answer is taken in database date-time format, while bound values and
     * picker choices use display format; BaseDate parses either when the dialog opens. A bound
     * value that cannot be parsed throws to the caller.
     */
    private void doBinding() throws Exception {
        if (!bindingDone) {
            bindingDone = true;
            if (alreadyAnswered != null) {
                bindingDone = true;
                Answers mine = (Answers) alreadyAnswered.getRow(0);
                answer = mine.getDateTimeAnswer().getDatabaseDateTime();
            } else {
                bindingDone = true;
                String boundText = Binding.getBoundText(question, item, variant);
                if (boundText.length() > 0) {
                    BaseDate dt = new BaseDate(boundText);
                    if(mPickTime!=null)
                       mPickTime.setText(dt.getHours() + ":" + getStringTime(dt.getMinutes()));
                    answer = dt.getDisplayDateTime();
                }
            }
        }

    }

    /**
     * Binding failures are logged, and the current answer is returned.
     */
    public String getTextAnswer() {
        try {
            doBinding();
        } catch (Exception e) {
            Logger.errorLog("Time binding failed", e);

        }
        return answer;
    }

    /**
     * If the base validation fails, this returns false at once without changing the tint.
     * Otherwise a required empty answer turns the button orange, a required filled answer clears
     * the tint, and optional questions are never tinted.
     */
    public boolean validate() throws Exception {
        if (!isShowing())
            return true;
        boolean result = true;
        if (!super.validate())
            return false;

        if (question.isRequired() && (answer == null || answer.length() == 0)) {
            result = false;
            if (mPickTime != null)
                 mPickTime.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
        } else if (question.isRequired()) {
            if (mPickTime != null)
                mPickTime.getBackground().clearColorFilter();
        }
        return result;
    }


    /**
     * Drops the references to the views and activity; the answer string is kept.
     */
    @Override
    public void clearAnyActivityData() {
        super.clearAnyActivityData();
          mPickTime = null;
          activity = null;
         label = null;

    }

}
