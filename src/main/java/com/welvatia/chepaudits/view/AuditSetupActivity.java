/*
 * Runs the audit setup form. It builds one question view for each question of the "Audit Setup"
 * form in the current questionnaire, narrowing choice lists to the current region, and keeps the
 * views in androidQuestions. Continue checks that every question has an answer. If any are empty
 * it tints their spinners orange and warns; otherwise it stamps the call's actual start, saves the
 * call and moves to MaterialGraphicActivity. Pause goes through pauseAudit, which opens a call
 * list for completed, sent or read-only calls and otherwise confirms and saves the call as paused.
 * On resume, setReadonly locks some questions once defects or an operator are recorded.
 */
package com.welvatia.chepaudits.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.PalletAnswersList;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.ChepActivityList;
import com.welvatia.chepaudits.pojos.ChepAuditTypeList;
import com.welvatia.chepaudits.pojos.ChepBaseRegionList;
import com.welvatia.chepaudits.pojos.ChepBatchQualityList;
import com.welvatia.chepaudits.pojos.ChepControlTypeList;
import com.welvatia.chepaudits.pojos.ChepMaterialList;
import com.welvatia.chepaudits.pojos.ChepPlantList;
import com.welvatia.chepaudits.pojos.ChepRegionList;
import com.welvatia.chepaudits.pojos.ChepShiftList;
import com.welvatia.chepaudits.pojos.FormQuestions;
import com.welvatia.chepaudits.pojos.FormQuestionsList;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.pojos.UsersList;
import com.welvatia.chepaudits.questions.AndroidQuestionSingleChoice;
import com.welvatia.chepaudits.questions.AndroidQuestionSingleChoicePlantTarget;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;

import java.util.ArrayList;
import java.util.Iterator;

public class AuditSetupActivity extends BaseWelvatiaActivity {
	
	public final static String FORM_NAME = "Audit Setup";
    
    /**
     * Holds the BaseAndroidQuestion built for each form question, in form order. addQuestions
     * fills it, the continue check and touch handling read it, and finish empties it.
     */
    ArrayList androidQuestions = new ArrayList();
    
    private long touchDownTime;

    private Forms form;
    
    
    @Override
	public void onCreate(Bundle savedInstanceState) {

    	// The no-title feature is requested before super.onCreate and setContentView, because
    	// Android requires window features to be set before content is added.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState,false);
        setContentView(R.layout.audit_setup);
        TextView titleView = (TextView) findViewById(R.id.titleView);
		// The texts in the layout act as label keys and are replaced with their localised text;
		// the buttons below are handled the same way.
		titleView.setText(LocalisedLabelsList.getTextForLabel(titleView.getText().toString()));
		
		Logger.timingLog("Starting Form");		
	
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainLayout);

		Button pause = (Button) findViewById(R.id.pause);
		Button cont = (Button) findViewById(R.id.continue_button);
		pause.setText(LocalisedLabelsList.getTextForLabel(pause.getText().toString()));
		cont.setText(LocalisedLabelsList.getTextForLabel(cont.getText().toString()));
		try {
			// The database is opened before the current call is read from CallsList.
			WelvaTiaActivity.openDB(this);
			Calls c = CallsList.getCurrentCall(this);
			
			Logger.timingLog("Starting try block");	
			cont.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					
					boolean allAnswered = true;
					
					try {
						
						for(BaseAndroidQuestion q : (ArrayList<BaseAndroidQuestion>) androidQuestions) {
							
							// A question counts as unanswered when its text answer is empty or
							// exactly "[]".
							if(q.getTextAnswer().equals("[]") || q.getTextAnswer().length()==0) {
								if(q.getView() != null) {
									// The view is cast to Spinner, so an empty question whose
									// non-null view is another type throws here. The whole tap
									// then ends in the logged exception.
									Drawable background = ((Spinner) q.getView()).getBackground();
						        	background.setColorFilter(getInstance().getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
								}
								// The loop does not stop at the first gap, so every empty spinner
								// is tinted on a single tap.
								allAnswered = false;
							}
						}
						
						if(!allAnswered) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
							builder.setTitle(LocalisedLabelsList.getTextForLabel("Warning"));
							builder.setMessage(LocalisedLabelsList.getTextForLabel("Please enter all fields"));	
							builder.setPositiveButton(LocalisedLabelsList.getTextForLabel("OK"), new DialogInterface.OnClickListener() {
						               public void onClick(DialogInterface dialog, int id) {
						                  
						               }
						            });
							builder.create().show();
						} else {
						
							// The call is fetched again from CallsList, given the current time as
							// actual start, flagged as changed offline and saved before the next
							// screen opens.
							Calls c = CallsList.getCurrentCall(getInstance());
							c.setActualStart(new BaseDate());
							c.setChangedOffline(1);
							c.update();

							Intent intent = new Intent(getInstance(), MaterialGraphicActivity.class);
							getInstance().startActivity(intent);
							// finish runs the override below, which clears each question's
							// activity data and empties androidQuestions.
							finish();
						}
					} catch (Exception e) {
						Logger.errorLog("Exception Caught", e);
					}
				}
			});
			
			pause.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					pauseAudit(Calls.PAUSED_SCREEN_SETUP);
				 }
			});
			
			form = FormsList.getFromIdentifier(FORM_NAME);
			
			// Takes only those questions of the current questionnaire that belong to this form.
			FormQuestionsList fql = QuestionnairesList.getCurrentQuestionnaire(this).getFormQuestionsForQuestionnaire().getFormQuestionsForForms(form);
			
			// Passing true keeps date questions on this form.
			addQuestions(fql, layout, form, androidQuestions, true);
			
			// A read-only call still gets the full form, but every view is disabled and the pause
			// button reads "Exit". pauseAudit then only returns to a call list.
			if(c.isReadonly()) {
				disable(layout);
				pause.setText("Exit");
			}
			
		}
		
		catch(Exception e){ReturnMessage.showException(getInstance(), "Form view on create failed",e);}
		Logger.timingLog("Finished Form");
	}
    
    /**
     * Builds each question of fql in order through QuestionFactory, skipping date questions when
     * addDates is false. Choice questions are narrowed to the current region before each view is
     * created in layout and appended to androidQuestions. Questions flagged as control type, audit
     * type, activity, material, batch quality, plant or shift are cast to single-choice types. If
     * the factory returns a different type, the cast throws and the remaining questions are not
     * added.
     */
    public static void addQuestions(FormQuestionsList fql, LinearLayout layout, Forms form, ArrayList androidQuestions, boolean addDates) throws Exception {
    	
    	Iterator it = fql.iterator();
    	
    	Questions q;
		BaseAndroidQuestion currentQuestion;
		
		Logger.timingLog("Starting Iteration");	
		
		while(it.hasNext()) {
			
			q = ((FormQuestions) it.next()).getQuestion();
			
			Logger.timingLog("next");	
			
			// The factory is called before the date check, so date questions that are skipped are
			// still created.
			currentQuestion = QuestionFactory.getAndroidQuestion(q, form);
			
			Logger.timingLog("got Q");
			
			if(q.isDateQuestionType() && !addDates) {
				continue;
			}
				
			if(currentQuestion.getQuestion().isControlType()) {
				
				// Control types are chosen by the current region's code together with the current
				// user's types, rather than through restrictToRegion.
				ChepControlTypeList controlList = ChepControlTypeList.getChepControlList(ChepRegionList.getCurrentRegion(getInstance()).getCode(), UsersList.getCurrentUser(getInstance()).getUserTypes());
				((AndroidQuestionSingleChoice) currentQuestion).setChoices(controlList.getQuestionChoices());
			}
			
			if(currentQuestion.getQuestion().isAuditType()) {				
				restrictToRegion(currentQuestion, ChepAuditTypeList.getAllInstance());
			}
			
			if(currentQuestion.getQuestion().isActivity()) {				
				restrictToRegion(currentQuestion, ChepActivityList.getAllInstance());
			}
			
			if(currentQuestion.getQuestion().isMaterial()) {				
				restrictToRegion(currentQuestion, ChepMaterialList.getAllInstance());
			}
			
			if(currentQuestion.getQuestion().isBatchQuality()) {								
				restrictToRegion(currentQuestion, ChepBatchQualityList.getAllInstance());
			}
			
			if(currentQuestion.getQuestion().isPlant()) {				
				// Plants are passed with setList to a plant-target question instead of with
				// setChoices.
				ChepPlantList list = ChepPlantList.getAllInstance().getListForRegion(ChepRegionList.getCurrentRegion(getInstance()).getCode());
				((AndroidQuestionSingleChoicePlantTarget) currentQuestion).setList(list);
			}
			
			if(currentQuestion.getQuestion().isShift()) {								
				restrictToRegion(currentQuestion, ChepShiftList.getAllInstance());
			}
			
			// The view must exist in the layout before setLayoutActivity is called on it.
			currentQuestion.createView(layout, getInstance());
			currentQuestion.setLayoutActivity(layout, getInstance());
		            
			androidQuestions.add(currentQuestion);
		}
    }
    
    /**
     * Acts on the current call's state, checked in this order: completed opens the completed list,
     * sent opens the sent list, and read-only opens the paused list, each without a prompt. Any
     * other call gets a Yes/No dialog. Only Yes, at index 0, pauses the call and opens the paused
     * list; No has no case and just closes the dialog.
     */
    public static void pauseAudit(final long pausedScreen) {
    	try {

			
			final Calls c = CallsList.getCurrentCall(getInstance());
			if(c.isCompleted()){
				
				try {
					CallsList.setCurrentCallList(CallsList.getReadyToSendCalls(), getInstance());
					CallsList.setCallsActivityTitle(CallsList.COMPLETED_TITLE);
				} catch(Exception e) {
					Logger.errorLog("Exception Caught", e);
				}
				Intent intent = new Intent(getInstance(), CallsListActivity.class);
				getInstance().startActivity(intent);
				return;

			}
			
			if(c.isSent()){
				try {
					CallsList.setCurrentCallList(CallsList.getSentCalls(), getInstance());
					CallsList.setCallsActivityTitle(CallsList.SENT_TITLE);
				} catch(Exception e) {
					Logger.errorLog("Exception Caught", e);
				}
				Intent intent = new Intent(getInstance(), CallsListActivity.class);
				getInstance().startActivity(intent);
				
				return;
			}
			
			if(c.isReadonly()){
				try {
					CallsList.setCurrentCallList(CallsList.getPausedAuditList(getInstance()), getInstance());
					CallsList.setCallsActivityTitle(CallsList.PAUSED_TITLE);
				} catch(Exception e) {
					Logger.errorLog("Exception Caught", e);
				}
				Intent intent = new Intent(getInstance(), CallsListActivity.class);
				getInstance().startActivity(intent);
				
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
			builder.setTitle(LocalisedLabelsList.getTextForLabel("Are you sure you would like to pause this audit?"));
			builder.setItems(new CharSequence[] {LocalisedLabelsList.getTextForLabel("Yes"), LocalisedLabelsList.getTextForLabel("No")}, new DialogInterface.OnClickListener() {
            	   public void onClick(DialogInterface dialog, int which) {
            	        // The 'which' argument contains the index position
            	        // of the selected item
            	       switch(which) {
            	       		case 0:	
            	       			try {
            	       				Calls c = CallsList.getCurrentCall(getInstance());
            	       				c.setPaused();
            	       				c.setChangedOffline(1);
            	       				// Records which screen the pause came from, for example
            	       				// Calls.PAUSED_SCREEN_SETUP when pausing from this form.
            	       				c.setPausedScreen(pausedScreen);
            	       				c.update();
            	       				QuestionFactory.resetLists();
            	       				CallsList.setCurrentCallList(CallsList.getPausedAuditList(getInstance()), getInstance());
            	   					CallsList.setCallsActivityTitle(CallsList.PAUSED_TITLE);

            	   	   	    	    Intent intent = new Intent(getInstance(), CallsListActivity.class);
            	   	   	        	getInstance().startActivity(intent);
            	   					getInstance().finish();
            	   				} catch(Exception e) {
            	   					Logger.errorLog("Exception Caught", e);
            	   				}
            	   				break;
            	       }
            	   }
			});
			builder.create();
			builder.show();

		} catch(Exception e) {
			Logger.errorLog("Exception Caught", e);
		}			
    }
    
    /**
     * Disables the group and recurses into each child group, so every view at any depth below it
     * ends up disabled.
     */
    public static void disable(ViewGroup layout) {
        layout.setEnabled(false);
        
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof ViewGroup) {
                disable((ViewGroup)child);
            } else {
                child.setEnabled(false);
            }
        }
    }
    
    /**
     * Takes the part of fullList that belongs to the current region's code and gives its choices
     * for this question to the question. The question must be an AndroidQuestionSingleChoice, or
     * the cast throws.
     */
    public static void restrictToRegion(BaseAndroidQuestion currentQuestion, ChepBaseRegionList fullList) throws Exception {
    	
    	ChepBaseRegionList regionList = fullList.getListForRegion(ChepRegionList.getCurrentRegion(getInstance()).getCode());
		((AndroidQuestionSingleChoice) currentQuestion).setChoices(regionList.getQuestionChoices(currentQuestion.getQuestion()));
    }
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		  
		   final int action = ev.getAction();
		   
		   // A press records touchDownTime. On each release, focus is cleared from every question
		   // view and the soft keyboard is hidden, so tapping anywhere ends typing. The event is
		   // always passed on to super.
		   switch (action) {
		   		case MotionEvent.ACTION_DOWN: {
		   			touchDownTime = SystemClock.elapsedRealtime(); 
		   			break;
		   		}
		   		case MotionEvent.ACTION_UP: {
		   			
		   			for(BaseAndroidQuestion q : (ArrayList<BaseAndroidQuestion>) androidQuestions) {
						
						if(q.getView() != null) {
							q.getView().clearFocus();
							InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					        mgr.hideSoftInputFromWindow(q.getView().getWindowToken(), 0);
						}
					}
		   }
		}
		   
		return super.dispatchTouchEvent(ev);
	}
    
    @Override
	public void onResume() {
    	super.onResume();
        
		try {
			// fql is computed with the form set in onCreate. The form is then loaded again by
			// identifier and passed to setReadonly.
			FormQuestionsList fql = QuestionnairesList.getCurrentQuestionnaire(this).getFormQuestionsForQuestionnaire().getFormQuestionsForForms(form);
			form = FormsList.getFromIdentifier(FORM_NAME);
			setReadonly(getInstance(), fql, form, androidQuestions);
		} catch (Exception e) {
			ReturnMessage.showException(getInstance(), "Unable to set readonly", e);
			Logger.errorLog("Exception Caught", e);
		}
		
		
    }
    
    @Override
	public void finish() {
    	
    	// Focus is cleared before the questions release their activity data.
    	if(getCurrentFocus() != null)
			getCurrentFocus().clearFocus();
		
		for(BaseAndroidQuestion q : (ArrayList<BaseAndroidQuestion>) androidQuestions) {
			
			q.clearAnyActivityData();
		}
		
		androidQuestions.clear();
		
		super.finish();
	}
    
    /**
     * Returns at once for read-only calls. Otherwise the call's answers are set to null and read
     * back through getAnswers. Activity, material and audit type questions are locked when the
     * pallet answers hold any defects: with three defects they become read-only, with zero they
     * are editable again. Plant and shift questions are locked once an operator is recorded. All
     * other questions are left unchanged.
     */
    public static void setReadonly(Activity activity, FormQuestionsList fql, Forms form, ArrayList androidQuestions) throws Exception {
    	
    	if(CallsList.getCurrentCall(activity).isReadonly()) {
			return;
		}
    	
    	Iterator it = fql.iterator();
    	
    	Questions q;
		BaseAndroidQuestion currentQuestion;
		
		CallsList.getCurrentCall(activity).setAnswers(null);
		
		AnswersList a = CallsList.getCurrentCall(activity).getAnswers();
		
		PalletAnswersList pal = a.getPalletAnswers();
		
		Logger.timingLog("Starting Iteration");	
		
		while(it.hasNext()) {
			
			q = ((FormQuestions) it.next()).getQuestion();
			
			Logger.timingLog("next");	
			
			currentQuestion = QuestionFactory.getAndroidQuestion(q, form);
			
			if(q.isActivity() || q.isMaterial() || q.isAuditType()) {
				if(pal.getAllDefects() > 0) {
					currentQuestion.setReadOnly(true);
				} else {
					currentQuestion.setReadOnly(false);
				}
			}
			
			else if(q.isPlant() || q.isShift()) {
				if(a.getOperator() != null)  {
					currentQuestion.setReadOnly(true);
				} else {
					currentQuestion.setReadOnly(false);
				}
			}
			
		}
    }
}
