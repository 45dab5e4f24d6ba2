/*
 * Chooses the audit server host name and remembers it in a small file in the app's files
 * directory, with the value also cached in a static field. getServer reads the file only while
 * that cache is empty. It falls back to the production host whenever no value is found.
 */
package com.welvatia.chepaudits.dataaccess;

import android.app.Activity;
import android.widget.Toast;

import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class ServerSelector {
	public static final String WELVATIA = "www.audit-server.example"; //$NON-NLS-1$
	public static final String BETA = "beta.audit-server.example"; //$NON-NLS-1$
	public static final String DEV = "dev.audit-server.example"; //$NON-NLS-1$
	static String server;
	private static final String FILENAME = "WelvaTiaServer"; //$NON-NLS-1$

	public static void setServer(String pserver, Activity activity) {
		server = pserver;
		try {
			String thePath = activity.getFilesDir()
					+ "/" + FILENAME; //$NON-NLS-1$
			// Deleting first means the appending stream below ends up holding only the new host.
			new File(thePath).delete();
			FileOutputStream fstream = new FileOutputStream(thePath, true);
			fstream.write(server.getBytes());
			fstream.close();
		} catch (Exception e) {
			Logger.errorLog("Error opening File", e); //$NON-NLS-1$
			String msg = "Error setting file ! " + e; //$NON-NLS-1$
			Toast.makeText(BaseWelvatiaActivity.getInstance(), msg,
					Toast.LENGTH_SHORT).show();
		}
	}

	public static String getServer() {
		// Without a current activity there is no files directory to read, so the default is
		// returned without being cached.
		if (BaseWelvatiaActivity.getInstance() == null)
			return WELVATIA;
		if (server == null) {
			String thePath = BaseWelvatiaActivity.getInstance().getFilesDir()
					+ "/" + FILENAME; //$NON-NLS-1$

			BufferedReader reader;
			try {
				reader = new BufferedReader(new FileReader(thePath));
				try {
					String line = null;
					// If the file has several lines, the last one wins.
					while ((line = reader.readLine()) != null) {
						server = line;
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				Logger.informationLog("File doesn't exist - " + e + "-" + thePath); //$NON-NLS-1$//$NON-NLS-2$
			}
		}
		// A missing, unreadable or empty file gives the default, which is then cached so later
		// calls skip the file.
		if (server == null || server.length() == 0)
			server = WELVATIA;
		return server;
	}
}
