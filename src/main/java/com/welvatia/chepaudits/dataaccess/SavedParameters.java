/*
 * Keeps one user's login details (username, password, a keep-logged-in flag and a fixed account
 * name) and saves them as an XML properties file in the app's files directory. Reading goes
 * through getCurrentSavedParameters, which builds a new object from the file on each call. Writing
 * goes through writeUsernamePassword, which rewrites the whole file from the object's fields. The
 * file location is cached in a static field shared by all instances.
 */
package com.welvatia.chepaudits.dataaccess;

import android.app.Activity;
import android.content.Context;

import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.view.ReturnMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SavedParameters {
	public static final String USERNAME = "username"; //$NON-NLS-1$
	public static final String KEEP_LOGGED_IN = ""; //$NON-NLS-1$
	public static final String PASSWORD = "password"; //$NON-NLS-1$
	public static final String ACCOUNT = "account"; //$NON-NLS-1$
	private String username = ""; //$NON-NLS-1$
	private String password = ""; //$NON-NLS-1$
	/**
	 * Fixed value: it is written to the file but never read back from it.
	 */
	private final String account = "Demo Account"; //$NON-NLS-1$
	private String keepLoggedIn = ""; //$NON-NLS-1$
	/**
	 * Resolved from the first Context passed to getUserFile and reused for every later call.
	 */
	private static File userFile;

	public String getUsername() {
		return username;
	}

	public static SavedParameters getCurrentSavedParameters(Context context) {
		return getFromDisk(context);
	}

	/**
	 * Any failure, such as a missing file on first run, is logged and gives an object holding the
	 * empty-string defaults. A file without a username or password key leaves that field null, and
	 * writeUsernamePassword then refuses to save.
	 */
	private static SavedParameters getFromDisk(Context context) {
		SavedParameters returnValue = new SavedParameters();
		Properties props = new Properties();
		InputStream myInput;
		try {
			myInput = new FileInputStream(getUserFile(context));
			props.loadFromXML(myInput);
			myInput.close();

			returnValue.setUsername(props.getProperty(USERNAME));
			returnValue.setPassword(props.getProperty(PASSWORD));
			returnValue.setKeepLoggedIn(props.getProperty(KEEP_LOGGED_IN));
		} catch (Exception e) {
			Logger.errorLog("Exception Caught", e); //$NON-NLS-1$
		}
		return returnValue;
	}

	public static File getUserFile(Context context) {
		if (userFile == null)
			userFile = new File(
					context.getFilesDir() + "/WelvaTiaUserFile"); //$NON-NLS-1$
		return userFile;
	}

	public String getKeepLoggedIn() {
		return keepLoggedIn == null ? "" : keepLoggedIn;  //$NON-NLS-1$
	}

	/**
	 * Ignoring null keeps keepLoggedIn non-null, which writeUsernamePassword relies on because
	 * Properties.setProperty throws on a null value.
	 */
	public void setKeepLoggedIn(String keepLoggedIn) {
		if (keepLoggedIn == null)
			return;
		this.keepLoggedIn = keepLoggedIn;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAccount() {
		return account;
	}

	/*
	 * Store all credentials
	 */
	public void writeUsernamePassword(Activity activity) {
		// Nothing is written when either credential is null, and the log masks any non-null
		// password as "****".
		if (username == null || password == null) {
			Logger.errorLog("null parameters " + username + ":" //$NON-NLS-1$ //$NON-NLS-2$
					+ (password == null ? "null" : "****") //$NON-NLS-1$ //$NON-NLS-2$
					+ ":" + account, null); //$NON-NLS-1$
			return;
		}
		OutputStream myOutput;
		Properties prop = new Properties();
		try {
			prop.setProperty(USERNAME, username);
			prop.setProperty(PASSWORD, password);
			prop.setProperty(ACCOUNT, account);
			prop.setProperty(KEEP_LOGGED_IN, keepLoggedIn);

			myOutput = new FileOutputStream(getUserFile(activity));
			prop.storeToXML(myOutput, "usernamepassword", "UTF-8");  //$NON-NLS-1$//$NON-NLS-2$
			myOutput.flush();
			myOutput.close();
		} catch (Exception e) {
			// Failures are shown to the user through the activity instead of being thrown.
			ReturnMessage
					.showException(activity, "Saving username failed ", e); //$NON-NLS-1$
		}

	}

	public boolean isKeepLoggedIn() {
		// Only the exact lowercase string "true" counts, so "TRUE" or "yes" give false.
		return keepLoggedIn != null && keepLoggedIn.equals("true");  //$NON-NLS-1$
	}

}
