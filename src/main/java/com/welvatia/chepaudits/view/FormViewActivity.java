/*
 * Builds the screen for the current form of the current questionnaire. Each form question becomes
 * a view from QuestionFactory, added to mainLayout and kept in androidQuestions. Questions TQL
 * says to hide are built, then removed from the layout, but stay in the list. Each touch release
 * unfocuses every question view and hides the keyboard. finish() clears each question's activity
 * data and the TQL out list.
 */
package com.welvatia.chepaudits.view;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.FormQuestions;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.tql.TQLInterpreter;

import java.util.ArrayList;
import java.util.Iterator;

public class FormViewActivity extends BaseFormActivity {
	/**
	 * Elapsed realtime at the latest touch down.
	 */
	private long touchDownTime;

	/**
	 * Every question built in onCreate, in form order, hidden ones included; emptied in finish().
	 */
	ArrayList androidQuestions = new ArrayList(); // Vector of Android Question

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle, R.layout.form_view);

		Logger.timingLog("Starting Form");

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.mainLayout);

		try {
			WelvaTiaActivity.openDB(this);
			Forms f = FormsList.getCurrentForm(this);
			this.setTitle(f.getCaption().getDefaultCaption());

			Logger.timingLog("Starting try block");

			// The order of the questionnaire's form questions for this form sets the order of
			// views on screen.
			Iterator<BaseDB> vc = QuestionnairesList.getCurrentQuestionnaire(this).getFormQuestionsForQuestionnaire().getFormQuestionsForForms(f).iterator();
			Logger.timingLog("Starting Iteration");
			while (vc.hasNext()) {
				FormQuestions fq = (FormQuestions) vc.next();
				Questions q = fq.getQuestion();
				Logger.timingLog("next");
				BaseAndroidQuestion biq = QuestionFactory.getAndroidQuestion(q, f);
				Logger.timingLog("got Q");
				// Each view is attached before the TQL check, so a hidden question is built and
				// then taken out rather than skipped.
				biq.createView(mainLayout, this);
				biq.setLayoutActivity(mainLayout, this);
				androidQuestions.add(biq); // add the new question to the list

				// TQL decides whether the question is hidden
				if (!TQLInterpreter.shouldBeShown(fq)) {
					biq.removeFromLayout();
				}

			}
			checkForm(f);
			// The failed flag is reset only when every question was built without an exception.
			f.setFailed(false);
		} catch (Exception e) {
			// An exception stops building the remaining questions; those already built stay on
			// screen.
			ReturnMessage.showException(getInstance(), "Form view on create failed", e);
		}
		Logger.timingLog("Finished Form");

	}

	// Handles the setting of focus on views

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchDownTime = SystemClock.elapsedRealtime();
			break;

		case MotionEvent.ACTION_UP:
			Iterator it = androidQuestions.iterator();
			while (it.hasNext()) {
				BaseAndroidQuestion biq = (BaseAndroidQuestion) it.next();
				if (biq.getView() != null) {
					biq.getView().clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(biq.getView().getWindowToken(), 0);
				}
			}

			break;
		}
		// The event is always passed on, so the touched view still receives it after focus has
		// been cleared.
		return super.dispatchTouchEvent(ev);
	}

	// Tidy up
	@Override
	public void finish() {
		if (this.getCurrentFocus() != null) {
			this.getCurrentFocus().clearFocus();
		}

		Iterator i = androidQuestions.iterator();
		while (i.hasNext()) {
			BaseAndroidQuestion biq = (BaseAndroidQuestion) i.next();
			// Each question clears its activity data before the list is emptied and the TQL out
			// list is cleared.
			biq.clearAnyActivityData();
		}

		androidQuestions.clear();

		// clear TQL out list
		TQLInterpreter.clearOutList();

		super.finish();
	}
}
