/*
 * Shows the user's messages as a list and opens the chosen one in MessageActivity. The list lives
 * in a static field that is loaded lazily by getMessages, which both the activity and its adapter
 * call before they read it. onResume reloads the list when it is missing or empty and then
 * refreshes the view. The static reset clears the list so that the next read loads it again. Each
 * row is built fresh by the adapter, with the subject above the sender and date.
 */
package com.welvatia.chepaudits.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Messages;
import com.welvatia.chepaudits.pojos.MessagesList;

import java.text.ParseException;

public class MessageListActivity extends BaseWelvatiaActivity {
	private ListView list;
	/**
	 * Static, so the loaded list is shared by every instance of this activity and can be cleared
	 * by reset without a reference to one.
	 */
	private static MessagesList messages;
	private MyListAdapter adapter;
	private static MyListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_list);
		WelvaTiaActivity.openDB(this);

		setTitle(LocalisedLabelsList.getTextForLabel("Messages"));

		// hide home and messages buttons
		LinearLayout rightTitleLayout = (LinearLayout) this.findViewById(R.id.rightTitleLayout);
		LinearLayout leftTitleLayout = (LinearLayout) this.findViewById(R.id.leftTitleLayout);

		rightTitleLayout.setVisibility(View.GONE);
		leftTitleLayout.setVisibility(View.GONE);

		list = (ListView) findViewById(R.id.list);
		adapter = new MyListAdapter(this);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				Bundle bundle = new Bundle();
				try {
					// arg2 is the clicked row position, which indexes the same static list the
					// adapter draws from. If the lookup throws, the error is shown and the message
					// screen still starts, with no ID in the bundle.
					bundle.putLong("Message I D", ((Messages)messages.getRow(arg2)).getMessageID());
				} catch (Exception e) {
					ReturnMessage.showException(BaseWelvatiaActivity.getInstance(), "Get Message failed", e);
				}
				
				Intent messageIntent = new Intent(getApplicationContext(), MessageActivity.class);
				
				// Pass the data bundle to the message screen
				messageIntent.putExtras(bundle);
				MessageListActivity.this.startActivity(messageIntent);
				}
		});
		
		
	}

	/**
	 * Loads only when the field is null, so a list that is already loaded is reused as it is. On
	 * failure the error is logged and the field stays null.
	 */
	private void getMessages() {
		if (messages == null) {
			try {
				messages = (MessagesList) MessagesList.getAllInstance();
			} catch (Exception e) {
				Logger.errorLog("Exception Caught", e);
			}
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// getMessages skips loading while the field holds any list, so an empty list must be set
		// to null first or it would never be fetched again.
		if (messages == null || messages.size() == 0) {
			messages = null;
			getMessages();
		}
		
		// The list may have been replaced or cleared while the screen was hidden, so the view is
		// redrawn from it.
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Clears the shared list and drops it, so the next screen to read it loads a fresh copy.
	 */
	public static void reset(){
		if (messages != null) {	
			messages.clear();
			messages = null;
		}
	}

	public class MyListAdapter extends BaseAdapter {
		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
			getMessages();
		}

		/**
		 * Loads the list if needed, so the count comes from the same lazily loaded data.
		 */
		public int getCount() {
			getMessages();
			return messages.size();
		}

		public Object getItem(int position) {
			if (messages == null)
				getMessages();
			return messages.getRow(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (messages == null)
				getMessages();
			Messages mess = (Messages) messages.getRow(position);
			
			
			LinearLayout  ll = new LinearLayout(mContext);
			
			// Vertical, so the subject sits above the sender and date line.
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setMinimumHeight(Util.getAdjustedDimension(40,
					BaseWelvatiaActivity.getInstance()));

				
			// Rows alternate backgrounds by position: row 0 gets selectable_row, row 1
			// selectable_other_row, row 2 selectable_row again.
			if(position % 2 == 0){
				ll.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.selectable_row));
			}else{
				ll.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.selectable_other_row));
			}
			

			TextView tv = new TextView(mContext);
			tv.setSingleLine();
			tv.setTextColor(Color.parseColor("#000000"));
			tv.setPadding(5, 0, 0, 0);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Util.getTextSize(BaseWelvatiaActivity.getInstance()));
			
			TextView tsender = new TextView(mContext);
			tsender.setTextColor(Color.parseColor("#5B5B5B"));
			tsender.setPadding(5, 0, 0, 0);
			tsender.setSingleLine();
			// Sender and date use the base text size minus 2 sp, so they are smaller than the
			// subject.
			tsender.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Util.getTextSize(BaseWelvatiaActivity.getInstance()) - 2);
			
			TextView tdate = new TextView(mContext);
			tdate.setTextColor(Color.parseColor("#5B5B5B"));
			tdate.setPadding(5, 0, 5, 0);
			tdate.setSingleLine();
			tdate.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					Util.getTextSize(BaseWelvatiaActivity.getInstance()) - 2);

			tv.setText(mess.getSubject());
			tsender.setText(mess.getSenderDisplayName());
			tdate.setText(mess.getStrDateSent());
			try {
				// Unread messages get a bold subject. If the read state can't be parsed, the error
				// is logged and the subject stays in normal weight.
				if (!mess.isRead()) {
					tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
				}
			} catch (ParseException e) {
				Logger.errorLog("Exception Caught", e);
			}
			
					
			
			ll.addView(tv);
			LinearLayout senderll = new LinearLayout(mContext);
			// Horizontal, so the sender and date sit side by side.
			senderll.setOrientation(LinearLayout.HORIZONTAL);
			// Width 0 with weights 80 and 20 splits the row's width between sender and date in a 4
			// to 1 ratio.
			LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsName.weight = 80;
			
			tsender.setLayoutParams(paramsName);

			LinearLayout.LayoutParams paramsNumber = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			paramsNumber.weight = 20;
			tdate.setLayoutParams(paramsNumber);
			
			senderll.addView(tsender);
			
			tdate.setGravity(Gravity.RIGHT);
			
			senderll.addView(tdate);
			
			ll.addView(senderll);
			
			return ll;
		}
	}
}
