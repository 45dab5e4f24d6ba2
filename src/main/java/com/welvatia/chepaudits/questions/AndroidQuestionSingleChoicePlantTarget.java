/*
 * Offers a single-choice spinner whose entries are the codes of a ChepBaseRegionList given through
 * setList, not the question's choices, and whose answer is just the bracketed selected code with
 * no choice ID. setList must come before createNoTitleView, because getStringArray reads the list.
 * The question's choices are still used, but only to size the spinner. validate checks only the
 * answer string, without the superclass checks or the showing test. A stored answer is reselected
 * through setArraySelection, which suppresses the change notification for that one selection.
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
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.ChepBaseRegionList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.Util;

import java.util.ArrayList;

public class AndroidQuestionSingleChoicePlantTarget extends
		AndroidQuestionSingleChoice {
	private ChepBaseRegionList list;

	public AndroidQuestionSingleChoicePlantTarget(Questions question) {
		super(question);
	}
		           
	public void getAnswer(AnswersList answers) throws Exception {
		if (getTextAnswer().length() > 0) {
			Answers answer = getNewAnswer();
			// Drops the first and last characters, so "[R12]" is stored as "R12".
			answer.setTextAnswer(getTextAnswer().substring(1,getTextAnswer().length()-1));
			answers.add(answer);
		}
	}
	
	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	public void createNoTitleView(LinearLayout playout, Activity pactivity) throws Exception {		
		activity = pactivity;
		spinner = new Spinner(activity);
		spinner.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.date_field));
		// Entries come from the region list's codes; there is no "Please Choose" entry from the
		// question's choices.
		spinnerArray = getStringArray();		
		String longest = getChoices().getWidest();
		// now calculate width of longest
		Paint textPaint = new Paint();
		textPaint.setTextSize(Util.getAdjustedDimension(Util.getFormTextSize(activity), activity));
		float scale = activity.getResources().getDisplayMetrics().scaledDensity * 100 + 0.5f;
		float width=textPaint.measureText(longest) + scale;            
		RelativeLayout.LayoutParams lp;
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
		// The stored answer's best text is bracketed so it matches the form optionSelected
		// produces.
		if (alreadyAnswered != null && alreadyAnswered.size() > 0) {
			Answers answer = (Answers)alreadyAnswered.getRow(0);
			this.answer = "[" + answer.getBestTextAnswer() + "]";
		}
		if (this.answer != null && this.answer.length() > 0) {
			setArraySelection();
		}
		spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapter, View arg1, int pos, long id) {
				optionSelected();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			});
		spinner.setId(Util.generateViewId());
		if (readonly) spinner.setEnabled(false);
		// A single code with no answer yet is selected automatically.
		if (spinnerArray.size() == 1) {
			if (answer.length() == 0 || answer.equals("[]")) {
				spinner.setSelection(0);
				optionSelected();
			}
		}
	}

	private ArrayList<String> getStringArray() {
		return list.getCodeList();
	}

	public void setList(ChepBaseRegionList list) {
		this.list = list;
	}
	
	protected void optionSelected() {
		try {
			// Position 0 counts as no selection unless the list holds exactly one entry.
			if (spinner != null && (spinner.getSelectedItemPosition() != 0 || spinnerArray.size() == 1)) {
				this.answer = "[" + spinner.getSelectedItem() + "]";
			} else {
				this.answer = "";			
			}
			// While firstTime is set, as during setArraySelection, the selection only runs
			// validate and is not reported as a change; firstTime is then cleared, so later
			// selections call hasActuallyChanged.
			if (!firstTime) hasActuallyChanged();
			else {
				validate();
				firstTime = false;
			}
			if (spinner != null) spinner.requestLayout();
		} catch ( Exception ex ) {
			Logger.errorLog("Exception Caught", ex);
		}
	}

	public boolean validate() throws Exception {
		boolean result = true;
		// A required question fails when the answer is empty or just "[]", and the spinner
		// background is tinted orange until it passes.
		if (question.isRequired() && (answer.length() == 0 || answer.equals("[]"))) {
			if (spinner != null) {
				spinner.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
			}
			result = false;
		} else {
			if (spinner != null) {
				spinner.getBackground().setColorFilter(null);
			}
		}
		return result;
	}

	public String getTextAnswer() {
		// Returns the field as it is, without the binding step the parent performs.
		return answer;
	}

	protected void setArraySelection() {
		if (spinner == null) return;
		String data = answer;
		if (answer.startsWith("[")) {
			data = answer.substring(1, answer.length()-1);
		}
		firstTime = true;
		// Selects the code exactly as stored, with no localised lookup or dash trimming, unlike
		// the parent version.
		spinner.setSelection(spinnerArray.indexOf(data));
		optionSelected();
		firstTime = false;
	}
}
