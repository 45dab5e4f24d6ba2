/*
 * Shows a question's answer as a non-editable text view and turns it into a stored answer. The
 * value comes from doBinding, which runs once. It takes a previously stored answer if there is
 * one. Otherwise it takes the text from Binding.getBoundText, unless setAnswer has already filled
 * the answer. validate checks only numeric question types: it marks the field in error, or deletes
 * a stored answer that has been blanked. getAnswer converts the text into an Answers row according
 * to the question type, and clearAnyActivityData drops the view and activity references.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaApplication;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.QuestionChoices;
import com.welvatia.chepaudits.pojos.QuestionChoicesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class AndroidQuestionReadOnly extends BaseAndroidQuestion
{
	/**
	 * Stays null until createNoTitleView runs; the view updates in validate and doBinding are
	 * skipped while it is null.
	 */
	protected TextView text;
	protected TextView label;
	/**
	 * Set by doBinding before it does any work, so binding happens at most once per instance, even
	 * if that work throws.
	 */
	private boolean bindingDone=false;
	/**
	 * When false, validation still sets or clears the error icon but leaves the field background
	 * alone.
	 */
	protected boolean changeColour = true;

	public AndroidQuestionReadOnly(Questions inQuestion) 
	{
		super(inQuestion);
	}


	@Override
	public void createView(LinearLayout inparentLayout, Activity inactivity) throws Exception 
	{
		relLayout = new RelativeLayout(inactivity);
		relLayout.setId(Util.generateViewId());
		inparentLayout.addView(relLayout);
		
		label = getLabel(inactivity);
		relLayout.addView(label);
		
		// The label is added to relLayout first so createNoTitleView can place the text below it
		// using the label's id.
		createNoTitleView(inparentLayout, inactivity);
		
		return;
	}

	@Override
	public boolean validate() 
	{
		boolean valid = true;

		// Only numeric question types are checked; every other type is always valid.
		if (this.getQuestion().isNumericQuestionType())
		{
			if (isDuration())
			{
				return true;
			}
			if (!isShowing())
			{
				return true;
			}
			// Validate something for numeric        	
			valid = true;
			// Mandatory and blank
			if (answer.trim().length()==0)
			{
				if (question.isRequired())
				{
					if ((text!=null) && (changeColour))
					{
						text.setError(null);
						text.getBackground().setColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
					}

					valid =  false;
				}

				// Empty but was answered previously so delete it
				if ((alreadyAnswered != null) && (alreadyAnswered.getRow(0) != null))
				{
					// Blanking a value that was stored earlier deletes the stored answer and
					// forgets it. The exception is a required question on a completed visit: there
					// the stored text is put back and the field counts as valid.
					try
					{
						Answers al = (Answers)alreadyAnswered.getRow(0);
						
						Calls call = CallsList.getCurrentCall(activity);
						
						if ((question.isRequired()) && (call.isCompleted()))
						{
		                    ReturnMessage.showMessage(activity, "You cannot blank out a mandatory field on a visit that is completed");
		                    setAnswer(al.getBestTextAnswer());
		                    text.setText(answer);
		                    valid = true;
						}
						else
						{
							try
							{
	                            al.delete();
	                            alreadyAnswered.clear();
	                            alreadyAnswered = null;
							}
                            catch (Exception e)
                            {
                                Logger.errorLog("Error in delete", e);
                                valid = false;
                            }
						}
					}
					catch (Exception e)
					{
						Logger.errorLog("Error in delete", e);
						valid = false;
					}
					return valid;
				}

				return valid;
			}
			BigDecimal adjustedtext = new BigDecimal(0);
	        ParsePosition pos = new ParsePosition(0);   
			DecimalFormat f = new DecimalFormat();
			if (answer.trim().length() > 0)
			{

				f.setMaximumIntegerDigits(Integer.MAX_VALUE);
				f.setGroupingUsed(false);
				//set the locale specific symbol to use
				DecimalFormatSymbols symbols = new DecimalFormatSymbols(WelvaTiaApplication.getInstance().getResources().getConfiguration().locale);
				// Parsing uses the device locale's symbols with grouping off. For example, where
				// the separator is a comma, "3,5" parses as 3.5. But "3.5" stops at the dot with
				// index 1, short of the length 3, so it is rejected.
				f.setDecimalFormatSymbols(symbols);
				f.setMaximumFractionDigits((int)question.getDecimalPlaces());
				try
				{
					f.setParseBigDecimal(true);
					// Parsing with a ParsePosition reports failure through getErrorIndex instead
					// of throwing; text left over after the number fails too.
					adjustedtext = (BigDecimal)f.parse(answer, pos);
					if (pos.getErrorIndex() != -1 || pos.getIndex() < answer.trim().length())
					{ 
						throw new Exception("number not a number");
					}
					
					// A negative minimum turns the lower check off; with minimum 5, an answer of 3
					// gets getStrMinimum followed by " or more".
					if (question.getMinimum() >= 0)
					{
						if ( adjustedtext.doubleValue() < question.getMinimum())
						{
							errorMessage = question.getStrMinimum() + " or more";
							valid =  false;
						}
					}
					// A maximum of zero or less turns the upper check off, so zero can never act
					// as the limit; with maximum 10, an answer of 12 gets "Less than " plus
					// getStrMaximum.
					if (question.getMaximum() > 0)
					{
						if ( adjustedtext.doubleValue() > question.getMaximum())
						{
							errorMessage = "Less than " + question.getStrMaximum();
							valid =  false;
						}
					}
					if ( answer.indexOf(symbols.getDecimalSeparator()) > 0)
					{
						answer.substring(answer.indexOf(symbols.getDecimalSeparator()) + 1);
					}
				}
				catch (Exception e)
				{
					Logger.debugLog("Not a number", e, 5);

					valid= false;
					errorMessage = "Field is not a number";
				} 

			}
			if (text != null)
			{
				if (!valid)
				{
					Drawable errorImage = activity.getResources().getDrawable(R.drawable.error);
					// TextView.setError with a drawable only shows the icon if its bounds are
					// already set, hence the intrinsic-size rectangle.
					errorImage.setBounds(new Rect(0,0,errorImage.getIntrinsicWidth(),errorImage.getIntrinsicHeight()));				
					text.setError(errorMessage, errorImage);
					
					if (changeColour)
						text.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.error_field_background));
				}
				else
					{
					text.setError(null);
			    	if (changeColour)
			    	{
		            	text.getBackground().clearColorFilter();
		            	text.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.date_field_background));
			    	}
					}
			}
		}
		else
		{
		    return valid;
			
		}
		return valid;
	}

	@Override
	public void getAnswer(AnswersList inanswers) throws Exception 
	{
		// Binding here lets getAnswer produce a value even when no view was ever created, since
		// doBinding works without the text view.
		doBinding();
		// A blank or null answer adds no row at all, so an empty read-only field stores nothing.
		if ((answer == null) || (answer.length() <= 0))
		{
			return;
		}
		
		Answers currentAnswer = getNewAnswer();

		//Take different approaches based on question type
		if (question.isNumericQuestionType())
		{
			NumberFormat localeFormatter= NumberFormat.getInstance(WelvaTiaApplication.getInstance().getResources().getConfiguration().locale);
			Number valueNumber;
			try
			{
				// A parse failure is rethrown with the question's caption ident and the offending
				// text, so the caller gets an exception instead of a stored number.
				valueNumber = localeFormatter.parse(answer.trim());
				currentAnswer.setNumericAnswer(valueNumber.doubleValue());
			} catch (Exception e) 
			{
	            Logger.errorLog("Exception Caught", e);
				//This should NEVER occur. If it does then it is a configuration error
				throw(new Exception("Numeric field - " + question.getCaptionIdent() + " is bound to a non numeric value - '"+answer+"' Please get your WelvaTia Rep to investigate the questionnaire. " + e));
			}
		}
		else if (question.isDateQuestionType())
		{
			currentAnswer.setStrDateTimeAnswer(answer.trim());
		}
		//Single choice questions
		else if (question.isSingleChoiceType())
		{
			currentAnswer.setNumericAnswer(1.0);
			currentAnswer.setTextAnswer(answer);

			// The choice is found by matching the answer text; if none matches, the answer keeps
			// its text and numeric value 1.0 but gets no choice id.
			QuestionChoices choice = (QuestionChoices) QuestionChoicesList.getQuestionChoicesForQuestions(question).getRow(answer);
			if (choice != null)
			{
				currentAnswer.setChoiceID(choice.getChoiceID());
			}

		}
		else if (question.isYesNo())
		{
			// Any text other than exactly "YES", lowercase "yes" included, stores 0.0.
			if (getTextAnswer().equals("YES"))
				currentAnswer.setNumericAnswer(1.0);
			else
				currentAnswer.setNumericAnswer(0.0);
		}
		else
		{
			currentAnswer.setTextAnswer(answer);
		}
		inanswers.add(currentAnswer);

	}

	@Override
	public String getTextAnswer() 
	{
		try {
			// Binding errors are only logged; the answer is returned as it stands, which may be
			// null.
			doBinding();
		} catch (Exception e) {

			Logger.errorLog("Error binding readonly", e);
		}
		return answer;
	}

	@Override
	public void createNoTitleView(LinearLayout inparentLayout, Activity inactivity) throws Exception 
	{
		this.activity = inactivity;
		text = new TextView(inactivity);
		text.setText(answer);
		text.setId(Util.generateViewId());
		
		if ((label!=null))
		{
			RelativeLayout.LayoutParams relparams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			relparams.addRule(RelativeLayout.BELOW, label.getId());
			relparams.setMargins(10, 0, 0, 0);
			text.setLayoutParams(relparams);
			// relparams is the same object already set on text, so this right margin still takes
			// effect.
			relparams.rightMargin = 10;
			getRelLayout(inactivity, inparentLayout).addView(text);	
		}
		else
		{
			inparentLayout.addView(text);
		}
		
		text.setFocusable(false);
		
		text.setTextColor(Color.BLACK);
		text.setTextSize(Util.getFormTextSize(activity));

		// Binding after the text view exists lets doBinding write a stored answer straight into
		// it.
		doBinding();
		
		if ((answer != null) && (answer.trim().length() > 0))
		{
			text.setText(answer);
			hasChanged();
		}
		else
		{
			text.setText("     ");
		}
		
		view = text;
	}

	

	protected void doBinding() throws Exception
	{
		if (bindingDone)
			return;
	
		// Try and get a prebound value first
		if (alreadyAnswered != null)
		{
			bindingDone=true;
			// A stored answer wins over both the bound text and any answer set earlier. validate
			// then runs on it, so a numeric value can be flagged as soon as it is loaded.
			Answers al = (Answers)alreadyAnswered.getRow(0);
			if (text != null)
			{
				text.setText(al.getBestTextAnswer());
				answer = al.getBestTextAnswer();
			}
			else
			{
				answer = al.getBestTextAnswer();
			}
			validate();
		}
		// Nope so bind the original per the question details
		else
		{
			bindingDone=true;
			// The bound value only fills an empty answer, so text given to setAnswer before
			// binding is kept.
			String boundVal = Binding.getBoundText(question, item, variant);
			
			//if the call flow has set it to something different, then stick with that
			if ((answer == null) || (answer.length() == 0))
			{
				answer = boundVal;
			}
			//need to call this as we are getting the value out of a non editable field
			hasActuallyChanged();

			
		}
	}

	@Override
	public void setAnswer(String inanswer)
	{
		// Only stores the text: nothing is validated or shown. If doBinding has already run, the
		// bound value is not fetched again.
		answer = inanswer;		
	}
	
	@Override
	public void clearAnyActivityData()
	{
		super.clearAnyActivityData();
		text = null;
		activity = null;
		label = null;
	}

	
}
