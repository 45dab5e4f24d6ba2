package com.welvatia.chepaudits.dataaccess;

import com.welvatia.chepaudits.database.BaseDate;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A date column of a server dataset. It reads the dataset text (yyyy-MM-dd'T'HH:mm:ss with an
 * optional fraction and zone) as well as the database text, and writes the .NET DataSet form for
 * uploads.
 */
public class BaseDatasetDate extends BaseDate {

	private static final long serialVersionUID = 1L;

	/**
	 * Now.
	 */
	public BaseDatasetDate() {
		super();
	}

	/**
	 * null and "" give the null date.
	 */
	public BaseDatasetDate(String s) throws Exception {
		super(s);
	}

	public static BaseDatasetDate getNullDate() {
		BaseDatasetDate nullDate = new BaseDatasetDate();
		nullDate.setDate(null);
		return nullDate;
	}

	/**
	 * Reads a US month-first date such as 3/25/2024.
	 */
	public static BaseDatasetDate getUSSlashDate(String mdy) throws Exception {
		BaseDatasetDate usDate = new BaseDatasetDate();
		usDate.setDate(new SimpleDateFormat("M/d/yyyy", Locale.US).parse(mdy.trim()));
		return usDate;
	}

	/**
	 * yyyy-MM-dd'T'HH:mm:ss.SSS with the device's zone offset, e.g. 2024-03-05T14:30:00.000+01:00;
	 * "" for the null date.
	 */
	public String getMSDatasetDate() {
		if (isNull())
			return "";
		String offset = new SimpleDateFormat("Z", Locale.US).format(getDate());
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US).format(getDate())
				+ offset.substring(0, 3) + ":" + offset.substring(3);
	}
}
