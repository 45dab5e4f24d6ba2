package com.welvatia.chepaudits.database;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date and time, or the null date (no date at all, e.g. a call that is not planned).
 * 
 * Texts: database yyyy-MM-dd HH:mm:ss (what SQLite date() reads), screen dd/MM/yyyy and HH:mm.
 * The constructor also reads day-first slash dates and the dataset form
 * yyyy-MM-dd'T'HH:mm:ss[.fff][Z|+hh:mm]. The null date gives "" for every text and SQL null as a
 * column value, and "" or null read back gives the null date.
 */
public class BaseDate implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	static final String DATABASE_DATE = "yyyy-MM-dd";
	static final String DATABASE_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	static final String DISPLAY_DATE = "dd/MM/yyyy";
	static final String DISPLAY_TIME = "HH:mm";
	static final String DISPLAY_DATE_TIME = "dd/MM/yyyy HH:mm";
	static final String DATASET_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";

	/**
	 * Tried in this order, so the longer form of each kind wins.
	 */
	private static final String[] SLASH_FORMATS = { "d/M/yyyy H:m:s", "d/M/yyyy H:m", "d/M/yyyy" };
	private static final String[] DASH_FORMATS = { "yyyy-MM-dd H:m:s", "yyyy-MM-dd H:m", DATABASE_DATE };

	/**
	 * null for the null date.
	 */
	private Date date;
	/**
	 * When false, isGreaterThan, isLessThan and the other comparisons ignore the time of day.
	 */
	private boolean timeNeeded = true;

	/**
	 * Now.
	 */
	public BaseDate() {
		date = new Date();
	}

	public BaseDate(String s) throws Exception {
		date = parse(s);
	}

	public static BaseDate getNullDate() {
		BaseDate nullDate = new BaseDate();
		nullDate.date = null;
		return nullDate;
	}

	/**
	 * 1 January 1900, before any real date.
	 */
	public static BaseDate getIndefinatePastDate() {
		return getMidnight(1900, Calendar.JANUARY, 1);
	}

	/**
	 * 31 December 9999, after any real date.
	 */
	public static BaseDate getIndefinateFutureDate() {
		return getMidnight(9999, Calendar.DECEMBER, 31);
	}

	private static BaseDate getMidnight(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, day);
		BaseDate midnight = new BaseDate();
		midnight.date = cal.getTime();
		return midnight;
	}

	/**
	 * null and blank text give the null date.
	 */
	private static Date parse(String s) throws ParseException {
		if (s == null || s.trim().length() == 0)
			return null;
		s = s.trim();
		if (s.indexOf('T') > 0)
			return parseDataset(s);
		String[] formats = s.indexOf('/') >= 0 ? SLASH_FORMATS : DASH_FORMATS;
		for (int i = 0; i < formats.length; i++) {
			try {
				return newFormat(formats[i]).parse(s);
			} catch (ParseException e) {
				// try the next, shorter form
			}
		}
		throw new ParseException("Unparseable date: \"" + s + "\"", 0);
	}

	/**
	 * yyyy-MM-dd'T'HH:mm:ss, then an optional fraction of a second and an optional Z or +hh:mm.
	 * Without a zone the time is local.
	 */
	private static Date parseDataset(String s) throws ParseException {
		int t = s.indexOf('T');
		String time = s.substring(t + 1);
		SimpleDateFormat format = newFormat(DATASET_DATE_TIME);
		int zone = Math.max(time.indexOf('Z'), Math.max(time.indexOf('+'), time.indexOf('-')));
		if (zone >= 0) {
			format.setTimeZone(TimeZone.getTimeZone(time.charAt(zone) == 'Z' ? "GMT" : "GMT"
					+ time.substring(zone)));
			time = time.substring(0, zone);
		}
		long millis = 0;
		int dot = time.indexOf('.');
		if (dot >= 0) {
			String fraction = (time.substring(dot + 1) + "000").substring(0, 3);
			millis = Long.parseLong(fraction);
			time = time.substring(0, dot);
		}
		return new Date(format.parse(s.substring(0, t + 1) + time).getTime() + millis);
	}

	private static SimpleDateFormat newFormat(String pattern) {
		return new SimpleDateFormat(pattern, Locale.US);
	}

	/**
	 * "" for the null date.
	 */
	String format(String pattern, Locale locale) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern, locale).format(date);
	}

	private Calendar getCalendar() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date d) {
		date = d;
	}

	public boolean isNull() {
		return date == null;
	}

	public void setTimeNeeded(boolean ptimeNeeded) {
		timeNeeded = ptimeNeeded;
	}

	/**
	 * Like Calendar.add; the null date stays null.
	 */
	public void add(int calendarField, int amount) {
		if (date == null)
			return;
		Calendar cal = getCalendar();
		cal.add(calendarField, amount);
		date = cal.getTime();
	}

	/**
	 * Sets the time of day from HH:mm:ss text, keeping the day.
	 */
	public void setTime(String hhmmss) throws Exception {
		if (date == null)
			return;
		Calendar time = Calendar.getInstance();
		time.setTime(newFormat("H:m:s").parse(hhmmss));
		Calendar cal = getCalendar();
		cal.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, time.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, 0);
		date = cal.getTime();
	}

	public BaseDate cloneIt() {
		try {
			BaseDate copy = (BaseDate) clone();
			if (date != null)
				copy.date = new Date(date.getTime());
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getDatabaseDate() {
		return format(DATABASE_DATE, Locale.US);
	}

	public String getDatabaseDateTime() throws ParseException {
		return format(DATABASE_DATE_TIME, Locale.US);
	}

	public String getDisplayDate() {
		return format(DISPLAY_DATE, Locale.US);
	}

	public String getDisplayTime() {
		return format(DISPLAY_TIME, Locale.US);
	}

	public String getDisplayDateTime() {
		return format(DISPLAY_DATE_TIME, Locale.US);
	}

	/**
	 * Short day and month in the device language, e.g. "05 Mar".
	 */
	public String getDayMonth() {
		return format("dd MMM", Locale.getDefault());
	}

	/**
	 * Year, day of the year and time, e.g. "2024065143005"; used to make file names unique.
	 */
	public String getJulianDate() {
		return format("yyyyDDDHHmmss", Locale.US);
	}

	/**
	 * Calendar fields; 0 for the null date.
	 */
	public int getYear() {
		return date == null ? 0 : getCalendar().get(Calendar.YEAR);
	}

	/**
	 * 1 for January.
	 */
	public int getMonth() {
		return date == null ? 0 : getCalendar().get(Calendar.MONTH) + 1;
	}

	public int getDayOfMonth() {
		return date == null ? 0 : getCalendar().get(Calendar.DAY_OF_MONTH);
	}

	public int getHours() {
		return date == null ? 0 : getCalendar().get(Calendar.HOUR_OF_DAY);
	}

	public int getMinutes() {
		return date == null ? 0 : getCalendar().get(Calendar.MINUTE);
	}

	/**
	 * this minus earlier, in whole minutes; 0 when either is the null date.
	 */
	public long getDifferenceInMinutes(BaseDate earlier) {
		if (date == null || earlier.date == null)
			return 0;
		return (date.getTime() - earlier.date.getTime()) / 60000;
	}

	/**
	 * Negative, 0 or positive as this is before, on or after other. Whole seconds are compared
	 * (the database keeps no milliseconds), or days when ignoreTime is set. null when either is
	 * the null date, and every comparison is then false.
	 */
	private Integer compare(BaseDate other, boolean ignoreTime) {
		if (date == null || other == null || other.date == null)
			return null;
		String pattern = ignoreTime || !timeNeeded ? "yyyyMMdd" : "yyyyMMddHHmmss";
		return Integer.valueOf(format(pattern, Locale.US).compareTo(other.format(pattern, Locale.US)));
	}

	private static boolean holds(Integer comparison, boolean less, boolean equal, boolean greater) {
		if (comparison == null)
			return false;
		int c = comparison.intValue();
		return (c < 0 && less) || (c == 0 && equal) || (c > 0 && greater);
	}

	public boolean isGreaterThan(BaseDate other) {
		return holds(compare(other, false), false, false, true);
	}

	public boolean isGreaterThanOrEquals(BaseDate other) {
		return holds(compare(other, false), false, true, true);
	}

	public boolean isLessThan(BaseDate other) {
		return holds(compare(other, false), true, false, false);
	}

	public boolean equalsDateTime(BaseDate other) {
		return holds(compare(other, false), false, true, false);
	}

	public boolean isGreaterThanIgnoreTime(BaseDate other) {
		return holds(compare(other, true), false, false, true);
	}

	public boolean isLessThanIgnoreTime(BaseDate other) {
		return holds(compare(other, true), true, false, false);
	}

	public boolean isLessThanOrEqualsIgnoreTime(BaseDate other) {
		return holds(compare(other, true), true, true, false);
	}

	@Override
	public boolean equals(Object other) {
		if (!(other instanceof BaseDate))
			return false;
		Date otherDate = ((BaseDate) other).date;
		return date == null ? otherDate == null : date.equals(otherDate);
	}

	@Override
	public int hashCode() {
		return date == null ? 0 : date.hashCode();
	}

	/**
	 * The database form, to the second: BaseDB.setHash gives a date to a setStr setter as this
	 * text, which has to read back as the same date.
	 */
	@Override
	public String toString() {
		return format(DATABASE_DATE_TIME, Locale.US);
	}
}
