/*
 * Shows the app's main menu. Four buttons open the audits, messages, settings and support screens,
 * one icon starts a sync and another asks the user to confirm logout. When launched with the "Exit
 * me" extra, the activity finishes at once instead of building the screen. Logout turns off
 * keep-logged-in, writes the saved credentials, resets the current region, starts WelvaTiaActivity
 * with that same extra and calls BaseWelvatiaActivity.exit(). onResume relabels the buttons,
 * refreshes the unread badge and locks small screens to portrait, and onPause releases the lock
 * back to sensor orientation.
 */
package com.welvatia.chepaudits.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.dataaccess.SavedParameters;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.ChepRegionList;
import com.welvatia.chepaudits.pojos.MessagesList;

import java.io.FileNotFoundException;
import java.io.IOException;

public class TopMenuActivity extends BaseWelvatiaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		super.onCreate(savedInstanceState, false);

		// An intent with "Exit me" set to true closes this screen without building its view; the
		// logout path below sends the same extra to WelvaTiaActivity.
		if (getIntent().getBooleanExtra("Exit me", false)) {
			finish();
			return;

		} else {

			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.top_menu);

			ImageView logoutIcon = (ImageView) findViewById(R.id.imageView2);
			logoutIcon.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					AlertDialog.Builder alert_box = new AlertDialog.Builder(
							BaseWelvatiaActivity.getInstance());

					alert_box
							.setTitle(LocalisedLabelsList
									.getTextForLabel("Are you sure you want to Log Out?"));
					alert_box.setPositiveButton(
							LocalisedLabelsList.getTextForLabel("Logout"),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Keep-logged-in is set to "false" before
									// writeUsernamePassword is called, so the write stores the
									// changed value.
									SavedParameters.getCurrentSavedParameters(
											BaseWelvatiaActivity.getInstance())
											.setKeepLoggedIn("false");
									SavedParameters.getCurrentSavedParameters(
											BaseWelvatiaActivity.getInstance())
											.writeUsernamePassword(
													BaseWelvatiaActivity
															.getInstance());

									// A failure to clear the region is only logged, so the logout
									// continues.
									try {
										ChepRegionList.setCurrentRegion(null,
												BaseWelvatiaActivity
														.getInstance());
									} catch (FileNotFoundException ex) {
										Logger.errorLog("Exception Caught", ex);
									} catch (IOException ioe) {
										Logger.errorLog("Exception Caught", ioe);
									}

									Intent i = new Intent(
											BaseWelvatiaActivity.getInstance(),
											WelvaTiaActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									i.putExtra("Exit me", true);
									startActivity(i);

									BaseWelvatiaActivity.exit();

								}
							});

					alert_box.setNegativeButton(
							LocalisedLabelsList.getTextForLabel("Cancel"),
							new DialogInterface.OnClickListener() {
								// Cancel only closes the dialog.
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});

					alert_box.create().show();

				}
			});

			ImageView synchIcon = (ImageView) findViewById(R.id.imageView3);
			synchIcon.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					BaseWelvatiaActivity.doSynch();

				}

			});

			// The button labels are set in onResume, not here.
			Button auditsButton = (Button) findViewById(R.id.callsButton);
			Button messageButton = (Button) findViewById(R.id.messagesButton);
			Button settingsButton = (Button) findViewById(R.id.settingsButton);
			Button supportButton = (Button) findViewById(R.id.supportButton);

			// Each of the four buttons starts its screen without flags, on top of this one, so
			// Back returns to this menu.
			auditsButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Intent i = new Intent(BaseWelvatiaActivity.getInstance(),
							AuditMenuActivity.class);

					BaseWelvatiaActivity.getInstance().startActivity(i);

				}
			});

			messageButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Intent i = new Intent(BaseWelvatiaActivity.getInstance(),
							MessageListActivity.class);

					BaseWelvatiaActivity.getInstance().startActivity(i);

				}
			});

			settingsButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Intent i = new Intent(BaseWelvatiaActivity.getInstance(),
							OptionsActivity.class);

					BaseWelvatiaActivity.getInstance().startActivity(i);

				}
			});

			supportButton.setOnClickListener(new OnClickListener() {

				public void onClick(View arg0) {
					Intent i = new Intent(BaseWelvatiaActivity.getInstance(),
							SupportMenuActivity.class);

					BaseWelvatiaActivity.getInstance().startActivity(i);

				}
			});
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// Release the portrait lock when leaving this screen

		int orientation = this.getRequestedOrientation();

		// Requesting sensor orientation lets the next screen rotate freely; onResume sets portrait
		// again on the way back.
		if (orientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		Button noMessages = (Button) findViewById(R.id.noMessages);

		try {
			// Labelled on every resume, so a language chosen in the settings shows on the way back.
			((Button) findViewById(R.id.callsButton))
					.setText(LocalisedLabelsList.getTextForLabel("Audits"));
			((Button) findViewById(R.id.messagesButton)).setText(LocalisedLabelsList
					.getTextForLabel("Messages"));
			((Button) findViewById(R.id.settingsButton)).setText(LocalisedLabelsList
					.getTextForLabel("Settings"));
			((Button) findViewById(R.id.supportButton)).setText(LocalisedLabelsList
					.getTextForLabel("Support"));

			// The unread badge is refreshed on each resume, so messages read elsewhere are shown
			// correctly when the user returns.
			if (MessagesList.anyUnread()) {
				noMessages.setText(MessagesList.getUnreadCount());
				noMessages.setVisibility(View.VISIBLE);
			} else {
				// GONE, so the unread badge takes up no layout space.
				noMessages.setVisibility(View.GONE);
			}

			// Lock into portrait mode on normal-sized or smaller screens
			int orientation = this.getRequestedOrientation();

			// Portrait is forced only on devices that Util reports as normal size or smaller;
			// larger screens keep whatever orientation is requested.
			if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
					&& Util.isNormalSizeOrSmaller(this)) {
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}

		} catch (Exception ex) {
			// A failure in any of the steps above is logged and shown in a dialog, and the menu
			// stays open.
			Logger.errorLog("Error retrieving Calls", ex);

			ReturnMessage.showException(this, "Error retrieving Calls", ex);

		}

	}

}
