/*
 * Drives the login screen. On creation it opens the local database, makes sure the system variable
 * table exists, shows the app version and compacts the database. It then starts a thread that
 * preloads the calls, questionnaires, items, list items and plant lists. A login click first tries
 * local validation through UsersList; if that fails, it passes the credentials to
 * WelvaTiaDatabase.loginSynchroniseWithServer and carries on in a callback. Before either path
 * starts TopMenuActivity it calls waitForLoading, and the static logginIn flag marks an attempt in
 * progress across the handlers.
 */
package com.welvatia.chepaudits;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.dataaccess.SavedParameters;
import com.welvatia.chepaudits.dataaccess.ServerSelector;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.WelvaTiaDatabase;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.ChepPlantList;
import com.welvatia.chepaudits.pojos.ItemsList;
import com.welvatia.chepaudits.pojos.ListItemsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.SystemVariable;
import com.welvatia.chepaudits.pojos.UsersList;
import com.welvatia.chepaudits.soapCalls.SoapAuthenticate;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.OptionsActivity;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.TopMenuActivity;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class WelvaTiaActivity extends BaseWelvatiaActivity {

	/**
	 * Static, so it is shared across instances; a login click sets it, and each path that ends the
	 * attempt clears it: the local success path, the sync callback, the failure dialog's button,
	 * the exception handler and Close.
	 */
	static boolean logginIn = false;
	/**
	 * Set to the activity last created in onCreate; onResume uses it for its error dialog.
	 */
	public static WelvaTiaActivity instance = null;
	/**
	 * volatile because the preload thread writes it while waitForLoading reads it on another
	 * thread; without that, the polling loop might never see the change.
	 */
	protected volatile boolean listsLoaded = false;

	/**
	 * Hold the last entered credentials so the server sync callback can save them once the server
	 * accepts them.
	 */
	static String username = "";
	static String password = "";

	public WelvaTiaActivity() {
	}

	/**
	 * This method is called when the Login screen is started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
		// Must come before setContentView, since the platform rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_view);
		instance = this;
		Logger.setLogFile(this);

		openDB(this);

		try {
			SystemVariable.createTable();
		} catch (Exception e) {
			// Might already be present
		}

		try {
			TextView versionText = (TextView) findViewById(R.id.versionText);
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			String versionNo = "Chep Audits v" + version + " build " + versionCode;

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				versionNo = "Chep Audits v" + version + " build " + versionCode;

			versionText.setText(versionNo);
			// Writes the version line to the log file that was just set, at the start of each
			// launch.
			Logger.errorLog(versionNo, null);
			DBInterface.executeUpdate("PRAGMA encoding = \"UTF-8\"");

			// VACUUM rebuilds the database file to reclaim free pages, and here it runs
			// synchronously before the preload thread starts.
			DBInterface.executeUpdate("vacuum");

			// Preload the lists in the background; waitForLoading() blocks until this is done
			Thread t = new Thread() {
				@Override
				public void run() {

					// When no database has been created yet there is nothing to preload, so the
					// flag is set at once and waitForLoading returns immediately.
					if (WelvaTiaDatabase.isCreated()) {
						try {
							CallsList.getAllInstance();
							QuestionnairesList.getAllInstance();
							ItemsList.getAllInstance();
							ListItemsList.getAllInstance();
							ChepPlantList.getAllInstance();
							// The flag is set both here and in the catch, so a failed preload
							// still releases waitForLoading instead of leaving it polling.
							listsLoaded = true;
						} catch (Exception e) {
							Logger.errorLog("Exception Caught", e);
							listsLoaded = true;
						}
					} else {
						listsLoaded = true;
					}
				}
			};
			t.start();
		} catch (Exception e) {
			Logger.errorLog("loading lists", e);
		}

		TextView usernameLabel = (TextView) findViewById(R.id.usernameLabel);
		TextView passwordLabel = (TextView) findViewById(R.id.passwordLabel);
		TextView resetPassword = (TextView) findViewById(R.id.resetPassword);
		Button loginButton = (Button) findViewById(R.id.loginButton);
		Button cancelButton = (Button) findViewById(R.id.cancelButton);
		// Label text comes from LocalisedLabelsList; if one lookup throws, the labels after it
		// keep their layout text and an error dialog is shown.
		try {
			usernameLabel.setText(LocalisedLabelsList.getTextForLabel("Username"));
			passwordLabel.setText(LocalisedLabelsList.getTextForLabel("Password"));
			resetPassword.setText(LocalisedLabelsList.getTextForLabel("Forgotten Password"));
			loginButton.setText(LocalisedLabelsList.getTextForLabel("Login"));
			cancelButton.setText(LocalisedLabelsList.getTextForLabel("Close"));
		} catch (Exception e) {
			ReturnMessage.showException(this, "Error doing internationalisation", e);
		}

		final EditText usernameText = (EditText) findViewById(R.id.usernameText);
		final EditText passwordText = (EditText) findViewById(R.id.passwordText);

		loginButton.setOnClickListener(new View.OnClickListener() {

			// Set true again at each click; false once this click has started a server sync.
			boolean dbExists = true;
			// Cleared at each click, then set on a local match or after the attempt has been
			// handed to the server sync.
			boolean loginSuccessfull;

			public void onClick(View v) {
				// A click while an attempt is in progress only clears the flag and returns, so the
				// click after it starts a new attempt.
				if (logginIn) {
					logginIn = false;
					return;
				}
				logginIn = true;
				loginSuccessfull = false;
				dbExists = true;

				try {

					username = usernameText.getText().toString();
					password = passwordText.getText().toString();

                    try {
                        // A non-null result means the local credentials matched; an exception is
                        // logged and counts as a failed local login.
                        if (UsersList.validateLogin(usernameText.getText().toString(),
								passwordText.getText().toString(), getApplicationContext()) != null)
							loginSuccessfull = true;
                    } catch (Exception ex) {
						Logger.errorLog("Exception Caught", ex);
                    }

					// Local login failed: authenticate and synchronise with the server instead
					if (!loginSuccessfull) {
						WelvaTiaActivity.openDB(BaseWelvatiaActivity.getInstance());
						// Runs when the server sync ends. On success it saves the entered
						// credentials, waits for the preload and opens the top menu; otherwise it
						// shows the returned message. Either way it clears logginIn.
						WelvaTiaDatabase.IDoOnFinish iDo = new WelvaTiaDatabase.IDoOnFinish() {
							@Override
                            public void doit(Activity activity, ReturnMessage returnMessage) {
								if (returnMessage.isSuccess()) {
									SavedParameters currentSavedParameters = SavedParameters.getCurrentSavedParameters(getApplicationContext());
									currentSavedParameters.setUsername(username);
									currentSavedParameters.setPassword(password);
									currentSavedParameters.writeUsernamePassword(BaseWelvatiaActivity.getInstance());
									waitForLoading();
									Intent intent = new Intent(WelvaTiaActivity.this, TopMenuActivity.class);
									startActivity(intent);
								} else {
									returnMessage.showMessage(BaseWelvatiaActivity.getInstance());
								}

								logginIn = false;
							}
						};

						SavedParameters currentSavedParameters = SavedParameters.getCurrentSavedParameters(getApplicationContext());
						WelvaTiaDatabase.loginSynchroniseWithServer(BaseWelvatiaActivity.getInstance(), iDo, username, password, currentSavedParameters.getAccount());
						// The outcome now arrives through iDo, so the click counts as handled, and
						// dbExists false keeps the block below from opening the menu a second
						// time.
						loginSuccessfull = true;
						dbExists = false;
					}

					if (loginSuccessfull) {
						// Only the local login opens the menu here; the server path opens it from
						// the callback.
						if (dbExists) {
							waitForLoading();
							Intent intent = new Intent(WelvaTiaActivity.this, TopMenuActivity.class);
							startActivity(intent);
							logginIn = false;
						}
					} else {
						new AlertDialog.Builder(WelvaTiaActivity.this).setTitle(LocalisedLabelsList.getTextForLabel("Login Failed, Please Try Again"))
								.setPositiveButton(LocalisedLabelsList.getTextForLabel("Ok"), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										logginIn = false;
									}
								}).create().show();
					}
				} catch (Exception ex) {
					// Any exception, including one from the server hand-off, ends the attempt so
					// that the next click starts over.
					ReturnMessage.showException(BaseWelvatiaActivity.getInstance(), "Theres a problem with connectivity", ex);
					logginIn = false;
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				logginIn = false;
				exit();
			}
		});

		resetPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the password reset page of the currently selected server in an external
				// viewer.
				String text = "https://" + ServerSelector.getServer() + "/PasswordReset";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(text));
				startActivity(i);
			}
		});

        // Runtime permission checks exist only from API 23 (M) onward; earlier versions grant
        // WRITE_EXTERNAL_STORAGE at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (BaseWelvatiaActivity.getInstance().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(BaseWelvatiaActivity.getInstance(), new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }

	}

	/**
	 * Failures are shown in a dialog rather than thrown, so callers carry on even if the database
	 * did not open.
	 */
	public static void openDB(Activity activity) {
		try {

			DBInterface.getDB(activity);
		} catch (Exception e) {
			ReturnMessage.showException(activity, "Open database failed", e);
		}
	}

	/**
	 * With a null username it uses the saved username, password and account from SavedParameters
	 * and ignores the other arguments; otherwise it uses the three it was given. Each failure is
	 * reported with a connectivity message and then rethrown.
	 */
	public static SoapAuthenticate getAuth(Activity activity, String username, String password, String clientId) throws Exception {
		try {
            SoapAuthenticate auth;
            if (username == null) {
                SavedParameters currentSavedParameters = SavedParameters.getCurrentSavedParameters(activity);
				auth = new SoapAuthenticate(currentSavedParameters.getUsername(), currentSavedParameters.getPassword(), currentSavedParameters.getAccount());
            } else {
				auth = new SoapAuthenticate(username, password, clientId);
            }
            return auth;
        } catch (java.net.UnknownHostException e) {
			ReturnMessage.showExceptionFromBackground(activity, "Unable to resolve the WelvaTia server's address - \n\n" + "Check Internet connectivity\n\n", e);
			throw e;
		} catch (java.net.SocketTimeoutException e) {

			ReturnMessage.showExceptionFromBackground(activity, "Unable to contact the WelvaTia server - \n\n" + "Check Internet connectivity\n\n", e);
			throw e;
		} catch (IOException e) {
			ReturnMessage.showExceptionFromBackground(activity, "The Internet connection failed during transmission - \n\n" + "Check Internet connectivity\n\n", e);
			throw e;
		} catch (Exception e) {
			ReturnMessage.showExceptionFromBackground(activity, "An unexpected transmission error occurred - \n\n", e);
			throw e;
		}
	}

	/**
	 * True when no account is saved yet or when the saved username differs from the one last
	 * entered; the password is not compared.
	 */
	private boolean hasChanged() {
		// No saved account yet
		if (SavedParameters.getCurrentSavedParameters(this).getAccount() == null)
			return true;

		// Check if new entered u/p matches saved u/p
		if (!SavedParameters.getCurrentSavedParameters(this).getUsername().equals(username))
			return true;

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.setLogFile(this);

		// Reads back the version text set in onCreate so that each resume writes it to the log.
		TextView versionText = (TextView) findViewById(R.id.versionText);

		Logger.informationLog(versionText.getText().toString());
		// If the reset fails, the error is both shown and logged, and the resume continues.
		try {
			BaseDatasetList.resetAllLists();
		} catch (Exception e) {
			ReturnMessage.showException(instance, "List Reset Failed", e);
			Logger.errorLog("Exception Caught", e);
		}

		WelvaTiaDatabase.checkIfRunning(this);
		/* Lock the screen into the portrait mode */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onPause() {
		super.onPause();
		/* Let the orientation follow the sensor so the screen can rotate freely */
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Titles are compared with the localised strings that addMenu stored, so selection matches
		// whatever language the labels are in.
		if (item.getTitle().equals(EXIT)) {
			exit();
		} else if (item.getTitle().equals(OPTIONS)) {
			Intent intent = new Intent(getInstance(), OptionsActivity.class);
			// Tells OptionsActivity that it was opened from the login screen.
			intent.putExtra("calledFromLogin", "yes");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getInstance().startActivity(intent);
		}
		return true;
	}

	public static void addMenu(Menu menu) {
		// Replaces the shared EXIT and OPTIONS strings with their localised text, which
		// onOptionsItemSelected later compares titles against.
		WelvaTiaActivity.EXIT = LocalisedLabelsList.getTextForLabel(EXIT);
		WelvaTiaActivity.OPTIONS = LocalisedLabelsList.getTextForLabel(OPTIONS);

		menu.add(EXIT);
		menu.add(OPTIONS);
	}

	/**
	 * Blocks the calling thread, checking every 500 ms until the preload thread sets listsLoaded;
	 * an interrupt is logged and the polling goes on.
	 */
	public void waitForLoading() {
		while (!listsLoaded) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Logger.errorLog("Exception Caught", e);
			}
		}
	}
}
