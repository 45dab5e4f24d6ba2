package com.welvatia.chepaudits.database;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Parsers for the texts shown on screen. SimpleDateFormat is not thread safe, so each call
 * returns a new one.
 */
public class DateFormatters {

	/**
	 * dd/MM/yyyy, as BaseDate.getDisplayDate writes it.
	 */
	public static DateFormat getScreenFormat() {
		return new SimpleDateFormat(BaseDate.DISPLAY_DATE, Locale.US);
	}

	/**
	 * The screen date, then the time with seconds: dd/MM/yyyy HH:mm:ss.
	 */
	public static DateFormat getScreenTimeFormat() {
		return new SimpleDateFormat(BaseDate.DISPLAY_DATE + " HH:mm:ss", Locale.US);
	}
}
