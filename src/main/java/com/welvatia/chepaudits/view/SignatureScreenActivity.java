/*
 * Shows the final results screen of an audit and fills in the Results form. It derives conforming
 * and non-conforming pallet counts and a conformance percentage from the current call's pallet
 * answers, then writes them into the matching numeric questions. It lays out the form's remaining
 * questions, such as signatures. Completing requires every signature question in androidQuestions
 * to have an answer, then runs checkComplete on the call and returns to the audit menu.
 * dispatchTouchEvent and finish both walk androidQuestions, so only questions added there get
 * focus clearing and cleanup; the computed numeric questions are never added.
 */
package com.welvatia.chepaudits.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.PalletAnswersList;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.ChepActivityList;
import com.welvatia.chepaudits.pojos.ChepActivityType;
import com.welvatia.chepaudits.pojos.ChepAuditType;
import com.welvatia.chepaudits.pojos.ChepAuditTypeList;
import com.welvatia.chepaudits.pojos.ChepMaterialList;
import com.welvatia.chepaudits.pojos.ChepMaterialType;
import com.welvatia.chepaudits.pojos.FormQuestions;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.questions.AndroidQuestionNumeric;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.tql.TQLInterpreter;

import java.util.ArrayList;
import java.util.Iterator;

public class SignatureScreenActivity extends BaseWelvatiaActivity{
	/**
	 * Holds only the questions rendered into the layout, including ones later hidden by TQL; the
	 * completion check, touch handling and finish cleanup all iterate it.
	 */
	ArrayList androidQuestions = new ArrayList();
	private long touchDownTime;
	

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Has to come before setContentView, since window features can't be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState, false);
        
        setContentView(R.layout.signature_screen);

        Logger.timingLog("Starting Form");
        TextView titleView = (TextView) findViewById(R.id.titleView);
        // Each label's layout text doubles as the lookup key for its localised version; the same
        // pattern repeats for the buttons and headings below.
        titleView.setText(LocalisedLabelsList.getTextForLabel(titleView.getText().toString()));
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);
        Button pauseButton = (Button) findViewById(R.id.pause);
        Button completeButton = (Button) findViewById(R.id.complete_button);
        Button backButton = (Button) findViewById(R.id.back);

        TextView conformingTitleView = (TextView) findViewById(R.id.conformingTitle);
        TextView nonConformingTitleView = (TextView) findViewById(R.id.nonConformingTitle);
        TextView conformanceLabelView = (TextView) findViewById(R.id.conformanceLabel);
       
        completeButton.setText(LocalisedLabelsList.getTextForLabel(completeButton.getText().toString()));
        backButton.setText(LocalisedLabelsList.getTextForLabel(backButton.getText().toString()));
        pauseButton.setText(LocalisedLabelsList.getTextForLabel(pauseButton.getText().toString()));
        

        conformingTitleView.setText(LocalisedLabelsList.getTextForLabel(conformingTitleView.getText().toString()));
        nonConformingTitleView.setText(LocalisedLabelsList.getTextForLabel(nonConformingTitleView.getText().toString()));
        conformanceLabelView.setText(LocalisedLabelsList.getTextForLabel(conformanceLabelView.getText().toString()));
        
        // Opens the audit summary as a new activity, started from the shared instance, then
        // finishes this screen.
        backButton.setOnClickListener(new View.OnClickListener() {
     		   public void onClick(View v) {
     		    	Intent intent = new Intent(BaseWelvatiaActivity.getInstance(), AuditSummaryActivity.class);
     		    	BaseWelvatiaActivity.getInstance().startActivity(intent);
     		    	finish();
     		   }
     		  } );

        
        TextView conformingView = (TextView) findViewById(R.id.conforming);
        TextView nonConformingView = (TextView) findViewById(R.id.nonConforming);
        TextView conformanceView = (TextView) findViewById(R.id.conformance);
		
      
        // Any failure below, from the database through code parsing and casting, lands in the
        // catch at the end; because the button listeners are attached inside this block, an early
        // failure leaves complete and pause without handlers.
        try {
        	WelvaTiaActivity.openDB(this);
        
        	Forms form = FormsList.getFromIdentifier("Results");
        	
        	Logger.timingLog("Starting try block");

        	FormQuestions formQuestion ;
            Questions question ;
            BaseAndroidQuestion androidQuestion ;
            
            // Only form questions belonging to the Results form of the current questionnaire are
            // iterated.
            Iterator iter = QuestionnairesList.getCurrentQuestionnaire(this).getFormQuestionsForQuestionnaire().getFormQuestionsForForms(form).iterator();
            
            Calls call = CallsList.getCurrentCall(this);
            AnswersList answerList = call.getAnswers();
            PalletAnswersList palletsList = answerList.getPalletAnswers();
            
            Logger.timingLog("Starting Iteration");
            
            // Default split: pallets without defects conform. With 10 pallets of which 3 have
            // defects, conforming is 7 and non-conforming 3.
            int conforming = palletsList.getTotalPallets() - palletsList.getTotalPalletsWithDefects();
            int nonComforming = palletsList.getTotalPalletsWithDefects();
            
            Answers activity = answerList.getActivity();
            Answers auditType = answerList.getAuditType();
            // The code is the text before the first hyphen of the stored answer, e.g. an answer of
            // 'AB-Something' gives 'AB'. With no hyphen indexOf returns -1 and substring throws,
            // which ends setup in the outer catch.
            ChepActivityType activityType = (ChepActivityType) ChepActivityList.getAllInstance().getFromCode(activity.getBestTextAnswer().substring(0,activity.getBestTextAnswer().indexOf("-")));
            ChepAuditType chepAuditType = (ChepAuditType) ChepAuditTypeList.getAllInstance().getFromCode(auditType.getBestTextAnswer().substring(0,auditType.getBestTextAnswer().indexOf("-")));
    
            // For activity audits whose activity type marks conformance as bad, the two counts
            // swap meaning: in the 10/3 example conforming becomes 3 and non-conforming 7.
            if (activityType.isConformanceBad() && chepAuditType.isActivity()) {
            	int temp = conforming;
            	conforming = nonComforming;
            	nonComforming = temp;
            }
            // Scrap-based activities replace both counts, taking non-conforming from
            // getTotalPalletsWithScrapDefects with the material's two scrap guide elements; this
            // runs after the swap, so it wins when both flags are set.
            if (activityType.isConformanceScrap() && chepAuditType.isActivity()) {
            	Answers answerObj = answerList.getMaterialGraphic();
            	ChepMaterialType chepMaterialType = (ChepMaterialType) ChepMaterialList.getAllInstance().getFromCode(answerObj.getBestTextAnswer().substring(0,answerObj.getBestTextAnswer().indexOf("-")));
            	nonComforming = palletsList.getTotalPalletsWithScrapDefects(chepMaterialType.getScrapGuideElement1(), chepMaterialType.getScrapGuideElement2());
	           	conforming = palletsList.getTotalPallets()  - nonComforming;                  	
            }
            // Computed once from the final conforming count and total pallets, after both
            // adjustments.
            String conformancePercentage = Util.averagePercentage(conforming,palletsList.getTotalPallets());
            
            
            
            while (iter.hasNext()) {           	 
            	formQuestion = (FormQuestions) iter.next();
            	question = formQuestion.getQuestion();
            	Logger.timingLog("next");
            	   
                androidQuestion =  QuestionFactory.getAndroidQuestion(question,form);
            	Logger.timingLog("got Q");
                
                // The three computed questions are cast to AndroidQuestionNumeric, so any other
                // type throws ClassCastException into the outer catch. They are answered from the
                // counts and echoed into fixed text views, and are neither rendered in the layout
                // nor added to androidQuestions.
                if (androidQuestion.getQuestion().isConforming()) {
                	AndroidQuestionNumeric questionNumeric = (AndroidQuestionNumeric) androidQuestion;
                	questionNumeric.setAnswer(conforming +"");
                	// Called after each setAnswer on a computed value; its return value is
                	// ignored.
                	questionNumeric.hasActuallyChanged();
                	conformingView.setText(questionNumeric.getTextAnswer());
                } else if (androidQuestion.getQuestion().isNonConforming()) {
                	AndroidQuestionNumeric questionNumeric = (AndroidQuestionNumeric) androidQuestion;
                	questionNumeric.setAnswer(nonComforming +"");
                	questionNumeric.hasActuallyChanged();
                	nonConformingView.setText(questionNumeric.getTextAnswer());
                } else if (androidQuestion.getQuestion().isConformance()) {
                	AndroidQuestionNumeric questionNumeric = (AndroidQuestionNumeric) androidQuestion;
                	questionNumeric.setAnswer(conformancePercentage);
                	questionNumeric.hasActuallyChanged();
                	conformanceView.setText(questionNumeric.getTextAnswer());
                } else {
                	// Other questions are rendered and tracked; one hidden by TQL is removed from
                	// the layout but stays in androidQuestions, so the signature check still sees
                	// it.
                	androidQuestion.createView( layout, this);
	            	androidQuestion.setLayoutActivity(layout , this);
	            	androidQuestions.add(androidQuestion);
	            	if (!TQLInterpreter.shouldBeShown(formQuestion)) {
	            		androidQuestion.removeFromLayout();
	            	}	            	
                }

            	
            }

            // Completion is blocked while any signature question, visible or hidden, has an empty
            // text answer; the unbraced inner if only applies to signature questions.
            completeButton.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		try {
            		boolean allOK = true;            		
            		Iterator iter = androidQuestions.iterator();
                    BaseAndroidQuestion question;                   	
	                			
            		while (iter.hasNext()) {
            			question = (BaseAndroidQuestion) iter.next();
            	    	if (question.isSignature())
	            			if (question.getTextAnswer().length()==0) {
	            			allOK = false;
	            		}
            		}
            		// Shows a warning whose OK button only dismisses it, then returns without
            		// touching the call.
            		if (!allOK) {
       	                 AlertDialog.Builder builder = new AlertDialog.Builder(BaseWelvatiaActivity.getInstance());
       	                 builder.setTitle(LocalisedLabelsList.getTextForLabel("Warning"));
       	                 builder.setMessage(LocalisedLabelsList.getTextForLabel("Please add signature"));
       	                          	                 
       	                 builder.setPositiveButton(LocalisedLabelsList.getTextForLabel("OK"),new DialogInterface.OnClickListener() {
       	                 			public void onClick(DialogInterface dialog, int id) {
          	                 }
       	                 });
       	                 AlertDialog alert = builder.create();
       	                 alert.show();   
       	                 return;
            			
            		}
            		// The call is marked complete before any navigation, so if checkComplete
            		// throws, an error is shown and this screen stays open.
            		Calls currentCall = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance());
            		currentCall.checkComplete(BaseWelvatiaActivity.getInstance());
            		finish(); 
            		Intent intent = new Intent(BaseWelvatiaActivity.getInstance(), AuditMenuActivity.class);
            		// return to the existing menu, clearing anything above it on the stack
            		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
            		BaseWelvatiaActivity.getInstance().startActivity(intent);
            		finish();   
	           	} catch (Exception e) {
	           		ReturnMessage.showException(BaseWelvatiaActivity.getInstance(), "Completeion failed",e);   
	           	}
            		
            	}
            });
            pauseButton.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
            		// Delegates pausing to AuditSetupActivity with the constant for this screen.
            		AuditSetupActivity.pauseAudit(Calls.PAUSED_SCREEN_SIGNATURE);    		 
            	}
            });
            
            // Read-only calls get a disabled layout and no complete button; INVISIBLE keeps the
            // button's space in the layout, and pause is relabelled as exit.
            if (CallsList.getCurrentCall(this).isReadonly()) {
            	AuditSetupActivity.disable(layout);
            	completeButton.setVisibility(View.INVISIBLE);
            	pauseButton.setText("Exit");
            	
            }
            
 	            	
         } catch (Exception e)  {
            	ReturnMessage.showException(BaseWelvatiaActivity.getInstance(), "Form view on create failed",e);

         }
        Logger.timingLog("Finished Form");
        
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {

        // Compared against the raw action, so only the gesture's first-pointer down and final up
        // match; every other action goes straight to super.
        int action = motionEvent.getAction();

        switch(action) {
        case MotionEvent.ACTION_DOWN:
        	touchDownTime = SystemClock.elapsedRealtime();
        	break;
        case MotionEvent.ACTION_UP:
        	// On each touch release, every tracked question with a view loses focus and the soft
        	// keyboard is hidden for its window; the iterator and the index advance together over
        	// the list.
        	Iterator iter = androidQuestions.iterator();
        	BaseAndroidQuestion question;
        		
            for( int k = 0; k < androidQuestions.size(); k++ )
            {
                question = (BaseAndroidQuestion) iter.next();
                View v;
                //clear any focus in the question already asked 
                if (question.getView() !=null) {
                	v = question.getView();
                	v.clearFocus();
                
	    	    	
	    	    	InputMethodManager mgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);	    	     	
	    	    	mgr.hideSoftInputFromWindow(question.getView().getWindowToken(), 0);
                }
             }
        }
        

        // Always forwarded, so the touch still reaches the views after focus clearing.
        return super.dispatchTouchEvent(motionEvent);
    }
 
    
    @Override
    public void finish() {
    	
        // Cleanup runs before super.finish: each tracked question clears its activity data, then
        // the list and the TQL interpreter's list are emptied; computed questions were never
        // tracked, so they get no clearAnyActivityData call.
        if (getCurrentFocus() != null)
			getCurrentFocus().clearFocus();

        BaseAndroidQuestion question ;
        for (int i = 0 ; i < androidQuestions.size() ;i++) {
        	question = ((BaseAndroidQuestion)androidQuestions.get(i));
        	question.clearAnyActivityData();
        }
        androidQuestions.clear();
        TQLInterpreter.clearOutList();
		super.finish();
    }


	

 }
