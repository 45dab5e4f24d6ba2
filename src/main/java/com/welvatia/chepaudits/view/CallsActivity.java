package com.welvatia.chepaudits.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.DateFormatters;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Attributes;
import com.welvatia.chepaudits.pojos.AttributesList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsGroup;
import com.welvatia.chepaudits.pojos.CallsGroupList;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Targets;
import com.welvatia.chepaudits.questions.AndroidQuestionDate;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;

import java.util.Calendar;
import java.util.Date;

/**
 * This class is used to define the calls information 
 * 
 */
public class CallsActivity extends BaseWelvatiaActivity {
	private Calls call;
	private RelativeLayout relLayout;
	private Button plannedDate, plannedTime, cancelButton;
	private static CallsActivity myInstance;

	/**
	 * This method creates the view. 
	 * 
	 * @param savedInstanceState         
	 * 		savedInstanceState saves instance variable.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		setContentView(R.layout.call);
		// Open the database   

		WelvaTiaActivity.openDB(this);

		//call recovered from list activity
		Calls current;
		try {
			// If the current call cannot be read, null is passed on. setCall then fails on it, and
			// the exception is shown by the handler below.
			current = CallsList.getCurrentCall(this);
		} catch (Exception e1) {
			Logger.errorLog("Getting current call ", e1);
			current = null;
		}

		relLayout = (RelativeLayout)findViewById(R.id.relativeLayout1);
		try { 
			setCall(current);
		} catch (Exception e) {
			ReturnMessage.showException(this, "Error setting call", e);
		}
		// This is assigned after setCall even when setCall failed, so save() can still reach this
		// activity.
		myInstance = this;
	}
	/**
	 * This method is onResume overided method.
	 * 
	 */
	public void onResume(){
		super.onResume();
	}
	/**
	 * This method is onRestart overided method.
	 * 
	 */
	public void onRestart(){
		super.onRestart();

		try { 
			// The fields are built again, so the ones from before are removed first.
			relLayout.removeAllViews();
			setCall(CallsList.getCurrentCall(this));
		} catch (Exception e) {
			ReturnMessage.showException(this, "Error setting call", e);
		}
	}

	/**
	 * This method set the call. 
	 * 
	 * @param pcall 
	 * 		pcall public Calls class.
	 * @exception Exception
	 * 		on failure.
	 */
	private void setCall(Calls pcall) throws Exception{
		call = pcall;
		// Code for modifying layout programmatically
		LinearLayout topAnchor = new LinearLayout(this);

		RelativeLayout.LayoutParams topAnchorParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.FILL_PARENT);
		topAnchorParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		topAnchor.setId(Util.generateViewId());
		topAnchor.setLayoutParams(topAnchorParams);  
		topAnchor.setOrientation(LinearLayout.VERTICAL);
		topAnchorParams.setMargins(0, 10, 0, 0);
		// topAnchor is never added to the view. It only supplies an id for the first BELOW rule.
		LinearLayout subLayout = addNewField("Call ID", call.getStrCallID(), this, relLayout, topAnchor);

		Targets target = pcall.getTarget();

		RelativeLayout plannedLayout = new RelativeLayout(this);
		plannedDate = AndroidQuestionDate.getDateField(this,false);

		// Listener to the planned date button
		plannedDate.setOnClickListener(new OnClickListener() {
			private Date realdate;

			public void onClick(View v)
			{
				// A completed call is read-only unless it already carries offline changes. The
				// same rule guards the cancel button.
				if (call.isCompleted() && !call.isChangedOffline())
				{
					ReturnMessage.showMessage(instance, LocalisedLabelsList.getTextForLabel("This call is already completed"));
					return;
				}

				// find the current date
				Calendar cal = Calendar.getInstance();
				int year = cal.get(Calendar.YEAR);
				int month = cal.get(Calendar.MONTH);
				int day = cal.get(Calendar.DAY_OF_MONTH);

				// get the date set
				if (plannedDate.getText().toString().trim().length() > 0)
				{
					BaseDate dbase = new BaseDate();

					try
					{
						realdate = DateFormatters.getScreenFormat().parse(plannedDate.getText().toString());
						
						dbase.setDate(realdate);
					} catch (Exception pe)
					{
						ReturnMessage.showException(getInstance(), "Date Set Error", pe);
					}
					
					year = dbase.getYear();
					month = dbase.getMonth()-1;
					day = dbase.getDayOfMonth();
				}

				// display the dialog
				new DatePickerDialog(getInstance(),
						mDateSetListener,
						year, month, day).show();
			}  
		});


		plannedTime = AndroidQuestionDate.getDateField(this,true);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) plannedTime.getLayoutParams();
		// The time button sits right of the date button by id. This cast assumes getDateField
		// already gave it RelativeLayout parameters.
		p.addRule(RelativeLayout.RIGHT_OF, plannedDate.getId());
		p.leftMargin = 5;

		// Listener to the planned time button
		plannedTime.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v)
			{
				// Get the latest time
				Calendar cal = Calendar.getInstance();
				int hour = cal.get(Calendar.HOUR_OF_DAY);
				int minute = cal.get(Calendar.MINUTE);

				// if there is a time that has been entered, set that as the default
				if (plannedTime.getText().toString().length() > 0)
				{
					if (call.isCompleted() && !call.isChangedOffline())
					{
						ReturnMessage.showMessage(instance, LocalisedLabelsList.getTextForLabel("This call is already completed"));
						return;
					}
					BaseDate dbase = null;
					try
					{
						// The "H:mm" text is wrapped with a dummy date prefix and ":00" so
						// BaseDate can parse it, e.g. "9:05" becomes "01-01-01 9:05:00" and gives
						// hour 9, minute 5. If parsing fails, the current time stays as the
						// default.
						dbase = new BaseDate("01-01-01 " + plannedTime.getText().toString() + ":00");
						hour=dbase.getHours();
						minute=dbase.getMinutes();
					} catch (Exception pe)
					{
						Logger.errorLog("Exception Caught", pe);
					}
				}

				//Display the time dialog
				new TimePickerDialog(getInstance(),
						mTimeSetListener,
						hour, minute, DateFormat.is24HourFormat(getInstance())).show();
			}
		});


		// click listener to the cancel button. This removes the date  
		cancelButton = new Button(this);
		cancelButton.setText("X");
		cancelButton.setTextColor(getResources().getColor(R.color.titleColour));
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getXCancelSize(getInstance()));
		cancelButton.setTypeface(null,Typeface.BOLD);
		cancelButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.cancel_button));
		cancelButton.setId(Util.generateViewId());
		cancelButton.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				if (call.isCompleted() && !call.isChangedOffline())
				{
					ReturnMessage.showMessage(instance, LocalisedLabelsList.getTextForLabel("This call is already completed"));
					return;
				}
				plannedTime.setText("");
				// Clearing both fields before saving makes getSetDate return the null date, so the
				// planned start is removed.
				plannedDate.setText("");

				// Save the current call
				try
				{
					saveCall();
				} catch (Exception e)
				{
					ReturnMessage.showException(getInstance(), "Unable to save", e);
				}
			}
		});

		// parameter for sizing cancel button
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(5, 0, 0, 0);
		cancelButton.setLayoutParams(layoutParams);
		cancelButton.setPadding(10,0,10,0);
		// set location of cancel button
		layoutParams.addRule(RelativeLayout.RIGHT_OF, plannedTime.getId());

		// Add the date ID, time ID and cancel button to a planned layout to be added later
		plannedLayout.addView(plannedDate);
		plannedLayout.addView(plannedTime);
		plannedLayout.addView(cancelButton);

		// layout for planned date and time
		RelativeLayout.LayoutParams  relParam2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// The planned block is anchored below the Call ID field. Later fields chain below this
		// block.
		relParam2.addRule(RelativeLayout.BELOW, subLayout.getId());

		// Linear layout to display planned date and time
		LinearLayout plannedDateLayout = new LinearLayout(this);
		plannedDateLayout.setOrientation(LinearLayout.VERTICAL);
		relParam2.setMargins(0, 10, 0, 0);
		plannedDateLayout.setLayoutParams(relParam2);  
		plannedDateLayout.setId(Util.generateViewId());
		relLayout.addView(plannedDateLayout);

		// Planned date label
		TextView textLabel = new TextView(this);
		textLabel.setText(LocalisedLabelsList.getTextForLabel("Planned Start"));
		textLabel.setId(Util.generateViewId());
		textLabel.setTextColor(getResources().getColor(R.color.label_colour));
		textLabel.setTypeface(null,Typeface.BOLD);
		textLabel.setTextSize(Util.getTextSize(this));
		textLabel.setHorizontallyScrolling(true);
		textLabel.setPadding(0, 0, 0, 0);
		plannedDateLayout.addView(textLabel);
		plannedDateLayout.addView(plannedLayout);

		// Planned date is set
		if (!pcall.getPlannedStart().isNull())
		{
			plannedDate.setText(pcall.getStrPlannedStart());
			plannedTime.setText(pcall.getStrPlannedStartTime());
		} 
		else 
		{
			// planned date is set to empty
			plannedDate.setText("");
			plannedTime.setText("");
		} 

		// Add the earliest and latest date fields
		LinearLayout earliestdate_LL = addNewField("Earliest Date", !pcall.getEarliestDate().isNull() ? pcall.getStrEarliestDate() : "", this, relLayout, plannedDateLayout);
		LinearLayout latestdate_LL = addNewField("Latest Date", !pcall.getLatestDate().isNull() ? pcall.getStrLatestDate() : "", this, relLayout, earliestdate_LL);
		LinearLayout target_LL = addNewField("Target", target.getName(), this, relLayout, latestdate_LL);

		// add the attributes
		addAttributes(this, pcall.getProjectTarget().getAttributesList(this), relLayout, target_LL);
	}

	/**
	 * This method add the attribute field. 
	 * 
	 * @param activity 
	 * 		activity Activity class variable.
	 * @param attributesList 
	 * 		attributesList public AttributesList class.
	 * @param rl           
	 * 		rl public RelativeLayout class.
	 * @param parentLL
	 * 		parentLL public LinearLayout class variable.
	 * @return LinearLayout
	 * 		LinearLayout.
	 * @exception Exception
	 * 		on failure.
	 */
	public LinearLayout addAttributes(Activity activity, AttributesList attributesList, RelativeLayout rl, LinearLayout parentLL) throws Exception
	{
		// Fields are chained: each new field is placed below the previous one. With an empty list,
		// parentLL itself is returned.
		LinearLayout returnLL = parentLL;

		// For each attribute, add a field
		for (BaseDB att : attributesList)
		{
			Attributes attribute = (Attributes)att;
			attribute.getAttributeValue();
			// The name is passed untranslated because addNewField localises it itself and matches
			// the special names on the raw text.
			returnLL = addNewField(attribute.getName(), attribute.getAttributeValue().getValue()
					, activity, rl, returnLL);
		}

		// return the latest linear layout added
		return returnLL;
	}

	/**
	 * This method add the new field. 
	 * 
	 * @param name 
	 * 		name String class variable.
	 * @param val 
	 * 		val String class variable.
	 * @param activity          
	 * 		activity public Activity class.
	 * @param relLayout
	 * 		relLayout public RelativeLayout class variable.
	 * @param parent 
	 * 		parent LinearLayout class variable.
	 * @return LinearLayout
	 */
	private LinearLayout addNewField(String name, final String val, Activity activity, RelativeLayout relLayout, LinearLayout parent)
	{
		// new linear layout
		LinearLayout returnLayout = new LinearLayout(activity);

		// parameter for this linear layout
		RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Each field is positioned BELOW its predecessor by id. The returned layout becomes the
		// parent of the next field.
		nameLayoutParams.addRule(RelativeLayout.BELOW, parent.getId());
		returnLayout.setOrientation(LinearLayout.VERTICAL);
		nameLayoutParams.setMargins(0, 10, 0, 0);
		returnLayout.setLayoutParams(nameLayoutParams);  
		// The ids come from Util.generateViewId so later BELOW and RIGHT_OF rules can refer to these
		// views.
		returnLayout.setId(Util.generateViewId());
		relLayout.addView(returnLayout);
		TextView nameLabel = new TextView(activity);

		// Set name field 
		nameLabel.setText(LocalisedLabelsList.getTextForLabel(name));
		nameLabel.setId(Util.generateViewId());
		nameLabel.setTextColor(getResources().getColor(R.color.label_colour));
		nameLabel.setTypeface(null,Typeface.BOLD);
		nameLabel.setTextSize(Util.getTextSize(activity));
		nameLabel.setHorizontallyScrolling(true);
		nameLabel.setPadding(0, 0, 0, 0);

		// Text view
		returnLayout.addView(nameLabel);
		final TextView valField = new TextView(activity);
		valField.setId(Util.generateViewId());
		valField.setText(val);
		valField.setFocusable(false);
		valField.setGravity(Gravity.TOP);
		valField.setTextColor(Color.BLACK);
		valField.setTextSize(Util.getTextSize(activity));
		returnLayout.addView(valField);

		// The fields that require listeners
		// Telephone  - Listener to calls depending on phone number
		if (name.equals("Telephone"))
		{
			valField.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The value goes into the tel: URI unchanged. ACTION_CALL dials directly
					// instead of opening the dialer.
					String uri = "tel:" + val;                                                   
					Intent intent = new Intent(Intent.ACTION_CALL);       
					intent.setData(Uri.parse(uri));                             
					startActivity(intent); 
				}
			});
		}
		// Email - Listener to compose email to the email address
		else if (name.equals("Email"))
		{
			valField.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{  
					Intent i = new Intent(Intent.ACTION_SEND);                             
					i.setType("message/rfc822");
					// EXTRA_EMAIL takes an array of addresses, so the single value is wrapped.
					i.putExtra(Intent.EXTRA_EMAIL, new String[]{val});                             
					getInstance().startActivity(Intent.createChooser(i, "Send mail..."));                  
				}
			});        
		} 

		// url listener to open browser with the URL
		else if (name.equals("Url"))
		{
			valField.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View v)
				{
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + val));                 
					startActivity(i); 
				}
			});                               
		}
		return returnLayout;
	}

	/**
	 * This method is an listener for date. 
	 * 
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) 
		{
			BaseDate baseDate = new BaseDate();
			try
			{
				// monthOfYear from the picker is zero-based. Day 5 of the third month arrives as
				// (year, 2, 5) and becomes "5/3/" followed by the year.
				String strDate = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
				baseDate = new BaseDate(strDate);

				// Add in time 
				if (plannedTime.getText().length() > 0)
				{
					// The time text gets ":00" appended so the range check compares a full
					// date-time, e.g. "14:30" becomes " 14:30:00" after the date.
					strDate += " " + plannedTime.getText().toString() + ":00";
				}

				// determine whether the planned date falls within the earliest and latest date
				BaseDate chosenDate = new BaseDate(strDate);

				// The latest date is checked before the earliest. A rejected date returns before
				// the field is updated or saved, so the previous planned date stays.
				if (chosenDate.isGreaterThan(call.getLatestDate()))
				{
					ReturnMessage.showMessage(BaseWelvatiaActivity.instance, LocalisedLabelsList.getTextForLabel("Planned Date - ") + chosenDate.getDisplayDate() + LocalisedLabelsList.getTextForLabel(" cannot be after the latest date - ") + call.getLatestDate().getDisplayDate());
					return;
				} else if (chosenDate.isLessThan(call.getEarliestDate()))
				{
					ReturnMessage.showMessage(BaseWelvatiaActivity.instance, LocalisedLabelsList.getTextForLabel("Planned Date - ") + chosenDate.getDisplayDate() + LocalisedLabelsList.getTextForLabel(" cannot be before the earliest date - ") + call.getEarliestDate().getDisplayDate());
					return;
				}
			} catch (Exception e)
			{
				Logger.errorLog("Exception Caught", e);
			}
			try
			{
				// Only the date part goes in the date field. The time stays in plannedTime, and
				// saveCall recombines both through getSetDate.
				plannedDate.setText(baseDate.getDisplayDate());

				// Save the current call
				saveCall();
			} catch (Exception e)
			{
				ReturnMessage.showMessage(BaseWelvatiaActivity.instance, LocalisedLabelsList.getTextForLabel("Unable to Save Call - ") + e);
				Logger.errorLog("Exception Caught", e);
			}
		}
	};

	/**
	 * This method is an listener for time. 
	 * 
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {

			public void onTimeSet(TimePicker view, int hourOfDay, int minute)
			{
				BaseDate baseDate = new BaseDate();

				try
				{
					baseDate = new BaseDate(baseDate.getDisplayDate() + " " + hourOfDay + ":" + minute + ":00");
				} catch (Exception e)
				{
					Logger.errorLog("Exception Caught", e);
				}
				// The stored text has the "H:mm" form that the time dialog and getSetDate later
				// parse back with ":00" appended.
				plannedTime.setText(hourOfDay + ":" + BaseAndroidQuestion.getStringTime(minute));

				// Save the current call
				try
				{
					saveCall();
				} catch (Exception e)
				{
					ReturnMessage.showMessage(BaseWelvatiaActivity.instance, LocalisedLabelsList.getTextForLabel("Unable to Save Call - ") + e);
					Logger.errorLog("Exception Caught", e);
				}
			}
		};

		/**
		 * This method save the call instance. 
		 * 
		 * @return save
		 * 		save Calls variable.
		 * @exception Exception
		 * 		on failure.
		 */
		public static Calls save() throws Exception
		{
			// This goes through the instance set at the end of onCreate, so it returns through
			// null until an activity has been created.
			return getMyInstance().saveCall();			
		}

		/**
		 * This method get the instance of objects. 
		 * 
		 * @return CallsActivity
		 * 		CallsActivity variable.
		 */
		private static CallsActivity getMyInstance() 
		{
			return myInstance;
		} 

		/**
		 * This method save the call. 
		 * 
		 * @return call
		 * 		call variable.
		 * @exception Exception
		 * 		on failure.
		 */
		private Calls saveCall() throws Exception
		{
			BaseDate baseDate = getSetDate();

			// The call is only updated when the planned start really differs. Marking it changed
			// offline also keeps it editable under the completed-call checks.
			if (!call.getPlannedStart().equalsDateTime(baseDate))
			{
				call.setPlannedStart(baseDate);
				call.setChangedOffline(1L);
				call.update();
			}

			CallsGroup currentCallsGroup = null;

			// get the current Calls group
			try
			{
				currentCallsGroup = CallsGroupList.getCurrentGroup(instance);
			} catch (Exception e1)
			{
				Logger.errorLog("Error getting Calls", e1);
			}

			// Get the current groups call list
			// if there is not current group do not do anything
			if (currentCallsGroup != null)
			{
				CallsList currentCallsList = currentCallsGroup.getCallsList();

				try
				{
					// if the group names have been changed then remove it from this list
					if (!CallsList.getCurrentCall(instance).getGroup().equals(currentCallsGroup.getGroupName()))
					{
						currentCallsList.removeFromList(CallsList.getCurrentCall(instance).getCallID());
					}
				} catch (Exception e)
				{
					ReturnMessage.showExceptionFromBackground(instance, "Problem getting calls - ", e);
					Logger.errorLog("Exception Caught", e);
				}
			}
			return call;
		}

		/**
		 * This method get date. 
		 * 
		 * @return baseDate
		 * 		baseDate BaseDate variable.
		 * @exception Exception
		 * 		on failure.
		 */
		private BaseDate getSetDate() throws Exception
		{
			BaseDate baseDate;
			Date dateDate;

			// if there is no planned set then set the planned date as the null date
			if (plannedDate.getText().length() == 0)
			{
				baseDate = BaseDate.getNullDate();
			} else
			{
				String strDate = plannedDate.getText().toString();
				dateDate = DateFormatters.getScreenFormat().parse(strDate);

				// if a time has been entered, parse the date together with the time
				if (plannedTime.getText().length() > 0)
				{
					// With a time present, the date is parsed again with the screen date-time
					// format. A bad date has already thrown at the date-only parse above.
					strDate += " " + plannedTime.getText().toString() + ":00";
					dateDate = DateFormatters.getScreenTimeFormat().parse(strDate);
				}
				baseDate = new BaseDate();
				baseDate.setDate(dateDate);
			}
			return baseDate;
		}
}
