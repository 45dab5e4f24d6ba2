/*
 * Presents a yes/no question in one of two ways: as an image that toggles when tapped, or as a
 * check box that the caller supplies. It holds a three-state selection (neutral, no, yes), and the
 * selection's index picks the answer text and image from a list that is built on first use. A tap
 * turns yes into no and any other state into yes, then hands off to the base class so the answer
 * is saved. The initial state is loaded once, the first time the text answer is read, from an
 * earlier saved answer or from bound data. Saved rows store 1 for yes and 0 for no; a neutral
 * selection saves nothing.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

import java.io.Serializable;
import java.util.ArrayList;

public class AndroidQuestionYesNo extends BaseAndroidQuestion
{
	/**
	 * These three values are the possible states of currentSelection and also the indexes into
	 * selectionList, so they must stay 0, 1 and 2 in this order.
	 */
	public static int NEUTRAL = 0;
	public static int NO = 1;
	public static int YES = 2;
	private CheckBox checkBox;
	private ImageView imageView;
	protected TextView label;
	/**
	 * doBinding sets this before it calls setAnswer. Without it, the chain setAnswer, hasChanged,
	 * getTextAnswer, doBinding would recurse, and the initial load would not be limited to one
	 * run.
	 */
	protected boolean bindingDone = false;
	private ArrayList<SelectionContainer> selectionList;
	private int currentSelection = NEUTRAL;

	public AndroidQuestionYesNo(Questions question) 
	{
		super(question);
	}

	public void createView(LinearLayout pLayout,Activity pActivity) throws Exception
	{
		activity = pActivity;
		relLayout = new RelativeLayout(activity);
		relLayout.setId(Util.generateViewId());
		this.label = getLabel(activity);
		relLayout.addView(this.label);
		pLayout.addView(relLayout);
		// The label field is set before this call, so the image is placed below the label inside
		// relLayout instead of directly in the parent.
		createNoTitleView(pLayout,activity);
	}

	public void getAnswer(AnswersList pAnswerList) throws Exception 
	{
		doBinding();
		// The neutral entry's text is empty, so an unanswered question adds no row; otherwise YES
		// stores 1 and NO stores 0.
		if(getTextAnswer().length() == 0) return;

		Answers answer = getNewAnswer();
		if(currentSelection == YES) answer.setNumericAnswer(1);
		else answer.setNumericAnswer(0);
		
		pAnswerList.add(answer);
	}

	public boolean validate() throws Exception
	{
		if(!isShowing()) return true;

		boolean validated = super.validate();
		// A required question left neutral has its image tinted orange; a valid result clears the
		// tint.
		if((question.isRequired()) && (this.getTextAnswer().length() == 0))
		{
			if((this.imageView != null) && (activity != null))
			{
				this.imageView.getDrawable().setColorFilter(activity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
			}
			validated = false;
		}

		if(validated && this.imageView != null)
		{
			this.imageView.getDrawable().setColorFilter(null);
		}
		
		return validated;
	}

	public String getTextAnswer() throws Exception
	{
		doBinding();
		// Binding runs first so that the returned text reflects any state loaded from saved or
		// bound data.
		return getSelectionList().get(currentSelection).selection;
	}

	private ArrayList<SelectionContainer> getSelectionList()
	{
		if(selectionList == null)
		{
			selectionList = new ArrayList<SelectionContainer>();

			// A question that is not required starts at NO instead of neutral; this check only
			// runs when the list is built.
			if ((!question.isRequired()) && (currentSelection == NEUTRAL))
			{
				currentSelection = NO;
			}

			SelectionContainer neutralContainer = new SelectionContainer();
			neutralContainer.selection = "";
			Resources r = BaseWelvatiaActivity.getInstance().getResources();
			neutralContainer.drawable = r.getDrawable(R.drawable.button_tick_neautral);
			
			// Adding at an index needs every earlier index to be filled already, so the entries
			// must be added in NEUTRAL, NO, YES order.
			selectionList.add(NEUTRAL,neutralContainer);
			
			SelectionContainer noContainer = new SelectionContainer();
			noContainer.selection = "NO";
			noContainer.drawable = r.getDrawable(R.drawable.button_untick);
			
			selectionList.add(NO,noContainer);
			
			SelectionContainer yesContainer = new SelectionContainer();
			yesContainer.selection = "YES";
			yesContainer.drawable = r.getDrawable(R.drawable.button_tick);
			
			selectionList.add(YES,yesContainer);
		}

		return selectionList;
	}

	public void createNoTitleView(LinearLayout parentLayout, Activity activity) throws Exception 
	{
		this.activity = activity;
		imageView = new ImageView(this.activity);

		imageView.setId(Util.generateViewId());
		if ((label != null))
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(10, 0, 0, 0);
			lp.addRule(RelativeLayout.BELOW, label.getId());
			ViewGroup layout = getRelLayout(activity, parentLayout);
			layout.addView(imageView);
			imageView.setLayoutParams(lp);
		}
		else
		{
			imageView.setPadding(10, 0, 0, 0);
			parentLayout.addView(imageView);
		}

		// Storing the image as view lets the base class hide, show and lay it out.
		view = imageView;

		imageView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					if (currentSelection == YES)
					{
						setAnswer(NO);
					}
					else if ((currentSelection == NO) || (currentSelection == NEUTRAL))
					{
						setAnswer(YES);
					}
					hasActuallyChanged();
				}
				catch (Exception e)
				{
					ReturnMessage.showMessage(AndroidQuestionYesNo.this.activity,"Error setting - " + e);
					Logger.errorLog("Exception Caught", e);
				}
			}
		});
		
		// The first setAnswer draws the current state and, through hasChanged, triggers doBinding;
		// the second redraws with whatever state the binding loaded.
		setAnswer(currentSelection);
		doBinding();
		setAnswer(this.currentSelection);
		
		validate();
	}

	protected void doBinding() throws Exception 
	{
		if(bindingDone == true) return;
		
		// A saved answer takes priority over bound data; numeric 1 selects YES, 0 selects NO, and
		// any other value leaves the selection unchanged.
		if(this.alreadyAnswered != null)
		{
			bindingDone = true;
			Answers answer = (Answers) alreadyAnswered.getRow(0);
			if(answer.getNumericAnswer() == 1)
			{
				setAnswer(YES);
			}
			else if(answer.getNumericAnswer() == 0)
			{
				setAnswer(NO);
			}
		}
		else
		{
			bindingDone = true;
			String binding = Binding.getBoundText(question,item,this.variant);
			
			// For historic questions the bound answer row is read like a saved one; only a YES
			// result goes through hasActuallyChanged, which saves it.
			if(Binding.isHistoric(question))
			{
				AnswersList answers = Binding.getBoundAnswer(question,item);
				Answers answer = (Answers) answers.getRow(0);
				if(answer != null && answer.getNumericAnswer() == 1)
				{
					setAnswer(YES);
					hasActuallyChanged();
				}
				else if(answer != null && answer.getNumericAnswer() == 0)
				{
					setAnswer(NO);
				}
			}
			else if(binding.length() > 0)
			{
				// The bound text is compared case-insensitively, so "yes" and "Yes" both select
				// YES.
				if(binding.toUpperCase().equals("YES"))
				{
					setAnswer(YES);
					hasActuallyChanged();
				}
				else if(binding.toUpperCase().equals("NO"))
				{
					setAnswer(NO);
				}
			}
		}
		hasChanged();
	}

	public void setAnswer(int pSelection) throws Exception 
	{
		// Sets the cached text, then updates whichever widget exists, preferring the image; the
		// check box is ticked only for YES.
		this.answer = getSelectionList().get(pSelection).selection;
		if(this.imageView != null)
		{
			this.imageView.setImageDrawable(getSelectionList().get(pSelection).drawable);
		}
		else if(this.checkBox != null)
		{
			if(pSelection == YES) this.checkBox.setChecked(true);
			else this.checkBox.setChecked(false);
		}
		this.currentSelection = pSelection;
		hasChanged();
	}

	public void clearAnyActivityData()
	{
		super.clearAnyActivityData();
		// Dropping selectionList releases its drawables. The next access rebuilds it, while
		// currentSelection and bindingDone keep their values.
		this.imageView = null;
		this.activity = null;
		this.label = null;
		if(this.selectionList != null)
		{
			this.selectionList.clear();
		}
		this.selectionList = null;
		this.relLayout = null;
	}

	public boolean isYesNo()
	{
		return true;
	}

	public class SelectionContainer implements Serializable
	{
		String selection;
		Drawable drawable;
	}

	/**
	 * Uses the same toggle and initial load as createNoTitleView, but on a check box the caller
	 * has already placed; view is not set here.
	 */
	public void createWithCheckbox(CheckBox pCheckBox,Activity pActivity)throws Exception
	{
		this.checkBox = pCheckBox;
		activity = pActivity;

		checkBox.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				try
				{
					if(currentSelection == YES)
					{
						setAnswer(NO);
					}
					else if((currentSelection == NO || currentSelection == NEUTRAL))
					{
						setAnswer(YES);
					}
					hasActuallyChanged();
				}
				catch(Exception e)
				{
					ReturnMessage.showMessage(activity,"Error setting - " + e);
					Logger.errorLog("Exception Caught", e);
				}
			}
		});

		setAnswer(this.currentSelection);
		doBinding();
		setAnswer(this.currentSelection);
		
		validate();
	}
}
