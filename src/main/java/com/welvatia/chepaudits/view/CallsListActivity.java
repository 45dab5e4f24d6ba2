/*
 * Lists the current audit calls as a four-column table of date/time, plant, activity and batch,
 * and lets the user view, continue or delete one. Each row carries its Calls object as its tag.
 * Clicking a row copies that object into selectedCall and tints the row's cells. The buttons act
 * on selectedCall once hasSelectedRow confirms a row is chosen. View and Continue register the
 * call and its questionnaire as current before opening another screen, while Delete clears the
 * call's answers and removes its row.
 */
package com.welvatia.chepaudits.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;

import java.util.Iterator;

public class CallsListActivity extends BaseWelvatiaActivity {

	/**
	 * Call behind the last clicked row; it is null until a row is clicked and again after that
	 * call is deleted, and while null the buttons show the selection prompt instead of acting.
	 */
	private Calls selectedCall;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No Title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, false);

		// Content is set only after the window feature request, because Android rejects feature
		// requests once content has been added.
		setContentView(R.layout.calls_list);
		WelvaTiaActivity.openDB(this);

		try {
			TableLayout calls = (TableLayout) findViewById(R.id.tableView);
			TextView title = (TextView) findViewById(R.id.titleView);
			// The same title value from CallsList also decides, at the end of onCreate, whether
			// Delete and Continue are hidden.
			title.setText(LocalisedLabelsList.getTextForLabel(CallsList.getCallsActivityTitle()));

			// Stretching and shrinking all columns makes the four columns share the table width,
			// with long text wrapping inside each two-line cell.
			calls.setStretchAllColumns(true);
			calls.setShrinkAllColumns(true);
			CallsList list = CallsList.getCurrentCallList(this);

			Iterator it = list.iterator();
			while (it.hasNext()) {
				Calls call = (Calls) it.next();
				AnswersList answers = call.getAnswers();

				TableRow tr = new TableRow(this);

				// The tag links the row back to its call; the click handler reads it, and the
				// delete handler matches rows to the selected call by reference through it.
				tr.setTag(call);
				tr.setOnClickListener(new View.OnClickListener() {
					//先把Table全部背景色释放
					private void resetTableRows() {
						TableLayout table = (TableLayout) findViewById(R.id.tableView);
						// Starts at child 1, so the table's first child is never cleared; every
						// other row's cells lose their filter and are redrawn.
						for (int row = 1; row < table.getChildCount(); row++) {
							TableRow childRow = (TableRow) table.getChildAt(row);
							for (int col = 0; col < childRow.getChildCount(); col++) {
								childRow.getChildAt(col).getBackground().clearColorFilter();
								childRow.getChildAt(col).invalidate();
							}
						}

					}

					// 遍历所有列，点击一行全部变色
					public void onClick(View v) {
						resetTableRows();
						TableRow selectTableRow = (TableRow) v;
						selectedCall = (Calls) selectTableRow.getTag();
						
						for (int col = 0; col < selectTableRow.getChildCount(); col++) {
							// DARKEN keeps the darker of yellow and each background pixel, so a
							// white fill turns yellow while darker borders of the cell drawable
							// stay.
							selectTableRow.getChildAt(col).getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.DARKEN);
							selectTableRow.getChildAt(col).invalidate();
						}
					}
				});
				tr.setBackgroundColor(Color.WHITE);
				tr.setFocusable(true);
				tr.setFocusableInTouchMode(true);
				calls.addView(tr);

				// Cells go in header order, and a missing answer leaves an empty cell rather than
				// none, so every row keeps four cells.
				TextView c1 = getTextView();
				if (answers.getDateTimeAnswer() != null) {
					c1.setText(answers.getDateTimeAnswer().getBestTextAnswer());
				}
				tr.addView(c1);
				TextView c2 = getTextView();
				if (answers.getPlant() != null) {
					c2.setText(answers.getPlant().getBestTextAnswer());
				}
				tr.addView(c2);
				TextView c3 = getTextView();
				if (answers.getActivity() != null) {
                    String text=answers.getActivity().getBestTextAnswer();
					// Only text after the first hyphen is shown: "12-Mixing" becomes "Mixing";
					// with no hyphen indexOf gives -1, so substring(0) keeps the whole text.
					c3.setText(text.substring(text.indexOf("-")+1));
				}
				tr.addView(c3);
				TextView c4 = getTextView();
				if (answers.getBatch() != null) {
                    String text=answers.getBatch().getBestTextAnswer();
					c4.setText(text.substring(text.indexOf("-")+1));
				}
				tr.addView(c4);

			}

			TextView dateTimeHeader = (TextView) findViewById(R.id.dateTimeHeader);
			TextView plantHeader = (TextView) findViewById(R.id.plantHeader);
			TextView activityHeader = (TextView) findViewById(R.id.activityHeader);
			TextView batchHeader = (TextView) findViewById(R.id.batchHeader);

			// Header and button captions in the layout act as label keys; each current text is
			// looked up and replaced with its localised form.
			dateTimeHeader.setText(LocalisedLabelsList.getTextForLabel(dateTimeHeader.getText().toString()));
			plantHeader.setText(LocalisedLabelsList.getTextForLabel(plantHeader.getText().toString()));
			activityHeader.setText(LocalisedLabelsList.getTextForLabel(activityHeader.getText().toString()));
			batchHeader.setText(LocalisedLabelsList.getTextForLabel(batchHeader.getText().toString()));

			final Button home = (Button) findViewById(R.id.home);

			final Button view = (Button) findViewById(R.id.view);

			final Button cont = (Button) findViewById(R.id.continue_button);

			final Button delete = (Button) findViewById(R.id.delete);

			home.setText(LocalisedLabelsList.getTextForLabel(home.getText().toString()));
			view.setText(LocalisedLabelsList.getTextForLabel(view.getText().toString()));
			cont.setText(LocalisedLabelsList.getTextForLabel(cont.getText().toString()));
			delete.setText(LocalisedLabelsList.getTextForLabel(delete.getText().toString()));

			home.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getInstance(), AuditMenuActivity.class);
					getInstance().startActivity(intent);
					// Finishing keeps this list off the back stack after returning to the audit
					// menu.
					finish();
				}

			});

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!hasSelectedRow()) {
						return;
					}

					// View opens the call read-only, and Continue sets the flag back to false, so
					// the flag reflects the last button used.
					selectedCall.setReadonly(true);
					CallsList.setCurrentCall(selectedCall, getInstance());
					try {
						// A failure setting the questionnaire is only logged; the next screen
						// still opens with the call already set as current.
						QuestionnairesList.setCurrentQuestionnaire(selectedCall.getQuestionnaire(), getInstance());

					} catch (Exception e1) {
						Logger.errorLog("Exception Caught", e1);
					}
					Intent intent = new Intent(getInstance(), AuditSetupActivity.class);
					getInstance().startActivity(intent);

				}
			});

			cont.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (!hasSelectedRow()) {
						return;
					}

					selectedCall.setReadonly(false);
					CallsList.setCurrentCall(selectedCall, getInstance());
					try {
						QuestionnairesList.setCurrentQuestionnaire(selectedCall.getQuestionnaire(), getInstance());

					} catch (Exception e1) {
						Logger.errorLog("Exception Caught", e1);
					}
					Intent intent = new Intent(getInstance(), AuditSetupActivity.class);

					// The default is AuditSetupActivity; a call paused on one of four known
					// screens reopens there, and any other paused value keeps the default.
					if (selectedCall.getPausedScreen() == Calls.PAUSED_SCREEN_MATGRAPHICS) {
						intent = new Intent(getInstance(), MaterialGraphicActivity.class);
					} else if (selectedCall.getPausedScreen() == Calls.PAUSED_SCREEN_SUMMARY) {
						intent = new Intent(getInstance(), AuditSummaryActivity.class);
					} else if (selectedCall.getPausedScreen() == Calls.PAUSED_SCREEN_BATCHQUAL) {
						intent = new Intent(getInstance(), BatchQualityActivity.class);
					} else if (selectedCall.getPausedScreen() == Calls.PAUSED_SCREEN_SIGNATURE) {
						intent = new Intent(getInstance(), SignatureScreenActivity.class);
					}

					getInstance().startActivity(intent);

				}
			});

			delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!hasSelectedRow()) {
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
					builder.setTitle(LocalisedLabelsList.getTextForLabel("Do you want to delete this Audit?"));
					// The items are ordered No then Yes, so which == 1 means Yes; choosing No does
					// nothing.
					builder.setItems(new CharSequence[] { LocalisedLabelsList.getTextForLabel("No"), LocalisedLabelsList.getTextForLabel("Yes") }, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 1) {

								try {
									// The call record itself is kept: its answers are deleted,
									// status reset to not completed and changedOffline set to 0,
									// and update() then persists it.
									selectedCall.getAnswers().deleteAll();
									selectedCall.setStatus(Calls.STATUS_NOT_COMPLETED);
									selectedCall.setChangedOffline(0);
									selectedCall.update();

									TableLayout calls = (TableLayout) findViewById(R.id.tableView);

									for (int row = 0; row < calls.getChildCount(); row++) {
										TableRow childRow = (TableRow) calls.getChildAt(row);
										if (childRow.getTag() == selectedCall) {
											calls.removeView(childRow);
										}
									}
									// The deleted audit can no longer be viewed or continued.
									selectedCall = null;
								} catch (Exception e) {
									Logger.errorLog("Exception Caught", e);
								}
							}
						}
					});
					builder.create();
					builder.show();

				}
			});

			// Sent and completed lists leave only Home and View usable; INVISIBLE keeps the hidden
			// buttons' space, so the bar does not shift.
			if (CallsList.getCallsActivityTitle().equals(CallsList.SENT_TITLE) || CallsList.getCallsActivityTitle().equals(CallsList.COMPLETED_TITLE)) {
				delete.setVisibility(View.INVISIBLE);
				cont.setVisibility(View.INVISIBLE);
			}

		} catch (Exception e) {
			Logger.errorLog("Error gettting current Group", e);
			finish();
		}

	}

	
	
	/**
	 * Returns true once a row has been clicked; otherwise shows a one-button prompt and returns
	 * false, so each button handler stops early.
	 */
	protected boolean hasSelectedRow() {
		if (selectedCall == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getInstance());
			builder.setTitle(LocalisedLabelsList.getTextForLabel("Please select an audit?"));
			builder.setItems(new CharSequence[] { LocalisedLabelsList.getTextForLabel("Ok") }, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.create();
			builder.show();
			return false;
		}

		return true;
	}

	/**
	 * Builds one cell: black text, the cell_shape drawable as background, which the row highlight
	 * tints, and a fixed two-line height.
	 */
	private TextView getTextView() {
		TextView textView = new TextView(this);
		textView.setTextColor(Color.BLACK);
		textView.setBackgroundColor(Color.WHITE);
		textView.setPadding(2, 2, 2, 2);
		textView.setBackgroundResource(R.drawable.cell_shape);
		textView.setLines(2);
		return textView;
	}

	private void getCalls() throws Exception {
	}

	public void onResume() {
		super.onResume();
		try {
			getCalls();
		} catch (Exception e) {
			ReturnMessage.showException(this, "Failed to Load Calls", e);
		}
		// On normal-size or smaller screens the list is held in portrait while visible, and
		// onPause releases it.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && Util.isNormalSizeOrSmaller(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void onPause() {
		super.onPause();
		// allow all screen orientations again
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * Gives each row's four cells a minimum width equal to the matching cell's measured width in
	 * the first row; it needs four cells per row and a finished layout pass.
	 */
	private void setLayoutHeights() {
		TableLayout calls = (TableLayout) findViewById(R.id.tableView);
		TableRow firstRow = (TableRow) calls.getChildAt(0);

		for (int row = 0; row < calls.getChildCount(); row++) {
			TableRow childRow = (TableRow) calls.getChildAt(row);

			childRow.getChildAt(0).setMinimumWidth(firstRow.getChildAt(0).getMeasuredWidth());
			childRow.getChildAt(1).setMinimumWidth(firstRow.getChildAt(1).getMeasuredWidth());
			childRow.getChildAt(2).setMinimumWidth(firstRow.getChildAt(2).getMeasuredWidth());
			childRow.getChildAt(3).setMinimumWidth(firstRow.getChildAt(3).getMeasuredWidth());

		}

	}

}
