/*
 * Shows one stored message, chosen by the ID in the intent extras, and records the user's reply.
 * setMessage fills the subject, sender, date and body. It then adds one button per allowed
 * response, a single Ok button, or no button. Every button shares clickListener, which saves the
 * button's tag as the response, clears the unread flag, sets a response date, marks the message
 * changed offline and closes the screen.
 */
package com.welvatia.chepaudits.view;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Messages;
import com.welvatia.chepaudits.pojos.MessagesList;

import java.util.StringTokenizer;

public class MessageActivity extends BaseWelvatiaActivity {

	private  Messages message;
	/**
	 * Shared by every reply button; it reads the reply from the clicked button's tag and needs
	 * message to be set already.
	 */
	private View.OnClickListener clickListener;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setTitle(LocalisedLabelsList.getTextForLabel("Message"));
		setContentView(R.layout.message);

		clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				String tag = (String) v.getTag();
				message.setResponse(tag);
				message.setUnread(0);
				message.setResponseDate(new BaseDatasetDate());
				message.setChangedOffline(1);
				try{
                  message.update();
				}catch(Exception e){
					ReturnMessage.showException(getInstance(),"Error saving message",e);
				}

				finish();
			}
		};

		Bundle extras = getIntent().getExtras();
		// The key must match the sender's extra exactly; an absent key makes getLong return 0.
		long messageID = extras.getLong("Message I D");
		try {
			setMessage((Messages) MessagesList.getAllInstance().getRowFromKey(messageID));
		} catch (Exception e) {
			// A failure loading or showing the message is reported, and the screen stays open.
			ReturnMessage.showException(this, "Setting message failed", e);
		}

	}

	private void setMessage(Messages message) throws Exception{
		this.message = message;
		TextView subjectTitle = (TextView) findViewById(R.id.subjectTitle);
		TextView fromTitle = (TextView) findViewById(R.id.fromTitle);
        TextView dateTitle = (TextView) findViewById(R.id.dateTitle);
        subjectTitle.setText(LocalisedLabelsList.getTextForLabel("Subject"));
        fromTitle.setText(LocalisedLabelsList.getTextForLabel("From"));
        dateTitle.setText(LocalisedLabelsList.getTextForLabel("Date"));
		TextView subject = (TextView) findViewById(R.id.subject);
		TextView from = (TextView) findViewById(R.id.from);
		TextView body = (TextView) findViewById(R.id.message);
		TextView dateSent = (TextView) findViewById(R.id.date);
		LinearLayout topbuttonlayout = (LinearLayout)findViewById(R.id.topbuttonLayout);

		// Buttons go into horizontal rows nested in topbuttonLayout; this is the first row.
		LinearLayout buttonlayout=new LinearLayout(this);
		buttonlayout.setOrientation(LinearLayout.HORIZONTAL);

		topbuttonlayout.addView(buttonlayout);

		subject.setText(message.getSubject());
		from.setText(message.getSenderDisplayName());
		dateSent.setText(message.getDateSent().getDisplayDateTime());
		body.setText(message.getBody());

		// Each comma-separated response gets a button; a message that accepts responses but lists
		// none gets one Ok button; other messages get no button.
		if ((message.getAcceptResponses() == 1) && (message.getAcceptableResponses().length() > 0)) {
			StringTokenizer st = new StringTokenizer(message.getAcceptableResponses(), ",");
			// i is incremented before each button, reaching 2, 3 and 4 for the first three, so on
			// normal-size or smaller screens a new row starts after every third button.
			int i=1;
			while (st.hasMoreTokens()) {
				String responseOption = st.nextToken();
				i++;
				Button selectButton = new Button(this);

				selectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.th_button1));
                selectButton.setTextColor(getResources().getColor(R.color.white));

				// The response already saved is marked with the pressed drawable and title colour.
				if (responseOption.equals(message.getResponse())) {
					selectButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.th_button1_pressed));
                    selectButton.setTextColor(getResources().getColor(R.color.titleColour));
				}

				selectButton.setText(responseOption);
				selectButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, Util.getTextSize(this));
				selectButton.setTag(responseOption);
				selectButton.setOnClickListener(clickListener);
				buttonlayout.addView(selectButton);

				// Zero width and equal weight 33 make the buttons in a row share its width evenly,
				// each with a 5-pixel right margin.
				LinearLayout.LayoutParams tableRowParams = new TableRow.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
				tableRowParams.setMargins(0, 0, 5, 0);
				tableRowParams.weight = 33;
				selectButton.setLayoutParams(tableRowParams);

				if (Util.isNormalSizeOrSmaller(this) && i > 3) {
					buttonlayout =new LinearLayout(this);
					buttonlayout.setOrientation(LinearLayout.HORIZONTAL);

					topbuttonlayout.addView(buttonlayout);
					i=1;
				}
			}
		} else if (message.getAcceptResponses() == 1) {
			// This button has no tag, so the shared listener stores a null response when it is
			// clicked.
			Button okButton = new Button(this);

			okButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.th_button1));
			okButton.setText(LocalisedLabelsList.getTextForLabel("Ok"));
			okButton.setOnClickListener(clickListener);
			buttonlayout.addView(okButton);
			okButton.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getTextSize(this));
            okButton.setTextColor(getResources().getColor(R.color.white));
        } else if (!message.isRead()){
			// An unread message that takes no response gets a response date and is marked changed
			// offline when opened; its unread flag is left unchanged here.
			message.setResponseDate(new BaseDatasetDate());
            message.setChangedOffline(1);
			try{
		      message.update();
			}catch(Exception e){
				ReturnMessage.showException(getInstance(),"Error saving message", e);
			}
			
		}

		// Labels and values all use the one text size from Util.getTextSize.
		subjectTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getTextSize(this));
		fromTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getTextSize(this));
		dateTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getTextSize(this));
		subject.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getTextSize(this));
		from.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getTextSize(this));
		body.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getTextSize(this));
		dateSent.setTextSize(TypedValue.COMPLEX_UNIT_SP,Util.getTextSize(this));

	}

	private Messages saveMessage() throws Exception{
		// Returns the message being shown without saving anything.
		return message;
	}

}
