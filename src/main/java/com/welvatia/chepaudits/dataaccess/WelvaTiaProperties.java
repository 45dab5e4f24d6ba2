/*
 * Holds the app's settings and the current call, form and questionnaire IDs in static fields, and
 * persists them to a properties file in the app's files directory. A second file holds free-form
 * key/value pairs. The first call to loadProperties reads the main file once into the static
 * fields. Each setter then loads, changes one field and calls storeFile, which rewrites every
 * field to the file. Getters return the cached values, parsing booleans and numbers from their
 * stored text. The extra file follows the same pattern of loading lazily and rewriting on each
 * change, through getExtra and storeExtra.
 */
package com.welvatia.chepaudits.dataaccess;

import android.app.Activity;
import android.content.Context;

import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabels;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.Properties;

public class WelvaTiaProperties {
	/**
	 * Used only by getFullKeypad; the other getters rely on the null check of prop inside
	 * loadProperties.
	 */
	private static boolean loaded;
	/**
	 * Set to a non-null object on the first load attempt even if reading fails, so the file is not
	 * read again while the process lives.
	 */
	private static Properties prop;
	/**
	 * Null until getExtra first runs; after that it is the in-memory copy of the extra file.
	 */
	private static Properties extraProp;
	private static final String FORM_ID = "formID"; //$NON-NLS-1$
	private static final String QUESTIONNAIRE_ID = "questionnaireID"; //$NON-NLS-1$
	private static final String CALL_ID = "callID"; //$NON-NLS-1$
	private static final String LANGUAGE = "language"; //$NON-NLS-1$
	private static final String KEEP_GRID_TITLES = "keepGridTitles"; //$NON-NLS-1$
	private static final String USE_GPS = "useGPS"; //$NON-NLS-1$
	private static final String USE_EXTERNAL_BARCODE_READER = "useExternalBarcodeReader"; //$NON-NLS-1$
	/**
	 * Defaults used when the file is absent or a key is missing or empty; each ID is kept as text
	 * and parsed by its getter.
	 */
	private static String currentCallID = "0"; //$NON-NLS-1$
	private static String currentFormID = "0"; //$NON-NLS-1$
	private static String currentQuestionnaireID = "0"; //$NON-NLS-1$
	private static String language = LocalisedLabels.DEFAULT;
	private static String useGPS = "true"; //$NON-NLS-1$
	private static String useExternalBarcodeReader = "false"; //$NON-NLS-1$
	private static String keepGridTitles = "true"; //$NON-NLS-1$
	private static final String FULL_KEYPAD = "fullKeypad"; //$NON-NLS-1$
	private static String fullKeypad = "false"; //$NON-NLS-1$
	/**
	 * Public and mutable, so code elsewhere can change it directly; the change reaches the file
	 * only with the next storeFile call.
	 */
	public static String uploadOnBattery = "false"; //$NON-NLS-1$
	public static final String USE_LESS_MEMORY = "useLessMemory"; //$NON-NLS-1$
	public static String useLessMemory = "false"; //$NON-NLS-1$
	private static BaseDate timeActualStart;
	private static final String TIME_ACTUAL_START = "timeActualStart"; //$NON-NLS-1$
	private static final String LAST_SYNCH_DATE = "lastSynchDate"; //$NON-NLS-1$
	private static final String SYNCH_HOURS = "synchHours"; //$NON-NLS-1$
	/**
	 * Stored as text through Double.toString, so 2 hours is saved as "2.0".
	 */
	static double synchHours;
	private static BaseDate lastSynchDate;

	/**
	 * Writes only the in-memory values, so loadProperties must have run first or the file is
	 * overwritten with the defaults; every setter here loads first. I/O errors are logged, not
	 * thrown.
	 */
	public static void storeFile(Context context) {

		Logger.setLogFile(BaseWelvatiaActivity.getInstance());
		if (context == null)
			context = BaseWelvatiaActivity.getInstance();
		Properties properties = new Properties();
		try {
			properties.setProperty(CALL_ID, currentCallID);
			properties.setProperty(FORM_ID, currentFormID);
			properties.setProperty(QUESTIONNAIRE_ID, currentQuestionnaireID);
			properties.setProperty(UPLOAD_ON_BATTERY, uploadOnBattery);
			properties.setProperty(USE_LESS_MEMORY, useLessMemory);
			properties.setProperty(LANGUAGE, language);
			properties.setProperty(USE_GPS, useGPS);
			properties.setProperty(USE_EXTERNAL_BARCODE_READER,
					useExternalBarcodeReader);
			properties.setProperty(KEEP_GRID_TITLES, keepGridTitles);
			properties.setProperty(FULL_KEYPAD, fullKeypad);
			properties.setProperty(SYNCH_HOURS, new Double(synchHours)
					.toString());
			// A ParseException from the first date skips the second date as well; each date key is
			// left out when its value is null.
			try {
				if (lastSynchDate != null)
					properties.setProperty(LAST_SYNCH_DATE,
							lastSynchDate.getDatabaseDateTime());
				if (timeActualStart != null)
					properties.setProperty(TIME_ACTUAL_START,
							timeActualStart.getDatabaseDateTime());
			} catch (ParseException e) {
				Logger.errorLog("Exception Caught", e); //$NON-NLS-1$
			}

			// The old file is deleted before a new stream writes the full set, so any key not set
			// above disappears from it.
			File dest = new File(getPropertiesFileName(context));
			if (dest.exists())
				dest.delete();
			FileOutputStream fout = new FileOutputStream(
					getPropertiesFileName(context));
			properties.store(fout, null);
			fout.close();
		} catch (IOException e) {
			Logger.errorLog("Error Opening File", e); //$NON-NLS-1$
		}
	}

	public static void setOnlyUploadOnBattery(Boolean onOff, Activity activity) {
		loadProperties(activity);
		uploadOnBattery = onOff.toString();
		storeFile(activity);
	}

	public static void setUseLessMemory(Boolean onOff, Activity activity) {
		loadProperties(activity);
		useLessMemory = onOff.toString();
		storeFile(activity);
	}

	/**
	 * Unlike the other setters it accepts any Context, not only an Activity.
	 */
	public static void setCurrentCallID(long callID, Context context) {
		loadProperties(context);
		currentCallID = new Long(callID).toString();
		storeFile(context);
	}

	public static void setCurrentFormID(long formID, Activity activity) {
		loadProperties(activity);
		currentFormID = new Long(formID).toString();
		storeFile(activity);
	}

	public static void setCurrentQuestionnaireID(long questionnaireID,
			Activity activity) {
		loadProperties(activity);
		currentQuestionnaireID = new Long(questionnaireID).toString();
		storeFile(activity);
	}

	public static final String UPLOAD_ON_BATTERY = "uploadOnBattery"; //$NON-NLS-1$

	public static Boolean getOnlyUploadOnBattery(Activity activity) {
		loadProperties(activity);
		return new Boolean(uploadOnBattery);
	}

	public static Boolean getUseLessMemory(Activity activity) {
		loadProperties(activity);
		return new Boolean(useLessMemory);
	}

	/**
	 * Runs its body only on the first call. Each key overrides its default only when present and
	 * non-empty, so an entry such as "useGPS=" keeps "true". An exception on any key, such as a
	 * non-numeric synchHours, stops reading at that key and leaves the keys after it at their
	 * defaults; the exception is logged.
	 */
	private static void loadProperties(Context context) {
		if (prop == null) {
			prop = new Properties();
			FileInputStream in;
			try {
				in = new FileInputStream(getPropertiesFileName(context));
				prop.load(in);
				in.close();
				if (prop.getProperty(UPLOAD_ON_BATTERY) != null
						&& prop.getProperty(UPLOAD_ON_BATTERY).length() > 0)
					uploadOnBattery = prop.getProperty(UPLOAD_ON_BATTERY);
				if (prop.getProperty(USE_LESS_MEMORY) != null
						&& prop.getProperty(USE_LESS_MEMORY).length() > 0)
					useLessMemory = prop.getProperty(USE_LESS_MEMORY);
				if (prop.getProperty(LANGUAGE) != null
						&& prop.getProperty(LANGUAGE).length() > 0)
					language = prop.getProperty(LANGUAGE);
				if (prop.getProperty(USE_GPS) != null
						&& prop.getProperty(USE_GPS).length() > 0)
					useGPS = prop.getProperty(USE_GPS);
				if (prop.getProperty(USE_EXTERNAL_BARCODE_READER) != null
						&& prop.getProperty(USE_EXTERNAL_BARCODE_READER)
								.length() > 0)
					useExternalBarcodeReader = prop
							.getProperty(USE_EXTERNAL_BARCODE_READER);
				if (prop.getProperty(KEEP_GRID_TITLES) != null
						&& prop.getProperty(KEEP_GRID_TITLES).length() > 0)
					keepGridTitles = prop.getProperty(KEEP_GRID_TITLES);
				if (prop.getProperty(CALL_ID) != null
						&& prop.getProperty(CALL_ID).length() > 0)
					currentCallID = prop.getProperty(CALL_ID);
				if (prop.getProperty(FORM_ID) != null
						&& prop.getProperty(FORM_ID).length() > 0)
					currentFormID = prop.getProperty(FORM_ID);
				if (prop.getProperty(QUESTIONNAIRE_ID) != null
						&& prop.getProperty(QUESTIONNAIRE_ID).length() > 0)
					currentQuestionnaireID = prop.getProperty(QUESTIONNAIRE_ID);
				if (prop.getProperty(FULL_KEYPAD) != null
						&& prop.getProperty(FULL_KEYPAD).length() > 0)
					fullKeypad = prop.getProperty(FULL_KEYPAD);
				// Parsed as a double, so "1.5" becomes 1.5.
				if (prop.getProperty(SYNCH_HOURS) != null
						&& prop.getProperty(SYNCH_HOURS).length() > 0)
					synchHours = new Double(prop.getProperty(SYNCH_HOURS));
				if (prop.getProperty(LAST_SYNCH_DATE) != null
						&& prop.getProperty(LAST_SYNCH_DATE).length() > 0)
					lastSynchDate = new BaseDate(
							prop.getProperty(LAST_SYNCH_DATE));
				if (prop.getProperty(TIME_ACTUAL_START) != null
						&& prop.getProperty(TIME_ACTUAL_START).length() > 0) {
					timeActualStart = new BaseDate(
							prop.getProperty(TIME_ACTUAL_START));
				}

			} catch (Exception e) {
				// file doesn't exist or can't be read
				Logger.errorLog("Loading properties", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Unlike getExtraPropertiesFileName, this has no fallback for a null context.
	 */
	public static String getPropertiesFileName(Context context) {
		return context.getFilesDir() + "/WelvaTiaUser.properties"; //$NON-NLS-1$
	}

	public static String getExtraPropertiesFileName(Context context) {
		if (context == null)
			context = BaseWelvatiaActivity.getInstance();
		return context.getFilesDir() + "/WelvaTiaUserExtra.properties"; //$NON-NLS-1$
	}

	/**
	 * A null or empty value sets 0, and "1.5" sets 1.5. Text that is not a number throws
	 * NumberFormatException before anything is stored.
	 */
	public static void setSynchHours(String hours, Activity activity) {
		loadProperties(activity);
		if (hours != null && hours.length() > 0) {
			synchHours = new Double(hours);
		} else
			synchHours = 0;
		storeFile(activity);
	}

	public static double getSynchHours(Activity activity) {
		loadProperties(activity);
		return synchHours;
	}

	public static BaseDate getLastSynchDate(Activity activity) {
		loadProperties(activity);
		return lastSynchDate;
	}

	public static void setLastSynch(Activity activity) {
		loadProperties(activity);
		lastSynchDate = new BaseDate();
		storeFile(activity);
	}

	public static void setFullKeypad(Boolean on, Activity activity) {
		loadProperties(activity);
		fullKeypad = on.toString();
		storeFile(activity);
	}

	public static boolean getFullKeypad(Activity activity) {
		// Loads once under its own flag, though loadProperties would skip a repeat read anyway.
		if (!loaded) {
			loadProperties(activity);
			loaded = true;
		}
		// new Boolean(String) is true only for "true" in any letter case, so any other stored text
		// reads as false.
		return new Boolean(fullKeypad);
	}

	/**
	 * The stored text is parsed as a long: the default "0" gives 0, and text that is not a number
	 * throws NumberFormatException.
	 */
	public static long getCurrentCallID(Activity activity) {
		loadProperties(activity);
		return new Long(currentCallID);
	}

	public static long getCurrentQuestionnaireID(Activity activity) {
		loadProperties(activity);
		return new Long(currentQuestionnaireID);
	}

	public static long getCurrentFormID(Activity activity) {
		loadProperties(activity);
		return new Long(currentFormID);
	}

	public static void setTimeActualStart(BaseDate timeStart, Activity activity) {
		loadProperties(activity);
		WelvaTiaProperties.timeActualStart = timeStart;
		storeFile(activity);
	}

	public static BaseDate getTimeActualStart(Activity activity) {
		loadProperties(activity);
		return timeActualStart;
	}

	/**
	 * lg must not be null, because setProperty in storeFile throws NullPointerException on it and
	 * only IOException is caught there.
	 */
	public static void setLanguage(String lg, Activity activity) {
		loadProperties(activity);
		language = lg;
		storeFile(activity);
	}

	public static void setUseGPS(Boolean onOff, Activity activity) {
		loadProperties(activity);
		useGPS = onOff.toString();
		storeFile(activity);
	}

	public static void setUseExternalBarcodeReader(Boolean onOff,
			Activity activity) {
		loadProperties(activity);
		useExternalBarcodeReader = onOff.toString();
		storeFile(activity);
	}

	public static void setKeepGridTitles(Boolean onOff, Activity activity) {
		loadProperties(activity);
		keepGridTitles = onOff.toString();
		storeFile(activity);
	}

	public static String getLanguage(Context context) {
		loadProperties(context);
		return language;
	}

	public static Boolean getKeepGridTitles(Activity activity) {
		loadProperties(activity);
		return new Boolean(keepGridTitles);
	}

	/**
	 * Unboxes the Boolean, following the same parsing rule as getFullKeypad.
	 */
	public static boolean getUseGPS(Activity activity) {
		loadProperties(activity);
		return new Boolean(useGPS);
	}

	public static boolean getUseExternalBarcodeReader(Activity activity) {
		loadProperties(activity);
		return new Boolean(useExternalBarcodeReader);
	}

	/**
	 * General store and retrieve methods
	 * 
	 * Of course there could be external tampering with this if there are
	 * settings that you don't want changing, this might not be the best idea,
	 * put them in the defined services above
	 * 
	 */
	public static void storeProperty(String property, String value,
			Activity activity) throws FileNotFoundException, IOException {
		// Loads the extra file if needed, then rewrites it with the new pair. A null key or value
		// makes Properties.put throw NullPointerException, and file errors propagate to the
		// caller.
		getExtra(activity);
		extraProp.put(property, value);
		storeExtra(activity);
	}

	public static void removeProperty(String key, Activity activity)
			throws FileNotFoundException, IOException {
		getExtra(activity);
		// Removing a key that is not there still rewrites the file unchanged.
		extraProp.remove(key);
		storeExtra(activity);
	}

	/**
	 * Like storeFile, this deletes the old file and then writes the whole extra set.
	 */
	private static void storeExtra(Activity activity) throws IOException {
		File dest = new File(getExtraPropertiesFileName(activity));
		if (dest.exists())
			dest.delete();
		FileOutputStream fout = new FileOutputStream(
				getExtraPropertiesFileName(activity));
		extraProp.store(fout, null);
		fout.close();
	}

	public static String getProperty(String property, Activity activity)
			throws FileNotFoundException, IOException {
		getExtra(activity);
		return extraProp.getProperty(property);
	}

	/**
	 * Loads only once, and a missing file leaves an empty set, so getProperty then returns null
	 * for every key.
	 */
	private static void getExtra(Activity activity) throws IOException {
		FileInputStream fin;
		if (extraProp == null) {
			extraProp = new Properties();
			File source = new File(getExtraPropertiesFileName(activity));
			if (source.exists()) {
				fin = new FileInputStream(getExtraPropertiesFileName(activity));
				extraProp.load(fin);
				fin.close();
			}
		}
	}

}
