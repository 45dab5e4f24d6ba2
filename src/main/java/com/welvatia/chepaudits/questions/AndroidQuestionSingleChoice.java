/*
 * Presents a single-choice question as a Spinner of the question's choices, holding the answer in
 * two fields: answer, a bracketed caption string, and choiceID, where 0 means nothing is chosen.
 * doBinding fills both once, from a stored answer, a historic bound answer or bound text, and most
 * public methods call it first. optionSelected rewrites both from the spinner position whenever a
 * row is selected. getAnswer turns them into an Answers row. validate tints the spinner background
 * orange while a required choice is missing and clears the tint once one is chosen.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Choices;
import com.welvatia.chepaudits.pojos.ChoicesList;
import com.welvatia.chepaudits.pojos.QuestionChoices;
import com.welvatia.chepaudits.pojos.QuestionChoicesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

import java.util.ArrayList;

public class AndroidQuestionSingleChoice extends BaseAndroidQuestion {
	protected TextView label;
	protected Spinner spinner;
	protected ArrayList<String> spinnerArray;
	private long choiceID;
	/**
	 * Makes doBinding run only once; validate resets it to rebind from the stored answer.
	 */
	private boolean bindingDone = false;
	protected QuestionChoicesList choices; 
	/**
	 * Set true around the programmatic selection in setArraySelection; the plant target subclass
	 * reads it to tell a restored selection from a user change.
	 */
	boolean firstTime = true;
	
	public AndroidQuestionSingleChoice(Questions question) {
		super(question);
	}
		   
	public void createView(LinearLayout playout, Activity pactivity) throws Exception {		
		relLayout = new RelativeLayout(pactivity);		
		relLayout.setId(Util.generateViewId());

		label = getLabel(pactivity);
		relLayout.addView(label);
		
		createNoTitleView(playout, pactivity);
		playout.addView(relLayout);
	}

	public void getAnswer(AnswersList answers) throws Exception {
		doBinding();
		// Only a non-empty answer produces a row; it records numeric answer 1 and the choice ID,
		// and nothing is added if ChoicesList has no entry for that ID.
		if (getTextAnswer().length() > 0) {
			Answers answer = getNewAnswer();
			answer.setChoiceID(choiceID);
			answer.setNumericAnswer(1);
			Choices choice = ChoicesList.getFromKey((int)choiceID);
			if (choice != null) {
				answer.setTextAnswer(choice.getCaptionIdent());				
				answers.add(answer);
			}
		}
	}
	
	public boolean validate() throws Exception {
		try {
			// A binding failure is only logged, so validation still runs.
			doBinding();
		} catch ( Exception ex ) {
			Logger.errorLog("Exception Caught", ex);
		}
		if (!isShowing()) return true;
		boolean result = super.validate();
		if (question.isRequired() && (choiceID == 0)) {
			Calls call = CallsList.getCurrentCall(activity); 
			// On a completed call, a stored answer cannot be cleared: binding is redone from the
			// stored row, the spinner is set back to it and a message is shown, though this call
			// still returns false.
			if (alreadyAnswered != null && call.isCompleted()) {
				bindingDone = false;
				doBinding();
				setArraySelection();
				ReturnMessage.showMessage(this.activity, "You cannot blank out a mandatory field on a visit that is completed");
			} else {
				if (spinner != null) {
					spinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
				}
			}
			result = false;
		} else if (question.isRequired()) {
			if (spinner != null) {
				spinner.getBackground().setColorFilter(null);
			}
		}
		
		return result;
	}
	   
	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	public void createNoTitleView(LinearLayout playout, Activity pactivity) throws Exception {
		activity = pactivity;
		spinner = new Spinner(activity);
		spinner.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.date_field));
		spinnerArray = getChoices().getStringArray();
		// A list with a single entry is selected straight away.
		if (spinnerArray.size() == 1) {
			spinner.setSelection(0);
			optionSelected();
		}
		String longest = getChoices().getWidest();
		// now calculate width of longest
		Paint textPaint = new Paint();
		textPaint.setTextSize(Util.getAdjustedDimension(Util.getFormTextSize(activity), activity));
		// Adds a density-scaled allowance to the widest caption's measured width; for example, a
		// scaledDensity of 2 gives 200.5 pixels, so a 150-pixel caption sets a minimum width of
		// 350 pixels.
		float scale = activity.getResources().getDisplayMetrics().scaledDensity * 100 + 0.5f;
		float width=textPaint.measureText(longest) + scale;            
		RelativeLayout.LayoutParams lp;
		// With a label, the spinner sits below it in the RelativeLayout with 10-pixel side
		// margins; without one, it goes straight into playout.
		if (label != null) {
			lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.BELOW, label.getId());
			lp.setMargins(10, 0, 10, 0);
			spinner.setLayoutParams(lp);
			getRelLayout(pactivity, playout).addView(spinner);
		} else {
			playout.addView(spinner);
		}
		view = spinner;
		// Both the closed row and the dropdown rows use the form text size; a row that is not a
		// TextView only logs the failed cast.
		ArrayAdapter adapter = new ArrayAdapter(activity, R.layout.spinner, spinnerArray) {
			public View getView(int position, View convertView, ViewGroup parent) {
			  View v = super.getView(position, convertView, parent);
			  try {
				  ((TextView) v).setTextSize(Util.getFormTextSize(activity));
			  } catch ( Exception ex ) {
				Logger.errorLog("Exception Caught", ex);
			  }
			  return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
			  View v = super.getDropDownView(position, convertView, parent);
			  try {
				  ((TextView) v).setTextSize(Util.getFormTextSize(activity));
			  } catch ( Exception ex ) {
				Logger.errorLog("Exception Caught", ex);
			  }
			  return v;
			}
		};		
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner.setMinimumWidth((int)width);
		spinner.setAdapter(adapter);
		
		// Binding runs after the adapter is set, so setArraySelection can select the restored
		// entry's position.
		doBinding();
		if (this.answer != null && this.answer.length() > 0) {
			setArraySelection();
		}
		// Every selection, including one made in code, goes through optionSelected, which rewrites
		// answer and choiceID.
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				try {
					optionSelected();
				} catch ( Exception ex ) {
					Logger.errorLog("error selecting single choice", ex);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			});
		spinner.setId(Util.generateViewId());
		if (readonly) spinner.setEnabled(false);
	}
	
		
	protected void optionSelected() throws Exception {
		// Position 0 counts as no choice when it is the "Please Choose" entry. A list without it
		// (a single entry, or the regions) shows exactly one label per choice.
		if (spinner != null && (spinner.getSelectedItemPosition() != 0 || spinnerArray.size() == getChoices().size())) {
			long[] IDs = getChoices().getIDArray();
			Object[] texts = spinnerArray.toArray();
			int i = spinner.getSelectedItemPosition();
			// The answer holds the shown label, not the caption ident; with "Please Choose" at
			// position 0 and three choices, position 2 gives texts[2] and IDs[2].
			answer = "[" + texts[i] + "]";
			// Without "Please Choose", the ID array is read one place further on: position 0 maps
			// to IDs[1].
			i = spinnerArray.size() == getChoices().size() ? i + 1 : i;
			choiceID = IDs[i];
		} else {
			// The "Please Choose" entry clears both the answer and the choice.
			answer = "";
			choiceID = 0;		
		}
		// Called on every selection, whether or not the value differs.
		hasActuallyChanged();
		if (spinner != null)
		{
			spinner.requestLayout();
		}
	}

	protected void setArraySelection() throws Exception {
		if (spinner == null) return;
		String data = answer;
		// Strips the brackets and then keeps only the text after the first dash, so "[A-B]"
		// becomes "B" before the localised label is looked up and its position selected.
		if (answer.startsWith("[")) {
			data = answer.substring(1, answer.length()-1);
		}
		if (answer.indexOf("-") >= 0) {
			data = data.substring(data.indexOf("-")+1);
		}
		firstTime = true;
		spinner.setSelection(spinnerArray.indexOf(LocalisedLabelsList.getTextForLabel(data)));
		optionSelected();
		firstTime = false;
	}

	public QuestionChoicesList getChoices() throws Exception {
		// Loaded lazily once; setChoices can replace the cached list.
		if (choices == null) {
			choices = question.getQuestionChoices();
		}
		return choices;
	}
	
	public String getTextAnswer() {
		try {
			doBinding();
		} catch ( Exception ex ) {
			Logger.errorLog("Exception Caught", ex);
		}
		// When a choice is set, the answer is rebuilt from the full caption ident, which can
		// differ from the dash-trimmed form doBinding stores.
		if (choiceID != 0) {
			try {
				Choices choice = ChoicesList.getFromKey((int)choiceID);
				if (choice != null) answer = "[" + choice.getCaptionIdent() + "]";
			} catch (Exception ex) {
				Logger.errorLog("Exception Caught", ex);
			}
		}
		return answer;
	}

	public void removeViewDetails(LinearLayout playout) {
		if (relLayout != null) {
			relLayout.removeView(spinner);
			relLayout.removeView(label);
			layout.removeView(relLayout);
		}
		super.removeViewDetails(playout);
		spinner = null;
	}
	
	protected void doBinding( ) throws Exception {
		if (bindingDone) return;
		// The flag is set before any work, so an exception part-way through still marks binding as
		// done and it is not retried.
		bindingDone = true;
		if (alreadyAnswered != null) {
			 bindingDone = true;
			Answers answer = (Answers)alreadyAnswered.getRow(0);
			choiceID = answer.getChoiceID();
			Choices choice = ChoicesList.getFromKey((int)answer.getChoiceID());
			if (choice != null)
			this.answer = "[" + choice.getCaptionIdent().substring(choice.getCaptionIdent().indexOf("-")+1) + "]";			
		} else {
			String boundText = Binding.getBoundText(question,item,variant);
			// A historic question uses the first row of its bound answer, and only if that row is
			// marked created.
			if (Binding.isHistoric(question)) {
				AnswersList answerlist = Binding.getBoundAnswer(question, item);
				Answers answer = (Answers)answerlist.getRow(0);
				if (answer != null && answer.isCreated()) {
					choiceID = answer.getChoiceID();
					QuestionChoices choice = getChoices().getRowFromChoiceID(answer.getChoiceID());
					this.answer = "[" + choice.getChoice().getCaptionIdent() + "]";
				}
			} else {
				// Otherwise non-empty bound text is matched as a choice identifier.
				if (boundText != null && boundText.length() > 0) {
					choices = getChoices();
					QuestionChoices choice = QuestionChoicesList.getFromIdentifier(boundText);
					if (choice != null) {
						choiceID = choice.getChoiceID();
						this.answer = "[" + choice.getIdentifier() + "]";
					}
				}
			}
		}
		// A single-entry list with no answer yet is auto-selected.
		if (spinnerArray != null && spinnerArray.size() == 1) {
			if (answer.length() == 0 || answer.equals("[]")) {
				optionSelected();
			}
		}
		hasChanged();
	}

	/**
	 * Wraps the text in brackets but does not move the spinner.
	 */
	public void setAnswer(String answer, long choiceID) {
		this.answer = "[" + answer + "]";
		this.choiceID = choiceID;
	}
	
	public void setChoices(QuestionChoicesList choices) {
		this.choices = choices;
	}

	@Override
	public void setReadOnly(boolean readonly) {
		this.readonly = readonly;
		if (spinner != null) spinner.setEnabled(!readonly);
	}

	/**
	 * Does nothing and does not call the superclass version, so the spinner, label and activity
	 * references stay set.
	 */
	@Override
	public void clearAnyActivityData() {	
	}
}
