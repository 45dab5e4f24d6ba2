package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.QuestionChoices;
import com.welvatia.chepaudits.pojos.QuestionChoicesList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.tql.TQLInterpreter;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *	AndroidQuestionMultipleChoice.java
 *	============================
 *
 *  Field that represents a multiple choice question
 */



public class AndroidQuestionMultipleChoice extends BaseAndroidQuestion {
 
 		 /**
 		  * Holds the CheckBoxes in creation order; each box's tag is its QuestionChoices, which
 		  * populateAnswers and the listener read back.
 		  */
 		 ArrayList choiceList = new ArrayList();
         private Activity activity;
         private TextView label;
         private RelativeLayout choiceRelLayout;
         // Store the answers as they are made. this way it is possible to only 
         // do one update to the masterlist
         private HashMap theanswers = new HashMap();
         /**
          * Set once doBinding has run, so bound or historic values are applied only once per
          * instance.
          */
         private boolean bindingDone;
         // set while boxes are checked from code so the listener ignores the change
         boolean firstTime = false;
         
         public AndroidQuestionMultipleChoice(Questions p){
                 super(p);
         } 
         
         public void createView(LinearLayout parent,Activity activity) throws Exception{
                 
                 relLayout = new RelativeLayout(activity);
                 relLayout.setId(Util.generateViewId());
                 label = getLabel(activity);
                 relLayout.addView(label);
                 createNoTitleView(parent,activity);
                 parent.addView(relLayout);
         }
         
         /**
          * The map is a HashMap, so the order in which answers are added to the list is not
          * defined.
          */
         public void getAnswer(AnswersList list) throws Exception{
              doBinding();
  			
  			Iterator it = theanswers.values().iterator();

  			while(it.hasNext()){
  				  list.add((Answers)it.next());
                  }
         }
          
         /**
          * Builds "[ident]" for each ticked choice, joined by commas, e.g. A and C ticked gives
          * "[A],[C]" in map order. It returns "" when nothing is ticked, which is how validate
          * detects a missing required answer.
          */
         public String getTextAnswer(){
        	 try{
        	doBinding();
        	 }catch (Exception ex){
        		 Logger.errorLog("Binding", ex);
        	 }
              String answer = "";
              String sep = "";
              
              Iterator it = theanswers.values().iterator();

             while (it.hasNext() ){
            	 Answers a = (Answers)it.next();
            	 // Only a numeric answer of exactly 1 counts as picked; unticked choices hold 0.
            	 if (a.getNumericAnswer() == 1){
            		try{	 
            		 answer = answer + sep + "[" + a.getChoiceIdent() + "]";
            		}catch (Exception ex){ Logger.errorLog("Exception Caught", ex);
            		}
            		sep = ",";
            	 }
             }
              return answer;
         }
         /**
          * This routine populates the array of answers.  if we havent already answered
          * or the answers hasnt been populated before.
          * This is called first time the form is loaded, when we first create the field, and the 
          * first time after the field has been populated with bound data.
          * 
          * @throws Exception
          */
         private void populateAnswers() throws Exception{
        	 // Saved answers replace the map entries for their choice IDs, then the boxes are
        	 // ticked to match.
        	 if (alreadyAnswered != null){
        		 Iterator it = alreadyAnswered.iterator();
        		 while (it.hasNext()){
        			 Answers a = (Answers)it.next();
        			 theanswers.put(a.getChoiceID(), a );
        		 }

        		  // work out what was picked and check the boxes here
        		
       			 for (int x = 0; x < choiceList.size(); x++) {
       		    	 CheckBox box = (CheckBox)choiceList.get(x);
       					 QuestionChoices choice = (QuestionChoices)box.getTag();
       					 Answers a = alreadyAnswered.findChoice(choice,item);
       					 if (a != null)
                		 box.setChecked(a.getNumericAnswer() == 1);
       		    }
        	 }
        	 else
        	 {
        		// if there is no alreadyAnswered set up the program
          	   if (theanswers.size() == 0){
           		 // this puts in all the base data
       				Iterator e = question.getQuestionChoices().iterator();

       				while(e.hasNext()){
       					QuestionChoices choice = (QuestionChoices)e.next();
       					Answers a = getNewAnswer();
           				a.setChoiceID(choice.getChoiceID());
       					a.setTextAnswer(choice.getChoiceIdent());
       					a.setNumericAnswer(0);
       					theanswers.put(choice.getChoiceID(),a);
       				}
       			
         	   }
        	 }
        		 
        	 
         }

         public void createNoTitleView(LinearLayout parent,Activity activity) throws Exception {
             this.activity = activity;
             
            
             RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
             if (label != null)
            	 params.addRule(RelativeLayout.BELOW,label.getId());
             choiceRelLayout = new RelativeLayout(activity){
                 @Override
            	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                     // When hidden, the block is kept at 20 pixels high instead of being removed.
                     // isShowing is read at measure time, so a visibility change takes effect on
                     // the next layout pass.
                     if (isShowing)
                     	getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                     else
                     	getLayoutParams().height = 20;
                     super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                 }
             };
             choiceRelLayout.setId(Util.generateViewId());
             choiceRelLayout.setLayoutParams(params);
             choiceRelLayout.setPadding(10, 10, 0, 10);
             params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
             params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
             params.setMargins(0, 0, 0, 10);
             	 
             // The listener expects an entry in theanswers for every choice ID loaded here.
             QuestionChoicesList list = QuestionChoicesList.getQuestionChoicesForQuestions(question.getQuestionID(),QuestionnairesList.getCurrentQuestionnaire(activity).getQuestionnaireID());
             Iterator e = list.iterator();
 			while(e.hasNext()){
 				QuestionChoices choice = (QuestionChoices)e.next();
 				
         		CheckBox box = new CheckBox(activity);
                 box.setText(choice.getChoiceIdent());
                 box.setId(Util.generateViewId());
                 box.setTextColor(Color.BLACK);
                 box.setTextSize(Util.getFormTextSize(activity));
                 if (question.isReadonly()){
                 	box.setEnabled(false);
                 }
                 
                 // look for an answer and set up the checkbox if it has been answered
                 if (alreadyAnswered != null){
                	 Answers saved = alreadyAnswered.findChoice(choice, item);
                	 if (saved != null){
                	 box.setSelected(saved.getNumericAnswer() == 1);
                 }
                 }
                 else{
                	 if (theanswers.size() != 0){
                		 Answers a = (Answers)theanswers.get(choice.getChoiceID());
                		 if (a!= null){
                			 firstTime = true;
                			 
                			 box.setSelected(a.getNumericAnswer() == 1);
                			 firstTime = false;
                		 }
                	 }
                	 
                 }
                 box.setLayoutParams(params);
                          
    			 // The box is actually ticked here, from theanswers.
    			 if (theanswers != null){
					Answers a = (Answers)theanswers.get(choice.getChoiceID());
					if (a!=null)
					if (a.getNumericAnswer() == 1){
						 // firstTime makes the listener ignore this tick from code, so nothing is
						 // saved while the view is built.
						 firstTime = true;
						 box.setChecked(true);
						 firstTime = false;
					}
    			 }

                 // prepare for next box
                 params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                 // Each box is placed below the previous one; only the first is aligned to the
                 // top.
                 params.addRule(RelativeLayout.BELOW, box.getId());
                 params.setMargins(0, 0, 0, 10);
                 
                 box.setTag(choice);
                 box.setPadding(box.getTotalPaddingLeft(), 0, 15, 0);
                 box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                 {

 					public void onCheckedChanged(CompoundButton buttonView,
 							boolean isChecked) {
             			try{
 					// Ignores changes made from code while firstTime is set.
 					if (firstTime) return;
             			validate();
 					QuestionChoices thechoice = (QuestionChoices)buttonView.getTag();
 					Answers a = (Answers)theanswers.get(thechoice.getChoiceID());
     				if (isChecked)
 						a.setNumericAnswer(1);
     				else{
     						a.setNumericAnswer(0);
     				// getTextAnswer already reflects the 0 just set. If unticking leaves a
     				// required question blank on a completed call, the stored answer is put back
     				// to 1.
     				if (CallsList.getCurrentCall(AndroidQuestionMultipleChoice.this.activity).isCompleted() && getTextAnswer().length()==0 && question.isRequired()){
     					a.setNumericAnswer(1);
 						ReturnMessage.showMessage(AndroidQuestionMultipleChoice.this.activity, "You cannot blank out a mandatory field on a visit that is completed, if you want to change this answer, please select the new answer before unclicking the old");
     					}
 					}
 
     				// Saves only if the joined text differs from the last saved one.
     				hasActuallyChanged();
             			}
             			catch (Exception ex){
             	        	Logger.errorLog("Exception Caught",ex);
             	        }	
 					}});
                 choiceRelLayout.addView(box);
                 choiceList.add(box);
 			}
             getRelLayout(activity,parent).addView(choiceRelLayout);
             // Binding runs before the empty-map fallback so bound or historic values are applied
             // first.
             doBinding();
        // this is called first time any field is created, but should only be done if the answers aren't populated already
  		 if (theanswers.size()==0)
  			 populateAnswers();
  		 
 		validate();
            }
         
          
         /**
          * Hidden fields always pass. A required field with no choice ticked turns orange and
          * fails, with no popup.
          */
         public boolean validate(){
 			try{
 		        populateAnswers();
 			} catch (Exception ex){
 				Logger.errorLog("Exception Caught", ex);
 			}
 			if (!isShowing())
 				return true;
 			boolean result = true;
 			
 			if (isShowing && question.isRequired() && !(getTextAnswer().trim().length() > 0)){
 				// Appends to errorMessage rather than replacing it.
 				errorMessage += "Field is required";

 				// Don't display an error just change to orange
 				if (choiceRelLayout != null){
 					choiceRelLayout.setBackgroundColor(activity.getResources().getColor(R.color.orange));
 				}

 	            result = false;
 			}
 			else{
 				if (isShowing){
 				if (choiceRelLayout != null){
 					choiceRelLayout.setBackgroundColor(Color.TRANSPARENT);
 				}
 				}
 			}
 			 return result;
         }

         /**
          * Clear out all of the data stored as part of the activity
          */
         public void clearAnyActivityData(){
        	 super.clearAnyActivityData();
        	 Iterator it = choiceList.iterator();
        	 while (it.hasNext()){
        		 CheckBox cb = (CheckBox)it.next();
        	 }
        	 choiceList.clear();
        	 // Drops view and activity references so the activity is not held after it closes.
        	 activity = null;
        	 label = null;
        	 relLayout = null;
        	 
        	 choiceRelLayout = null;
         }
         
         /**
    	  * is this field historic or did it have something in a binding
    	  * @throws Exception
    	  */
    	 private void doBinding() throws Exception{
    		 // Runs only once per instance; every path ends by setting bindingDone.
    		 if (bindingDone)
    			 return;
    		 
    		 if (alreadyAnswered != null){
    			 // just do the populate answers and be done with it
    			 populateAnswers();
    		 }
    		 else{
    		 String bound = Binding.getBoundText(question, item, variant);
    		 if (Binding.isHistoric(question)){
    			 // pull it out of the historic answers
    			 populateAnswers();
        		 // this gets the old call to pick up the answers from
    				Calls cl = CallsList.getCurrentCall(activity);
     				// Historic answers only update choices already in the map; unknown choice IDs
     				// are ignored.
     				Iterator it = cl.getHistoricAnswer(question,item).iterator();
     				
     				while (it.hasNext()){
     					Answers a = (Answers)it.next();
     					Answers ans = (Answers)theanswers.get(a.getChoiceID());
     					if (ans != null)
     						ans.setNumericAnswer(a.getNumericAnswer());
     				}
     				
    		 }
    		 else{
    		// Bound idents that match no choice, or whose choice has no map entry, are skipped.
    		if (bound.length() > 0){
    			// we have binding data
    			populateAnswers();

    			QuestionChoicesList list = question.getQuestionChoices();
    			
    			
    			 // sub out the quotes and commas and that
    			   ArrayList choices = getMultipleValues(bound);
    			   
     				Iterator it = choices.iterator();
     				QuestionChoices choice = null;
     				while (it.hasNext()){
     					String choiceident = (String)it.next();
     					choice = (QuestionChoices)list.getRow(choiceident);
     					if (choice != null){
         					// then we should have one
         					Answers ans = (Answers)theanswers.get(choice.getChoiceID());
         					if (ans!= null){
         						ans.setNumericAnswer(1);
         					}
     					}
     				}
     				
     			} // end of binding
    		 }// end of not Historic
    		 } // end of else
    		bindingDone = true;
 			// hasChanged runs even when nothing was bound.
 			hasChanged();
     		return;	
    	 }

    	 /**
    	  * This routine handles values passed through the binding getbound text.
    	  * Values may have a comma inside them which will ruin things
    	  * we have to put quotes round them will only do this for multiple questions
    	  * Particualurly check boxes.
    	  * for example:
    	  * ValueVerification_ValRat_Flex,ControlASTLevel_ControlAST_IN
    	  * is valid as it has 2 values,  but:
    	  * 	"Please enter job no(s) S/O(s)",
    	  * can be either 1 or 2 values. 
    	  * 
    	  * @param text
    	  * @return
    	  */
    	 private ArrayList getMultipleValues(String text){
    		 // Splits on commas outside double quotes and drops the quotes, e.g. A,"B,C",D gives
    		 // [A, B,C, D]. Empty values between commas are kept (A,,B gives [A, "", B]), but a
    		 // trailing empty value is not. An unclosed quote makes the rest one value, and empty
    		 // text gives an empty list.
    		 ArrayList values = new ArrayList();
    		 boolean inquotes = false;
    		 String val = "";
    		 for (int x = 0; x < text.length(); x++){
    			 char c = text.charAt(x);
    			 if (c == '"'){
    				 // toggle quotes
    				 if (inquotes)
    					 inquotes = false;
    				 else
    					 inquotes = true;
    			 }
    			 else
     			 if (c == ',' ){
     				// if inquotes the comma is part of the value
     				 // else we get another option
     				if (! inquotes){
    					 values.add(val);
    					 val = "";
    					 }
    				 else
    					 val = val + c;
    			 }
    			 else
    			 val = val + c;
    		 }
    		 if (val.length() > 0)
    		 values.add(val);

    		 return values;
    	 }
    	 

         
    	 
    		/**
    		 * With no change since the last save it only revalidates. Otherwise TQL is checked
    		 * before lastAnswer is updated, and a save happens only when the field is valid,
    		 * non-empty and showing. An empty answer is never saved here.
    		 */
    		public void hasActuallyChanged() throws Exception {
    			 Logger.timingLog("hasactuallychanged");
     		 answer = getTextAnswer();

             if (answer.equals(lastAnswer)){
                 //had a go at updating but no changes noticed
               validate();
                 return;
             }
             
         	/**
     		 * Do TQL stuff. Check to see if we should reload the form based on the answers here
     		 */
     		TQLInterpreter.checkUseage(this);    	   

             lastAnswer = answer;
 	        if (validate()){
 	       
 	        	if (answer.length() > 0){
 	        		if (isShowing()){
 	        		// not worried about checking if we should save it, if it has changed we will
 	        		// save it
 	        		AnswersList list = new AnswersList(); 
 	        		getAnswer(list);
 	        		list.saveAll();
     				// set the alreadyAnswered list so that when any other manipulated fields update it, it only repopulates
 	        		// the array with data the user has not manipulated
         			alreadyAnswered = list;
 	        		}
 	        	}
 	        }
 	        
     		hasChanged();
         }

    }
