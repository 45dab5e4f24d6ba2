/*
 * Supplies the shared behaviour of a form question: a caption label, a default text-entry field,
 * visibility tracked at form, item and question level, and text measuring for sizing fields.
 * Subclasses override getTextAnswer, getAnswer, validate and the view builders. When an answer
 * really changes, hasActuallyChanged runs the TQL usage check. It then either replaces the saved
 * rows with fresh ones built by getAnswer or deletes them, and keeps whatever it saved in
 * alreadyAnswered. Views tied to an activity are held only until clearAnyActivityData or
 * removeViewDetails drops them.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.Items;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.tql.TQLInterpreter;
import com.welvatia.chepaudits.view.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class BaseAndroidQuestion implements Serializable
{
	private static final long serialVersionUID = 1L;
	protected Activity activity;
	Items item;
	String errorMessage = "";
	protected String answer = "";
	/**
	 * Holds the last answer handled by hasActuallyChanged; an equal answer skips the TQL check and
	 * the save.
	 */
	protected String lastAnswer;
	boolean readonly;
	/**
	 * Holds the rows saved for this question. hasActuallyChanged replaces or deletes them, and
	 * subclasses read them to restore state.
	 */
	protected AnswersList alreadyAnswered = null;
	private TextView label;
	private EditText text;
	protected RelativeLayout relLayout;
	View view;
	private boolean itemShowing = true;//used to determine top level
	protected String variant;
	protected boolean isShowing = true;//used to determine drill down level, visible or not.
	protected LinearLayout layout;
	private boolean formShowing = true;
	private Forms form = null;

	public BaseAndroidQuestion(Questions question)
	{
		this.question = question;
	}

	public AnswersList getAlreadyAnswered()
	{
		return alreadyAnswered;
	}

	public void setAlreadyAnswered(AnswersList pAlreadyAnswered)
	{
		this.alreadyAnswered = pAlreadyAnswered;
	}

	public View getView()
	{
		return view;
	}

	public String getVariant()
	{
		return variant;
	}

	public void setVariant(String variant)
	{
		this.variant = variant;
	}

	public boolean isItemShowing()
	{
		return itemShowing;
	}

	public boolean isShowing()
	{
		// The form and item flags take priority over this question's own flag: if either is false,
		// the question counts as hidden.
		if ((formShowing == false) || (itemShowing == false))
		{
			return false;
		}
		return isShowing;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void createView(LinearLayout parentLayout,Activity activity) throws Exception
	{
		relLayout = new RelativeLayout(activity);

		TextView label = getLabel(activity);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		label.setLayoutParams(lp);
		relLayout.addView(label);
		
		// relLayout already exists at this point, so getRelLayout returns it and the text field
		// joins the label before the layout is added to the parent.
		createNoTitleView(parentLayout,activity);
		parentLayout.addView(relLayout);
	}

	public TextView getLabel(Activity activity) throws Exception
	{
		label = getTopLabel(activity);
		// The caption identifier is set first, then replaced by the localised text looked up with
		// that identifier.
		label.setText(LocalisedLabelsList.getTextForLabel(label.getText().toString()));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		label.setPadding(0, 0, 0, 0);
		lp.topMargin  = 20;
		lp.leftMargin = 10;
		label.setLayoutParams(lp);
		label.setId(Util.generateViewId());
		return label;
	}

	public TextView getTopLabel(Activity activity) throws Exception
	{
		return getTopLabelForText(activity, question.getCaptionIdent());
	}

	static public TextView getTopLabelForText(Activity activity, String text) throws Exception
	{
		TextView label = new TextView(activity);
		label.setText(text);
		label.setId(Util.generateViewId());

		label.setTextColor(activity.getResources().getColor(R.color.label_colour));
		label.setTypeface(null, Typeface.BOLD);
		label.setTextSize(Util.getFormLabelTextSize(activity));
		return label;
	}

	public boolean validate() throws Exception
	{
		// The base check always passes and only resets the error message; subclasses add their own
		// rules.
		boolean isValid = true;
		errorMessage = "";
		return isValid;
	}

	public void getAnswer(AnswersList isolatedAnswers) throws Exception
	{
		Answers answer = new Answers();
		// activity must be set, because the current call is looked up from it. The text comes from
		// the EditText made in createNoTitleView; a failure there is logged and rethrown.
		answer.setCallID(CallsList.getCurrentCall(activity).getCallID());
		answer.setQuestionID(question.getQuestionID());

		try
		{
			answer.setTextAnswer(text.getText().toString());
		}
		catch(Exception e)
		{
			Logger.errorLog("Exception Caught", e);
			throw e;
		}

		isolatedAnswers.add(answer);
	}

	public Questions getQuestion()
	{
		return question;
	}

	Questions question;

	protected void hasChanged() throws Exception
	{
		Logger.timingLog("changed");
		// Refreshes the cached answer and revalidates but never saves; hasActuallyChanged is the
		// path that saves.
		answer = getTextAnswer();

		validate();
	}

	public void hasActuallyChanged() throws Exception
	{
		Logger.timingLog("hasactuallychanged");
		answer = this.getTextAnswer();
		// An unchanged answer only revalidates, so repeated events for the same text do not
		// rewrite rows.
		if(answer.equals(lastAnswer))
		{
			validate();
			return;
		}

		TQLInterpreter.checkUseage(this);

		lastAnswer = answer;

		// Saves only when the answer is valid, non-empty, not "[]" and showing. Any other case
		// deletes the saved rows, so hiding or clearing a question removes its stored answer on
		// its next change.
		if (this.validate() && (answer.length() > 0) && (!answer.equals("[]")) && this.isShowing())
		{
			// The answer is held in a local across deleteAll and put back before getAnswer builds
			// the new rows.
			String theAnswer = answer;
			if (alreadyAnswered != null) this.alreadyAnswered.deleteAll();
			answer = theAnswer;

			AnswersList answers = new AnswersList();
			getAnswer(answers);
			answers.saveAll();
			alreadyAnswered = answers;
		}
		else
		{
			if (this.alreadyAnswered != null)
			{
				this.alreadyAnswered.deleteAll();
				this.alreadyAnswered = null;
			}
		}
		hasChanged();
	}

	public void removeFromLayout()
	{
		this.setShowing(false);
		if (relLayout == null)
		{
			if (view != null)
			{
				// GONE frees the space the view used; the invisibility variant below keeps that
				// space.
				view.setVisibility(View.GONE);
			}
		}
		else
		{
			relLayout.setVisibility(View.GONE);
		}
	}
	
	public void removeFromLayoutUsingInvisibility()
	{
		this.setShowing(false);
		if (relLayout == null)
		{
			if (view != null)
			{
				view.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			relLayout.setVisibility(View.INVISIBLE);
		}
	}

	public void addToLayout() throws Exception
	{
		this.setShowing(true);
		// Acts only when the item is showing and both an activity and a layout are attached; the
		// answer is revalidated and refreshed before the view becomes visible.
		if (itemShowing == true)
		{
			if ((this.activity != null) && (layout != null))
			{
				validate();
				answer = getTextAnswer();
				if (relLayout == null)
				{
					if (view != null)
					{
						view.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					relLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	public void createNoTitleView(LinearLayout parentLayout,Activity activity) throws Exception
	{
		this.activity = activity;
		layout = parentLayout;
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int reqWidth = metrics.widthPixels;

		text = new EditText(activity);
		Paint p = text.getPaint();
		int lblWidth = Float.valueOf(p.measureText(question.getCaptionIdent())).intValue();
		// Example: a 1080-pixel screen and a 300-pixel caption leave 770, which is over 100, so
		// the width becomes that of 21 'M' characters. A remainder of 100 or less is used as it
		// is.
		reqWidth = reqWidth - lblWidth - 10;
		if(reqWidth > 100)
		{
			reqWidth = getWidth(20, p);
		}

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(reqWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

		text.setLayoutParams(lp);
		getRelLayout(activity,layout).addView(text);
	}

	protected RelativeLayout getRelLayout(Activity activity,LinearLayout layout)
	{
		// The layout is created on first need and added to the given layout once; later calls
		// return the same one.
		if(this.relLayout == null)
		{
			relLayout = new RelativeLayout(activity);
			layout.addView(relLayout);
			layout.setId(Util.generateViewId());
		}

		return relLayout;
	}

	static protected int getWidth(long pMaxLength,Paint pPaint)
	{
		String str = "";
		// The loop is inclusive, so pMaxLength 20 measures 21 characters of the wide letter 'M'.
		for(int i = 0; i <= pMaxLength; i++)
		{
			str += "M";
		}
		return (int) pPaint.measureText(str);
	}

	static public int getTextWidth(String pStr,Paint pPaint)
	{
		int i = 0;
		// Finds the character count of the longest newline-separated line; an empty string gives
		// 0, which measures one 'M'.
		StringTokenizer tr = new StringTokenizer(pStr,"\n");
		while (tr.hasMoreTokens())
		{
			String token = tr.nextToken();
			if(token.length() > i) i = token.length();
		}
		return getWidth(i,pPaint);
	}

	protected int getNumberWidth(long pMaxLength,Paint pPaint)
	{
		String str = "";
		for(int i = 0; i <= pMaxLength; i++)
		{
			// Digits are sized with '8', again measuring pMaxLength plus one characters.
			str += "8";
		}
		return (int) pPaint.measureText(str);
	}

	static public int getDateWidth(Paint pPaint)
	{
		// A fixed sample string is measured as the width a date needs; getTimeWidth does the same
		// for a time.
		String str = "28 May 2028";
		return (int) pPaint.measureText(str);
	}

	static public int getTimeWidth(Paint pPaint)
	{
		String str = "22:22";
		return (int) pPaint.measureText(str);
	}

	protected float getMaxArrayWidth(ArrayList<String> pSelections,Paint pPaint)
	{
		// An empty list gives a width of 0.
		float selectionWidth = 0;
		for(String selection : pSelections)
		{
			if(pPaint.measureText(selection) > selectionWidth)
			{
				selectionWidth = pPaint.measureText(selection);
			}
		}
		return selectionWidth;
	}

	public String getTextAnswer() throws Exception
	{
		// The base default is empty, which hasActuallyChanged treats as no answer; subclasses
		// return their real text.
		return "";
	}

	public boolean isYesNo()
	{
		return false;
	}

	public boolean isNumeric()
	{
		return false;
	}

	public boolean isSignature()
	{
		return false;
	}

	public boolean isText()
	{
		return false;
	}

	public void setRelLayout(RelativeLayout relLayout)
	{
		this.relLayout = relLayout;
	}

	public Answers getNewAnswer() throws Exception
	{
		Answers answer = new Answers();
		answer.setCallID(CallsList.getCurrentCall(activity).getCallID());
		answer.setQuestionID(question.getQuestionID());
		// The item ID is set only when the question belongs to an item.
		if(item != null)
		{
			answer.setItemID(item.getItemID());
		}
		return answer;
	}

	public Items getItem()
	{
		return item;
	}

	public void setItem(Items item)
	{
		this.item = item;
	}

	static public String getStringTime(int time)
	{
		String timeStr = new Integer(time).toString();
		// Pads one-digit values: 7 gives "07", and 12 stays "12".
		if(time < 10) timeStr = "0" + timeStr;
		return timeStr;
	}

	public void setItemShowing(boolean pItemShowing)
	{
		itemShowing = pItemShowing;
	}

	public void setShowing(boolean pShowing)
	{
		// The TQL check runs only when the flag actually changes; its errors are logged, not
		// thrown.
		boolean changed = (this.isShowing != pShowing);
		this.isShowing = pShowing;
		if (changed)
		{
			try
			{
				TQLInterpreter.checkUseage(this);
			}
			catch (Exception ex)
			{
				Logger.errorLog("Error setting TQL", ex);
			}
		}
	}

	public void setForm(Forms form)
	{
		this.form = form;
	}

	public Forms getForm()
	{
		return this.form;
	}

	public Double getNumericAnswer() throws Exception
	{
		// Blank text gives 0; other text is parsed as a double, and non-numeric text throws
		// NumberFormatException.
		if (this.getTextAnswer().trim().length() == 0) return new Double(0);
		return new Double(this.getTextAnswer());
	}

	public void setFormShowing(boolean formShowing)
	{
		this.formShowing = formShowing;
	}

	public RelativeLayout getRelLayout()
	{
		return relLayout;
	}

	public void removeViewDetails(LinearLayout parentLayout)
	{
		// Detaches the layout from the given parent if both exist, then drops the references to
		// the activity and its views.
		if ((parentLayout != null) && (relLayout != null))
		{
			parentLayout.removeView(relLayout);
		}
		relLayout = null;
		activity = null;
		label = null;
	}

	public void setLayoutActivity(LinearLayout parentLayout,Activity activity)
	{
		this.layout = parentLayout;
		this.activity = activity;
	}

	public void clearAnyActivityData()
	{
		// Drops references to the activity and its layouts and views. addToLayout then does
		// nothing until setLayoutActivity or a view builder attaches new ones.
		layout = null;
		label = null;
		activity = null;
		relLayout = null;
		view = null;
	}

	public boolean shouldBeShown() throws Exception
	{
		return true;
	}

	public boolean isDuration()
	{
		return getQuestion().isDuration();
	}

	public BaseDate getDateAnswer() throws Exception
	{
		return new BaseDate(this.getTextAnswer());
	}

	public void setFocus()
	{
		// Focus goes to the text field if one exists, otherwise to the layout.
		if (text != null)
		{
			text.requestFocus();
		}
		else if (relLayout != null)
		{
			relLayout.requestFocus();
		}
	}

	public void setLayoutParams(TableRow.LayoutParams pLayoutParam)
	{
		if (relLayout != null)
		{
			relLayout.setLayoutParams(pLayoutParam);
		}
		else if (view != null)
		{
			view.setLayoutParams(pLayoutParam);
		}
	}

	public void setAnswer(String pAnswer)
	{
		// Sets only the cached text; no widget or saved row changes.
		this.answer = pAnswer;
	}
	
	public void setLastAnswer(String pAnswer)
	{
		// Seeding this with the current answer makes the next hasActuallyChanged with the same
		// text skip the save.
		this.lastAnswer = pAnswer;
	}

	public void setReadOnly(boolean pReadOnly)
	{
		this.readonly = pReadOnly;
	}
}
