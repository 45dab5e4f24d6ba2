/*
 * Translates interface labels using per-language maps built from label files in the app's external
 * Downloads folder. Every member is static, so the parsed files, the list of language names and
 * the active map are process-wide caches. getLanguagesMap parses all files once. getTranslations
 * picks the active map on first use, from the saved language setting or else from the device
 * language, and getTextForLabel reads from it. reset clears all three caches, so the next lookup
 * rebuilds them from the files and the settings.
 */
package com.welvatia.chepaudits.language;

import android.os.Environment;

import com.welvatia.chepaudits.WelvaTiaApplication;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Stack;

public class LocalisedLabelsList {

	/**
	 * Keys are lowercased language names taken from the file names; each value maps a lowercased
	 * label to its translated text.
	 */
	static HashMap languagesMap;
	static HashMap<String, String> currentLanguageMap;
	/**
	 * Starts with "default", followed by one entry per language file found.
	 */
	static ArrayList languages;
	private static final long serialVersionUID = 1L;
	private static final Object TITLE = "title";

	/**
	 * The label is lowercased before lookup, so case does not matter. The label itself is returned
	 * when there is no active map, no entry, an empty translation, or any exception, which is
	 * logged.
	 */
	public static String getTextForLabel(String plabel) {
		String textForLabel = null;
		try {
			if (getTranslations() != null)
				textForLabel = getTranslations().get(plabel.toLowerCase());
		} catch (Exception e) {
			Logger.errorLog("Exception Caught", e);
			Logger.errorLog("Error getting label text", e);
		}
		if (textForLabel != null && textForLabel.length() > 0) return textForLabel;
		else return plabel;
	}

	public static HashMap<String, String> getTranslations() throws IOException {
		// on first use, load the chosen language or else the device language
		if (currentLanguageMap == null){
			String defaultLingoCode = WelvaTiaApplication.getInstance().getResources().getConfiguration().locale.getLanguage().toLowerCase();
			String chosenLanguage = WelvaTiaProperties.getLanguage(WelvaTiaApplication.getInstance());
			String defaultLingo = getLanguageFromCode(defaultLingoCode);

			if (!chosenLanguage.equals(LocalisedLabels.DEFAULT)) {
					load(chosenLanguage.toLowerCase());
			}
			else{
				// The device code becomes an English name and is then lowercased, e.g. "fr" gives
				// "French" and then "french". It is loaded only if a file for that language was
				// found.
				if (defaultLingo.length()>0 && getLanguages().contains(defaultLingo.toLowerCase())){
					load(defaultLingo.toLowerCase());
				}
			}
		}
		return currentLanguageMap;
	}

	private static String getLanguageFromCode(String defaultLingoCode) {
		String languageName = "";
		// The default locale is switched to UK only so that getDisplayLanguage returns English
		// names, and it is restored afterwards. The method returns "" when no available locale has
		// the code.
		Locale previousDefault = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		Locale [] locales = Locale.getAvailableLocales();
		for (int i=0 ; i < locales.length ; i++)
			if (locales[i].getLanguage().toLowerCase().equals(defaultLingoCode)) {
				languageName = locales[i].getDisplayLanguage();
				break;
			}
		Locale.setDefault(previousDefault);
		return languageName;
	}

	private static void load(String planguage) throws IOException {
		getLanguagesMap(); // ensure loaded
		currentLanguageMap = (HashMap<String, String>) getLanguagesMap().get(planguage.toLowerCase());
		return;
	}

	public static HashMap getLanguagesMap() throws FileNotFoundException {

		if (languagesMap == null) {
			languagesMap = new HashMap();
			languages = new ArrayList();
			languages.add("default");

			// find language files
			File files[] = BaseWelvatiaActivity.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
			for (int i =0; i < files.length; i++) {
				// The substring skips the ten-character prefix and drops the last four characters,
				// e.g. "languages_french.txt" gives "french".
				if (files[i].getName().startsWith("languages_")) {
					// read file contents
					String language = files[i].getName().substring(10,files[i].getName().length()-4).toLowerCase();
					languages.add(language);
					HashMap map = new HashMap();
					languagesMap.put(language, map);
					FileInputStream fin = new FileInputStream(BaseWelvatiaActivity.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/" + files[i].getName());
					// add records
					BufferedReader fr = new BufferedReader(new InputStreamReader(fin, Charset.forName("UTF-8")));

						String line;
						try {
							line = fr.readLine();
							while (line != null) {
								// Lines without a separator are ignored. Fields are split with
								// quote awareness, and a later record with the same lowercased key
								// overwrites an earlier one.
								if (line.contains("|")) {
									String[] fields = LocalisedLabelsList.split(line,'|',false);
									if (fields.length < 2) {
										System.out.println(language + " incorrect record "+ line);
									} else {
										map.put(fields[0].toLowerCase(),fields[1]);
									}
								}
								line = fr.readLine();
							}
						} catch (IOException e) {
							Logger.errorLog("Exception Caught", e);
						}
				}
			}

		}
		return languagesMap;
	}

	public static ArrayList getLanguages() throws FileNotFoundException {
		if (languages == null) getLanguagesMap();
		return languages;
	}

	/**
	 * Splits on sep but not inside double quotes; the quote characters themselves are kept in the
	 * fields. With removeNullsandSpaces false, "a||b" gives ["a","","b"]; with true, blank fields
	 * are dropped.
	 */
	public static String[] split(String line,char sep, boolean removeNullsandSpaces) {

		StringBuffer nextPart = new StringBuffer();
		Stack parts = new Stack() ;

		boolean inQuotes = false;
		for (int i=0; i< line.length(); i++) {
			if (line.charAt(i) == '\"') inQuotes = !inQuotes;
			if (line.charAt(i) == sep && inQuotes == false) {
				if (nextPart.toString().trim().length() != 0 || !removeNullsandSpaces)
					parts.addElement(nextPart.toString());
				nextPart = new StringBuffer();
			} else nextPart.append(line.charAt(i));
		}
		// A trailing empty part is never added, so "a|b|" gives ["a","b"].
		if (nextPart.length() != 0) parts.addElement(nextPart.toString());

		int l = parts.size();
		String x[] = new String[l];
		// Popping returns parts last-first, so filling from the end restores their original order.
		for (int i = 0; i< l; i++)
			x[l-1-i] = (String) parts.pop();
		return x;
	}

	public static void setCurrentLanguage(HashMap pmap) {
		currentLanguageMap = pmap;
	}

	/**
	 * Clears all three caches so that the next call reloads the files and picks the language
	 * again.
	 */
	public static void reset() {
		currentLanguageMap = null;
		languages = null;
		languagesMap = null;
	}
}
