/*
 * Builds the batch-quality screen of an audit by loading the current questionnaire's questions for
 * the "Batch Quality" form and binding each one to a fixed widget in the batch_quality layout. The
 * batch tests string comes from the current call's batch-quality answer and decides which widgets
 * are shown; the widgets it does not name are set GONE with their titles. If no widget is shown,
 * the screen jumps straight to the signature screen and finishes. Every question wrapper is kept
 * in a list, which the touch handler uses to drop focus and hide the keyboard whenever a touch
 * ends.
 */
package com.welvatia.chepaudits.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.ChepBatchQualityList;
import com.welvatia.chepaudits.pojos.ChepBatchQualityType;
import com.welvatia.chepaudits.pojos.Choices;
import com.welvatia.chepaudits.pojos.FormQuestions;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.questions.AndroidQuestionNumeric;
import com.welvatia.chepaudits.questions.AndroidQuestionYesNo;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Screen for the batch-quality part of an audit, with Continue, Back and Pause buttons and the
 * questions bound in onCreate.
 */
public class BatchQualityActivity extends BaseWelvatiaActivity
{

	
	/**
	 * Every BaseAndroidQuestion built in onCreate, including those whose widgets were hidden;
	 * dispatchTouchEvent walks this list on each ACTION_UP.
	 */
	ArrayList androidQuestions = new ArrayList();


	/**
	 * Holds the elapsedRealtime of the most recent ACTION_DOWN seen by dispatchTouchEvent.
	 */
	private long touchDownTime;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState,false);

	
        setContentView(R.layout.batch_quality);		
        Logger.timingLog("Starting Form");

        LinearLayout mainLayout = (LinearLayout)findViewById(R.id.mainLayout);
        Button btPauseAudit = (Button)findViewById(R.id.pause);
        Button btContinue = (Button)findViewById(R.id.continue_button);
        Button btBack = (Button)findViewById(R.id.back);
        TextView batchQualityVw = (TextView)findViewById(R.id.batchQualityTitle);
        TextView moistureVw = (TextView)findViewById(R.id.moistureTitle);
        TextView amVw = (TextView)findViewById(R.id.am_title);
        TextView sdVw = (TextView)findViewById(R.id.sd_title);
        TextView plVw = (TextView)findViewById(R.id.language_title);
        TextView idVw = (TextView)findViewById(R.id.id_title);
        TextView newVw = (TextView)findViewById(R.id.criticalLabel);

        // The text set in the layout serves as the lookup key for its localised label; the section
        // titles below instead use fixed English keys, with a colon appended.
        btContinue.setText(LocalisedLabelsList.getTextForLabel(btContinue.getText().toString()));
        btBack.setText(LocalisedLabelsList.getTextForLabel(btBack.getText().toString()));
        btPauseAudit.setText(LocalisedLabelsList.getTextForLabel(btPauseAudit.getText().toString()));
        batchQualityVw.setText(LocalisedLabelsList.getTextForLabel(batchQualityVw.getText().toString()));
        moistureVw.setText(LocalisedLabelsList.getTextForLabel("Moisture Content Readings"));
        amVw.setText(LocalisedLabelsList.getTextForLabel("Automated System Suitable") + ":");
        sdVw.setText(LocalisedLabelsList.getTextForLabel("Surface Dry") + ":");
        plVw.setText(LocalisedLabelsList.getTextForLabel("Phytosanitary Heat Treated") + ":");
        idVw.setText(LocalisedLabelsList.getTextForLabel("RFID Tags Fitted") + ":");
        newVw.setText(LocalisedLabelsList.getTextForLabel("New Pallets") + ":");

        TextView tvTitle = (TextView)findViewById(R.id.titleView);
        tvTitle.setText(LocalisedLabelsList.getTextForLabel(tvTitle.getText().toString()));


        try
        {
            // The database is opened before the form, questionnaire and call lookups below, which
            // use it.
            WelvaTiaActivity.openDB(this);

            // This form selects which form questions are loaded and is also handed to
            // QuestionFactory for each question.
            Forms form = FormsList.getFromIdentifier("Batch Quality");

            Logger.timingLog("Starting try block");
            Iterator<BaseDB> itFQ = QuestionnairesList.getCurrentQuestionnaire(this)
                    .getFormQuestionsForQuestionnaire().getFormQuestionsForForms(form).iterator();
            Answers batchQualityAnswer = CallsList.getCurrentCall(this).getBatchQualityAnswer();
            // bTests stays empty when the call has no batch-quality answer, so every contains()
            // check below fails, all widgets are hidden and the screen moves on to the signature
            // screen.
            String bTests = "";
            if(batchQualityAnswer != null) {

                Choices c = batchQualityAnswer.getChoice();
                // The chosen choice's code finds the matching batch quality type, and that type's
                // batch tests string decides which sections appear; for example, a string
                // containing "LM" and "SD" shows the moisture readings and the surface-dry box and
                // hides the other sections.
                ChepBatchQualityType cbqt = (ChepBatchQualityType) ChepBatchQualityList.getAllInstance().getFromCode(c.getCode());
                TextView tvAl = (TextView)findViewById(R.id.batchQuality);
                tvAl.setText(c.getIdentifier());
                bTests = cbqt.getBatchTests();
            }


            boolean anyQShown = false;

            Logger.timingLog("Starting Iteration");


            while(itFQ.hasNext())
            {
                FormQuestions fq = (FormQuestions) itFQ.next();

                Questions q = fq.getQuestion();
                Logger.timingLog("next");
                // The factory picks the wrapper type; the casts further down expect a numeric
                // wrapper for moisture questions and a yes/no wrapper for the checkbox questions.
                BaseAndroidQuestion aq = QuestionFactory.getAndroidQuestion(q,form);
                Logger.timingLog("got Q");
                if (aq.getQuestion().isMoistureQuestion()) {
                    EditText questionEditText = null;

                    // The ending of the caption identifier picks one of ten reading fields, e.g.
                    // an identifier ending in "7" binds to moistureContentReading7; "10" is
                    // matched as a two-character suffix.
                    if(aq.getQuestion().getCaptionIdent().endsWith("10")) {
                        questionEditText = (EditText) findViewById(R.id.moistureContentReading10);
                    }else if(aq.getQuestion().getCaptionIdent().endsWith("1")){
                        questionEditText = (EditText)findViewById(R.id.moistureContentReading1);
                    }else if(aq.getQuestion().getCaptionIdent().endsWith("2")){
                        questionEditText = (EditText)findViewById(R.id.moistureContentReading2);
                    }else if(aq.getQuestion().getCaptionIdent().endsWith("3")){
                        questionEditText = (EditText)findViewById(R.id.moistureContentReading3);
                    }else if(aq.getQuestion().getCaptionIdent().endsWith("4")){
                        questionEditText = (EditText)findViewById(R.id.moistureContentReading4);
                    }else if(aq.getQuestion().getCaptionIdent().endsWith("5")){
                        questionEditText = (EditText)findViewById(R.id.moistureContentReading5);
                    }else if(aq.getQuestion().getCaptionIdent().endsWith("6")){
                        questionEditText = (EditText)findViewById(R.id.moistureContentReading6);
                    }else if(aq.getQuestion().getCaptionIdent().endsWith("7")){
                        questionEditText = (EditText)findViewById(R.id.moistureContentReading7);
                    }else if(aq.getQuestion().getCaptionIdent().endsWith("8")){
                        questionEditText = (EditText)findViewById(R.id.moistureContentReading8);
                    }else if(aq.getQuestion().getCaptionIdent().endsWith("9")){
                        questionEditText = (EditText)findViewById(R.id.moistureContentReading9);
                    }

                    // Without "LM" in the tests, the field and the shared moisture title are
                    // hidden; every moisture question repeats this for its own field.
                    if(!bTests.contains("LM")) {
                        questionEditText.setVisibility(View.GONE);
                        TextView tvm = (TextView) findViewById(R.id.moistureTitle);
                        tvm.setVisibility(View.GONE);
                    }else {

                        anyQShown = true; // at least one
                        ((AndroidQuestionNumeric) aq).createWithTextField(questionEditText, this);
                        // On a read-only call the field keeps its bound value but cannot be
                        // edited.
                        if (CallsList.getCurrentCall(this).isReadonly()) {
                            questionEditText.setEnabled(false);
                        }
                    }


                }else
                {
                    // Each remaining question type maps to one checkbox, one title and one test
                    // code: SD for surface dry, AS for automated, PS for phyto, ID for RFID and
                    // "New" for new pallets, each matched as a substring of bTests. A question
                    // that fits none of these is bound to no widget but is still added below.
                    if(aq.getQuestion().isSurfaceDry())
                    {
                        CheckBox cb = (CheckBox)findViewById(R.id.surfaceDry);
                        if(!bTests.contains("SD")) {
                            cb.setVisibility(View.GONE);
                            TextView tvm = (TextView) findViewById(R.id.sd_title);
                            tvm.setVisibility(View.GONE);
                            if (CallsList.getCurrentCall(this).isReadonly()) {
                                cb.setEnabled(false);
                            }
                        }else {
                            anyQShown = true; // at least one
                            ((AndroidQuestionYesNo) aq).createWithCheckbox(cb, this);
                            if (CallsList.getCurrentCall(this).isReadonly()) {
                                cb.setEnabled(false);
                            }
                        }
                    }else
                    {
                        if(aq.getQuestion().isAutomated())
                        {
                            CheckBox cb = (CheckBox)findViewById(R.id.automatedSystem);
                            if(!bTests.contains("AS")) {
                                cb.setVisibility(View.GONE);
                                TextView tvm = (TextView) findViewById(R.id.am_title);
                                tvm.setVisibility(View.GONE);
                            }else {
                                anyQShown = true; // at least one
                                ((AndroidQuestionYesNo) aq).createWithCheckbox(cb, this);
                                if (CallsList.getCurrentCall(this).isReadonly()) {
                                    cb.setEnabled(false);
                                }
                            }
                        }else
                        {
                            if(aq.getQuestion().isPhyto())
                            {
                                CheckBox cb = (CheckBox)findViewById(R.id.phytoSystem);
                                if(!bTests.contains("PS")) {
                                    cb.setVisibility(View.GONE);
                                    TextView tvm = (TextView) findViewById(R.id.language_title);
                                    tvm.setVisibility(View.GONE);
                                }else {
                                    anyQShown = true; // at least one
                                    ((AndroidQuestionYesNo) aq).createWithCheckbox(cb, this);
                                    if (CallsList.getCurrentCall(this).isReadonly()) {
                                        cb.setEnabled(false);
                                    }
                                }
                            }else
                            {
                                if(aq.getQuestion().isRFID())
                                {
                                    CheckBox cb = (CheckBox)findViewById(R.id.rfid);
                                    if(!bTests.contains("ID")) {
                                        cb.setVisibility(View.GONE);
                                        TextView tvm = (TextView) findViewById(R.id.id_title);
                                        tvm.setVisibility(View.GONE);
                                    }else {
                                        anyQShown = true; // at least one
                                        ((AndroidQuestionYesNo) aq).createWithCheckbox(cb, this);
                                        if (CallsList.getCurrentCall(this).isReadonly()) {
                                            cb.setEnabled(false);
                                        }
                                    }
                                }else
                                {
                                    if(aq.getQuestion().isNewPallet())
                                    {
                                        CheckBox cb = (CheckBox)findViewById(R.id.newPallets);
                                        if(!bTests.contains("New")) {
                                            cb.setVisibility(View.GONE);
                                            TextView tvm = (TextView) findViewById(R.id.criticalLabel);
                                            tvm.setVisibility(View.GONE);
                                        }else {
                                            anyQShown = true; // at least one
                                            ((AndroidQuestionYesNo) aq).createWithCheckbox(cb, this);
                                            if (CallsList.getCurrentCall(this).isReadonly()) {
                                                cb.setEnabled(false);
                                            }
                                        }
                                    }
                                }



                            }


                        }
                    }
                }

                // This runs for every question, shown or hidden, before the question is stored for
                // the touch handler.
                aq.setLayoutActivity(mainLayout,this);
                androidQuestions.add(aq);

            }

            // nothing to answer for this batch, go straight to the signature screen
            if(!anyQShown)
            {
                // finish() drops this screen from the back stack, so pressing Back on the
                // signature screen does not return here.
                Intent i = new Intent (BaseWelvatiaActivity.getInstance(), SignatureScreenActivity.class);
                getInstance().startActivity(i);
                finish();
            }
            // Continue opens the signature screen without finishing, so this screen stays on the
            // back stack.
            btContinue.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
                    Intent i = new Intent (getInstance(), SignatureScreenActivity.class);
                    getInstance().startActivity(i);
				}
			});
            
    		// Back opens the audit summary and finishes this screen, unlike Continue.
    		btBack.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
                    Intent i = new Intent (getInstance(), AuditSummaryActivity.class);
                    getInstance().startActivity(i);
                    finish();
				}
			});
            

            btPauseAudit.setOnClickListener(new View.OnClickListener()
			{

                @Override
                public void onClick(View v)
                {

                    // Pausing passes the batch-quality screen constant to
                    // AuditSetupActivity.pauseAudit.
                    AuditSetupActivity.pauseAudit(Calls.PAUSED_SCREEN_BATCHQUAL);
                    
                }
			});
            
            // For a read-only call only the button text changes, to an unlocalised "Exit"; the
            // click still calls pauseAudit.
            if (CallsList.getCurrentCall(this).isReadonly()) {
            	btPauseAudit.setText("Exit");
            } 

        }
        catch(Exception ex)
        {
            // Any exception thrown while building the form is shown through ReturnMessage, and the
            // screen stays with whatever had been bound before the failure.
            ReturnMessage.showException(getInstance(),"Form view on create failed",ex);
        }
        Logger.timingLog("Finished Form");

    }



    /**
     * Sees every touch before the child views do. On each release, every question view loses focus
     * and the soft keyboard is hidden. The unmasked action is compared, so multi-touch pointer
     * events match neither case.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();

		switch (action)
		{

            case MotionEvent.ACTION_DOWN:
            {

                touchDownTime = SystemClock.elapsedRealtime();
                break;
            }
			case MotionEvent.ACTION_UP:
			{
				

				// androidQuestions is a raw list, so it is cast to the element type to loop over
				// it.
				for(BaseAndroidQuestion aq:(ArrayList<BaseAndroidQuestion>)androidQuestions)
				{
					// Questions without a view are skipped, since they have no window token to
					// hide the keyboard from.
					if(aq.getView() != null)
					{
						aq.getView().clearFocus();
				        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard with no flags, using the window token of the
						// question's view.
						imm.hideSoftInputFromWindow(aq.getView().getWindowToken(), 0);
					}
				}
				break;
			}

		}
	    // The event is always passed on, so taps still reach their target after focus is cleared,
	    // and the result comes from the superclass dispatch.
	    return super.dispatchTouchEvent(ev);
    }
}
