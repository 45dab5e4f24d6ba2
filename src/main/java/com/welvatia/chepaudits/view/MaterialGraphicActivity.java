/*
 * Records pallet defects for an audit on a drawn pallet image, one numbered pallet at a time, and
 * stores each entry as answers of the current call on the "Material Graphic Screen" form. onCreate
 * loads the pallet layout from a CSV chosen by the material-graphic answer, falling back to a
 * bundled default. It also localises the labels and wires the element-defect, full-defect,
 * operator, menu, next, previous and delete buttons. Image taps are caught in dispatchTouchEvent,
 * resolved to an element by the Pallet and written or removed through setAnswers or deleteAnswers,
 * after which drawImage rebuilds the bitmap and its labels. palletNumber selects whose answers are
 * read and written, while currentChoice and currentFullDefectChoice hold the chosen defect types.
 * The summary form's sample size is raised to 1 if it is not positive, incremented for each new
 * pallet and decremented on delete.
 */
package com.welvatia.chepaudits.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.Pallet;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.ChepBaseRegionType;
import com.welvatia.chepaudits.pojos.ChepElementDefectTypeList;
import com.welvatia.chepaudits.pojos.ChepFullDefectTypeList;
import com.welvatia.chepaudits.pojos.ChepOperatorList;
import com.welvatia.chepaudits.pojos.ChepOperatorType;
import com.welvatia.chepaudits.pojos.ChepRegionList;
import com.welvatia.chepaudits.pojos.FormItems;
import com.welvatia.chepaudits.pojos.FormItemsList;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.QuestionChoices;
import com.welvatia.chepaudits.pojos.QuestionChoicesList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.questions.AndroidQuestionNumeric;
import com.welvatia.chepaudits.questions.AndroidQuestionSingleChoice;
import com.welvatia.chepaudits.questions.AndroidQuestionText;
import com.welvatia.chepaudits.questions.AndroidQuestionYesNo;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MaterialGraphicActivity extends BaseWelvatiaActivity
{
	/**
	 * One-based number of the pallet on screen; it is passed to getAnswersForPallet and written
	 * into every "Pallet Number" answer this class creates.
	 */
	private int palletNumber = 1;
	private TextView number;
	private Button operator;
	private Button fullDefect;
	/**
	 * Drawing and hit-test model built from the CSV; it is replaced by pallet.copy() on every
	 * pallet change, after which getAllAnswersForPallet sets its affected elements for the new
	 * number.
	 */
	private Pallet pallet;
	private ImageView imageView;
	private FormItemsList items;
	private Forms form;
	private String currentElementName;
	private int currentElementType;
	/**
	 * Element defect type picked by the user or auto-picked when only one exists; image taps are
	 * refused while it is null, and its ident and ID become the Element Defect answer.
	 */
	private QuestionChoices currentChoice;
	/**
	 * Set either from the full-defect picker or from a stored answer in getAllAnswersForPallet;
	 * setFullDefectAnswers reads it, so it must be set before any full-defect write.
	 */
	private QuestionChoices currentFullDefectChoice;
	/**
	 * Not final because onCreate replaces these with localised text; later checks compare button
	 * text against the localised values.
	 */
	private String FULL_DEFECT_LABEL = "Full Defect";
	private String ELEMENT_DEFECT_LABEL = "Element Defect";
	private String OPERATOR_LABEL = "Operator";
	/**
	 * Suffix appended to the full-defect button text and to labels of critical element defects;
	 * endsWith on it decides the full-defect button's critical state.
	 */
	private final String FULL_DEFECT_INDICATOR = "-c";
	/**
	 * Text restored on the element button after moving to a new pallet: the localised generic
	 * label when several choices exist, or the single choice's prefix otherwise.
	 */
	private String defaultElementLabel;
	/**
	 * Its hit rectangle bounds the tap area: a release at or below its top is not treated as a tap
	 * on the image.
	 */
	private LinearLayout bottomButtonBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must run before setContentView, since Android only accepts window features before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState,false);
		setContentView(R.layout.mat_graphics);

		TextView t = (TextView)findViewById(R.id.titleView);
		t.setText(LocalisedLabelsList.getTextForLabel(t.getText().toString()));

		// The screen size is handed to every Pallet constructor below.
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		try
		{

			CallsList.getCurrentCall(MaterialGraphicActivity.this).setAnswers(null);

			// Every question looked up in this class uses this form and the items list built from
			// it.
			form = FormsList.getFromIdentifier("Material Graphic Screen");

			items = getFormItemsList(form, MaterialGraphicActivity.this);

			Button element = (Button)findViewById(R.id.element_defect);
			fullDefect = (Button)findViewById(R.id.full_defect);
			Button menu = (Button)findViewById(R.id.options);
			operator = (Button)findViewById(R.id.operator);
			Button next = (Button)findViewById(R.id.next);
			Button delete = (Button)findViewById(R.id.delete);
			Button back = (Button)findViewById(R.id.previous);
			number = (TextView)findViewById(R.id.number);

			// The label fields are localised before being put on the buttons, so the later equals
			// and endsWith checks compare like with like.
			OPERATOR_LABEL = LocalisedLabelsList.getTextForLabel(OPERATOR_LABEL);
			ELEMENT_DEFECT_LABEL = LocalisedLabelsList.getTextForLabel(ELEMENT_DEFECT_LABEL);
			FULL_DEFECT_LABEL = LocalisedLabelsList.getTextForLabel(FULL_DEFECT_LABEL);

			fullDefect.setText(FULL_DEFECT_LABEL);
			operator.setText(OPERATOR_LABEL);
			element.setText(ELEMENT_DEFECT_LABEL);

			fullDefect.setText(LocalisedLabelsList.getTextForLabel(fullDefect.getText().toString()));
			menu.setText(LocalisedLabelsList.getTextForLabel(menu.getText().toString()));
			next.setText(LocalisedLabelsList.getTextForLabel(next.getText().toString()));
			back.setText(LocalisedLabelsList.getTextForLabel(back.getText().toString()));
			delete.setText(LocalisedLabelsList.getTextForLabel(delete.getText().toString()));

			bottomButtonBar = (LinearLayout)findViewById(R.id.bottomButtonBar);

			// Menu choices: index 0 opens the summary, 1 returns to setup, 2 pauses the audit, and
			// 3 (Cancel) only closes the dialog.
			menu.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseWelvatiaActivity.getInstance());

					try
					{
						String pauseLabel = LocalisedLabelsList.getTextForLabel("Pause");
						// On a read-only call the third entry reads "Exit" but still triggers the
						// same pause action at index 2.
						if (CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).isReadonly())
							pauseLabel = LocalisedLabelsList.getTextForLabel("Exit");
						
						builder.setItems(new CharSequence[] { LocalisedLabelsList.getTextForLabel("Finish"), LocalisedLabelsList.getTextForLabel("Back"),
								pauseLabel, LocalisedLabelsList.getTextForLabel("Cancel") }, new DialogInterface.OnClickListener()	
						{
							public void onClick(DialogInterface dialog, int which)
							{
								if (which == 0)
								{
									Intent myIntent = new Intent(BaseWelvatiaActivity.getInstance(), AuditSummaryActivity.class);
									BaseWelvatiaActivity.getInstance().startActivity(myIntent);
									finish();
								}
								else if (which == 1)
								{
									Intent myIntent = new Intent(BaseWelvatiaActivity.getInstance(), AuditSetupActivity.class);
									BaseWelvatiaActivity.getInstance().startActivity(myIntent);
									finish();
								}
								else if (which == 2)
								{
									AuditSetupActivity.pauseAudit(Calls.PAUSED_SCREEN_MATGRAPHICS);
								}
							}
						});
					}
					catch (Exception e1)
					{
						Logger.errorLog("Exception Caught", e1);
					}
					// The dialog is shown even if building its items failed; the exception is only
					// logged.
					builder.create();
					builder.show();
				}
			});

			// Answers for the whole call, not one pallet; used for the material graphic, audit
			// type, activity and pallet count.
			AnswersList possibles = CallsList.getCurrentCall(MaterialGraphicActivity.this).getAnswers();

			String code = possibles.getMaterialGraphic().getBestTextAnswer();

			try
			{
				// The part after the first "-" plus ".csv" names the file, e.g. "AA-BB" gives
				// "BB.csv"; with no "-", indexOf returns -1 and the whole text is kept.
				code = code.substring(code.indexOf("-") + 1) + ".csv";
				imageView = (ImageView)findViewById(R.id.palletImageView);
				try
				{

					// Read from the app's external Downloads files directory; any failure, whether
					// opening or parsing, falls back to the bundled Default.csv asset.
					InputStream in = new FileInputStream(BaseWelvatiaActivity.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/"
							+ code);

					// The finally block closes the stream even when the Pallet constructor throws.
					try {
						pallet = new Pallet(in, width, height);
					} finally {
						in.close();
					}
				}
				catch (Exception exception)
				{
					Logger.errorLog("Failed to open material file", exception);

					InputStream in = getAssets().open("Default.csv");

					try {
						pallet = new Pallet(in, width, height);
					} finally {
						in.close();
					}
				}
			}

			catch (Exception exception)
			{
				// If the default asset also fails, the error is only logged and pallet remains
				// unset.
				Logger.errorLog("Failed to create material file", exception);
			}

			
			// Resuming starts on the pallet count already entered, e.g. 3 entered pallets opens
			// pallet 3; with none, pallet 1 is created with a fresh form item holding its Pallet
			// Number answer.
			palletNumber = possibles.getPalletAnswers().getTotalEnteredPallets(); 
			if (palletNumber == 0)
			{
				palletNumber = 1;
				FormItems item = getNextFormItem();

				setPalletAnswer(item);
			}
			
			number.setText(String.valueOf(palletNumber));

			// A null argument makes it fetch the answers for palletNumber itself.
			getAllAnswersForPallet(null);

			// The sample size is forced to 1 when not positive, so at least the first pallet is
			// counted; as everywhere here, hasActuallyChanged follows each setAnswer.
			AndroidQuestionNumeric q = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion(AuditSummaryActivity.SAMPLE_SIZE, FormsList.getFromIdentifier(AuditSummaryActivity.FORM_NAME));

			q.getQuestion().setMinimum(0);

			double sampleSize = q.getNumericAnswer();
			if (sampleSize <= 0)
			{
				q.setAnswer(1);
				q.hasActuallyChanged();
			}
			drawImage();
			final AndroidQuestionSingleChoice elementDefectQuestion = (AndroidQuestionSingleChoice)QuestionFactory.getAndroidQuestion(
					(FormItems)items.getRow(0), "Element Defect", form);

			// The element defect choices depend on the audit type, activity and material graphic
			// answers, and the click handler reloads them on each press.
			ChepElementDefectTypeList choiceList = ChepElementDefectTypeList.getChepElementDefectList(
					possibles.getAuditType().getBestTextAnswer(),
					possibles.getActivity().getBestTextAnswer(),
					possibles.getMaterialGraphic().getBestTextAnswer());
			
			final QuestionChoicesList c = choiceList.getQuestionChoices();
			// With several choices the button opens a picker; otherwise the single row is chosen
			// at once and the button shows its prefix without a picker.
			if (c.size() > 1)
			{
				defaultElementLabel = ELEMENT_DEFECT_LABEL;
				element.setOnClickListener(new OnClickListener()
				{
					public void onClick(View v)
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(BaseWelvatiaActivity.getInstance());

						builder.setTitle(LocalisedLabelsList.getTextForLabel("Element Defect Menu"));

						try
						{

							AndroidQuestionSingleChoice elementDefectQuestion = (AndroidQuestionSingleChoice)QuestionFactory.getAndroidQuestion(
									(FormItems)items.getRow(0), "Element Defect", form);

							AnswersList possibles = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).getAnswers();

							ChepElementDefectTypeList choiceList = ChepElementDefectTypeList.getChepElementDefectList(
									possibles.getAuditType().getBestTextAnswer(),
									possibles.getActivity().getBestTextAnswer(),
									possibles.getMaterialGraphic().getBestTextAnswer());
							final QuestionChoicesList c = choiceList.getQuestionChoices();

							builder.setItems(c.getCharArray(), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										QuestionChoices qc = (QuestionChoices)c.getRow(which);
										currentChoice = qc;
										String identifier = qc.getIdentifier();

										// The button shows the identifier up to its first "-",
										// e.g. "AB-x" gives "AB"; an identifier without "-" makes
										// substring throw, which is logged and leaves
										// currentChoice already set.
										String elementDefect = identifier.substring(0, identifier.indexOf("-"));

										element.setText(elementDefect);
									}
									catch (Exception e)
									{
										Logger.errorLog("Exception Caught", e);
									}
								}
							});
						}
						catch (Exception e)
						{
							Logger.errorLog("Exception Caught", e);
						}
						builder.create();
						builder.show();
					}
				});
			}
			else
			{
				QuestionChoices qc = (QuestionChoices)c.getRow(0);
				currentChoice = qc;
				// getRow(0) may give null when there are no choices, leaving currentChoice null so
				// image taps are refused.
				if (qc != null)
				{
					String identifier = qc.getIdentifier();

					String elementDefect = identifier.substring(0, identifier.indexOf("-"));

					element.setText(elementDefect);
					defaultElementLabel = elementDefect;
				}
			}

			// Operator picker: entry 0 opens free-text input, and entry n maps to row n-1 of the
			// operator list for this plant and shift.
			operator.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseWelvatiaActivity.getInstance());

					builder.setTitle(LocalisedLabelsList.getTextForLabel("Select Operator"));

					try
					{
						String region = ChepRegionList.getCurrentRegion(BaseWelvatiaActivity.getInstance()).getCode();

						AnswersList possibles = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).getAnswers();
						ChepOperatorList cList = ChepOperatorList.getListForPlant(possibles.getPlant().getTextAnswer(), possibles.getShift()
								.getTextAnswer());
						final ChepOperatorList c = cList;

						builder.setItems(cList.getCodeCharSequenceList(), new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								try
								{

									if (which == 0)
									{
										final EditText edt = new EditText(BaseWelvatiaActivity.getInstance());

										AlertDialog.Builder builder = new AlertDialog.Builder(BaseWelvatiaActivity.getInstance());
										builder.setTitle(LocalisedLabelsList.getTextForLabel("Input Operator"));
										builder.setView(edt);
										builder.setPositiveButton(LocalisedLabelsList.getTextForLabel("OK"), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id)
											{
												// The typed text becomes the button text first,
												// because setOperatorAnswers stores whatever the
												// button shows.
												String value = edt.getText().toString();
												operator.setText(value);
												ChepOperatorType newType = new ChepOperatorType(value, "", "");
												try
												{
													AnswersList possibles = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).getAnswers();

													String region = ChepRegionList.getCurrentRegion(BaseWelvatiaActivity.getInstance()).getCode();

													newType.setPlant(possibles.getPlant().getTextAnswer());
													newType.setShifts(possibles.getShift().getTextAnswer());

													// The typed operator is added to the shared operator
													// list with this call's plant and shift.
													ChepOperatorList.getAllInstance().add(newType);
													// Each selection takes a new form item;
													// setOperatorAnswers deletes the pallet's previous
													// operator item, so only one remains.
													FormItems item = getNextFormItem();

													setOperatorAnswers(item);
												}
												catch (Exception e)
												{
													Logger.errorLog("Exception Caught", e);
												}
												// The keyboard is hidden on both OK and Cancel,
												// since the EditText may have raised it.
												InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
											}
										});
										builder.setNegativeButton(LocalisedLabelsList.getTextForLabel("Cancel"), new DialogInterface.OnClickListener()
										{
											public void onClick(DialogInterface dialog, int id)
											{
												InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
											}
										});
										builder.create();
										builder.show();
									}
									else
									{
										ChepBaseRegionType q = (ChepBaseRegionType)c.getRow(which - 1);

										operator.setText(q.getCode());
										FormItems item = getNextFormItem();

										setOperatorAnswers(item);
									}
								}
								catch (Exception e1)
								{
									Logger.errorLog("Exception Caught", e1);
								}
							}
						});
					}
					catch (Exception e)
					{
						Logger.errorLog("Exception Caught", e);
					}
					builder.create();
					builder.show();
				}
			});

			// The label drives three states: equal to FULL_DEFECT_LABEL means none, so the picker
			// opens; a plain value means chosen and non-critical, and a tap marks it critical with
			// "-c"; a "-c" value means critical, and a tap deletes the full defect.
			fullDefect.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					String label = (String)fullDefect.getText();
					if (label.equals(FULL_DEFECT_LABEL))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(BaseWelvatiaActivity.getInstance());

						builder.setTitle(LocalisedLabelsList.getTextForLabel("Select Defect"));
						try
						{
							AndroidQuestionSingleChoice fullDefectQuestion = (AndroidQuestionSingleChoice)QuestionFactory.getAndroidQuestion(
									(FormItems)items.getRow(0), "Full Defect", form);

							AnswersList possibles = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).getAnswers();
							ChepFullDefectTypeList choiceList = ChepFullDefectTypeList.getChepFullDefectList(
									possibles.getAuditType().getBestTextAnswer(),
									possibles.getActivity().getBestTextAnswer(),
									possibles.getMaterialGraphic().getBestTextAnswer());
							final QuestionChoicesList c = choiceList.getQuestionChoices();

							builder.setItems(c.getCharArray(), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									try
									{
										// A pick from the list is stored with the critical answer
										// NO and the button pressed.
										QuestionChoices qc = (QuestionChoices)c.getRow(which);
										currentFullDefectChoice = qc;
										String identifier = qc.getIdentifier();
										String fullDefectValue = identifier.substring(0, identifier.indexOf("-"));
										fullDefect.setPressed(true); 
										fullDefect.setText(fullDefectValue);
										FormItems item = getNextFormItem();
										setFullDefectAnswers(item, false);
									}
									catch (Exception e)
									{
										Logger.errorLog("Exception Caught", e);
									}
								}
							});
						}
						catch (Exception e)
						{
							Logger.errorLog("Exception Caught", e);
						}

						builder.create();
						builder.show();
					}
					else
					{
						try
						{

							// The pallet's existing full-defect answer supplies the form item, so
							// the toggle rewrites or deletes that same item instead of making a
							// new one.
							Answers fullDefectAnswer = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).getAnswers()
									.getAnswersForPallet(palletNumber).getFullDefect();
							FormItems item = items.getForFormAndItem(form, fullDefectAnswer.getItem());

							if (label.endsWith(FULL_DEFECT_INDICATOR))
							{
								fullDefect.setText(FULL_DEFECT_LABEL);
								fullDefect.setSelected(false);
								fullDefect.setText(FULL_DEFECT_LABEL);
								deleteFullDefectAnswers(item); 
							}
							else
							{
								fullDefect.setText(label + FULL_DEFECT_INDICATOR);
								fullDefect.setPressed(false);
								fullDefect.setSelected(true);
								setFullDefectAnswers(item, true);
							}
						}
						catch (Exception e)
						{
							Logger.errorLog("Error choosing fulldefect", e);
						}
					}
				}
			});

			next.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					nextPallet(element);
				}
			});

			back.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					previousPallet();
				}
			});

			// Confirmation at index 0 lowers the sample size, deletes the pallet's answers and
			// steps back. Example: one pallet with sample 1 gives sample 0, previousPallet stays
			// on 1, the total becomes 0, and then palletNumber 0 plus nextPallet recreates pallet
			// 1 with sample 1.
			delete.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(BaseWelvatiaActivity.getInstance());

					try
					{
						builder.setTitle(LocalisedLabelsList.getTextForLabel("Are you sure that you would like to delete this pallet?"));

						builder.setItems(new CharSequence[] { LocalisedLabelsList.getTextForLabel("Yes"), LocalisedLabelsList.getTextForLabel("No") },
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										if (which == 0)
										{
											try
											{
												AndroidQuestionNumeric q = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion(AuditSummaryActivity.SAMPLE_SIZE,
														FormsList.getFromIdentifier(AuditSummaryActivity.FORM_NAME));

												// As in onCreate, the minimum is set to 0 before the
												// value is changed.
												q.getQuestion().setMinimum(0);

												q.setAnswer(q.getNumericAnswer().intValue() - 1);
												q.hasActuallyChanged();
													
												deleteCurrentPallet();
												previousPallet();
												AnswersList possibles = CallsList
														.getCurrentCall(BaseWelvatiaActivity.getInstance()).getAnswers();
												
												int pallets = possibles.getPalletAnswers().getTotalEnteredPallets();
												if (pallets == 0)
												{
													palletNumber = 0;
													nextPallet(element);
												}
											}
											catch (Exception exception)
											{
												Logger.errorLog("Exception Caught", exception);
											}

										}
									}
								});
					}
					catch (Exception e)
					{
						Logger.errorLog("Exception Caught", e);
					}

					builder.create();
					builder.show();
				}
			});

			// Read-only calls disable editing buttons but keep next, back and the menu usable;
			// taps on the image are ignored separately in dispatchTouchEvent.
			if (CallsList.getCurrentCall(MaterialGraphicActivity.this).isReadonly() == true)
			{
				operator.setEnabled(false);
				element.setEnabled(false);
				fullDefect.setEnabled(false);
				delete.setEnabled(false);
			}
		}
		catch (Exception e1)
		{
			Logger.errorLog("Exception Caught", e1);
		}
	}
	
	/**
	 * Moves forward one pallet. On a read-only call with no answers for the next number it steps
	 * back instead, so viewing never creates pallets. A new pallet gets a form item, a sample size
	 * one higher, an offer to reuse the previous operator and a Pallet Number answer, and then the
	 * screen reloads and redraws.
	 */
	private void nextPallet(Button element)
	{
		try
		{
			palletNumber++;
			pallet = pallet.copy();
			// Fetched before anything is written for the new number, so for a new pallet this
			// stays the empty list later passed to getAllAnswersForPallet.
			AnswersList nextPalletAnswers = CallsList.getCurrentCall(MaterialGraphicActivity.getInstance()).getAnswers().getAnswersForPallet(palletNumber);
			
			if (nextPalletAnswers.size() == 0 && CallsList.getCurrentCall(MaterialGraphicActivity.getInstance()).isReadonly() == true)
			{
				palletNumber--;
				pallet = pallet.copy();
				// Reload the answers of the pallet that stays on screen
				getAllAnswersForPallet(null);
				return;
			}

			number.setText(""+palletNumber);
			
			
			FormItems item = null;
			if (nextPalletAnswers.size() == 0)
			{
				Logger.informationLog("Doing new pallet");
				item = getNextFormItem();

				AndroidQuestionNumeric q = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion(AuditSummaryActivity.SAMPLE_SIZE, FormsList.getFromIdentifier(AuditSummaryActivity.FORM_NAME));

				q.setAnswer(q.getNumericAnswer().intValue() + 1); 
				q.hasActuallyChanged();
				// An invalid sample size only shows a message; the new pallet is still created.
				if (q.validate() == false)
				{
					ReturnMessage.showMessage(MaterialGraphicActivity.this,"SampleSize " + q.getErrorMessage());
				}
				else
				{
					Logger.informationLog("SampleSize Valid "+q.isShowing()+" "+q.getTextAnswer());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseWelvatiaActivity.getInstance());
				try
				{
					// palletNumber-1 is the pallet just left; the question is asked only if that
					// pallet had an operator.
					Answers lastOperator = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).getAnswers().getAnswersForPallet(palletNumber-1).getOperator();
					if (lastOperator != null)
					{

						// The dialog answers later, after setPalletAnswer below has already run,
						// so the item is captured for the callback to insert the cloned operator
						// into the same item.
						final FormItems thisItem = item;

						builder.setTitle(LocalisedLabelsList.getTextForLabel("Do you wish to use the same operator?"));

						builder.setItems(new CharSequence[] { LocalisedLabelsList.getTextForLabel("Yes"), LocalisedLabelsList.getTextForLabel("No") },
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										if (which == 0)
										{
											try
											{
												// The previous pallet's operator answer is cloned,
												// re-pointed to the new item's ID and inserted, then
												// shown on the button.
												Answers newAnswer = (Answers)CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).getAnswers().getAnswersForPallet(palletNumber-1).getOperator().cloneIt();
												newAnswer.setItemID(thisItem.getItemID());
												newAnswer.insert();

												operator.setText(newAnswer.getBestTextAnswer());
												
											}
											catch (Exception exception)
											{
												Logger.errorLog("Exception Caught", exception);
											}
										}
									}
								});

						builder.create();
						builder.show();
					}
				}
				catch (Exception exception)
				{
					Logger.errorLog("Exception Caught", exception);
				}
				setPalletAnswer(item);
			}
			

			getAllAnswersForPallet(nextPalletAnswers);
			drawImage();

			// Only the label resets; currentChoice keeps the last element defect chosen.
			element.setText(defaultElementLabel);
		}
		catch (Exception e)
		{
			ReturnMessage.showException(BaseWelvatiaActivity.getInstance(), "Error creating Pallet", e);
		}
	}

	/**
	 * Never goes below pallet 1; on pallet 1 it just reloads and redraws the same pallet.
	 */
	protected void previousPallet()
	{
		if (palletNumber != 1)
			palletNumber--;
		number.setText(""+palletNumber);
		pallet = pallet.copy();
		getAllAnswersForPallet(null);
		try
		{
			drawImage();
		}
		catch (Exception e)
		{
			Logger.errorLog("Exception Caught", e);
		}
	}

	/**
	 * Rebuilds the image area by setting the bitmap, clearing the layout and re-adding the image.
	 * It then adds one label per defect element, showing the first two characters of that
	 * element's defect answer near the element's centre point.
	 */
	protected void drawImage() throws Exception
	{
		Logger.timingLog("Let start drawing");
		imageView.setImageBitmap(pallet.recreateBitmap());
		RelativeLayout rel = (RelativeLayout)findViewById(R.id.imageRelLayout);
		rel.removeAllViews();
		rel.addView(imageView);

		// Resetting the call's answers here means the loop sees answers written just before, e.g.
		// by setAnswers after a tap.
		CallsList.getCurrentCall(MaterialGraphicActivity.this).setAnswers(null);
		AnswersList possibles = CallsList.getCurrentCall(MaterialGraphicActivity.this).getAnswers().getAnswersForPallet(palletNumber);

		Iterator iterator = pallet.getAllDefects().iterator();
		HashMap<Integer, int[]> points = pallet.getCentrePoints();
		ArrayList<String> conversions = pallet.getConversions();

		while (iterator.hasNext())
		{
			String name = (String)iterator.next();
			Answers a = possibles.getDefectAnswerForElementName(name, CallsList.getCurrentCall(MaterialGraphicActivity.this));
	
			TextView t = new TextView(MaterialGraphicActivity.this);
			// The answer text must have at least two characters or substring throws and drawing
			// stops.
			t.setText (a.getBestTextAnswer().substring(0,2));
			// The label box is 50x30 adjusted units and is offset by half its size, 25 and 15, so
			// it is centred on the point.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					Util.getAdjustedDimension(50,MaterialGraphicActivity.getInstance()),
					Util.getAdjustedDimension(30,MaterialGraphicActivity.getInstance()));
			
			// Centre points are keyed by the name's one-based position in conversions, e.g. index
			// 0 uses key 1; coord[0] is the vertical and coord[1] the horizontal position.
			int[] coord = points.get(conversions.indexOf(name) + 1);
			{
				int x = coord[1] - Util.getAdjustedDimension(25,MaterialGraphicActivity.getInstance());
				int y = coord[0] - Util.getAdjustedDimension(15,MaterialGraphicActivity.getInstance());
				
				// Critical elements get a wider 70-unit box, offset by 35, and the "-c" suffix.
				if (pallet.getCriticalDefects().get(name) != null)
				{
					t.setText (a.getBestTextAnswer().substring(0,2)+"-c");
					layoutParams = new RelativeLayout.LayoutParams(
							Util.getAdjustedDimension(70,MaterialGraphicActivity.getInstance()),
							Util.getAdjustedDimension(30,MaterialGraphicActivity.getInstance()));
					x = coord[1] - Util.getAdjustedDimension(35,MaterialGraphicActivity.getInstance());
					y = coord[0] - Util.getAdjustedDimension(15,MaterialGraphicActivity.getInstance());
				}
				
				// Positions left of or above the layout are clamped, e.g. a centre x of 20 with an
				// offset of 25 gives -5, which becomes 1.
				if (x < 0)
					x = 1;

				if (y < 0)
					y = 1;
				
				layoutParams.setMargins(x, y, 0, 0);
				
			}

			t.setBackgroundDrawable(getResources().getDrawable(R.drawable.matgraph_label));
			t.setTextColor(Color.WHITE);
			t.setLayoutParams(layoutParams);
			t.setPadding(0, 0, 0, 0);
			t.setGravity(Gravity.CENTER);
			rel.setGravity(Gravity.CENTER);
			rel.addView(t);

		}
		Logger.timingLog("Finished Drawing");
	}

	private void deleteCurrentPallet() throws Exception
	{
		CallsList.getCurrentCall(MaterialGraphicActivity.this).getAnswers().deletePallet(palletNumber);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Recorded on ACTION_DOWN and compared on ACTION_UP to tell a tap from a drag.
	 */
	private int touchDownX;
	private int touchDownY;
	/**
	 * Sees every touch at activity level before the views; each path still returns
	 * super.dispatchTouchEvent, so buttons and dialogs keep working. Only ACTION_UP can change
	 * answers.
	 */
	@Override
	public boolean dispatchTouchEvent(android.view.MotionEvent event)
	{

		int touchUpX = 0;
		int touchUpY = 0;

		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchDownX = (int) event.getX();
			touchDownY = (int) event.getY();
		}

		if(event.getAction() == MotionEvent.ACTION_UP)
		{

            try
            {
                // A read-only call makes no edits; if the call cannot be read, the touch is
                // processed anyway.
                if (CallsList.getCurrentCall(getInstance()).isReadonly() == true)
                    return super.dispatchTouchEvent(event);
            } catch (Exception e1)
            {
                // Oh well process anyway
                Logger.errorLog("Dispatching touch event", e1);
            }

            // The image's on-screen origin is subtracted from the event position to get
            // coordinates relative to the image.
            imageView.getLocationOnScreen(fieldImgXY);
			int rawX = (int) event.getX();
			int rawY = (int) event.getY();
			// Position relative to the pallet image
			touchUpX = rawX - fieldImgXY[0];
			touchUpY = rawY - fieldImgXY[1];
			Rect r = new Rect();
			bottomButtonBar.getHitRect(r);
			
			// A tap moves less than 5 pixels on both axes, e.g. down at (100,200) and up at
			// (103,196) gives differences of -3 and 4, so it is a tap, while a difference of -5 is
			// not.
			boolean isTap = (touchDownX-rawX< 5 && touchDownX-rawX>-5) && (touchDownY-rawY< 5 && touchDownY-rawY>-5);
			
			
			// The release must fall right of and below the image origin and above the top of the
			// bottom button bar.
			if (touchUpX > 0 && touchUpY > 0 && r.top > rawY && isTap)
			{

				Logger.timingLog("Into Touch");
				if (currentChoice == null)
				{
					ReturnMessage.showMessage(MaterialGraphicActivity.this, "Please select an Element Defect first");
					return super.dispatchTouchEvent(event);
				}

				if (operator.getText().equals(OPERATOR_LABEL))
				{
				}

				try
				{

					Logger.timingLog("Into Touch 1");

					// The element name and type are resolved for the chosen defect type; an empty
					// name means the tap hit no element.
					currentElementName = pallet.getElementName(touchUpX, touchUpY, currentChoice);

					currentElementType = pallet.getElementType(touchUpX, touchUpY, currentChoice);

					Logger.timingLog("Into Touch 2");

					if (currentElementName.length() == 0)
					{
						Logger.debugLog("Missed element", 5);
						return super.dispatchTouchEvent(event);
					}
					Logger.timingLog("Into Touch 3");
					boolean isDeleting = false;
					// Removes the six characters of "DELETE" plus the one before them, e.g.
					// "XY_DELETE" becomes "XY", and the tap then removes that element's answers.
					if (currentElementName.endsWith("DELETE"))
					{
						currentElementName = currentElementName.substring(0, currentElementName.length() - 7);
						isDeleting = true;
					}

					Logger.timingLog("Into Touch 4");

					// A non-zero id means this pallet already has an item for the element, which
					// is reused so its answers are overwritten; zero takes a new item.
					long id = CallsList.getCurrentCall(MaterialGraphicActivity.this).getAnswers().getItem(palletNumber, currentElementName);

					Logger.timingLog("Into Touch 5");

					FormItems item = null;
					if (id != 0)
					{
						item = items.getForItemID(id);
					}
					else
						item = getNextFormItem();

					Logger.timingLog("Into Touch 6");
					if (isDeleting)
					{
						deleteAnswers(item); 
					}
					else
						setAnswers(item);

					// Redraws after every change so the labels reflect the new answers.
					drawImage();

				}
				catch (Exception e)
				{
					ReturnMessage.showException(MaterialGraphicActivity.this, "Create bitmap failed", e);
				}

			}

		}
		Logger.timingLog("Out of Touch");
		return super.dispatchTouchEvent(event);

	}
	
	/**
	 * Writes one element defect: the chosen defect type, the pallet number, the element name and,
	 * as the element name answer's numeric value, the element type. A "-c" suffix on the name is
	 * stripped and only then is the critical answer set to YES; otherwise no critical answer is
	 * written.
	 */
	private void setAnswers(FormItems item) throws Exception
	{
		boolean critical = false;
		if (currentElementName.endsWith(FULL_DEFECT_INDICATOR))
		{
			critical = true;
			currentElementName = currentElementName.substring(0, currentElementName.indexOf(FULL_DEFECT_INDICATOR));
		}

		AndroidQuestionSingleChoice questionElementDefect = (AndroidQuestionSingleChoice)QuestionFactory.getAndroidQuestion(item, "Element Defect", form);
		AndroidQuestionNumeric questionNumber = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion(item, "Pallet Number", form);
		AndroidQuestionText questionElementName = (AndroidQuestionText)QuestionFactory.getAndroidQuestion(item, "Element Name", form);
		AndroidQuestionYesNo answerCritical = (AndroidQuestionYesNo)QuestionFactory.getAndroidQuestion(item, "Is the element defect critical?", form);

		questionElementDefect.setAnswer(currentChoice.getChoiceIdent(), currentChoice.getChoiceID());
		questionElementDefect.hasActuallyChanged();

		questionNumber.setAnswer("" + palletNumber);
		questionNumber.hasActuallyChanged();

		questionElementName.setAnswer(currentElementName);
		questionElementName.hasActuallyChanged();
		
		// Relies on setAnswer above having produced at least one answer row for the element name.
		Answers a = (Answers)questionElementName.getAlreadyAnswered().getRow(0);
		a.setNumericAnswer(currentElementType);
		a.update();

		if (critical)
		{
			answerCritical.setAnswer(AndroidQuestionYesNo.YES);
			answerCritical.hasActuallyChanged();
		}
	}
	
	/**
	 * Removes all four element-defect answers held on the given item.
	 */
	private void deleteAnswers(FormItems item) throws Exception
	{
		AndroidQuestionSingleChoice questionElementDefect = (AndroidQuestionSingleChoice)QuestionFactory.getAndroidQuestion(item, "Element Defect", form);
		AndroidQuestionNumeric questionNumber = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion(item, "Pallet Number", form);
		AndroidQuestionText questionElementName = (AndroidQuestionText)QuestionFactory.getAndroidQuestion(item, "Element Name", form);
		AndroidQuestionYesNo answerCritical = (AndroidQuestionYesNo)QuestionFactory.getAndroidQuestion(item, "Is the element defect critical?", form);

		deleteAnswers(questionElementDefect); 
		deleteAnswers(questionNumber);
		deleteAnswers(questionElementName); 
		deleteAnswers(answerCritical); 
	}

	/**
	 * Writes the pallet number and full-defect choice, with critical YES when active and NO
	 * otherwise; currentFullDefectChoice must already be set.
	 */
	private void setFullDefectAnswers(FormItems item,boolean active) throws Exception
	{
		AndroidQuestionNumeric questionNumber = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion(item, "Pallet Number", form);
		AndroidQuestionSingleChoice questionFullDefect = (AndroidQuestionSingleChoice)QuestionFactory.getAndroidQuestion(item, "Full Defect", form);
		AndroidQuestionYesNo questionCritical = (AndroidQuestionYesNo)QuestionFactory.getAndroidQuestion(item,
				"Is the full defect critical?", form);

		questionNumber.setAnswer("" + palletNumber);
		questionNumber.hasActuallyChanged();

		questionFullDefect.setAnswer(currentFullDefectChoice.getChoiceIdent(), currentFullDefectChoice.getChoiceID());
		questionFullDefect.hasActuallyChanged();

		if (active)
		{
			questionCritical.setAnswer(AndroidQuestionYesNo.YES);
			questionCritical.hasActuallyChanged();
		}
		else
		{
			questionCritical.setAnswer(AndroidQuestionYesNo.NO);
			questionCritical.hasActuallyChanged();
		}
	}

	/**
	 * Marks a form item as belonging to the current pallet; nextPallet and onCreate use it for a
	 * new pallet's first item.
	 */
	private void setPalletAnswer(FormItems item) throws Exception
	{
		AndroidQuestionNumeric questionNumber = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion(item, "Pallet Number", form);
		questionNumber.setAnswer("" + palletNumber);
		questionNumber.hasActuallyChanged();
	}

	/**
	 * Keeps at most one operator per pallet by deleting the existing operator's item before
	 * writing the button text into the given item.
	 */
	private void setOperatorAnswers(FormItems item) throws Exception
	{
		AnswersList existing = CallsList.getCurrentCall(MaterialGraphicActivity.this).getAnswers().getAnswersForPallet(palletNumber);
		if (existing.getOperator() != null)
		{
			existing.deleteItem(existing.getOperator().getItemID());
		}

		AndroidQuestionText questionOperator = (AndroidQuestionText)QuestionFactory.getAndroidQuestion(item, "Operator", form);
		AndroidQuestionNumeric questionNumber = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion(item, "Pallet Number", form);

		questionNumber.setAnswer("" + palletNumber);
		questionNumber.hasActuallyChanged();

		questionOperator.setAnswer(operator.getText().toString());
		questionOperator.hasActuallyChanged();
	}

	/**
	 * Clears the full defect's pallet number, choice and critical answers from its item.
	 */
	private void deleteFullDefectAnswers(FormItems item) throws Exception
	{
		AndroidQuestionNumeric questionNumber = (AndroidQuestionNumeric)QuestionFactory.getAndroidQuestion(item, "Pallet Number", form);
		AndroidQuestionSingleChoice questionFullDefect = (AndroidQuestionSingleChoice)QuestionFactory.getAndroidQuestion(item, "Full Defect", form);
		AndroidQuestionYesNo questionCritical = (AndroidQuestionYesNo)QuestionFactory.getAndroidQuestion(item,
				"Is the full defect critical?", form);
		deleteAnswers(questionNumber); 
		deleteAnswers(questionFullDefect); 
		deleteAnswers(questionCritical); 
	}
	
	/**
	 * A question with no answer list is skipped, so deleting an already empty question does
	 * nothing.
	 */
	private void deleteAnswers(BaseAndroidQuestion question) throws Exception
	{
		if (question.getAlreadyAnswered() != null)
		{
			question.getAlreadyAnswered().deleteAll();
		}
	}

	/**
	 * Reused buffer filled by getLocationOnScreen on every release.
	 */
	private int[] fieldImgXY = new int[2];

	/**
	 * Uses the current questionnaire's items for the form; when there are none, builds the list
	 * from the form's questionnaire entry using the given activity.
	 */
	public static FormItemsList getFormItemsList(Forms _form, Activity activity) throws Exception
	{
		FormItemsList list = QuestionnairesList.getCurrentQuestionnaire(MaterialGraphicActivity.getInstance()).getFormItems().getFormItemsForForm(_form);
		if (list.size() == 0)
		{
			list = _form.getListFormItemsList(QuestionnairesList.getCurrentQuestionnaire(MaterialGraphicActivity.getInstance())
					.getQuestionnaireForms().getQuestionnaireFormForForm(_form), activity);
		}
		return list;

	}

	/**
	 * Puts the operator and full-defect buttons back to their defaults first, so a pallet without
	 * those answers shows the plain labels. It then loads the pallet's answers and pushes its
	 * element and critical-element defects into pallet for drawing.
	 */
	private void getAllAnswersForPallet(AnswersList possibles)
	{
		operator.setText(OPERATOR_LABEL);
		fullDefect.setText(FULL_DEFECT_LABEL);
		fullDefect.setSelected(false);
		fullDefect.setPressed(false);
		
		try
		{
			if (possibles == null)
			{
				possibles = CallsList.getCurrentCall(MaterialGraphicActivity.this).getAnswers().getAnswersForPallet(palletNumber);
			}
			pallet.setAffectedElements(possibles.getAnswersForElementDefects());
			pallet.setAffectedCriticalElements(possibles.getAnswersForCriticalElementDefects());
			if (possibles.getOperator() != null)
			{
				operator.setText(possibles.getOperator().getBestTextAnswer());
			}

			if (possibles.getFullDefect() != null)
			{
				// The button shows the stored answer up to its first "-", with "-c" added when the
				// critical answer's numeric value is 1.
				String fullDefectValue = possibles.getFullDefect().getBestTextAnswer().substring(0,
						possibles.getFullDefect().getBestTextAnswer().indexOf("-"));

				AndroidQuestionSingleChoice questionFullDefect = (AndroidQuestionSingleChoice)QuestionFactory.getAndroidQuestion((FormItems)items.getRow(0), "Full Defect", form);

				// Restores the stored choice so a later critical toggle rewrites the same full
				// defect.
				currentFullDefectChoice = questionFullDefect.getChoices().getRowFromChoiceID(possibles.getFullDefect().getChoiceID());

				if ((possibles.getFullDefectCritical() != null) && (possibles.getFullDefectCritical().getNumericAnswer() == 1))
				{
					fullDefect.setSelected(true);
					fullDefect.setText(fullDefectValue+FULL_DEFECT_INDICATOR);
				} 
				else
				{
					fullDefect.setPressed(true); 
					fullDefect.setText(fullDefectValue);
				}
			}

		}
		catch (Exception e)
		{
			ReturnMessage.showException(MaterialGraphicActivity.getInstance(), "Error setting pallet", e);
		}
	}

	@Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // A completed call that is not read-only closes this screen when it returns to the
            // foreground; read-only calls stay viewable.
            if (CallsList.getCurrentCall(this).isCompleted() && !CallsList.getCurrentCall(this).isReadonly())
                finish();
        } catch (Exception e)
        {
            Logger.errorLog("Exception Caught",e);
        }
    }

    /**
     * Each new group of answers, whether pallet, operator, full defect or element, takes its form
     * item from the call's answers through this method.
     */
    public FormItems getNextFormItem() throws Exception
	{
		return CallsList.getCurrentCall(MaterialGraphicActivity.getInstance()).getAnswers()
            .getNextFormItem(items, CallsList.getCurrentCall(MaterialGraphicActivity.getInstance()));
	}
}
