/*
 * Renders a date-and-time question as two side-by-side buttons, each opening its own picker. The
 * answer is always rebuilt from the two buttons' texts by getDate, so the buttons act as the
 * working state and answer holds their combined database date-time form. createView adds a label,
 * and createNoTitleView builds and positions the buttons, attaches the listeners and binds a saved
 * or bound value once through doBinding. Picker callbacks and Clear buttons change button text,
 * then recompute answer and call hasActuallyChanged. validate tints both buttons when a required
 * answer is empty, and clearAnyActivityData releases the views.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.io.Serializable;
import java.util.Calendar;

public class AndroidQuestionDateTime extends BaseAndroidQuestion implements Serializable{

	private static final long serialVersionUID = 1L;
	private Button mPickDate;
	private Button mPickTime;
	
	private TextView label;

	/**
	 * Set on the first doBinding call so later calls leave user edits alone.
	 */
	private boolean bindingDone;

	private Activity activity;

	public AndroidQuestionDateTime(Questions question) {
		super(question);
	}
	
	@Override
	public void createView(LinearLayout layout, final Activity activity) throws Exception{

		relLayout = new RelativeLayout(activity);
		relLayout.setId(Util.generateViewId());
	
		label = getLabel(activity);
		relLayout.addView(label);
		
		layout.addView(relLayout);
		
		createNoTitleView(layout, activity);
	}
	
	@Override
	public void getAnswer(AnswersList answers) throws Exception {
		// Unlike the date-only question this does not bind first, so it submits only what binding
		// or the pickers have already put in answer; null or empty adds no row.
		if (answer==null || answer.length()==0) return;
		Answers newAnswer = getNewAnswer();
		newAnswer.setStrDateTimeAnswer(answer);
		answers.add(newAnswer);
	}
	
	/**
	 * Returns "" whenever the date button is empty, even if a time is shown. Otherwise the time
	 * text gets ":00" seconds appended, so date text D with time "9:05" parses as "D 9:05:00";
	 * with no time the date alone is parsed.
	 */
	private String getDate() throws Exception{

		if (mPickDate==null || mPickDate.getText()==null || mPickDate.getText().length()==0) {
			return "";
		}
		String textToEnter = mPickDate.getText().toString();
		if (mPickTime.getText().length()!=0){
			textToEnter = textToEnter + " " + mPickTime.getText().toString() + ":00";
		}
		BaseDate aDate = new BaseDate(textToEnter);
		return aDate.getDatabaseDateTime();
	}

	@Override
	public void createNoTitleView(LinearLayout layout, final Activity formActivity) throws Exception {
		
		this.activity = formActivity;

		mPickDate = AndroidQuestionDate.getDateField(formActivity, false);
		// true sizes this button for time text.
		mPickTime = AndroidQuestionDate.getDateField(activity, true);
		
		RelativeLayout.LayoutParams dateLayoutParams = (RelativeLayout.LayoutParams) mPickDate.getLayoutParams();
		RelativeLayout.LayoutParams timeLayoutParams = (RelativeLayout.LayoutParams) mPickTime.getLayoutParams();
		
		if (label!=null){
			dateLayoutParams.addRule(RelativeLayout.BELOW, label.getId());
			dateLayoutParams.setMargins(10, 0, 0, 0);
		} 

		// The time button sits to the right of the date button, top-aligned with it, which relies
		// on the id getDateField gave the date button.
		timeLayoutParams.addRule(RelativeLayout.ALIGN_TOP, mPickDate.getId());
		timeLayoutParams.addRule(RelativeLayout.RIGHT_OF, mPickDate.getId());
		timeLayoutParams.setMargins(5, 0, 0, 0);

		dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		mPickTime.setLayoutParams(timeLayoutParams);	
		

		getRelLayout(formActivity, layout).addView(mPickTime);

		
		mPickDate.setLayoutParams(dateLayoutParams);
		
		mPickDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Calendar calendar = Calendar.getInstance();
				int yy = calendar.get(Calendar.YEAR);
				int mm = calendar.get(Calendar.MONTH);
				int dd = calendar.get(Calendar.DAY_OF_MONTH);

				// Pre-selects the stored date, converting the month to the dialog's 0-based form.
				if (answer.length()>0){

					BaseDate theDate = null;
					try {
						theDate = new BaseDate(answer);
					} catch (Exception e) {
						Logger.errorLog("Exception Caught", e);
					}

					yy = theDate.getYear();
					mm = theDate.getMonth() - 1;
					dd = theDate.getDayOfMonth();
				}

				DatePickerDialog theDialog = new DatePickerDialog(formActivity,
						mDateSetListener,
						yy, mm, dd);
				
				if (!question.isRequired()){
					theDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, LocalisedLabelsList.getTextForLabel("Cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					theDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, LocalisedLabelsList.getTextForLabel("Clear"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								mPickDate.setText("");
								// With the date text gone getDate returns "", so clearing the date
								// empties the whole answer even if a time remains.
								answer = getDate();
								hasActuallyChanged();
							} catch (Exception e) {
								Logger.errorLog("Exception Caught", e);
								ReturnMessage.showException(activity, "date set failed", e);
							}
						}
					});
				}
				theDialog.show();

			}
		});
		
		getRelLayout(formActivity, layout).addView(mPickDate);

		mPickTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Calendar calendar = Calendar.getInstance();
				// Hour and minute default to now.
				int hour = calendar.get(Calendar.HOUR_OF_DAY);
				int minute = calendar.get(Calendar.MINUTE);
				
				// Pre-selects the stored hour and minute instead of the current time.
				if (answer.length()>0){
					BaseDate timeinDB = null;
					try {
						timeinDB = new BaseDate(answer);
					} catch (Exception e) {
						Logger.errorLog("Exception Caught", e);
					}
					hour = timeinDB.getHours();
					minute = timeinDB.getMinutes();

				}

				// The 24-hour choice follows the device setting, read through the
				// BaseWelvatiaActivity instance.
				TimePickerDialog theDialog = new TimePickerDialog(formActivity,
						mTimeSetListener, hour, minute, DateFormat.is24HourFormat(BaseWelvatiaActivity.getInstance()));
				if (!question.isRequired()){
					theDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, LocalisedLabelsList.getTextForLabel("Cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					theDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, LocalisedLabelsList.getTextForLabel("Clear"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								mPickTime.setText("");
								// With the time cleared getDate yields a date-only value while a
								// date is still shown.
								answer = getDate();
								hasActuallyChanged();
							} catch (Exception e) {
								Logger.errorLog("Exception Caught", e);
								ReturnMessage.showException(activity, "date set failed", e);
							}
						}
					});
				}
				theDialog.show();				
			}
		});
		

		
		
		// Binding runs after both buttons exist so bound text lands on them; the block below fills
		// the buttons for a saved answer, which doBinding does not display.
		doBinding();
		if (answer.length()>0){
			
			BaseDate timeinDB = new BaseDate(answer);
			
			mPickDate.setText(timeinDB.getDisplayDate());
			mPickTime.setText(timeinDB.getHours() + ":" + getStringTime(timeinDB.getMinutes()));
		}
		hasChanged();

	}
	
	/**
	 * A saved answer's first row wins. Bound text is shown on the buttons and re-read through
	 * getDate so answer matches the button form; with no buttons yet, the raw bound text is kept
	 * as answer.
	 */
	private void doBinding() throws Exception{
		if (bindingDone){
			return;
		}
		if (alreadyAnswered!=null){
			bindingDone = true;
			answer = ((Answers) alreadyAnswered.getRow(0)).getDateTimeAnswer().getDatabaseDateTime();
		}
		else{
			bindingDone = true;
			
			String dateToDispay = Binding.getBoundText(question, item, variant);
			
			if (dateToDispay.length()>0){
				BaseDate response = new BaseDate(dateToDispay);
				if (mPickDate!=null){
					mPickDate.setText(response.getDisplayDate());
				
					mPickTime.setText(response.getHours() + ":" + getStringTime(response.getMinutes()));
					answer = getDate();
				}
				else{
					answer = dateToDispay;
				}
			}
		}
	}
	
	@Override
	public boolean validate() throws Exception {
		if (!isShowing()){
			return true;
		}
		
		if (!super.validate()){
			return false;
		}
		
		boolean isValid = true;

		// Required and empty tints both buttons orange; a filled required question clears both
		// tints.
		if (question.isRequired() && (answer==null || answer.length()==0)){
			if (mPickDate!=null){
			mPickDate.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
			mPickTime.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
			}
			isValid = false;
		}
		else if (question.isRequired()){
			if (mPickDate!=null){
				mPickDate.getBackground().clearColorFilter();
				mPickTime.getBackground().clearColorFilter();
			}
		}

		return isValid;
	
		
	}

	/**
	 * Sets only the date text; getDate then combines it with whatever time text is showing.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			BaseDate displayDate = new BaseDate();
			try {
				BaseDate aDate = new BaseDate(dayOfMonth + "/" + (monthOfYear+1) + "/" + year);
				mPickDate.setText(aDate.getDisplayDate());
				answer = getDate();
				hasActuallyChanged();
			} catch (Exception e) {
				Logger.errorLog("Exception Caught", e);
				ReturnMessage.showException(activity, "date set failed", e);
			}
		}
	};

	/**
	 * The chosen time is first joined to today's display date and parsed, so a time the parser
	 * rejects is reported and leaves the button and answer unchanged. Because answer comes from
	 * getDate, picking a time while no date is set leaves answer empty.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			BaseDate displayDate = new BaseDate();

			try {
				String test = displayDate.getDisplayDate() + " " + hourOfDay + ":" + minute + ":00";
				
				BaseDate dateToAdd = new BaseDate(test);
				
				mPickTime.setText(hourOfDay + ":" + getStringTime(minute));
				answer = getDate();
				hasActuallyChanged();
			} catch (Exception e) {
				Logger.errorLog("Exception Caught", e);
				ReturnMessage.showException(activity, "time set failed", e);
			}

		}
	};

	@Override
	public String getTextAnswer() {
		try {
			doBinding();
		} catch (Exception e) {
			Logger.errorLog("DateTime binding failed",e);
		}
		return answer;
	}

	@Override
	public void clearAnyActivityData() {
		super.clearAnyActivityData();
		mPickDate = null;
		mPickTime = null;
		activity = null;
		label = null;
	}

}
