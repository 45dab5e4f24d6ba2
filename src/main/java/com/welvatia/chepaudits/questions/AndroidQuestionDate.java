/*
 * Renders a date question as a button that opens a date picker, and keeps the chosen value in the
 * inherited answer string in database date form. createView puts a label in its own relative
 * layout and then hands over to createNoTitleView. createNoTitleView builds the button, wires the
 * picker and calls doBinding, which loads the value once from a saved answer or from bound text.
 * The picker's set listener and the Clear button update both the button text and answer and then
 * call hasActuallyChanged. getAnswer, validate and getTextAnswer all read that same answer, and
 * clearAnyActivityData drops the view and activity references.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

import java.util.Calendar;

public class AndroidQuestionDate extends BaseAndroidQuestion{

	private Button mPickDate;
	
	private TextView label;
	
	private Activity activity;
	

	/**
	 * Set true on the first doBinding call whichever branch runs, so later calls from getAnswer,
	 * getTextAnswer or createNoTitleView cannot overwrite a date the user has since picked.
	 */
	private boolean bindingDone;

	public AndroidQuestionDate(Questions question) {
		super(question);
	}
	
	@Override
	public void createView(LinearLayout layout, final Activity activity) throws Exception{

		relLayout = new RelativeLayout(activity);
		relLayout.setId(Util.generateViewId());
	
		// The label is assigned before createNoTitleView runs so that the date button can be
		// placed below it.
		label = getLabel(activity);
		relLayout.addView(label);
		
		layout.addView(relLayout);
		
		createNoTitleView(layout, activity);
		
	}
	
	@Override
	public void getAnswer(AnswersList answers) throws Exception {
		// Binding first means a saved or bound value is still submitted when no view was ever
		// built; an empty answer adds no row.
		doBinding();
		if (answer.length()==0){
			return;
		}
		
		Answers newAnswer = getNewAnswer();
		newAnswer.setStrDateTimeAnswer(answer);
		answers.add(newAnswer);
	}

	@Override
	public void createNoTitleView(LinearLayout layout, final Activity formActivity) throws Exception {
		this.activity = formActivity;
		// false makes getDateField size the button for date text rather than time text.
		mPickDate = getDateField(formActivity, false);
		
		
		RelativeLayout.LayoutParams dateLayoutParams = (RelativeLayout.LayoutParams) mPickDate.getLayoutParams();

		
		// label is only non-null when built through createView; when createNoTitleView is called
		// alone the button keeps its default placement.
		if (label!=null){
			dateLayoutParams.addRule(RelativeLayout.BELOW, label.getId());
			dateLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			dateLayoutParams.setMargins(10, 0, 0, 0);
		}


		mPickDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Calendar calendar = Calendar.getInstance();
				int yy = calendar.get(Calendar.YEAR);
				int mm = calendar.get(Calendar.MONTH);
				int dd = calendar.get(Calendar.DAY_OF_MONTH);

				// Pre-selects the stored date; getMonth is treated as 1-based while the dialog
				// takes 0-based months, so a stored month 3 is passed as 2.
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

				// Cancel and Clear are offered only for optional questions, so a required answer
				// cannot be emptied from the dialog.
				if (!question.isRequired()){
					theDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, LocalisedLabelsList.getTextForLabel("Cancel"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});

					theDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, LocalisedLabelsList.getTextForLabel("Clear"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							try {
								mPickDate.setText("");
								// An empty answer makes getAnswer skip the question and makes
								// validate fail it if it is required.
								answer = "";
								hasActuallyChanged();
							} catch (Exception e) {
								Logger.errorLog("Exception Caught", e);
								ReturnMessage.showException(activity, "date set failed", e);
							}
						}
					});
				}
					
				theDialog.show();				}
		});

		RelativeLayout theLayout = getRelLayout(formActivity, layout);
		theLayout.addView(mPickDate);

		doBinding();
		// Needed for the saved-answer branch of doBinding, which sets answer but never the button
		// text.
		if (answer.length()>0){
			mPickDate.setText(new BaseDate(answer).getDisplayDate());
		}
		hasChanged();

	}
	
	/**
	 * A saved answer's first row takes precedence over bound text; bound text is parsed and stored
	 * in database form, and is shown on the button only if it already exists.
	 */
	private void doBinding() throws Exception{
		if (bindingDone){
			return;
		}
		if (alreadyAnswered!=null){
			bindingDone = true;
			answer = ((Answers) alreadyAnswered.getRow(0)).getDateTimeAnswer().getDatabaseDate();
		}
		else{
			bindingDone = true;
			String dateToDispay = Binding.getBoundText(question, item, variant);
			if (dateToDispay!=null && dateToDispay.length()>0){
				BaseDate response = new BaseDate(dateToDispay);
				if (mPickDate!=null){
					mPickDate.setText(response.getDisplayDate());
				}
				answer = response.getDatabaseDate();
				}
		}		

	}
	
	
	
	@Override
	public boolean validate() throws Exception {
		// Hidden questions always pass.
		if (!isShowing()){
			return true;
		}
		
		if (!super.validate()){
			return false;
		}
		
		boolean isValid = true;

		// Required and empty tints the button orange; a filled required question clears the tint,
		// and optional questions are left untouched.
		if (question.isRequired() && (answer==null || answer.length()==0)){
			if (mPickDate!=null)
			mPickDate.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
			isValid = false;
		}
		else if (question.isRequired()){
			if (mPickDate!=null){
				mPickDate.getBackground().clearColorFilter();
			}
		}

		return isValid;
	}

	/**
	 * Builds a "day/month/year" string with monthOfYear+1, so day 5, monthOfYear 0 and year Y
	 * become "5/1/Y" before parsing into display and database forms.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			BaseDate displayDate = new BaseDate();
			try {
				BaseDate aDate = new BaseDate(dayOfMonth + "/" + (monthOfYear+1) + "/" + year);
				mPickDate.setText(aDate.getDisplayDate());
				answer = aDate.getDatabaseDate();
				hasActuallyChanged();
			} catch (Exception e) {
				Logger.errorLog("Exception Caught", e);
				ReturnMessage.showException(activity, "date set failed", e);
			}
		}
	};

	@Override
	public String getTextAnswer() {
		try {
			doBinding();
		} catch (Exception e) {
			Logger.errorLog("date binding failed",e);
		}
		return answer;
	}

	@Override
	public void clearAnyActivityData() {
		super.clearAnyActivityData();
		// With mPickDate null, validate skips all tinting.
		mPickDate = null;
		activity = null;
		label = null;
	}
	
	
	/**
	 * The width is the text width from getDateWidth or getTimeWidth for the paint at form text
	 * size, plus 50 adjusted units; the 30-unit right padding keeps text clear of the edge of the
	 * date_field background.
	 */
	public static Button getDateField(Activity activity, boolean timeRequired) throws Exception{
		Button theDate = new Button(activity);
		Paint paint = theDate.getPaint();
		paint.setTextSize(Util.getAdjustedDimension(Util.getFormTextSize(activity), activity));
		int extraWidthRequired = Util.getAdjustedDimension(50, activity);
		
		int buttonWidth = getDateWidth(paint);
		// get the initial width
		if (timeRequired){
			buttonWidth = getTimeWidth(paint);
		}
		
		theDate.setId(Util.generateViewId());
		RelativeLayout.LayoutParams dateLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		dateLayoutParams.width = buttonWidth + extraWidthRequired;
		
		theDate.setLayoutParams(dateLayoutParams);
		theDate.setTextSize(Util.getFormTextSize(activity));

		theDate.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.date_field));
		theDate.setPadding(0, 0, Util.getAdjustedDimension(30, activity), 0);
		return theDate;
	}

}
