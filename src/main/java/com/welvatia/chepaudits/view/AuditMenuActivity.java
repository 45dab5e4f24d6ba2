/*
 * Shows the audit home menu. On creation it takes the first viewable call as the current call and
 * questionnaire. It then wires four buttons: one opens the setup screen for a new audit, and the
 * others load the paused, completed or sent call list into CallsList and open CallsListActivity. A
 * region chooser built from the "CHEP Front Page" form is placed in the layout. The count badges
 * are refreshed on create and on every resume through setCallNumbers, and the header buttons lead
 * to the top menu or run doSynch.
 */
package com.welvatia.chepaudits.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.questions.AndroidQuestionSingleChoiceRegion;
import com.welvatia.chepaudits.questions.QuestionFactory;

public class AuditMenuActivity extends BaseWelvatiaActivity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		
		// The call is chosen before super.onCreate and before the layout is set. A failure here is
		// only logged, so the menu is still built.
		try {
			CallsList viewable = CallsList.getViewableCalls();
			if(viewable.size()==0) {
				ReturnMessage.showMessage(getInstance(), LocalisedLabelsList.getTextForLabel("You have no audits available"));
			} else {
				// Row 0 becomes the call to work on. With three viewable calls, for example, the
				// other two are left untouched here.
				Calls call = (Calls) viewable.getRow(0);
				CallsList.setCurrentCall(call, getInstance());
				QuestionnairesList.setCurrentQuestionnaire(call.getQuestionnaire(), getInstance());
			}
		} catch(Exception e) {
			Logger.errorLog("Exception Caught", e);
		}
		
		instance = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audit_menu);
		
		final Button newButton = (Button) findViewById(R.id.newButton);
		final Button pausedButton = (Button) findViewById(R.id.pausedButton);
		final Button completedButton = (Button) findViewById(R.id.completedButton);
		final Button sentButton = (Button) findViewById(R.id.sentButton);
		final LinearLayout region = (LinearLayout) findViewById(R.id.regionSpinner);
		final TextView regionLabl = (TextView) findViewById(R.id.regionLabel);
		
		newButton.setText(LocalisedLabelsList.getTextForLabel("New"));
		pausedButton.setText(LocalisedLabelsList.getTextForLabel("Paused"));
		completedButton.setText(LocalisedLabelsList.getTextForLabel("Complete"));
		sentButton.setText(LocalisedLabelsList.getTextForLabel("Sent"));
		regionLabl.setText(LocalisedLabelsList.getTextForLabel("Region"));

		newButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The intent is built before the selection and started even if the selection
				// throws. Only an empty viewable list stops navigation.
				Intent intent = new Intent(getInstance(),  AuditSetupActivity.class);
				try {
					
					// The viewable list is read again on each tap, so any change since onCreate is
					// picked up before a call is made current.
					CallsList viewable = CallsList.getViewableCalls();
					if(viewable.size()==0) {
						ReturnMessage.showMessage(getInstance(), LocalisedLabelsList.getTextForLabel("You have no audits available"));
						return;
					}
					Calls call = (Calls) viewable.getRow(0);
					CallsList.setCurrentCall(call, getInstance());
					QuestionnairesList.setCurrentQuestionnaire(call.getQuestionnaire(), getInstance());
						
				} catch(Exception e) {
					Logger.errorLog("Exception Caught", e);
				}
				
				getInstance().startActivity(intent);
				
			}
		});

		pausedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					// CallsListActivity gets its list and title through static state in CallsList,
					// so both are set before it starts. If loading throws, the activity still
					// opens with whatever list was set before.
					CallsList.setCurrentCallList(CallsList.getPausedAuditList(getInstance()), getInstance());
					CallsList.setCallsActivityTitle(CallsList.PAUSED_TITLE);
				} catch(Exception e) {
					Logger.errorLog("Exception Caught", e);
				}
				Intent intent = new Intent(getInstance(), CallsListActivity.class);
				getInstance().startActivity(intent);
				
			}
		});

		completedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				try {
					CallsList.setCurrentCallList(CallsList.getReadyToSendCalls(), getInstance());
					CallsList.setCallsActivityTitle(CallsList.COMPLETED_TITLE);
				} catch(Exception e) {
					Logger.errorLog("Exception Caught", e);
				}
				Intent intent = new Intent(getInstance(), CallsListActivity.class);
				getInstance().startActivity(intent);
				
			}
		});
		
		sentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				try {
					CallsList.setCurrentCallList(CallsList.getSentCalls(), getInstance());
					CallsList.setCallsActivityTitle(CallsList.SENT_TITLE);
				} catch(Exception e) {
					Logger.errorLog("Exception Caught", e);
				}
				Intent intent = new Intent(getInstance(),  CallsListActivity.class);
				getInstance().startActivity(intent);
			}
		});
		
		try {			
			// The "Region" question of the "CHEP Front Page" form is fetched from QuestionFactory
			// and cast to AndroidQuestionSingleChoiceRegion. If the form is missing or the type
			// differs, this throws and the user sees "Error setting region".
			AndroidQuestionSingleChoiceRegion asc = (AndroidQuestionSingleChoiceRegion) QuestionFactory.getAndroidQuestion("Region", FormsList.getFromIdentifier("CHEP Front Page"));
			asc.createNoTitleView(region, this);
		} catch (Exception e) {
			ReturnMessage.showException(this, "Error setting region", e);
			Logger.errorLog("Error setting region", e);
		}

		setCallNumbers();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sensor-driven orientation is restored on leaving this screen, but only when some other
		// orientation was requested.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts are recomputed on return from other screens, so calls paused, completed or sent
		// there show up in the badges.
		setCallNumbers();
	}

	/**
	 * Loads all four call lists and writes their sizes onto the badge buttons. The sent, completed
	 * and paused badges are hidden at zero. The new badge instead reads "0!" and a message asks
	 * the user to contact the administrator. For example, two paused calls make the paused badge
	 * visible with the text "2". Any failure is reported as a single exception message.
	 */
	private void setCallNumbers() {
		try {
			CallsList sent = CallsList.getSentCalls();
			CallsList paused = CallsList.getPausedAuditList(getInstance());
			CallsList completed = CallsList.getReadyToSendCalls();
			CallsList viewable = CallsList.getViewableCalls();
			Button viewableButton = (Button) findViewById(R.id.newCount);
			Button sentButton = (Button) findViewById(R.id.noSentCalls);
			Button pausedButton = (Button) findViewById(R.id.noPausedCalls);
			Button completedButton= (Button) findViewById(R.id.noCompleteCalls);
			if(viewable.size()==0) {
				viewableButton.setText(new Integer(viewable.size()).toString()+"!");
				ReturnMessage.showMessage(this, "There are no new audits available. Please contact your Account Administrator");
			}
			else
			{
				viewableButton.setVisibility(Button.VISIBLE);
				viewableButton.setText(new Integer(viewable.size()).toString());
			}
			if(sent.size()==0){
				sentButton.setVisibility(Button.INVISIBLE);
			}else{
				sentButton.setVisibility(Button.VISIBLE);
				sentButton.setText(new Integer(sent.size()).toString());
			}
			if(completed.size()==0){
				completedButton.setVisibility(Button.INVISIBLE);
			}else{
				completedButton.setVisibility(Button.VISIBLE);
				completedButton.setText(new Integer(completed.size()).toString());
			}
			if(paused.size()==0){
				pausedButton.setVisibility(Button.INVISIBLE);
			}else{
				pausedButton.setVisibility(Button.VISIBLE);
				pausedButton.setText(new Integer(paused.size()).toString());
			}
		} catch (Exception e) {
			ReturnMessage.showException(this, " Error creating sent calls list " + e, e);
		}		
	}
	
	/**
	 * Wires the header: imageView2 is a Button that opens TopMenuActivity, and imageView3 is an
	 * ImageView that runs doSynch.
	 */
	@Override
	protected void justAddButtonFunctions() {
		
		Button topmenu = (Button) findViewById(R.id.imageView2);
		ImageView synch = (ImageView) findViewById(R.id.imageView3);
		
		topmenu.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {

				 Intent intent = new Intent(getInstance(), TopMenuActivity.class);
				 getInstance().startActivity(intent);
			 }
		});
		
		synch.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view) {
				
				 doSynch();
				
			 }
		});
	}
}
