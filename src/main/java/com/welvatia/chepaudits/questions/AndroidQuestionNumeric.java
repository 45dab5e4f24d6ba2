/*
 * Handles a numeric answer field built on the text field it extends. getAnswer turns the typed
 * text into a single numeric Answers row using the phone's locale. validate checks the text and
 * reports the result; when the field is empty it either restores or deletes any saved answer. When
 * the text is not empty it parses it and checks the minimum, the maximum and the exact number of
 * decimal places, then sets the error icon and background. createNoTitleView places optional
 * prefix and suffix labels on the text box's baseline inside a relative layout and limits the keys
 * to digits unless the full keypad setting is on.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaApplication;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 *	AndroidQuestionNumeric.java
 *	============================
 *
 *  Field that represents a numeric value
 */


public class AndroidQuestionNumeric extends AndroidQuestionText {
   
 public AndroidQuestionNumeric (Questions p){
    	super(p);
    }
	
    public void createView(LinearLayout parent,Activity activity) throws Exception {
		 super.createView(parent,activity);
    } 

      public void getAnswer(AnswersList list) throws Exception {
    	  // Empty text adds no row, so a blank field contributes nothing to the saved list.
    	  if (getTextAnswer() == null || getTextAnswer().length() == 0)
			  return;
    	  Answers answer = getNewAnswer();
    	  // get it localised to this phone, just to be tidy
    	  NumberFormat format = NumberFormat.getInstance(WelvaTiaApplication.getInstance().getResources().getConfiguration().locale);
			Number number = format.parse(getTextAnswer().trim());

			answer.setNumericAnswer(number.doubleValue());
			list.add(answer);
      }
   
    	public boolean validate(){
    		boolean noerror = false;
			// Empty text is handled here and returns early, so no number parsing is attempted.
			if (answer.trim().length() == 0) {

			// A required empty field is invalid and its background is tinted orange instead of
			// showing an error icon; an optional empty field is valid.
			if (question.isRequired()){
				noerror = false;
				if (text != null)
				if (changeColour){
				text.setError(null);

				text.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange),PorterDuff.Mode.MULTIPLY);
				}
			} else {
					noerror = true;
			}
				// A saved answer with empty text means the user has just cleared the field.
				if (alreadyAnswered != null){
					if (alreadyAnswered.getRow(0) != null){
					try{
					// its had an answer but no longer has any content
					Answers answer= (Answers)alreadyAnswered.getRow(0);
					Calls call = CallsList.getCurrentCall(activity);
					// On a completed visit a required answer cannot be removed, so the saved text
					// is put back into the box and the field counts as valid.
					if (question.isRequired() && call.isCompleted()){
						ReturnMessage.showMessage(activity, "You cannot blank out a mandatory field on a visit that is completed");
						setAnswer(answer.getBestTextAnswer());
						text.setText(this.answer);
						noerror = true;
					}
					else
					{
					// delete this answer from the database
    					try{
    						// Otherwise the stored row is deleted and alreadyAnswered is dropped,
    						// so the next save creates a fresh answer.
    						answer.delete();
    						alreadyAnswered.clear();
    						alreadyAnswered = null;
    					}catch (Exception ex){
    						noerror = false;
    						Logger.errorLog("Error in delete", ex);
    					}
					}
					}catch (Exception ex){
						noerror = false;
						Logger.errorLog("Error in delete", ex);
					}
					}
				}
				return noerror;
			}
			
	    	BigDecimal bd = new BigDecimal(0);
	    	 DecimalFormat format = new DecimalFormat();

			 ParsePosition pos = new ParsePosition(0);

			    if (answer.trim().length() > 0){
					 
			    	format.setMaximumIntegerDigits(Integer.MAX_VALUE);
					 format.setGroupingUsed(false);

					 DecimalFormatSymbols dfs = new DecimalFormatSymbols(WelvaTiaApplication.getInstance().getResources().getConfiguration().locale);
					 
					 format.setDecimalFormatSymbols(dfs);
					 // Parsing is limited to the question's decimal places, and grouping is off,
					 // so a grouping separator stops the number there.
					 format.setMaximumFractionDigits((int)this.question.getDecimalPlaces());

				 try{

					  // With this set, parse returns a BigDecimal, which makes the cast below
					  // valid.
					  format.setParseBigDecimal(true);
					 
				 bd = (BigDecimal)format.parse(answer,pos);
				 // pos records an error only when no number can be read at the start of the text;
				 // text left over after the number (such as the other separator) is not a number either.
				 if (pos.getErrorIndex() != -1 || pos.getIndex() < answer.trim().length())
					 throw new Exception("number not a number");

		             // A negative minimum turns the lower check off. This else also resets noerror
		             // to true before the maximum check runs.
		             if (question.getMinimum() >= 0 && bd.doubleValue()  < question.getMinimum()){
			             errorMessage = question.getStrMinimum() + " or more";
			             noerror = false;
				
		             }
		             else
		            	 noerror = true;
		             // A maximum of zero or less means no upper bound; when both checks fail, this
		             // message replaces the minimum one.
		             if (question.getMaximum() > 0 && bd.doubleValue()  > question.getMaximum()){
			             errorMessage = "Less than " + question.getStrMaximum();
			             noerror = false;
				
		             }

		             // count the digits after the decimal separator, as typed
		             String decimal = "";
		             // Only a separator after the first character counts, so ".5" is treated as
		             // having no decimals.
		             if (answer.indexOf(dfs.getDecimalSeparator()) > 0){
		            	 decimal = answer.substring(answer.indexOf(dfs.getDecimalSeparator())+1);
		             }

    				 // The count must match exactly; with 2 places, "12.5" (one digit) and "12"
    				 // (none) both fail. This message replaces any range message.
    				 if (decimal.length() != question.getDecimalPlaces()){
    					 errorMessage = "Enter an answer with " + question.getStrDecimalPlaces() + " decimal place(s)";
    					 
    					 noerror = false;
    				 }
				 }catch (Exception ex){
					 // particularly possible if am using a number with a colon in it
					 Logger.debugLog("Not a number",ex,5);
		             errorMessage = "Field is not a number";
		             noerror = false;
				 }
    				     
		             
			    }
			    if (text != null){
		       if (!noerror){
			       	    // out of range or something
				        Drawable d  = activity.getResources().getDrawable(R.drawable.error);
				        // setError with a drawable needs the drawable's bounds set first, here to
				        // its own intrinsic size.
				        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(),
				        d.getIntrinsicHeight()));
				       text.setError(errorMessage, d);
				       if (changeColour)
				       text.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.error_field_background));
				       
			   } else{
				   text.setError(null);		
				   if (changeColour){
					   text.getBackground().clearColorFilter();
				   text.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.date_field_background));
				   }
				   
			   }
			    }
			return noerror;
		}
    
    
    public void createNoTitleView(LinearLayout parent,Activity activity) throws Exception {
    super.createNoTitleView(parent,activity);
    Logger.timingLog("Numeric ");
  
    	// The prefix sits at the left edge on the text's baseline, and the text box is moved to
    	// its right.
    	if (question.getPrefix().length() > 0){
    		Logger.timingLog(("Has Prefix "));
    	TextView tv = new TextView(activity);
		tv.setText(question.getPrefix());
		tv.setTextColor(Color.BLACK);

		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getFormTextSize(activity)-2);
		tv.setId(Util.generateViewId());

    	if (text != null){
    		Logger.timingLog(("Adding Prefix "));

    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		 params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		 params.addRule(RelativeLayout.ALIGN_BASELINE,text.getId());

    		 RelativeLayout.LayoutParams pptext = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    		 // Without a label the text box is taken out of the parent and put into the relative
    		 // layout, because the RIGHT_OF rule only works between siblings.
    		 if (label!= null)
    		 pptext.addRule(RelativeLayout.BELOW,label.getId());
    		 else{
    			 parent.removeView(text);
    	    	 getRelLayout(activity,parent);
    			 getRelLayout().addView(text);
    					 
    		 }

    		params.setMargins(0, 0, 5, 2);
    	 	
    	 	pptext.addRule(RelativeLayout.RIGHT_OF,tv.getId());
    	 	 text.setLayoutParams(pptext);

    	 	tv.setLayoutParams(params);
    		 getRelLayout().addView(tv);
    	}
    	}
    	
 
    	 if (question.getSuffix().length() > 0){
    		 Logger.timingLog(("Has Suffic "));
    	TextView tv = new TextView(activity);
		tv.setId(Util.generateViewId());
		tv.setText(question.getSuffix());
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(Util.getFormTextSize(activity)-2);

    	// The suffix goes to the right of the text box; if no relative layout exists yet, the box
    	// is first moved into one.
    	if (text != null){
    		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
       	 	 params.addRule(RelativeLayout.RIGHT_OF,text.getId());
       	 	 params.addRule(RelativeLayout.ALIGN_BASELINE,text.getId());
       	 	 params.setMargins(5, 0, 0, 2);

       	 	 tv.setLayoutParams(params);
       	 	 if (getRelLayout()==null){
	    			 parent.removeView(text);
	    			 getRelLayout(activity,parent);
	    			 getRelLayout().addView(text);
	    			 }

       	 	getRelLayout().addView(tv);
    	}
    	}
    	 
    	 Logger.timingLog(("Setting keypad "));

    	 // Unless the full keypad setting is on, only the characters listed in MyDigitsKeyListener
    	 // can be typed.
    	 if (!WelvaTiaProperties.getFullKeypad(activity))
    		 text.setKeyListener(new MyDigitsKeyListener(true,true));
    	
    	 Logger.timingLog(("Done numeric "));

    }
    public class MyDigitsKeyListener extends DigitsKeyListener{
    public MyDigitsKeyListener(boolean sign, boolean decimal){
    	super(sign,decimal);
    }
    public char[] getAcceptedChars(){
    	// Both '.' and ',' are accepted whatever the locale; validate then rejects whichever one
    	// the locale does not use as its decimal separator.
    	return new char[]{'0','1','2','3','4','5','6','7','8','9','.',',','-'};
    	}
    }
    
    /**
     * Forces the field to a new value
     * @param val
     */
    public void setAnswer(int val){
    	// Only the stored answer string changes; the text box is not updated here.
    	answer = Integer.toString(val);
    }

    /**
     * Increments the stored answer by one and saves it
     * 
     * @param value
     * @throws Exception
     */
    public void add(int value) throws Exception{
 	       // just add 
    	Answers answer = null;
		if (alreadyAnswered != null)
			answer = (Answers)alreadyAnswered.getRow(0);
		
		// The first saved answer is truncated to an int before one is added, so 4.7 becomes 5;
		// with no saved answer the result is 1.
		int current = ((answer != null) ? new Double(answer.getNumericAnswer()).intValue() : 0);
		
		current = current + 1;
		text.setText(Integer.valueOf(current).toString());
		// Writing the new number into the box and calling hasActuallyChanged validates and saves
		// it.
		hasActuallyChanged();
    }
    
    public void setField(EditText box, Activity activity) throws Exception {
        // Binds to an EditText that already exists instead of creating a new view, and applies the
        // same digit-only keys.
        super.createWithTextField(box,activity);
        if (!WelvaTiaProperties.getFullKeypad(this.activity))
        	box.setKeyListener(new MyDigitsKeyListener(true,true));
        Logger.timingLog(("Done numeric "));
       	
    }
    
    public boolean isNumeric(){
    	return true;
    }

}
