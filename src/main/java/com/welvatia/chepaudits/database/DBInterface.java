package com.welvatia.chepaudits.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvatia.chepaudits.WelvaTiaApplication;

/**
 * The one SQLite database of the app, opened once and shared by every thread. SQL errors are
 * passed on as they are (android.database.SQLException), because callers take them to mean that
 * a table does not exist yet.
 */
public class DBInterface {

	/**
	 * The file in the app's databases folder; the support backup copies it by this name.
	 */
	private static final String DATABASE_NAME = "WelvatiaDB";
	private static SQLiteDatabase db = null;
	/**
	 * The application db was opened for. A process has one, but a test runner starts a new
	 * application (with new app data) for each test, and each must get its own database file.
	 */
	private static Context dbApplication = null;

	public static synchronized SQLiteDatabase getDB(Context c) throws Exception {
		Context application = c.getApplicationContext();
		if (db != null && application != dbApplication) {
			db.close();
		}
		if (db == null || !db.isOpen()) {
			db = c.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
			dbApplication = application;
		}
		return db;
	}

	/**
	 * Opens the database through the application when no activity has opened it yet.
	 */
	private static SQLiteDatabase getDB() throws Exception {
		return getDB(WelvaTiaApplication.getInstance());
	}

	/**
	 * The cursor is positioned before the first row; close it with closeResultSet.
	 */
	public static Cursor executeQuery(String sql) throws Exception {
		return getDB().rawQuery(sql, null);
	}

	public static void executeUpdate(String sql) throws Exception {
		getDB().execSQL(sql);
	}

	/**
	 * Runs sql with each ? bound to the matching entry of bindArgs.
	 */
	public static void executeUpdate(String sql, Object[] bindArgs) throws Exception {
		getDB().execSQL(sql, bindArgs);
	}

	public static void closeResultSet(Cursor c) throws Exception {
		if (c != null)
			c.close();
	}

	/**
	 * The transaction belongs to the calling thread; other threads wait for it to end.
	 */
	public static void beginTransaction() throws Exception {
		getDB().beginTransaction();
	}

	public static void commitTransaction() throws Exception {
		getDB().setTransactionSuccessful();
		getDB().endTransaction();
	}

	/**
	 * Ends the transaction without marking it successful, so its changes are undone. Does nothing
	 * when no transaction is open, e.g. after a failure before beginTransaction.
	 */
	public static void rollbackTransaction() throws Exception {
		if (getDB().inTransaction())
			getDB().endTransaction();
	}
}
