/*
 * Builds the support screen with three actions: rebuilding the local database and then opening the
 * top menu, copying the database file to the external cache and handing it and the call pictures
 * to sendFile on a plain background thread, and uploading the logfile as a multipart POST in an
 * AsyncTask. The two static fields hold the logfile upload's progress dialog and busy flag across
 * activity instances, so onResume can show the spinner again while a task started by an earlier
 * instance is still running. Only the task's onPostExecute clears the flag; finish and
 * onPostExecute both dismiss the dialog.
 */
package com.welvatia.chepaudits.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaApplication;
import com.welvatia.chepaudits.dataaccess.SavedParameters;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseDateUKLocale;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.WelvaTiaDatabase;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

public class SupportMenuActivity extends BaseWelvatiaActivity {

	/**
	 * Set when a logfile upload starts and cleared only in SendLogfileTask.onPostExecute; it is
	 * static so it outlives the activity instance that started the task.
	 */
	private static boolean sendLogInProgress = false;
	/**
	 * Shared spinner for the logfile upload; both places that create one first dismiss any
	 * existing one, so two never stack.
	 */
	private static ProgressDialog sendLogProgressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The no-title feature is requested before setContentView, because Android only accepts
		// window features before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.support_menus);

		justAddButtonFunctions();

		TextView titleView = (TextView) findViewById(R.id.titleView);
		titleView.setText(LocalisedLabelsList.getTextForLabel("Support"));

		Button resetDatabaseButton = (Button) findViewById(R.id.pause);
		Button sendLogfileButton = (Button) findViewById(R.id.sendLogfile);
		Button sendBackupButton = (Button) findViewById(R.id.sendDatabase);

		resetDatabaseButton.setText(LocalisedLabelsList
				.getTextForLabel("Rebuild Database"));
		sendLogfileButton.setText(LocalisedLabelsList
				.getTextForLabel("Send Logfile"));
		sendBackupButton.setText(LocalisedLabelsList
				.getTextForLabel("Send Database"));

		sendLogfileButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {

					// The constructor shows the progress dialog on the UI thread before execute
					// moves the upload to a background thread; the three nulls fill the Void
					// varargs.
					new SendLogfileTask(BaseWelvatiaActivity.getInstance())
							.execute(null, null, null);

				} catch (Exception ex) {

					ReturnMessage.showException(
							BaseWelvatiaActivity.getInstance(),
							"Error sending logfile", ex);
				}

			}

		});

		resetDatabaseButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					DBInterface
							.getDB(BaseWelvatiaActivity.getInstance());

					WelvaTiaDatabase.rebuildDatabase(
							BaseWelvatiaActivity.getInstance(),
							new WelvaTiaDatabase.IDoOnFinish() {

								public void doit(Activity parentActivity,
										ReturnMessage returnMessage) {
									// A failed rebuild shows its message and still goes on to open
									// the top menu.
									if (!returnMessage.isSuccess()) {
										returnMessage
												.showMessage(BaseWelvatiaActivity
														.getInstance());
									}

									Intent i = new Intent(
											BaseWelvatiaActivity
													.getInstance(),
											TopMenuActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									BaseWelvatiaActivity.getInstance()
											.startActivity(i);
								}
							});

				} catch (Exception ex) {

					ReturnMessage.showException(
							BaseWelvatiaActivity.getInstance(),
							"Error Rebuilding", ex);
				}

			}

		});

		sendBackupButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				final SavedParameters savedParameters = SavedParameters
						.getCurrentSavedParameters(BaseWelvatiaActivity
								.getInstance());
				BaseDateUKLocale currentDate = new BaseDateUKLocale();
				// Account, username and Julian date are joined with dashes. Spaces become colons,
				// and then every character that is not a letter, digit or comma is stripped. For
				// example "YY-AB 1-j.o-12345" becomes "YY-AB:1-j.o-12345" and then "YYAB1jo12345".
				String namePrefix = ("YY-" + savedParameters.getAccount() + "-"
						+ savedParameters.getUsername() + "-"
						+ currentDate.getJulianDate()).replace(" ", ":")
								.replaceAll("[^A-Z,a-z,0-9]", "");

				final String sendName = BaseWelvatiaActivity.getInstance()
						.getExternalCacheDir()
						+ "/"
						+ namePrefix
						+ "-WelvatiaDBBackup.txt";

				// Backup database to a file

				InputStream in = null;
				OutputStream out = null;

				try {

					in = new FileInputStream(BaseWelvatiaActivity
							.getInstance().getDatabasePath("WelvatiaDB"));
					out = new FileOutputStream(sendName);

					byte[] buf = new byte[1024];
					int len;

					// Copies the raw database file in 1 KB chunks; read returns -1 at end of file,
					// which ends the loop.
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				} catch (Exception ex) {
					// Copy errors are only logged and do not stop the send thread below from
					// starting.
					Logger.errorLog("Exception Caught", ex);
				}

				// The network send runs on its own thread because Android does not allow network
				// I/O on the main thread; it does not use the progress dialog or
				// sendLogInProgress.
				new Thread() {

					public void run() {
						sendBackup(sendName);

					}
				}.start();

			}

		});

	}

	/**
	 * Replaces any existing spinner with a new one owned by this activity and marks the upload
	 * busy. onResume calls it, so a recreated screen shows the spinner while an upload is still
	 * running.
	 */
	protected void showSendLogProgressDialog() {

		if (sendLogProgressBar != null) {
			sendLogProgressBar.cancel();
			sendLogProgressBar.dismiss();
		}

		sendLogProgressBar = ProgressDialog
				.show(this,
						"",
						LocalisedLabelsList
								.getTextForLabel("Working. Please wait") + "...",
						true);
		sendLogInProgress = true;

	}

	/**
	 * Dismisses and drops the shared dialog so it does not outlive this activity's window.
	 * sendLogInProgress is left as it is, so a later instance's onResume shows the spinner again
	 * while the upload runs.
	 */
	@Override
	public void finish() {
		if (sendLogProgressBar != null) {
			sendLogProgressBar.cancel();
			sendLogProgressBar.dismiss();
			sendLogProgressBar = null;
		}

		super.finish();
	}

	@Override
	public void onResume() {

		super.onResume();

		if (sendLogInProgress) {
			showSendLogProgressDialog();
		}
	}

	/**
	 * Runs off the UI thread. It sends the database copy first, then, for each call ready to send,
	 * the picture file of each answer with a nonzero blob id. Any exception stops the remaining
	 * sends, shows a failure message through the background helper and returns before the success
	 * message.
	 */
	private static void sendBackup(String sendName) {

		// send database and pictures to the support server

		try {

			// send backup of database
			sendFile(sendName);

			// send pictures
			CallsList calls = CallsList.getReadyToSendCalls();

			for (Iterator<BaseDB> it = calls.iterator(); it.hasNext();) {
				Calls call = (Calls) it.next();
				for (BaseDB b : call.getAnswers()) {
					Answers a = (Answers) b;
					long blobId = a.getPictureBlobID();
					// Answers whose blob id is 0L are skipped, so getPictureBlob is only called
					// for answers that have an id set.
					if (blobId != 0L) {
						sendFile(a.getPictureBlob().getFilename());
					}

				}
			}

		} catch (Exception ex) {
			ReturnMessage.showMessageFromBackground(getInstance(), "Backup failed - " + ex
					+ "-" + ex.getMessage());
			Logger.errorLog("Exception Caught", ex);
			return;
		}

		// The success message is posted to the UI thread because this method runs on the worker
		// thread started by the backup button.
		BaseWelvatiaActivity.getInstance().runOnUiThread(new Runnable() {
			public void run() {
				ReturnMessage.showMessage(BaseWelvatiaActivity.getInstance(),
						LocalisedLabelsList
								.getTextForLabel("Send Database Successful"));
			}
		});

	}

	/**
	 * Uploads the logfile. It must be constructed on the UI thread because the constructor shows
	 * the dialog; doInBackground does the network work and onPostExecute removes the dialog.
	 */
	private class SendLogfileTask extends AsyncTask<Void, Void, Void> {

		public SendLogfileTask(Activity activity) {

			if (sendLogProgressBar != null) {
				sendLogProgressBar.dismiss();
			}

			sendLogProgressBar = ProgressDialog
					.show(BaseWelvatiaActivity.getInstance(),
							"",
							LocalisedLabelsList
									.getTextForLabel("Working. Please wait")
									+ "...", true);
			sendLogInProgress = true;

		}

		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Void result) {

			if (SupportMenuActivity.sendLogProgressBar != null) {
				SupportMenuActivity.sendLogProgressBar.cancel();
				SupportMenuActivity.sendLogProgressBar.dismiss();
			}
			SupportMenuActivity.sendLogProgressBar = null;
			sendLogInProgress = false;
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			WelvaTiaApplication application = (WelvaTiaApplication) getApplication();
			// Route uncaught exceptions through the application's handler.
			Thread.setDefaultUncaughtExceptionHandler(application.new MyUncaughtExceptionHandler(
					Thread.getDefaultUncaughtExceptionHandler()));

			sendLogInProgress = true;

			String logfileName = Logger
					.getFileName(BaseWelvatiaActivity.getInstance());

			FileInputStream fileInputStream;
			try {
				fileInputStream = new FileInputStream(
						new File(logfileName));

				// The same boundary opens the file part with a "--" prefix and closes the body
				// with "--" on both sides, matching the Content-Type header.
				String boundary = "*****";
				String urlString = "https://upload.example/files/ReceiveFileServlet";
				HttpURLConnection conn = (HttpURLConnection) (new URL(
						urlString)).openConnection();
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				conn.setRequestProperty("Charset", "utf-8");
				// Connect and read each time out after 60000 ms; a timeout is an IOException and
				// reaches the connection-problem handler.
				conn.setConnectTimeout(60000);
				conn.setReadTimeout(60000);
				conn.connect();

				final SavedParameters savedParameters = SavedParameters
						.getCurrentSavedParameters(BaseWelvatiaActivity
								.getInstance());
				BaseDateUKLocale currentDate = new BaseDateUKLocale();
				// Same name scheme as the database backup, traced at the backup button, but with
				// the ZZ prefix instead of YY.
				String fileName = ("ZZ-" + savedParameters.getAccount() + "-"
						+ savedParameters.getUsername() + "-"
						+ currentDate.getJulianDate()).replace(" ", ":")
								.replaceAll("[^A-Z,a-z,0-9]", "");

				DataOutputStream dos;

				dos = new DataOutputStream(conn.getOutputStream());

				dos.writeBytes("--" + boundary + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""
						+ fileName + "\"\r\n");

				dos.writeBytes("\r\n");

				// The chunk size is what available() reports, capped at 1024. A 2500-byte log goes
				// as 1024, 1024 and 452 bytes; after that available() gives 0, read into an empty
				// buffer returns 0 and the loop stops.
				int bytesAvailable = Math.min(
						fileInputStream.available(), 1024);
				byte[] buffer = new byte[bytesAvailable];
				int count = fileInputStream.read(buffer, 0, bytesAvailable);

				while (count > 0) {
					dos.write(buffer, 0, count);

					bytesAvailable = Math.min(fileInputStream.available(),
							1024);
					buffer = new byte[bytesAvailable];

					dos.flush();

					count = fileInputStream.read(buffer, 0, bytesAvailable);
					System.gc();

				}

				// send multipart form data necesssary after file data...
				dos.writeBytes("\r\n");
				// The two dashes after the boundary mark the end of the multipart body.
				dos.writeBytes("--" + boundary + "--" + "\r\n");

				// getResponseCode completes the request, so the whole body has to be written
				// before this call.
				int responseCode = conn.getResponseCode();
				String responseMessage = conn.getResponseMessage();
				ByteArrayOutputStream s = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				InputStream is = null;
				try {
					// A status of 400 or more has no input stream; its body is read from the error
					// stream below.
					is = responseCode < 400 ? conn.getInputStream() : null;
					int ch;
					// Collects the success body until read returns -1 or 0; it is only shown in
					// the failure message.
					while (is != null) {
						ch = is.read(b);
						if (ch <= 0) {
							break;
						}
						s.write(b, 0, ch);
					}
					if (is != null) {
						is.close();
					}

				} catch (IOException e) {
					throw e;
				}
				ByteArrayOutputStream error = new ByteArrayOutputStream();
				b = new byte[4096];
				InputStream errorStream = null;
				try {
					// getErrorStream returns null when the server sent no error body, which skips
					// the loop.
					errorStream = conn.getErrorStream();
					int ch;
					while (errorStream != null) {
						ch = errorStream.read(b);
						if (ch <= 0) {
							break;
						}
						error.write(b, 0, ch);
					}
					if (errorStream != null) {
						errorStream.close();
					}
				} catch (IOException ex) {
					throw ex;
				}

				// close streams
				fileInputStream.close();
				dos.flush();
				dos.close();

				// Any status outside 200–299 counts as a failure and reports the message, the code
				// and both bodies; the logfile is kept so it can be sent again.
				if (responseCode < 200 || responseCode >= 300) {

					ReturnMessage
							.showMessageFromBackground(
									BaseWelvatiaActivity.getInstance(),
									"Logfile uploaded FAILED - "
											+ responseMessage + ":"
											+ responseCode + ":"
											+ s.toString() + ":"
											+ error.toString());

				} else {
					// On success the sent logfile is deleted and Logger is given a new file, so
					// the next upload carries only entries written after this one.
					ReturnMessage
							.showMessageFromBackground(
									BaseWelvatiaActivity.getInstance(),
									LocalisedLabelsList
											.getTextForLabel("Logfile uploaded successfully")
											+ " - " + responseCode);

					// Delete the sent logfile
					(new File(logfileName)).delete();
					// create new log file object
					Logger.setLogFile(BaseWelvatiaActivity.getInstance());
				}

			} catch (IOException e) {
				// IOException covers connection failures and timeouts, so it gets the reception
				// hint; any other exception goes to the generic handler below.
				ReturnMessage
						.showExceptionFromBackground(
								BaseWelvatiaActivity.getInstance(),
								"There's a problem with the internet connection, please try to improve your reception, or if possible use a wifi",
								e);

			} catch (Exception e) {
				ReturnMessage.showExceptionFromBackground(
						BaseWelvatiaActivity.getInstance(),
						"Error Uploading Logfile " + e.toString(), e);
			}

			return null;

		}

	}

}
