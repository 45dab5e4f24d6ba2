/*
 * Shows a form's questions one list item at a time, paged with two spinners: one picks a group (a
 * value of the grouping attribute) and the other picks an item inside that group, and each spinner
 * has its own < and > buttons. onCreate builds the group values, creates the question widgets for
 * every item up front keyed by item ID, and then selects the first item. A group selection
 * rebuilds currentitems and the item spinner's adapter, and an item selection detaches the
 * previous item's questions and attaches the chosen item's. The flags setItemListToEnd and
 * setToSpecificPosition carry a pending item position from the buttons and from the failed-form
 * search into the group listener. Which items and questions are visible is decided by
 * TQLInterpreter.shouldBeShown.
 */
package com.welvatia.chepaudits.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Attributes;
import com.welvatia.chepaudits.pojos.AttributesList;
import com.welvatia.chepaudits.pojos.FormQuestions;
import com.welvatia.chepaudits.pojos.FormQuestionsList;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.Items;
import com.welvatia.chepaudits.pojos.ListFormItems;
import com.welvatia.chepaudits.pojos.ListFormItemsList;
import com.welvatia.chepaudits.pojos.QuestionnaireForms;
import com.welvatia.chepaudits.pojos.QuestionnaireFormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.tql.TQLInterpreter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class PagingGridViewActivity extends BaseFormActivity
{
	// strings for the labels used
	static String NOGROUP = "No group";
	// grouping by value
	private Attributes groupByAtt;
	private Spinner groupBySpinner;
	/**
	 * Distinct, sorted group labels that have at least one visible item; they back the group
	 * spinner's adapter.
	 */
	private ArrayList<String> groupByValues;
	private Spinner itemSpinner;
	private TextView itemTitle;
	/**
	 * Visible items of the selected group in display order, so an index into it equals the item
	 * spinner's position.
	 */
	private ArrayList <Items> currentitems;

	// sort by attribute
	private Attributes sortByAtt;
	private ListFormItemsList itemsList;
	/**
	 * Outer key is an item ID; the inner map holds that same ID mapped to the questions built for
	 * the item.
	 */
	private HashMap <Integer, HashMap<Integer, ArrayList<BaseAndroidQuestion>> > attributeItemQuestions;
	/**
	 * Time of the last ACTION_DOWN, read on ACTION_UP to tell a short tap from a longer press.
	 */
	private long touchDownTime;
	/**
	 * Questions of the item now on screen; null until the first item is selected.
	 */
	private ArrayList<BaseAndroidQuestion> currentQuestions;
	private LinearLayout layout;
	/**
	 * Set by the item < button when it steps back into the previous group, so the group listener
	 * selects that group's last item instead of its first.
	 */
	private boolean setItemListToEnd = false;
	/**
	 * Every question built in onCreate across all items, used by the tap handler and by finish.
	 */
	ArrayList <BaseAndroidQuestion>androidQuestions = new ArrayList<BaseAndroidQuestion>();
	private int itemPosition;
	/**
	 * When true, the group listener selects itemPosition after rebuilding the item adapter, then
	 * resets the flag.
	 */
	private boolean setToSpecificPosition = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout id passed here is the screen's content; mainLayout below is where the spinner
		// rows and questions go.
		super.onCreate(savedInstanceState, R.layout.form_view);

		// get the screen ready
		layout = (LinearLayout)findViewById(R.id.mainLayout);
		WelvaTiaActivity.openDB(this);
		try {

			//set up the intitial vars
			Forms currentForm = FormsList.getCurrentForm(this);
			this.setTitle(currentForm.getCaption().getDefaultCaption());
			itemTitle = BaseAndroidQuestion.getTopLabelForText(this,"");
			itemTitle.setFocusable(false);
			itemTitle.setEnabled(false);
			itemTitle.setGravity(Gravity.CENTER_HORIZONTAL);
			
			//add the groups
			createLists();
			groupBySpinner = new Spinner(this);
			groupBySpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.date_field));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, groupByValues);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown);
			groupBySpinner.setAdapter(adapter);
			// set up the scroll left buttons
			Button leftGroup = this.getButton();
			leftGroup.setText("<");
			// add right button here
			Button rightGroup = this.getButton();
			rightGroup.setText(">");
			rightGroup.setOnClickListener(new OnClickListener()
			{
				 
			    public void onClick(View v) 
			    {
			    	// The check keeps the > button from moving past the last group.
			    	if (groupBySpinner.getSelectedItemPosition() < groupBySpinner.getCount()-1)
			    		moveRight(groupBySpinner);
			    }
			});
			leftGroup.setOnClickListener(new OnClickListener() 
			    {
			    public void onClick(View v) 
			    {
			    	if (groupBySpinner.getSelectedItemPosition() > 0)
			    		moveLeft(groupBySpinner);
			    }
			});
			
			RelativeLayout layGroup = new RelativeLayout(this);
			RelativeLayout.LayoutParams lGroup= new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			layGroup.setLayoutParams(lGroup);

			//set up positioning of left and right buttons
			RelativeLayout.LayoutParams rightGroupPar = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			rightGroupPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightGroupPar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rightGroup.setLayoutParams(rightGroupPar);
			
			RelativeLayout.LayoutParams leftGroupPar = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			leftGroupPar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftGroupPar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			leftGroup.setLayoutParams(leftGroupPar);
			
			RelativeLayout.LayoutParams groupPar = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Places the spinner between the two buttons and matches the left button's height;
			// this needs the ids set in getButton.
			groupPar.addRule(RelativeLayout.LEFT_OF, rightGroup.getId());
			groupPar.addRule(RelativeLayout.RIGHT_OF, leftGroup.getId());
			groupPar.addRule(RelativeLayout.ALIGN_BOTTOM,leftGroup.getId());
			groupPar.addRule(RelativeLayout.ALIGN_TOP,leftGroup.getId());
			groupPar.setMargins(5, 0, 5, 0);
			groupBySpinner.setLayoutParams(groupPar);
			
			layout.addView(layGroup);
			layGroup.addView(leftGroup);
			layGroup.addView(groupBySpinner);
			layGroup.addView(rightGroup);
			// when the attribute ID changes it must reset the other spinner
			groupBySpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
				{
					try 
					{
						ArrayList<String> itemValues = getItemValues((String)groupBySpinner.getSelectedItem());
						currentitems = getItems((String)groupBySpinner.getSelectedItem());
						// A new adapter resets the item spinner to position 0, which is why any
						// pending position is applied after it.
						ArrayAdapter<String>adapter = new ArrayAdapter<String>(BaseWelvatiaActivity.getInstance(), R.layout.spinner, itemValues)
							{};
						adapter.setDropDownViewResource(R.layout.spinner_dropdown);
						itemSpinner.setAdapter(adapter);
						if (setToSpecificPosition == true)
						{
							itemSpinner.setSelection(itemPosition);
							setToSpecificPosition = false;
						}	
						if (setItemListToEnd == true)
						{
							// Example: stepping back from item 0 of group "B" to group "A" with 4
							// items selects position 3.
							itemSpinner.setSelection(currentitems.size()-1);
							setItemListToEnd = false;
						}	
					}
					 catch (Exception e) 
					{
						 Logger.errorLog("Exception Caught", e);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
			});
			
			// now add in the item spinner
			itemSpinner = new Spinner(this);
			itemSpinner.setBackgroundDrawable(getResources().getDrawable(R.drawable.date_field));
			
			// set up the scroll left buttons
			Button leftItem = this.getButton();
			leftItem.setText("<");
			// add right button here
			Button rightItem = this.getButton();			
			rightItem.setText(">");
			rightItem.setOnClickListener(new OnClickListener()
			{
				 
			    public void onClick(View v) 
			    {
			    	// At the last item of a group that has a next group, moves to that group, and
			    	// the rebuilt item spinner starts at its first item; otherwise it steps one
			    	// item right.
			    	if (itemSpinner.getSelectedItemPosition() == itemSpinner.getCount()-1 && groupBySpinner.getSelectedItemPosition() < groupBySpinner.getCount()-1)
			    		moveRight(groupBySpinner);
			    	else if (itemSpinner.getSelectedItemPosition() < itemSpinner.getCount()-1)
			    		moveRight(itemSpinner);
			    }
			});
			leftItem.setOnClickListener(new OnClickListener()
			{
			    public void onClick(View v) 
			    {
			    	// At the first item, moves to the previous group and flags the group listener
			    	// to land on that group's last item.
			    	if (itemSpinner.getSelectedItemPosition() == 0 && groupBySpinner.getSelectedItemPosition() > 0)
			    	{
			    		setItemListToEnd = true;
			    		moveLeft(groupBySpinner);
			    	}
			    	else if (itemSpinner.getSelectedItemPosition() > 0)
			    		moveLeft(itemSpinner);
			    }
			});
			
			//Add layout in for the item
			RelativeLayout layItem = new RelativeLayout(this);
			
			//set up positioning of left and right buttons
			RelativeLayout.LayoutParams rightItemPar = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			rightItemPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rightItemPar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rightItem.setLayoutParams(rightItemPar);
			
			RelativeLayout.LayoutParams leftItemPar = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			
			leftItemPar.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			leftItemPar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			leftItem.setLayoutParams(leftItemPar);
			
			RelativeLayout.LayoutParams itemPar = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			itemPar.addRule(RelativeLayout.LEFT_OF, rightItem.getId());
			itemPar.addRule(RelativeLayout.RIGHT_OF, leftItem.getId());
			itemPar.addRule(RelativeLayout.ALIGN_BOTTOM,leftItem.getId());
			itemPar.addRule(RelativeLayout.ALIGN_TOP,leftItem.getId());
			itemPar.setMargins(5, 0, 5, 0);
			itemSpinner.setLayoutParams(itemPar);
			
			layItem.addView(leftItem);
			layItem.addView(itemSpinner);
			layItem.addView(rightItem);
			layout.addView(layItem);

			//set up the listeners
			itemSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
			{
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) 
				{
					try
					{	
						// An empty map means no item produced questions, so nothing is swapped.
						if (attributeItemQuestions.size() == 0) // if there is no questions leave the process
							return;
						
						if (currentQuestions != null)
						{
							// first turn off old list of questions
							turnOffQuestions();
						}
						// Relies on currentitems matching the item spinner's adapter order, which
						// the group listener ensures by filling both from the same group.
						Items item = currentitems.get(itemSpinner.getSelectedItemPosition());
						//get the question list and turn it on
						HashMap<Integer, ArrayList<BaseAndroidQuestion>> itemQuestions = attributeItemQuestions.get(new Integer((int)item.getItemID()));
						currentQuestions = itemQuestions.get((int)item.getItemID());
					
						turnOnQuestions();
						itemTitle.setText(item.getCaptionIdent());
					}
					 catch (Exception e) 
					 {
						 ReturnMessage.showException(BaseWelvatiaActivity.getInstance(),"Problem setting list", e);
					 }
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) 
				{
				}
			});
			
			// create the structure to hold the questions for this form
			attributeItemQuestions = new HashMap<Integer, HashMap<Integer,ArrayList<BaseAndroidQuestion>> >();
			FormQuestionsList questionsList = QuestionnairesList.getCurrentQuestionnaire(this).getFormQuestionsForQuestionnaire().getFormQuestionsForForms(currentForm);
			Logger.timingLog(" no attibute items - " + this.itemsList.size());
			// Builds a question widget for each form question for every list item, whether or not
			// the item is visible, so paging later only shows or hides them.
			for (int i = 0; i < itemsList.size() ; i++) 
			{
				ListFormItems listFormItem = (ListFormItems) itemsList.getRow(i);
				Items item = listFormItem.getItem();
				QuestionnaireFormsList.getQuestionnaireFormsForForms(QuestionnairesList.getCurrentQuestionnaire(this).getQuestionnaireID(), currentForm.getFormID());
				HashMap <Integer, ArrayList<BaseAndroidQuestion>> itemQuestion = attributeItemQuestions.get(listFormItem.getItem().getItemID());
				ArrayList<BaseAndroidQuestion> items;
				// First time an item ID is seen: create its inner map and question list; if the ID
				// repeats, reuse the existing list.
				if (itemQuestion == null) 
				{
					itemQuestion = new HashMap <Integer, ArrayList<BaseAndroidQuestion>>();
					items = new ArrayList<BaseAndroidQuestion>();
					itemQuestion.put((int)item.getItemID(), items);
					attributeItemQuestions.put(new Integer((int)listFormItem.getItem().getItemID()), itemQuestion);
				}
				else
				{
					items = itemQuestion.get((int)item.getItemID());
					if (items == null)
					{
						items = new ArrayList<BaseAndroidQuestion>();
						itemQuestion.put((int)item.getItemID(), items);
					}
				}
				// if the item should not be shown - then you want all the questions merely set to not shown
				if (TQLInterpreter.shouldBeShown(listFormItem, (int)item.getItemID()) == false)
				{
					for (Iterator<FormQuestions> iterator = questionsList.iterator();
							iterator.hasNext();) 
					{
						FormQuestions formQuestion = iterator.next();
						BaseAndroidQuestion androidQuestion = QuestionFactory.getAndroidQuestion(formQuestion.getQuestion(), listFormItem, currentForm, this);
						androidQuestion.setItemShowing(false);
						androidQuestion.setShowing(false);
						items.add(androidQuestion);
						androidQuestions.add(androidQuestion);
					}						
				}
				else
				{
					Logger.timingLog(" no questions - " + questionsList.size());
					for (Iterator<FormQuestions> iterator = questionsList.iterator();
							iterator.hasNext();) 
					{
						FormQuestions formQuestion = iterator.next();
						BaseAndroidQuestion androidQuestion = QuestionFactory.getAndroidQuestion(formQuestion.getQuestion(), listFormItem, currentForm, this);
						// No layout yet, so turnOnQuestions creates the view the first time this
						// item is paged to.
						androidQuestion.setRelLayout(null);
						items.add(androidQuestion);
						androidQuestions.add(androidQuestion);
						// A question hidden by TQL for this item is kept in the lists but taken
						// out of the layout.
						if (TQLInterpreter.shouldBeShown(formQuestion, (int)listFormItem.getItemID()) == false)
							androidQuestion.removeFromLayout();
						
						Logger.timingLog("The end ");
					}
				}
			}
			layout.addView(itemTitle);
			//also we need to handle the failed result
			itemSpinner.setSelection(0);
			checkForm(currentForm);
			if (currentForm.isFailed())
			{
				setFailedItem();
				currentForm.setFailed(false);
			}
		} 
		catch (Exception e) 
		{
			ReturnMessage.showException(getInstance(), "Form view on create failed - " + e.getMessage(), e);
		}
		Logger.timingLog("Finished PagingGrid");
		
	}

	/**
	 * Builds a bold arrow button with the app's text size and style; a generated id is needed so
	 * the RelativeLayout rules LEFT_OF and RIGHT_OF can reference it.
	 */
	private Button getButton()
	{
		Button button = new Button(this);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getTextSize(this));
		button.setTextColor(getResources().getColor(R.color.titleColour));
		button.setTypeface(null, Typeface.BOLD);
		button.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_button));
		button.setId(Util.generateViewId());
		return button;
	}
	
	/**
	 * Walks the groups in sorted order and each group's items in display order, stopping at the
	 * first question whose validate returns false. Rather than setting the item spinner directly,
	 * which the group listener would reset when it rebuilds the adapter, it stores itemPosition
	 * and sets setToSpecificPosition for the listener to apply. If no question fails, nothing
	 * changes.
	 */
	private void setFailedItem() throws Exception 
	{
		Collections.sort(groupByValues);
		for (Iterator <String> iterGroup = groupByValues.iterator(); 
				iterGroup.hasNext();) 
		{
			String groupByName = iterGroup.next();
			//check each item
			for (Iterator <Items> iterItem = getItems(groupByName).iterator();
						iterItem.hasNext();
			)
			{
				Items item = iterItem.next();
				HashMap<Integer,ArrayList<BaseAndroidQuestion>> itemQuestions = attributeItemQuestions.get(new Integer((int)item.getItemID()));
				ArrayList<BaseAndroidQuestion> questions = itemQuestions.get((int)item.getItemID());
				for (Iterator<BaseAndroidQuestion> iterator = questions.iterator();
					iterator.hasNext();)
				{
					BaseAndroidQuestion question = iterator.next();
				
					// select the first item with a question that fails validation
					if (question.validate() == false)
					{
						groupBySpinner.setSelection(groupByValues.indexOf(groupByName));
						currentitems = getItems(groupByName);
						itemPosition = currentitems.indexOf(item);
						setToSpecificPosition = true;
						return;
					}
				}
			}
		}
	}

	/**
	 * Loads the grouping and sort attributes and the list items for the current questionnaire
	 * form, then collects each distinct group value once. An empty value becomes the NOGROUP
	 * label, and a value is kept only if getItemValues finds at least one visible item for it, so
	 * the group spinner never offers an empty group.
	 */
	public void createLists() throws Exception 
	{
		NOGROUP = LocalisedLabelsList.getTextForLabel(NOGROUP);			
		Forms currentForm = FormsList.getCurrentForm(this);
		QuestionnaireForms questionnaireForms = QuestionnaireFormsList.getQuestionnaireFormsForForms(QuestionnairesList.getCurrentQuestionnaire(this).getQuestionnaireID(), currentForm.getFormID());
		groupByAtt = AttributesList.getFromKey((int)questionnaireForms.getGroupByAttributeID());
		sortByAtt = AttributesList.getFromKey((int)questionnaireForms.getSortByAttributeID());
		itemsList = currentForm.getListFormItemsList(questionnaireForms,this);
		
		//get a list of different attribute values - but show only those that shouldBeShown
		groupByValues = new ArrayList<String>();
		for (int i = 0; i < itemsList.size(); i++) 
		{
			ListFormItems listFormItem = (ListFormItems) itemsList.getRow(i);
			String groupVal = listFormItem.getAttributeValue(groupByAtt);
			if (groupVal.length() == 0)
				groupVal = NOGROUP;
			if (groupByValues.contains(groupVal) == false && getItemValues(groupVal).size() > 0)
			{
					groupByValues.add(groupVal);
			}
		}
		Collections.sort(groupByValues);
	}
	
	/**
	 * Returns the identifiers of the visible items in one group, sorted by MyComparator; these are
	 * the item spinner's labels, in the same order as getItems. An empty list means the group has
	 * no visible item.
	 */
	private ArrayList<String> getItemValues(String groupByName) throws Exception
	{
		ArrayList<String> items = new ArrayList<String>();
		ArrayList<ListFormItems> itemsListReordered = new ArrayList<ListFormItems>();
		
		// Items with no grouping value are stored with "", so the NOGROUP label is turned back
		// into "" before comparing.
		if (groupByName.equals(NOGROUP))
			groupByName = "";

		for (int i = 0; i < itemsList.size(); i++) 
		{
			ListFormItems itemList = (ListFormItems) itemsList.getRow(i);
			if (TQLInterpreter.shouldBeShown(itemList, (int)itemList.getItemID()) == true)
			{
				if (itemList.getItem().getAttributeValue(groupByAtt).equals(groupByName))
				{
					itemsListReordered.add(itemList);
				}
			}
		}
		Collections.sort(itemsListReordered, new MyComparator());
	
		for (Iterator<ListFormItems> iterator = itemsListReordered.iterator();
				iterator.hasNext();)
		{
			ListFormItems listFormItems = iterator.next();
			items.add(listFormItems.getItem().getIdentifier());
		}
		
		return items;
		
	}
	
	// this method works the same way as getItemValues above but returns the items rather than their identifiers
	private ArrayList <Items> getItems(String groupByName) throws Exception
	{
		ArrayList<Items> items = new ArrayList<Items>();
		ArrayList<ListFormItems> itemsListReordered = new ArrayList<ListFormItems>();
		
		if (groupByName.equals(NOGROUP))
			groupByName = "";
		
		for (int i = 0; i < itemsList.size(); i++) 
		{
			ListFormItems itemList = (ListFormItems) itemsList.getRow(i);
			if (TQLInterpreter.shouldBeShown(itemList, (int)itemList.getItemID()) == true)
			{
				if (itemList.getItem().getAttributeValue(groupByAtt).equals(groupByName))
				{
					itemsListReordered.add(itemList);
				}
			}
		}
		Collections.sort(itemsListReordered, new MyComparator());
	
		for (Iterator<ListFormItems> iterator = itemsListReordered.iterator();
			iterator.hasNext();)
		{
			ListFormItems listFormItems = iterator.next();
			items.add(listFormItems.getItem());
		}
		
		return items;
		
	}
	/**
	 * Shows currentQuestions: builds a question's view the first time, rebinds it to the main
	 * layout and this activity, then adds or removes it according to isShowing.
	 */
	private void turnOnQuestions() throws Exception 
	{

		for (int i = 0; i < currentQuestions.size(); i++) 
		{
			BaseAndroidQuestion question = currentQuestions.get(i);
				if (question.getRelLayout() == null)
					question.createView(layout,this);
				question.setLayoutActivity(layout, this);
				if (question.isShowing())
				{
					question.addToLayout();
				}
				else
					question.removeFromLayout();
		}
	}

	/**
	 * Detaches the on-screen questions' views from the main layout; questions that were never
	 * given a view are skipped.
	 */
	private void turnOffQuestions() 
	{
		// first turn off current questions
		for (int i = 0; i < currentQuestions.size(); i++) 
		{
			BaseAndroidQuestion question = currentQuestions.get(i);
			if (question.getRelLayout() != null)
				question.removeViewDetails(layout);
		}
	}
	
	/**
	 * A down and up within 150 ms counts as a tap, and it clears focus and hides the soft keyboard
	 * for every question that has a view. Example: down at 1000 ms and up at 1120 ms gives 120,
	 * which is 150 or less, so the keyboard is hidden; a 300 ms press keeps it. The event is
	 * always passed on to the normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				touchDownTime = SystemClock.elapsedRealtime();
				break;
	
			case MotionEvent.ACTION_UP:
				if ((SystemClock.elapsedRealtime() - touchDownTime) <= 150)
				{
					for (Iterator<BaseAndroidQuestion> iterator = this.androidQuestions.iterator();
						iterator.hasNext();)
					{
						BaseAndroidQuestion question = iterator.next();
						if (question.getView() != null)
						{
							question.getView().clearFocus();
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(question.getView().getWindowToken(), 0);

						}
					}
				}
				break;
		}
		return super.dispatchTouchEvent(event);
	}
	
	/**
	 * Orders list items by the sort attribute's value when one is configured. Otherwise it orders
	 * by sequence number when the first item is a form item, or by identifier when it is not. If a
	 * comparison throws, the error is logged and 1 is returned.
	 */
	class MyComparator implements Comparator<ListFormItems>
	{
		public int compare(ListFormItems first, ListFormItems second)
		{
			if (sortByAtt != null)
			{
				try {
					return first.getAttributeValue(sortByAtt).compareTo(second.getAttributeValue(sortByAtt));
				} 
				 catch (Exception e) 
				{
					Logger.errorLog("Exception Caught", e);
				}
			}
			else
				try 
				{
					if (first.isFormItem())
						return new Long(first.getSequence()).compareTo(new Long(second.getSequence()));
					else
						return first.getItem().getIdentifier().compareTo(second.getItem().getIdentifier());
				} 
				 catch (Exception e) 
				{
					Logger.errorLog("Exception Caught", e);
				}
			
			return 1;
		}
	}

	/**
	 * Steps one position forward, wrapping to 0 after the last; with an ArrayAdapter the selected
	 * item ID equals its position.
	 */
	private void moveRight(Spinner spinner) 
	{
		if (spinner.getSelectedItemId() == spinner.getCount()-1)
			spinner.setSelection(0);
		else
			spinner.setSelection(spinner.getSelectedItemPosition()+1);
	}

	/**
	 * Steps one position back, wrapping from 0 to the last position.
	 */
	private void moveLeft(Spinner spinner) 
	{
		if (spinner.getSelectedItemId() == 0)
			spinner.setSelection(spinner.getCount()-1);
		else
			spinner.setSelection(spinner.getSelectedItemPosition()-1);
	}

	/**
	 * Returns true without adding items to the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

	/**
	 * Clears focus first, then has each question clear its activity data, empties both question
	 * lists and the interpreter's list before the activity finishes.
	 */
	@Override
	public void finish() 
	{
		if (getCurrentFocus() != null)
			getCurrentFocus().clearFocus();
		for (Iterator<BaseAndroidQuestion> iterator = androidQuestions.iterator();
			iterator.hasNext();)
		{
			BaseAndroidQuestion question = iterator.next();
			question.clearAnyActivityData();
		}
		androidQuestions.clear();
		if (currentQuestions != null)
			currentQuestions.clear();
		TQLInterpreter.clearOutList();
		super.finish();
	}


}
