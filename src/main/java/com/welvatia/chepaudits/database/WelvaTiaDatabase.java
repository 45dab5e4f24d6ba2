/*
 * Runs the app's three server synchronisations as background tasks: a plain sync, a full rebuild
 * and a sync at login. Each one uploads pending data and then refills the local SQL tables from
 * server datasets. Each public entry point wraps its steps in an IRunTask and hands it to
 * RunDatabaseTask. That task holds a wake lock, drives the shared static progress dialog, and
 * delivers the final ReturnMessage to an IDoOnFinish callback on the UI thread. The common path
 * is: authenticate, upload changed messages, upload ready-to-send calls, then
 * recreateDatabaseMethod, which empties or creates every table, waits in the server queue and
 * refills each table inside one transaction. The progress dialog, the running task, the table list
 * and the cancel flag are static, so each new sync overwrites the references kept for the previous
 * one.
 */
package com.welvatia.chepaudits.database;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.WelvaTiaApplication;
import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.dataaccess.SavedParameters;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.AttributeSchemasList;
import com.welvatia.chepaudits.pojos.AttributeValuesList;
import com.welvatia.chepaudits.pojos.AttributeVariableValuesList;
import com.welvatia.chepaudits.pojos.AttributesList;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.CaptionsList;
import com.welvatia.chepaudits.pojos.ChepPlantList;
import com.welvatia.chepaudits.pojos.ChoicesList;
import com.welvatia.chepaudits.pojos.FormItemsList;
import com.welvatia.chepaudits.pojos.FormQuestionsList;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.ItemListsList;
import com.welvatia.chepaudits.pojos.ItemsList;
import com.welvatia.chepaudits.pojos.ListItemsList;
import com.welvatia.chepaudits.pojos.Messages;
import com.welvatia.chepaudits.pojos.MessagesList;
import com.welvatia.chepaudits.pojos.PictureBlobs;
import com.welvatia.chepaudits.pojos.ProjectItemsList;
import com.welvatia.chepaudits.pojos.ProjectTargetsList;
import com.welvatia.chepaudits.pojos.ProjectsList;
import com.welvatia.chepaudits.pojos.QuestionChoicesList;
import com.welvatia.chepaudits.pojos.QuestionnaireFormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.QuestionsList;
import com.welvatia.chepaudits.pojos.TargetsList;
import com.welvatia.chepaudits.pojos.UsersList;
import com.welvatia.chepaudits.soapCalls.SoapAuthenticate;
import com.welvatia.chepaudits.soapCalls.SoapBeginSynch;
import com.welvatia.chepaudits.soapCalls.SoapCacheUpdate;
import com.welvatia.chepaudits.soapCalls.SoapEndSynch;
import com.welvatia.chepaudits.soapCalls.SoapGetQueuePosition;
import com.welvatia.chepaudits.soapCalls.SoapJoinQueue;
import com.welvatia.chepaudits.soapCalls.SoapUploadCall;
import com.welvatia.chepaudits.soapCalls.SoapUploadMessages;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.ReturnMessage;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.SAXException;

/**
 * Holds only static members and is never instantiated; every entry point starts a new
 * RunDatabaseTask.
 */
public class WelvaTiaDatabase {

	/**
	 * Callback given to every sync entry point. doit receives the activity that started the task
	 * and the outcome, and is posted to that activity's UI thread when the background work ends,
	 * whether it succeeded or failed.
	 */
	public interface IDoOnFinish {

		void doit(Activity pact, ReturnMessage message);
	}

	/**
	 * Shared dialog created in onPreExecute, re-created for another activity by checkIfRunning,
	 * fed by onProgressUpdate and set to null in onPostExecute. onProgressUpdate reads it without
	 * a null check, so it must be set while a task publishes progress.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Checked before each table is fetched in recreateDatabaseMethod. When true, the remaining
	 * tables are skipped and the method goes straight on to the finishing steps.
	 */
	private static boolean cancel = false;

	private static boolean batteryAnswerReceived;

	/**
	 * Built once by getListTables. returnlistTables only marks that the build has happened;
	 * listTables holds the list instances that are returned and reused by every later rebuild and
	 * drop.
	 */
	private static ArrayList<BaseDatasetList> returnlistTables;
	private static ArrayList<BaseDatasetList> listTables;
	
	/**
	 * Most recently started sync task, kept so checkIfRunning can tell whether a sync is still in
	 * progress.
	 */
	private static AsyncTask<Void, Integer, Void> dbtask;
	private static boolean onBatteryOnly;
	
	/**
	 * Normal sync using the stored login. It authenticates, clears cached lists and the current
	 * questionnaire, uploads changed messages and ready calls, then rebuilds the tables with the
	 * saved username, password and account. Unlike the other two entry points, it does not record
	 * a last-sync time.
	 */
	public static void synchroniseWithServer(final Activity pact,
			final IDoOnFinish doOnFinish) {

		IRunTask runTask = new IRunTask(){

			public ReturnMessage run(final Activity pact,final RunDatabaseTask task) {
				
				ReturnMessage returnMessage = new ReturnMessage();
				SoapAuthenticate auth;
				try {
					auth = WelvaTiaActivity.getAuth(pact, null,null,null);
					// A missing or empty ticket counts as a failed login and ends the task before
					// anything is uploaded or deleted.
					if ((auth == null) || (auth.getTicket() == null) || (auth.getTicket().length() == 0)) {
						returnMessage.setSuccess(false);
						returnMessage
								.setMessage("Failed to log into WelvaTia Server.\n\n If you have recently changed your password or username then you will need to log out of the WelvaTia app and log back in again.");
						return returnMessage;
					}
				} catch (Exception e1) {
					Logger.errorLog("Exception Caught", e1);
					returnMessage = new ReturnMessage();
					returnMessage
							.setMessage("Synch Error Authenticating "
									+ e1.getMessage());
					returnMessage.setSuccess(false);
					return returnMessage;
				}

				try {
					BaseDatasetList.resetAllLists();
					QuestionnairesList.setCurrentQuestionnaire(null,pact);
					// checkMessages writes any failure into returnMessage, but that object is
					// replaced by the call upload or rebuild result below. A message upload
					// failure on its own therefore does not stop the sync.
					checkMessages(pact,task,returnMessage);
					// Calls are uploaded first because recreateDatabaseMethod throws while any
					// ready-to-send call remains.
					if (CallsList.getReadyToSendCalls().size() > 0) {
						task
								.setMessage(LocalisedLabelsList
										.getTextForLabel("Uploading")
										+ " "
										+ CallsList.getReadyToSendCalls()
												.size()
										+ " "
										+ LocalisedLabelsList
												.getTextForLabel("Calls"));
						task.publishProgress(1);
						returnMessage = uploadCallMethod(pact,task,auth);
						// Any invalid or failed call ends the task here with the upload message,
						// before any table is emptied.
						if (!returnMessage.isSuccess()) {
							return returnMessage;
						}
					}
				} catch (Exception e) {

					Logger.errorLog("Exception Caught", e);
					returnMessage = new ReturnMessage();
					returnMessage
							.setMessage("Synch Error calling uploading Calls "
									+ e.getMessage());
					returnMessage.setSuccess(false);
					return returnMessage;
				}
				SavedParameters savedParameters = SavedParameters.getCurrentSavedParameters(pact);
				returnMessage = recreateDatabaseMethod(pact,task,auth,savedParameters.getUsername(),savedParameters.getPassword(),savedParameters.getAccount());
				
				return returnMessage;

			}

		};
		
		// The three nulls fill the Void varargs of execute. The started task is kept in dbtask so
		// checkIfRunning can find it.
		dbtask = new RunDatabaseTask(pact,runTask,doOnFinish).execute(null, null, null);

		
	}
	

	/**
	 * Full rebuild. It runs the same upload steps as synchroniseWithServer, then drops every
	 * listed table before recreateDatabaseMethod creates and refills them. On success the
	 * last-sync time is stored.
	 */
	public static void rebuildDatabase(final Activity pact,
			final IDoOnFinish doOnFinish) {

		IRunTask runTask = new IRunTask(){

			public ReturnMessage run(final Activity pact,final RunDatabaseTask task) {
				
				ReturnMessage returnMessage = new ReturnMessage();
				SoapAuthenticate auth;
				try {
					auth = WelvaTiaActivity.getAuth(pact, null,null,null);
					if ((auth == null) || (auth.getTicket() == null) || (auth.getTicket().length() == 0)) {
						returnMessage.setSuccess(false);
						returnMessage
								.setMessage("Failed to log into WelvaTia Server.\n\n If you have recently changed your password or username then you will need to log out of the WelvaTia app and log back in again.");
						return returnMessage;
					}
				} catch (Exception e1) {
					Logger.errorLog("Exception Caught", e1);
					returnMessage = new ReturnMessage();
					returnMessage
							.setMessage("Synch Error Authenticating "
									+ e1.getMessage());
					returnMessage.setSuccess(false);
					return returnMessage;
				}

				try {
					checkMessages(pact,task,returnMessage);
					if (CallsList.getReadyToSendCalls().size() > 0) {
						task
								.setMessage(LocalisedLabelsList
										.getTextForLabel("Uploading")
										+ " "
										+ CallsList.getReadyToSendCalls()
												.size()
										+ " "
										+ LocalisedLabelsList
												.getTextForLabel("Calls"));
						task.publishProgress(1);
						returnMessage = uploadCallMethod(pact,task,auth);
						if (!returnMessage.isSuccess()) {
							return returnMessage;
						}
					}
				} catch (SQLException ee) {
					Logger.debugLog("sql error checking calls "+ee+" :"+ee.getMessage(),	5);
				} catch (Exception e) {
					Logger.errorLog("Exception Caught", e);
					returnMessage = new ReturnMessage();
					returnMessage
							.setMessage("Rebuild DB Error calling uploading Calls "
									+ e.getMessage());
					returnMessage.setSuccess(false);
					return returnMessage;
				}
				try {
					// The first drop that fails throws, and the task ends before anything is
					// recreated. Once tables are gone, recreateDatabaseMethod reaches its create
					// branch when the delete on a missing table raises SQLException.
					dropTables();
				} catch (Exception e) {
					returnMessage = new ReturnMessage();
					returnMessage
							.setMessage("Rebuild DB Error calling drop table "
									+ e.getMessage());
					returnMessage.setSuccess(false);
					return returnMessage;
				}
				SavedParameters savedParameters = SavedParameters.getCurrentSavedParameters(pact);
				returnMessage = recreateDatabaseMethod(pact,task,auth,savedParameters.getUsername(),savedParameters.getPassword(),savedParameters.getAccount());
				
				if (returnMessage.isSuccess()){
					WelvaTiaProperties.setLastSynch(pact);
				}
				return returnMessage;

			}

		};
		
		dbtask = new RunDatabaseTask(pact,runTask,doOnFinish).execute(null, null, null);

		
	}
	
	

	/**
	 * Lets an activity show the progress dialog on itself while a sync task is still running. The
	 * existing dialog, tied to an earlier activity, is cancelled and dismissed first. The new
	 * dialog becomes the shared progressDialog that later progress updates write to.
	 */
	public static void checkIfRunning(Activity act) {
		if ((dbtask != null) && (dbtask.getStatus() == AsyncTask.Status.RUNNING)) {
			if ((progressDialog != null) && (progressDialog.isShowing())) {
				try {
					// dismiss it
					progressDialog.cancel();
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					
					Logger.informationLog("Illegal argument when dissing progress dialog");

				}				
			}
			progressDialog = ProgressDialog.show(act, "", LocalisedLabelsList
					.getTextForLabel("Synching Database. Please wait..."), true);

		}
	}


	/**
	 * Builds the table list on the first call and reuses it afterwards. The order here is the
	 * order in which tables are emptied or created, fetched and dropped. It adds 24 lists, which
	 * gives each table 100 / 24 = 4 progress points in recreateDatabaseMethod. Adding a list here
	 * is enough for its table to be created, refilled and dropped by this class.
	 */
	private static ArrayList<BaseDatasetList> getListTables()
			throws Exception {
		if (returnlistTables == null) {
			returnlistTables = new ArrayList<BaseDatasetList>();
			listTables = new ArrayList<BaseDatasetList>();
			UsersList users = new UsersList();
			listTables.add(users);

			CaptionsList captions = new CaptionsList();
			listTables.add(captions);

			ProjectsList projects = new ProjectsList();
			listTables.add(projects);

			AttributesList attributes = new AttributesList();
			listTables.add(attributes);

			AttributeSchemasList attributeschemas = new AttributeSchemasList();
			listTables.add(attributeschemas);

			AttributeValuesList attributevalues = new AttributeValuesList();
			listTables.add(attributevalues);

			AttributeVariableValuesList attributevariablevalues = new AttributeVariableValuesList();
			listTables.add(attributevariablevalues);

			ChoicesList choices = new ChoicesList();
			listTables.add(choices);

			QuestionsList questions = new QuestionsList();
			listTables.add(questions);

			FormsList forms = new FormsList();
			listTables.add(forms);

			ItemsList items = new ItemsList();
			listTables.add(items);

			QuestionnairesList questionnaires = new QuestionnairesList();
			listTables.add(questionnaires);

			FormItemsList formItems = new FormItemsList();
			listTables.add(formItems);

			FormQuestionsList formQuestions = new FormQuestionsList();
			listTables.add(formQuestions);

			ItemListsList itemLists = new ItemListsList();
			listTables.add(itemLists);

			ListItemsList listItems = new ListItemsList();
			listTables.add(listItems);

			ProjectItemsList projectItems = new ProjectItemsList();
			listTables.add(projectItems);

			MessagesList messages = new MessagesList();
			listTables.add(messages);

			QuestionnaireFormsList questionnaireForms = new QuestionnaireFormsList();
			listTables.add(questionnaireForms);

			QuestionChoicesList questionsChoices = new QuestionChoicesList();
			listTables.add(questionsChoices);

			TargetsList targets = new TargetsList();
			listTables.add(targets);

			CallsList calls = new CallsList();
			listTables.add(calls);

			AnswersList answers = new AnswersList();
			listTables.add(answers);
			
			ProjectTargetsList projectTargets = new ProjectTargetsList();
			listTables.add(projectTargets);

		}
		return listTables;
	}

	/**
	 * Probes the Answers table. Any exception from the query, such as the table not existing, is
	 * read as the database not having been created yet.
	 */
	public static boolean isCreated() {

		try {
			DBInterface
					.executeQuery("select AnswerID from Answers");
			return true;
		} catch (Exception e) {
			Logger.debugLog("Answers doesnt exists therefore db not there", e,
					5);
			return false;

		}
	}

	
	/**
	 * Empties or creates every table, waits its turn in the server queue, then fetches each
	 * dataset into its list, all in one database transaction. The transaction is committed only
	 * after everything, including the material check and cleanUp, succeeds. Any exception clears
	 * the cached lists, rolls back and returns a failed message: an IOException gets the
	 * connectivity text, and anything else gets a generic one.
	 */
	private static ReturnMessage recreateDatabaseMethod(final Activity pact, final RunDatabaseTask task, final SoapAuthenticate auth, final String pusername, final String ppassword, final String paccount) {

		final ReturnMessage returnMsg = new ReturnMessage();
		try {

			// Refuses to rebuild while calls are still waiting to go. The thrown exception lands
			// in the generic catch below.
			if (isCreated() == true) {
				if (CallsList.getReadyToSendCalls().size() > 0) {
					throw new Exception("There are "
							+ CallsList.getReadyToSendCalls().size()
							+ " to upload");
				}
			}

			BaseDatasetList.resetAllLists();

			// Everything from here up to commitTransaction is undone by rollbackTransaction in the
			// catch blocks.
			DBInterface.beginTransaction();
			Logger.setCurrentDebugLevel(10);
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(pact);
			// The key includes the app version, so the first rebuild after each install or upgrade
			// drops all tables, and the loop below creates them from the current create
			// statements. A failed drop is only logged. The flag is written as false straight
			// away, even if the rest of this rebuild then fails.
			if (preferences.getBoolean("FirstRun " + WelvaTiaApplication.getVersion(), true)) {
				// We are going to delete calls tables etc
				
				try{
					Logger.errorLog("Dropping tables - FirstRun " + WelvaTiaApplication.getVersion(),null);
					dropTables();
					
				} catch (Exception e1) {
					Logger.informationLog(" Drop calls failed "+e1);
				}
			}
			preferences.edit().putBoolean("FirstRun " + WelvaTiaApplication.getVersion(), false).commit();
			
			ArrayList<BaseDatasetList> inputListTables = getListTables();
			// For each table, rows matching the list's delete criteria are removed and its
			// drop-index statements are run; the indexes are recreated after the table is
			// refilled. A failing index drop is logged and skipped. A missing table raises
			// SQLException and is created instead.
			for (int i = 0; i < inputListTables.size(); i++) {
				BaseDatasetList list = inputListTables.get(i);
				String deleteStatement = "delete from "
						+ list.getExampleElement().getTableName()
						+ list.getDeleteCriteria();
				BaseDataset ba = (BaseDataset) list.getExampleElement();
				try {
					DBInterface.executeUpdate(deleteStatement);
					if ((ba.getDropIndices() != null)
							&& (ba.getDropIndices().length > 0)) {
						try {
							for (int h = 0; h < ba.getDropIndices().length; h++) {
								try {
									DBInterface.executeUpdate(ba
											.getDropIndices()[h]);
								} catch (Exception e) {
									Logger.errorLog("Error dropping indexes " + ba.getTableName(), null);
								}
							}
						} catch (Exception e) {
							throw e;
						}
					}

				} catch (SQLException e) {
					// the table does not exist yet
					Logger.informationLog("Creating "
							+ ba.getTableName() + " for the first time");
					DBInterface.executeUpdate(ba.getCreateStatement());

				}
			}

			task.setMessage(LocalisedLabelsList
					.getTextForLabel("Joining Queue"));
			task.publishProgress(1);

			Logger.timingLog("Authenticating");
			// Joins the server queue, then polls the position once a second until it is zero or
			// below, showing the position in the dialog. The loop has no time limit.
			new SoapJoinQueue(auth.getTicket());
			SoapGetQueuePosition queuePosition = new SoapGetQueuePosition(auth
					.getTicket());

			while (queuePosition.getPosition() > 0) {
				task.setMessage(LocalisedLabelsList
						.getTextForLabel("Waiting In Queue - "
								+ queuePosition.getPosition()));
				task.publishProgress(1);
				Thread.sleep(1000);
				queuePosition = new SoapGetQueuePosition(auth.getTicket());
			}
			Logger.timingLog("Beginning sync");
			new SoapBeginSynch(auth.getTicket());

			Logger.timingLog("Lets get down to it");
			// With 24 tables, splittotal is 100 / 24 = 4, so count goes 1, 5, 9 and so on,
			// reaching 93 for the last table. The finishing step then publishes 100.
			int splittotal = (100 / inputListTables.size());
			int count = 1;
			for (int i = 0; i < inputListTables.size(); i++) {
				BaseDatasetList list = inputListTables.get(i);
				if (cancel == true) {
					break;
				}
				BaseDataset ba = (BaseDataset) list.getExampleElement();
				task.setMessage("Inserting "
						+ ba.getTableName());
				task.publishProgress(count);
				// Allows up to three fetches per table. An IOException on the first or second try
				// clears the table, shows a retry notice and waits 20 seconds before trying again.
				// On the third try it is rethrown and fails the whole sync. Parse errors and other
				// errors are shown to the user and rethrown at once. A successful fetch
				// disconnects and leaves the loop.
				for (int j = 0; j < 3; j++) {
					task.setMessage(LocalisedLabelsList
							.getTextForLabel("Fetching")
							+ " " + ba.getTableName());
					task.publishProgress(count);
					// The dataset request is the table's header, its call columns and its footer,
					// sent with the ticket through SoapCacheUpdate. createListFromDataset then
					// reads the response stream into the list.
					String datasetSchema = ba.getDatasetHeader()
							+ ba.getDatasetCallColumns()
							+ ba.getDatasetFooter();
					try {
						SoapCacheUpdate cache = new SoapCacheUpdate(auth
								.getTicket(), datasetSchema);
						list.createListFromDataset(cache.getInput());
						cache.disconnect();
						break;
					} catch (IOException ie) {
						if (j >= 2) {
							throw ie;
						} else {
							Logger.errorLog("Failed retrying " + j, null);
							task
									.setMessage("Inserting "
											+ ba
													.getTableName()
											+ " retrying "
											+ j
											+ "\n\n" + "Internet is losing the connection, please try to improve reception");
							task.publishProgress(count);
							// Rows from the partial fetch are removed so the retry starts from an
							// empty table.
							DBInterface.executeUpdate("delete from "
									+ ba.getTableName());
							Thread
									.sleep(20000
											);
						}
					}  catch (SAXException e2) {
						// A SAXException may wrap the real cause; the wrapped exception is shown
						// when there is one, otherwise the SAXException itself.
						if (e2.getException() == null) {
							ReturnMessage.showExceptionFromBackground(pact,
									"Error creating list", e2);
						} else {
							ReturnMessage.showExceptionFromBackground(pact,
									"Error creating list", e2.getException());
						}
						throw e2;
					} catch (Exception e2) {
						ReturnMessage
								.showExceptionFromBackground(pact,
										"Error creating list",
										e2);
						throw e2;
					}


				}
				// Indexes are created only after the table is filled. A failed index is logged and
				// does not stop the sync.
				if (ba.getIndices().length > 0) {
					for (int g = 0; g < ba.getIndices().length; g++) {
						try {
							DBInterface.executeUpdate(ba.getIndices()[g]);
						} catch (Exception e) {
							Logger.errorLog("Exception Caught", e);
						}
					}
				}

				count += splittotal;

			}

			PictureBlobs pictureBlobs = new PictureBlobs();

			// Picture rows whose CallID is no longer in Calls are removed. If that statement
			// fails, for instance because the table is missing, the table is created instead.
			try {
				DBInterface.executeUpdate("delete from "
						+ pictureBlobs.getTableName()
						+ " where CallID not in (select CallID from Calls) ");
			} catch (Exception e) {
				DBInterface.executeUpdate(pictureBlobs.getCreateStatement());
			}

			task.setMessage(LocalisedLabelsList.getTextForLabel("Finishing"));
			task.publishProgress(100);
			// Reloads the cached lists from the refreshed tables before the server is told that
			// the sync has ended.
			CallsList.getAllInstance();
			QuestionnairesList.getAllInstance();
			ItemsList.getAllInstance();
			ListItemsList.getAllInstance();
			ChepPlantList.getAllInstance();
			new SoapEndSynch(auth.getTicket());

			// Runs after SoapEndSynch but still inside the transaction, so an exception from the
			// material check rolls back all the new data.
			MaterialCheck.checkMaterials(pact,pusername,ppassword,paccount);
			LocalisedLabelsList.reset();

			returnMsg.setSuccess(true);
			// Runs before the commit, so an exception thrown here also rolls the rebuild back.
			cleanUp();
			Logger.setCurrentDebugLevel(8);
			DBInterface.commitTransaction();
		} catch (IOException ioe) {
			returnMsg
					.setMessage("The Internet connection failed during transmission\n\n Please check that you are in an area of good connectivity or (if possible) try using a wifi connection");
			returnMsg.setException(ioe);
			returnMsg.setSuccess(false);
			try {
				BaseDatasetList.resetAllLists();
				Logger.setCurrentDebugLevel(8);
				DBInterface.rollbackTransaction();
			} catch (Exception e) {
				Logger.errorLog("Error rolling back", e);
			}
			Logger.errorLog("Error creating database", ioe);
		} catch (Exception e) {
			returnMsg.setMessage("Sync has Failed, Please contact support");
			returnMsg.setException(e);
			returnMsg.setSuccess(false);
			try {
				BaseDatasetList.resetAllLists();
				Logger.setCurrentDebugLevel(8);
				DBInterface.rollbackTransaction();
			} catch (Exception e2) {
				Logger.errorLog("Error rolling back", e2);
			}
			Logger.errorLog("Error creating database", e);
		}
		return returnMsg;
	}

	/**
	 * Housekeeping after a successful rebuild. It scans jpg files in the app's external pictures
	 * folder and replaces the log file once it grows too large.
	 */
	private static void cleanUp() {		
			// With no BaseWelvatiaActivity instance there is no context to locate the pictures
			// folder or the log file.
			if (BaseWelvatiaActivity.getInstance() == null) {
				return;
			}
			File folder = BaseWelvatiaActivity.getInstance()
					.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			if (folder != null) {
				if (folder.isDirectory() == true) {
					File[] listOfFiles = folder.listFiles();
					BaseDate today = new BaseDate();

					for (File item : listOfFiles) {
						if (item.getName().endsWith("jpg")) {
							today.getJulianDate();
							item.lastModified();
						}
					}
				}
			}
			// start a new log file once the current one grows too large
			File log = new File(Logger.getFileName(BaseWelvatiaActivity.getInstance()));
			// For example, a 1,200,000-byte log is deleted and Logger is pointed at a fresh file,
			// while a log of exactly 1,000,000 bytes is kept.
			if (log.length() > 1000000){
				log.delete();
				Logger.setLogFile(BaseWelvatiaActivity.getInstance());
			}
	}



	

	/**
	 * Uploads each ready-to-send call separately and keeps going past failures, so one bad call
	 * does not block the rest. The result reports success only when every call was valid and
	 * uploaded. Otherwise it holds the message of the last failure, and after an invalid call also
	 * that call.
	 */
	public static ReturnMessage uploadCallMethod(final Activity pact,final RunDatabaseTask task,
			final SoapAuthenticate auth) {
		ReturnMessage ret = new ReturnMessage();

		ret.setSuccess(true);
		try {
			CallsList callsList = CallsList.getReadyToSendCalls();

			Iterator<BaseDB> i = callsList.iterator();
			int counter = 0;

			while (i.hasNext()) {
				Calls element = (Calls) i.next();
				// A call that fails validation is not sent and stays ready to send. Its validation
				// message is returned so the caller can show it.
				if (!element.isValidForUploading()) {
					ret.setMessage(element.getValidationMessage());
					ret.setCall(element);
					ret.setSuccess(false);
					continue;
				}
				counter++;
				task
						.setMessage(LocalisedLabelsList
								.getTextForLabel("Uploading")
								+ " "
								+ counter
								+ " "
								+ LocalisedLabelsList
										.getTextForLabel("of")
								+ " "
								+ callsList.size()
								+ " "
								+ LocalisedLabelsList
										.getTextForLabel("Calls"));
				// Integer division gives 0 until the last call. For example, with 3 calls the
				// values published are 0, 0 and 1.
				task.publishProgress(counter / callsList.size());

				try {
					// Upload the calls one at a time
					new SoapUploadCall(auth.getTicket(), element,pact);

				} catch (SocketTimeoutException e) {
					Logger.errorLog("Timeout in Upload", e);
					ret
							.setMessage("Unable to contact the WelvaTia server - \n\nCheck Internet connectivity\n\n ");
					ret.setSuccess(false);
					continue;
				} catch (IOException e) {
					Logger.errorLog("IO exception in Upload", e);

					ret
							.setMessage("The Internet connection failed during transmission\n\n Please check that you are in an area of good connectivity or (if possible) try using a wifi connection ");
					ret.setSuccess(false);
					continue;
				} catch (Exception e) {
					Logger.errorLog("Other in Upload", e);
					ret.setMessage("Error uploading Calls " + e.getMessage());
					ret.setSuccess(false);
					continue;
				}
				// Only a call the server accepted is marked sent and has its offline-change flag
				// cleared before being saved. Failed calls keep their state for the next sync.
				element.setChangedOffline(0);
				element.setSent();
				element.update();

			}

		} catch (SocketTimeoutException e) {

			Logger.errorLog("Timeout in Upload", e);
			ret
					.setMessage("Unable to contact the WelvaTia server - \n\nCheck Internet connectivity\n\n ");
			ret.setSuccess(false);
		} catch (IOException e) {

			Logger.errorLog("IO exception in Upload", e);
			ret
					.setMessage("The Internet connection failed during transmission\n\n Please check that you are in an area of good connectivity or (if possible) try using a wifi connection ");
			ret.setSuccess(false);
		} catch (Exception e) {
			Logger.errorLog("Other in Upload", e);
			ret.setMessage("Error uploading Calls " + e.getMessage());
			ret.setSuccess(false);
		}
		return ret;

	}

	

	/**
	 * Uploads every message changed offline and writes any failure into the caller's ret rather
	 * than returning its own result. A failed message is skipped and keeps its flag; a sent one is
	 * cleared and saved. getAuth is called again for each message to obtain the ticket.
	 */
	private static void checkMessages(final Activity pact,final RunDatabaseTask task, ReturnMessage ret) {

		try {
			MessagesList messagesList = MessagesList.getChangedMessages();

			Iterator<BaseDB> i = messagesList.iterator();
			int counter = 0;

			while (i.hasNext()) {
				Messages element = (Messages) i.next();

				counter++;
				task
						.setMessage(LocalisedLabelsList
								.getTextForLabel("Uploading")
								+ " "
								+ counter
								+ " "
								+ LocalisedLabelsList
										.getTextForLabel("of")
								+ " "
								+ messagesList.size()
								+ " "
								+ LocalisedLabelsList
										.getTextForLabel("Messages"));
				// As with calls, the integer division publishes 0 until the last message, then 1.
				task.publishProgress(counter / messagesList.size());

				SoapAuthenticate auth = WelvaTiaActivity.getAuth(pact, null,null,null);
				try {
					// Upload the messages one at a time
					new SoapUploadMessages(auth.getTicket(), element);

				} catch (SocketTimeoutException e) {
					Logger.errorLog("Timeout in Upload", e);
					ret
							.setMessage("Unable to contact the WelvaTia server - \n\nCheck Internet connectivity\n\n ");
					ret.setSuccess(false);
					continue;
				} catch (IOException e) {
					Logger.errorLog("IO exception in Upload", e);
					ret
							.setMessage("The Internet connection failed during transmission\n\n Please check that you are in an area of good connectivity or (if possible) try using a wifi connection ");
					ret.setSuccess(false);
					continue;
				} catch (Exception e) {
					Logger.errorLog("Other in Upload Messages", e);
					ret.setMessage("Error uploading Messages " + e.getMessage());
					ret.setSuccess(false);
					continue;
				}
				element.setChangedOffline(0);
				element.update();
			}

		} catch (SocketTimeoutException e) {
			Logger.errorLog("Timeout in Upload", e);
			ret
					.setMessage("Unable to contact the WelvaTia server - \n\nCheck Internet connectivity\n\n ");
			ret.setSuccess(false);
		} catch (IOException e) {
			Logger.errorLog("IO exception in Upload", e);
			ret
					.setMessage("The Internet connection failed during transmission\n\n Please check that you are in an area of good connectivity or (if possible) try using a wifi connection ");
			ret.setSuccess(false);
		} catch (Exception e) {
			Logger.errorLog("Other in Upload", e);
			ret.setMessage("Error uploading Calls " + e.getMessage());
			ret.setSuccess(false);
		}

	}

	/**
	 * Sync run at login with the credentials just entered rather than the saved ones. Ready calls
	 * are looked for only when isCreated finds the Answers table, so a first login with no tables
	 * yet goes straight to the rebuild. On success the last-sync time is stored.
	 */
	public static void loginSynchroniseWithServer(final Activity pact,
			final IDoOnFinish doOnFinish, final String pusername,
			final String ppassword, final String paccount) {

		IRunTask runTask = new IRunTask(){

			public ReturnMessage run(final Activity pact,final RunDatabaseTask task) {
				
				ReturnMessage returnMessage = new ReturnMessage();
				SoapAuthenticate auth;
				try {
					auth = WelvaTiaActivity.getAuth(pact, pusername,ppassword,paccount);
					if ((auth == null) || (auth.getTicket() == null) || (auth.getTicket().length() == 0)) {
						returnMessage.setSuccess(false);
						returnMessage
								.setMessage("Failed to log into WelvaTia Server.\n\n If you have recently changed your password or username then you will need to log out of the WelvaTia app and log back in again.");
						return returnMessage;
					}
				} catch (Exception e1) {
					Logger.errorLog("Exception Caught", e1);
					returnMessage = new ReturnMessage();
					returnMessage
							.setMessage("Synch Error Authenticating "
									+ e1.getMessage());
					returnMessage.setSuccess(false);
					return returnMessage;
				}

				try {
					checkMessages(pact,task,returnMessage);
					if (isCreated() == true) {
						if (CallsList.getReadyToSendCalls().size() > 0) {
							task
									.setMessage(LocalisedLabelsList
											.getTextForLabel("Uploading")
											+ " "
											+ CallsList
													.getReadyToSendCalls()
													.size()
											+ " "
											+ LocalisedLabelsList
													.getTextForLabel("Calls"));
							task.publishProgress(1);
							returnMessage = uploadCallMethod(pact,task,auth);
							if (!returnMessage.isSuccess()) {
								return returnMessage;
							}
						}
					}
				} catch (Exception e) {

					Logger.errorLog("Exception Caught", e);
					returnMessage = new ReturnMessage();
					returnMessage
							.setMessage("LoginSynch Error calling uploading Calls "
									+ e.getMessage());
					returnMessage.setSuccess(false);
					return returnMessage;
				}
				returnMessage = recreateDatabaseMethod(pact,task,auth,pusername,ppassword,paccount);
				
				if (returnMessage.isSuccess()){
					WelvaTiaProperties.setLastSynch(pact);
				}
				return returnMessage;

			}

		};
		
		dbtask = new RunDatabaseTask(pact,runTask,doOnFinish).execute(null, null, null);

		
	}

	public static ProgressDialog getProgressDialog() {
		return progressDialog;
	}

	/**
	 * Lets other code install the dialog that the running task's progress updates will write to.
	 */
	public static void setProgressDialog(ProgressDialog pProgressDialog) {
		progressDialog = pProgressDialog;
	}

	/**
	 * Drops every table in getListTables order. The first failing drop throws and leaves the later
	 * tables in place.
	 */
	private static void dropTables() throws Exception {
		ArrayList<BaseDatasetList> inputListTables = getListTables();
		for (int i = 0; i < inputListTables.size(); i++) {
			BaseDatasetList list = inputListTables.get(i);
			String dropStatement = "drop  table "
					+ list.getExampleElement().getTableName();
			DBInterface.executeUpdate(dropStatement);
		}
	}

	public static boolean checkCalls(Activity pact) throws Exception {
		return true;
	}
	
	/**
	 * The work body of a sync. run is called on the background thread with the task, so the body
	 * can set the dialog text and publish progress.
	 */
	private interface IRunTask{
		
		ReturnMessage run(Activity pact,RunDatabaseTask task);
		
	}
	
	
	
	/**
	 * AsyncTask that keeps the device awake while runTask runs off the UI thread. It shows the
	 * shared progress dialog before the work, dismisses it afterwards, and hands the result to
	 * doOnFinish.
	 */
	private static class RunDatabaseTask extends AsyncTask<Void, Integer, Void> {
		
		private PowerManager.WakeLock wl;
		
		private CharSequence message;
		private IDoOnFinish doOnFinish;
		private Activity activity;
		private IRunTask runTask;
		
		public RunDatabaseTask(Activity pactivity,IRunTask prunTask,IDoOnFinish pdoOnFinish){
			
			PowerManager pm = (PowerManager) pactivity.getSystemService(Context.POWER_SERVICE);
			// FULL_WAKE_LOCK keeps the screen and CPU on. It is acquired in doInBackground and
			// released once in onPostExecute.
			wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Welvatia");
			
			doOnFinish = pdoOnFinish;
			activity = pactivity;
			runTask = prunTask;
		}
		/**
		 * Narrows publishProgress to one int. The extra nulls become further array entries, which
		 * onProgressUpdate ignores because it reads only progress[0].
		 */
		public void publishProgress(int i){
			super.publishProgress(i, null, null);
		}
		/**
		 * Runs on the UI thread and shows the latest text from setMessage along with the value.
		 * setMessage therefore has to be called before publishProgress for the text to match the
		 * step.
		 */
		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0]);
			progressDialog
					.setMessage(this.message);
		}
		
		/**
		 * Only stores the text; it reaches the dialog at the next progress update.
		 */
		public void setMessage(CharSequence pmessage){
			this.message = pmessage;
		}

		

		/**
		 * Reloads the calls list after the work and only logs a failure there. It then releases
		 * the wake lock and dismisses the shared dialog. progressDialog is cleared even when no
		 * dialog was showing.
		 */
		@Override
		protected void onPostExecute(final Void unused) {
            try {
          	  CallsList.getAllInstance();
            } catch (Exception e) {
          	  Logger.errorLog("Calls list allinstance",e);
            }
            if (wl != null){
				wl.release();
				wl = null;
			}
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    try {
                        progressDialog.dismiss();
                        progressDialog.cancel();
                    } catch (Exception e) {
                    	Logger.errorLog("Exception Caught", e);
                    }
                }
            }
            progressDialog = null;
           
        }
		
		@Override
		protected void onPreExecute() {
			
			// Runs on the UI thread before doInBackground and replaces whatever dialog
			// progressDialog held before.
			progressDialog = ProgressDialog.show(activity, "",
					LocalisedLabelsList
							.getTextForLabel("Synching Database. Please wait..."),
					true);
		}

		/**
		 * Installs the application's uncaught-exception handler, chained to the previous default,
		 * then runs the task. Every field of the result is copied into a final message that the
		 * Runnable can capture. An exception from the task becomes a failed message, so doOnFinish
		 * is always posted to the activity's UI thread.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			
			WelvaTiaApplication app = (WelvaTiaApplication)activity.getApplication();
			Thread.setDefaultUncaughtExceptionHandler(app.new MyUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
			
			final ReturnMessage returnMessage = new ReturnMessage();
			try {
				wl.acquire();
				ReturnMessage result = runTask.run(activity, this);
				returnMessage.setMessage(result.getMessage());
				returnMessage.setException(result.getException());
				returnMessage.setSuccess(result.isSuccess());
				returnMessage.setSuccessCode(result.getSuccessCode());
				returnMessage.setCall(result.getCall());
				returnMessage.setVersionWarning(result.isVersionWarning());
			} catch (Exception e) {
				returnMessage.setMessage("Error running task - " + e.getMessage());
				returnMessage.setSuccess(false);
				Logger.errorLog("Exception Caught", e);
			}
			
			activity.runOnUiThread(new Runnable() {

				public void run() {
					doOnFinish.doit(activity, returnMessage);
				}
			});

			return null;
		}
		
	}

}
