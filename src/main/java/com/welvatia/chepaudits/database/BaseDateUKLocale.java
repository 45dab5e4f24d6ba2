package com.welvatia.chepaudits.database;

import java.util.Date;
import java.util.Locale;

/**
 * A date for texts sent to the server: month names are always the UK English ones, whatever the
 * device language.
 */
public class BaseDateUKLocale extends BaseDate {

	private static final long serialVersionUID = 1L;

	/**
	 * Now.
	 */
	public BaseDateUKLocale() {
		super();
	}

	/**
	 * A null d gives the null date.
	 */
	public BaseDateUKLocale(Date d) {
		super();
		setDate(d);
	}

	/**
	 * e.g. 05-Mar-2024
	 */
	public String getDDMMMYYYYDashesFormat() {
		return format("dd-MMM-yyyy", Locale.UK);
	}

	/**
	 * e.g. 05-Mar-2024 14:30:00
	 */
	public String getDDMMMYYYYHHMMSSDashesFormat() {
		return format("dd-MMM-yyyy HH:mm:ss", Locale.UK);
	}

	/**
	 * xsd:dateTime in local time without a zone, e.g. 2024-03-05T14:30:00
	 */
	public String getSOAPFormat() {
		return format(DATASET_DATE_TIME, Locale.UK);
	}
}
