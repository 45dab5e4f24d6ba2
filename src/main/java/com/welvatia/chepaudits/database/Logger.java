package com.welvatia.chepaudits.database;

import android.content.Context;
import android.util.Log;

import com.welvatia.chepaudits.WelvaTiaApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes the application log file and the Android log. It is called from catch blocks and from
 * several threads, so every method is synchronized and none of them ever throws.
 */
public class Logger {

	private static final String TAG = "Logger";
	private static final String LOG_FILE_NAME = "applog.txt";
	/**
	 * timingLog writes like a debugLog message of this level, so only while a rebuild raises the
	 * level to 10.
	 */
	private static final int TIMING_LEVEL = 10;

	/**
	 * A debug message is written when its level is at most this value, so raising it (10 during
	 * a rebuild) writes more.
	 */
	private static int currentDebugLevel = 8;
	private static String fileName = null;
	private static long lastTiming = System.currentTimeMillis();

	/**
	 * Binds the log to the file in the files folder of c. With a null context the file already
	 * bound is kept, or the application's file is used.
	 */
	public static synchronized void setLogFile(Context c) {
		try {
			if (c != null || fileName == null) {
				fileName = getFileName(c);
			}
		} catch (Throwable t) {
			Log.e(TAG, "Setting log file failed", t);
		}
	}

	/**
	 * The same path for an activity and for the application, as both share the files folder.
	 */
	public static synchronized String getFileName(Context c) {
		if (c == null)
			c = WelvaTiaApplication.getInstance();
		if (c == null)
			return fileName;
		return new File(c.getFilesDir(), LOG_FILE_NAME).getAbsolutePath();
	}

	public static synchronized void setCurrentDebugLevel(int level) {
		currentDebugLevel = level;
	}

	/**
	 * t may be null.
	 */
	public static synchronized void errorLog(String msg, Throwable t) {
		write("ERROR", msg, t);
	}

	public static synchronized void informationLog(String msg) {
		write("INFO", msg, null);
	}

	public static synchronized void debugLog(String msg, int level) {
		if (level <= currentDebugLevel)
			write("DEBUG" + level, msg, null);
	}

	public static synchronized void debugLog(String msg, Throwable t, int level) {
		if (level <= currentDebugLevel)
			write("DEBUG" + level, msg, t);
	}

	/**
	 * Adds the milliseconds since the previous timing message.
	 */
	public static synchronized void timingLog(String msg) {
		if (TIMING_LEVEL > currentDebugLevel)
			return;
		long now = System.currentTimeMillis();
		write("TIMING", (now - lastTiming) + "ms " + msg, null);
		lastTiming = now;
	}

	/**
	 * Logging must never throw, so every failure in here is swallowed.
	 */
	private static void write(String kind, String msg, Throwable t) {
		try {
			if (t != null) {
				StringWriter trace = new StringWriter();
				t.printStackTrace(new PrintWriter(trace));
				msg += "\n" + trace;
			}
		} catch (Throwable e) {
			// keep the message without its trace
		}
		try {
			Log.println(kind.equals("ERROR") ? Log.ERROR : Log.INFO, TAG, kind + " " + msg);
		} catch (Throwable e) {
			// no Android log available
		}
		FileWriter out = null;
		try {
			if (fileName == null)
				setLogFile(null);
			if (fileName == null)
				return;
			out = new FileWriter(fileName, true);
			out.write(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss:SSS", Locale.US).format(new Date())
					+ " " + kind + " " + msg + "\n");
		} catch (Throwable e) {
			// the log file cannot be written
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Throwable e) {
				// nothing more to do
			}
		}
	}
}
