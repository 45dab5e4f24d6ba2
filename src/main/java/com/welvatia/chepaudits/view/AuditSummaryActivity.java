/*
 * Builds the audit summary screen: the current call's answers are reset and read again, each
 * question of the summary form becomes an Android question, and the read-only totals (defects,
 * average, criticals, critical average) are filled from the pallet answers. The sample-size field
 * is bound to a numeric question; each edit to it calls resetNumbers to recompute both averages.
 * The setup form's questions are handed, with the layout and the shared androidQuestions list, to
 * AuditSetupActivity.addQuestions. Continue validates every question in androidQuestions, the
 * touch handler and the end of onCreate drop focus and the keyboard for them, and finish releases
 * them. onResume closes the screen for a completed, editable call and reapplies read-only state.
 */
package com.welvatia.chepaudits.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.PalletAnswersList;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.FormQuestions;
import com.welvatia.chepaudits.pojos.FormQuestionsList;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.questions.AndroidQuestionNumeric;
import com.welvatia.chepaudits.questions.AndroidQuestionReadOnly;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.tql.TQLInterpreter;

import java.util.ArrayList;
import java.util.Iterator;

public class AuditSummaryActivity extends BaseWelvatiaActivity {
	
	/**
	 * Identifier looked up in FormsList to get this screen's form, whose questions drive the
	 * summary fields.
	 */
	public static final String FORM_NAME="Audit Summary";
	public static final String SAMPLE_SIZE = "Sample Size";

	/**
	 * Kept as fields, unlike the other value views, so resetNumbers can refresh the averages after
	 * onCreate has returned.
	 */
	private TextView average;
	private TextView averageCritical;
	/**
	 * Time since boot of the latest ACTION_DOWN, set in dispatchTouchEvent.
	 */
	private long touchDownTime;

    /**
     * Holds the summary questions and the non-date setup questions; continue validates all of
     * them, and finish releases and empties the list.
     */
    ArrayList androidQuestions = new ArrayList();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Must run before setContentView, since Android refuses window features once content is
    	// set.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

    	super.onCreate(savedInstanceState, false);
        
        setContentView(R.layout.audit_summary);
        Logger.timingLog("Starting Form");
        TextView title = (TextView)findViewById(R.id.titleView);
        // The layout text serves as the lookup key, so each label is swapped for its localised
        // form; the same pattern repeats for the labels and buttons below.
        title.setText(LocalisedLabelsList.getTextForLabel(title.getText().toString()));

        LinearLayout mainLin= (LinearLayout) findViewById(R.id.mainLayout);
        Button pause=(Button)findViewById(R.id.pause);
        Button back = (Button) findViewById(R.id.back);
        
        Button continuebutton = (Button) findViewById(R.id.continue_button);
        
        TextView labelDefects  = (TextView)findViewById(R.id.defetsLabel);
        TextView averageLabel = (TextView)findViewById(R.id.averageLabel);
        TextView criticalLabel = (TextView)findViewById(R.id.criticalLabel);
        TextView faverageLabel = (TextView)findViewById(R.id.fullAverageLabel);
        TextView sampleSizeLabel = (TextView)findViewById(R.id.sampleSizeLabel);
        
        labelDefects.setText(LocalisedLabelsList.getTextForLabel(labelDefects.getText().toString()));
        averageLabel.setText(LocalisedLabelsList.getTextForLabel(averageLabel.getText().toString()));
        criticalLabel.setText(LocalisedLabelsList.getTextForLabel(criticalLabel.getText().toString()));
        faverageLabel.setText(LocalisedLabelsList.getTextForLabel(faverageLabel.getText().toString()));
        sampleSizeLabel.setText(LocalisedLabelsList.getTextForLabel(sampleSizeLabel.getText().toString()));
        
        continuebutton.setText(LocalisedLabelsList.getTextForLabel(continuebutton.getText().toString()));
        back.setText(LocalisedLabelsList.getTextForLabel(back.getText().toString()));
        pause.setText(LocalisedLabelsList.getTextForLabel(pause.getText().toString()));
        
        TextView noDefects = (TextView)findViewById(R.id.noDefects);
        average = (TextView)findViewById(R.id.average);
        TextView critical = (TextView)findViewById(R.id.critical);
        averageCritical = (TextView)findViewById(R.id.averageCritical);
        final EditText sampleSize = (EditText)findViewById(R.id.sampleSize);
        try
        {
       	 	WelvaTiaActivity.openDB(this);
       	 	Forms form = FormsList.getFromIdentifier(FORM_NAME);
       	 	Forms formSetup = FormsList.getFromIdentifier(AuditSetupActivity.FORM_NAME);
        	Logger.timingLog("Starting try block");
        	// The answers are cleared and then read back, the same steps resetNumbers uses, so the
        	// totals below come from what getAnswers returns after the reset.
        	CallsList.getCurrentCall(this).setAnswers(null);	
        	AnswersList answersToThisQuestionnaire = CallsList.getCurrentCall(this).getAnswers();
        	Logger.timingLog("Getting pallet answers");
        	 
        	PalletAnswersList palletAnswers = answersToThisQuestionnaire.getPalletAnswers();
       	 
        	Logger.timingLog("Getting questions");
        	
        	FormQuestionsList questionsList = QuestionnairesList.getCurrentQuestionnaire(this).getFormQuestionsForQuestionnaire().getFormQuestionsForForms(form);
        	
        	Iterator<BaseDB> it =questionsList.iterator();
        	
        	Logger.timingLog("Starting Iteration");
        	
        	// The average is filled once, by the first average question when pallets exist; the
        	// critical average is filled only after that, so a critical-average question placed
        	// before the average question stays empty.
        	boolean gotAverage = false;
        	
        	BaseAndroidQuestion bq;
        	
			while (it.hasNext()) {
				FormQuestions fq = (FormQuestions) it.next();
				Questions q = fq.getQuestion();

				bq = QuestionFactory.getAndroidQuestion(q, form);
				if (bq.getQuestion().isSampleSize()) {
					// The factory is expected to return a numeric question for the sample size;
					// any other type throws here and is reported by the outer catch.
					AndroidQuestionNumeric mq = (AndroidQuestionNumeric) bq;
					// The sample size may not be below the pallets already entered; for example,
					// 12 entered pallets give a minimum of 12.
					mq.getQuestion().setMinimum(palletAnswers.getTotalEnteredPallets());
					sampleSize.setText(mq.getTextAnswer());
					mq.setField(sampleSize, this.getInstance());
					sampleSize.addTextChangedListener(new TextWatcher() {

						public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
						}

						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						public void afterTextChanged(Editable s)
						{
							try {
								Logger.timingLog("text changed ");

								// The answers are reloaded and the averages redrawn before
								// validation, so the shown figures match the new sample size even
								// when the value is rejected.
								resetNumbers();
								mq.validate();
							}
							catch (Exception e) {
								Logger.errorLog("Exception Caught", e);
								ReturnMessage.showException(BaseWelvatiaActivity.getInstance(), "text change failed", e);
							}
						}
					});
				}
				if (bq.getQuestion().isAllDefects()) {
					AndroidQuestionReadOnly readOnlyQuestion = (AndroidQuestionReadOnly) bq;
					readOnlyQuestion.setAnswer(palletAnswers.getAllDefects() + "");
					readOnlyQuestion.hasActuallyChanged();
					noDefects.setText(readOnlyQuestion.getTextAnswer());
				}
				if (bq.getQuestion().isAverage() && !gotAverage) {
					// With zero pallets no average is set, the field stays as laid out, and
					// gotAverage stays false, which also blocks the critical average.
					if (palletAnswers.getTotalPallets() > 0) {
						AndroidQuestionReadOnly readOnlyQuestion = (AndroidQuestionReadOnly) bq;
						readOnlyQuestion.setAnswer(Util.average(palletAnswers.getAllDefects(), palletAnswers.getTotalPallets()));
						readOnlyQuestion.hasActuallyChanged();
						average.setText(readOnlyQuestion.getTextAnswer());
						gotAverage = true;
					}
				}
				if (bq.getQuestion().isCriticals()) {
					AndroidQuestionReadOnly readOnlyQuestion = (AndroidQuestionReadOnly) bq;
					readOnlyQuestion.setAnswer(palletAnswers.getCriticalCount() + "");
					readOnlyQuestion.hasActuallyChanged();
					critical.setText(readOnlyQuestion.getTextAnswer());
				}
				if (bq.getQuestion().isCriticalAverage() && gotAverage) {
					if (palletAnswers.getTotalPallets() > 0) {
						AndroidQuestionReadOnly readOnlyQuestion = (AndroidQuestionReadOnly) bq;
						readOnlyQuestion.setAnswer(Util.average(palletAnswers.getCriticalCount(), palletAnswers.getTotalPallets()));
						readOnlyQuestion.hasActuallyChanged();
						averageCritical.setText(readOnlyQuestion.getTextAnswer());
					}
				}
				Logger.timingLog("got Q");

				// Every summary question is kept, whether or not it matched one of the cases
				// above.
				androidQuestions.add(bq);
			}
			FormQuestionsList setupFormQuestionsList = QuestionnairesList.getCurrentQuestionnaire(this).getFormQuestionsForQuestionnaire().getFormQuestionsForForms(formSetup);
			AuditSetupActivity.addQuestions(setupFormQuestionsList, mainLin, formSetup, androidQuestions, false);
			it = setupFormQuestionsList.iterator();

			Logger.timingLog("Starting Iteration 2");
			while (it.hasNext()) {
				FormQuestions fq = (FormQuestions) it.next();
				Questions q = fq.getQuestion();
				bq = QuestionFactory.getAndroidQuestion(q, formSetup);
				// Date questions are left out of the list, so continue never validates them and
				// finish never releases them.
				if (!(q.isDateQuestionType()))
				{
					androidQuestions.add(bq);
				}
			}

			continuebutton.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v) {try {
				FormsList.getFromIdentifier(FORM_NAME);
				boolean allValid = true;
				Iterator<BaseAndroidQuestion> it2 = androidQuestions.iterator();
				while (it2.hasNext()) {

					BaseAndroidQuestion baq = it2.next();
					// the sample size must be at least one before moving on
					if (baq.getQuestion().isSampleSize()) {
						// The minimum is raised to 1 only when it is zero or less, so a higher
						// minimum taken from the pallet count in onCreate is kept.
						if (baq.getQuestion().getMinimum() <= 0) {
							baq.getQuestion().setMinimum(1);
						}
					}

					// The loop does not stop at the first failure, so every invalid question is
					// logged before the warning appears.
					if (!baq.validate()) {
						Logger.errorLog("Error with question " + baq.getQuestion().getCaptionIdent() + "," +
								baq.getTextAnswer() + baq.getErrorMessage(), null);

						allValid = false;
					}

				}

				if (!allValid) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getInstance());
					alertDialogBuilder.setTitle(LocalisedLabelsList.getTextForLabel("Warning"));
					alertDialogBuilder.setMessage(LocalisedLabelsList.getTextForLabel("Please enter all fields correctly"))
							.setPositiveButton(LocalisedLabelsList.getTextForLabel("OK"), new DialogInterface.OnClickListener() {
								// The button only closes the dialog, leaving the user on this
								// screen to correct the fields.
								public void onClick(DialogInterface dialog, int id) {
								}
							});
					AlertDialog alert = alertDialogBuilder.create();
					alert.show();

				}
				else {
					// Only when every question is valid does the flow move on to batch quality;
					// this screen then finishes and releases its questions.
					Intent intent = new Intent(BaseWelvatiaActivity.getInstance(), BatchQualityActivity.class);
					BaseWelvatiaActivity.getInstance().startActivity(intent);
					AuditSummaryActivity.this.finish();
				}
				}catch (Exception ex)
					{
						Logger.errorLog("Exception Caught", ex);
					}

				}
			});
			
			back.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	 
                	// Back returns to the material graphic screen and finishes this one.
                	Intent intent = new Intent(BaseWelvatiaActivity.getInstance(), MaterialGraphicActivity.class);
                	BaseWelvatiaActivity.getInstance().startActivity(intent);
                	AuditSummaryActivity.this.finish();
                }
            });
        
            pause.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	 
                	AuditSetupActivity.pauseAudit(Calls.PAUSED_SCREEN_SUMMARY);
                }
            });
           
            // For a read-only call the pause button is relabelled Exit and the whole layout is
            // disabled.
            if(CallsList.getCurrentCall(this).isReadonly())
            {
            	pause.setText(LocalisedLabelsList.getTextForLabel("Exit"));
            	AuditSetupActivity.disable(mainLin);
            }
        }
        catch (Exception e)
        {
        	// A failure anywhere in setup is shown to the user; the focus clearing below still
        	// runs for whatever questions were built.
        	ReturnMessage.showException(getInstance(), "Form view on create failed", e);
        }
        Logger.timingLog("Finished Form");

    	// Clears focus and hides the soft keyboard for each built view so the screen does not open
    	// with a field focused and the keyboard up.
    	for(Iterator<BaseAndroidQuestion> it2 = androidQuestions.iterator(); it2.hasNext();)
		{
    		BaseAndroidQuestion baq= it2.next();
    		if(baq.getView()!=null)
    		{
    			baq.getView().clearFocus();
    			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(baq.getView().getWindowToken(), 0);
    		}
    	}
        Logger.timingLog("Really Finished Form");
        
    }


	/**
	 * Reloads the answers the same way onCreate does and rewrites both averages; unlike onCreate
	 * it calls Util.average even when the pallet total is zero, and it skips a view only if it is
	 * null.
	 */
	protected void resetNumbers() throws Exception
	{
		CallsList.getCurrentCall(this).setAnswers(null);	
		AnswersList answersToThisQuestionnaire = CallsList.getCurrentCall(this).getAnswers();
		PalletAnswersList palletAnswers = answersToThisQuestionnaire.getPalletAnswers();
		if(averageCritical!=null)
		{
			averageCritical.setText(Util.average(palletAnswers.getCriticalCount(), palletAnswers.getTotalPallets()));
		}
		if(average!=null)
		{
			average.setText(Util.average(palletAnswers.getAllDefects(),palletAnswers.getTotalPallets()));
		}
	}

	/**
	 * On each finger lift every question view loses focus and the keyboard is hidden; the event is
	 * then passed on unchanged.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		switch(ev.getAction())
		{
			case MotionEvent.ACTION_UP:
				
				for(Iterator<BaseAndroidQuestion> it2 = androidQuestions.iterator(); it2.hasNext();)
				{
					BaseAndroidQuestion baq= it2.next();
					if(baq.getView()!=null)
					{
						baq.getView().clearFocus();
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(baq.getView().getWindowToken(), 0);
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				touchDownTime = SystemClock.elapsedRealtime();
				break;
		}
		
		return super.dispatchTouchEvent( ev );
	}
	
	/**
	 * Focus is cleared first, then each question releases its activity data, the list is emptied
	 * and the TQL out list is cleared before the activity actually finishes.
	 */
	public void finish()
	{
		if (this.getCurrentFocus() != null)
		{
			this.getCurrentFocus().clearFocus();
		}
		
		for(Iterator<BaseAndroidQuestion> it2 = androidQuestions.iterator(); it2.hasNext();)
		{
			BaseAndroidQuestion baq= it2.next();
			baq.clearAnyActivityData();
		}
		androidQuestions.clear();
		TQLInterpreter.clearOutList();
		super.finish();
	}
	
	public void onResume()
	{
		super.onResume();
       	
        try
		{
			// A completed call that is still editable closes the screen; failures are only logged,
			// and the read-only step below still runs.
			if (CallsList.getCurrentCall(this).isCompleted() && !CallsList.getCurrentCall(this).isReadonly())
			{
				finish();
			}
		}
		catch (Exception e)
		{
			Logger.errorLog("Exception Caught", e);
		}

	     try 
		{
	        Forms formSetup = FormsList.getFromIdentifier(AuditSetupActivity.FORM_NAME);
			FormQuestionsList setupFormQuestionsList = QuestionnairesList.getCurrentQuestionnaire(this).getFormQuestionsForQuestionnaire().getFormQuestionsForForms(formSetup);
			// Read-only state for the setup questions is reapplied on every resume, not only at
			// creation.
			AuditSetupActivity.setReadonly(BaseWelvatiaActivity.getInstance(), setupFormQuestionsList, formSetup, androidQuestions);
		}
		catch (Exception e)
		{
			ReturnMessage.showException(BaseWelvatiaActivity.getInstance(), "Unable to set readonly", e);
			Logger.errorLog("Exception Caught", e);
		}
	}
	
}
