/*
 * Supplies screen-size-dependent dimensions and text sizes for views, builds styled title buttons
 * with unique ids, shortens text to fit a line count, and sends authenticated HTTP GET, POST and
 * DELETE requests carrying JSON. Most sizing methods branch on isNormalSizeOrSmaller, so a null
 * activity or missing configuration yields the smaller values. Each HTTP method builds a Basic
 * authorization header from user, account and password and adds a user agent from getUserAgent.
 * That method reads package info through BaseWelvatiaActivity.getInstance(), so that instance must
 * be set before any request. View ids come from one shared atomic counter.
 */
package com.welvatia.chepaudits.view;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.TypedValue;
import android.widget.Button;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaApplication;
import com.welvatia.chepaudits.dataaccess.SavedParameters;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Util {

	private static int formID = 1000;

	/**
	 * Shared counter for generateViewId; it starts at 1, so the first id handed out is 1.
	 */
	private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);
	
	/**
	 * Key looked up in WelvaTiaProperties; a stored value that does not parse as an int makes
	 * getFormTextSize and getFormLabelTextSize throw NumberFormatException.
	 */
	public static final String FORM_FONT_SIZE = "FORM_FONT_SIZE";
	
	/**
	 * Returns true for the small and normal size buckets and false for any other bucket, including
	 * undefined. A null activity, resources or configuration also returns true, so callers fall
	 * back to the smaller sizes.
	 */
	public static boolean isNormalSizeOrSmaller(Activity activity){
		
		if( activity != null && activity.getResources() != null && activity.getResources().getConfiguration() != null){
			
			// Masking keeps only the size bits of screenLayout and drops the other flags packed
			// into the same int.
			switch (activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
	    	    case Configuration.SCREENLAYOUT_SIZE_SMALL:
	    	    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
	    			return true;
	        }
		}else{
			return true;
		}
		return false;
	}
	
	/**
	 * The activity must be non-null, because its resources are read first. Each call draws a fresh
	 * id from generateViewId, so no two title buttons share an id.
	 */
	public static Button getStandardTitleButton(Activity activity){

		Resources res = activity.getResources();
		
		Button button = new Button(activity);
		button.setTextColor(res.getColor(R.color.white));
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Util.getTextSize(activity));
		button.setBackgroundDrawable(res.getDrawable(R.drawable.selector));
		// setPadding takes raw pixels, so this padding does not scale with density, unlike
		// getAdjustedDimension values.
		button.setPadding(3, 0, 3, 0);
		button.setId(generateViewId());
		
		return button;
	}
	
	/**
	 * Converts dip to pixels with the display density and truncates the fraction, e.g. 27 dip at
	 * density 1.5 gives 40.5, returned as 40.
	 */
	public static int getAdjustedDimension(int dip, Activity activity){
		
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, activity.getResources().getDisplayMetrics());
	}
	
	public static int getTextSize(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 19;
		} else {
			return 30;
		}
	}
	
	/**
	 * A saved FORM_FONT_SIZE overrides the screen-based default; the property is read twice, once
	 * for the null check and once to parse.
	 */
	public static int getFormTextSize(Activity activity) throws Exception{
		
		if (WelvaTiaProperties.getProperty(FORM_FONT_SIZE, activity) != null) {
			return Integer.parseInt(WelvaTiaProperties.getProperty(FORM_FONT_SIZE, activity));
		} else {
			
			return getDefaultFormTextSize(activity);
		}
	}
	
	/**
	 * Uses the same stored key as getFormTextSize, so once it is set, labels and fields get equal
	 * sizes; only the defaults differ (17 versus 14 on smaller screens).
	 */
	public static int getFormLabelTextSize(Activity activity) throws Exception{
		
		if (WelvaTiaProperties.getProperty(FORM_FONT_SIZE, activity) != null) {
			return Integer.parseInt(WelvaTiaProperties.getProperty(FORM_FONT_SIZE, activity));
		} else {
			
			return getDefaultFormLabelTextSize(activity);
		}
	}
	
	public static int getCallsListTopSize(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 19;
		} else {
			return 30;
		}
	}
	
	public static int getCallsListBottomSize(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 16;
		} else {
			return 25;
		}
	}
	
	/**
	 * Unlike the text sizes here, this height and the row height are converted from dip to pixels.
	 */
	public static int getGroupsListTitleHeight(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return getAdjustedDimension(27, activity);
		} else {
			return getAdjustedDimension(40, activity);
		}
	}
	
	public static int getGroupsListRowHeight(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return getAdjustedDimension(40, activity);
		} else {
			return getAdjustedDimension(65, activity);
		}
	}
	
	public static float getXCancelSize(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 21;
		} else {
			return 30;
		}
	}
	
	public static float getMenuButtonTextSize(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 22;
		} else {
			return 30;
		}
	}
	
	public static float getMenuListTitleSize(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 33;
		} else {
			return 38;
		}
	}
	
	public static int getMenuListHeight(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 70;
		} else {
			return 100;
		}
	}
	
	public static float getTabHeight(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 38;
		} else {
			return 58;
		}
	}
	
	/**
	 * Retries until compareAndSet succeeds; a failure means another thread advanced the counter
	 * first, so the value is read again. The value before the increment is returned.
	 */
	public static int generateViewId() {

		for (;;) {
		    final int result = sNextGeneratedId.get();
		    // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
		    int newValue = result + 1;
		    
		    // E.g. a result of 0x00FFFFFF gives 0x01000000, which is reset to 1, so 0x00FFFFFF is
		    // the last id before wrapping.
		    if (newValue > 0x00FFFFFF) newValue = 1;
		    // Roll over to 1, not 0.
		    if (sNextGeneratedId.compareAndSet(result, newValue)) {
		        return result;
		    }
		}
	}
	
	/**
	 * Removes one character at a time and appends "..." until the layout at the bounds width fits
	 * within the given line count. Text that already fits comes back unchanged, without an
	 * ellipsis. The paint must be a TextPaint, or the cast throws.
	 */
	public static String truncateStringValue(String value, Paint paint, Rect bounds, int lines){
		
		StaticLayout layout = new StaticLayout(value, (TextPaint) paint, bounds.width(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		String textString = value;

		// Stops once three characters remain, so very narrow bounds can still return text that
		// spans more lines than asked for.
		while (layout.getLineCount() > lines && value.length() > 3) {
			
			value = value.substring(0, value.length() - 1);
			textString = value + "...";
			layout = new StaticLayout(textString, (TextPaint) paint, bounds.width(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
		}
		
		return textString;
	}
	
	/**
	 * Sends a GET with Basic credentials in the form "username/account:password". Lines of the
	 * body are joined with no separator between them; any status other than 200 is logged and an
	 * empty string is returned.
	 */
	public static String readJson(String url, String username, String password, String account) throws Exception {
	      
		StringBuilder builder = new StringBuilder();
	    URL location = new URL(url);
		
	    SavedParameters.getCurrentSavedParameters(WelvaTiaApplication.getInstance());
	    
		// Base64.DEFAULT inserts line breaks and a trailing newline; removing them keeps the
		// header value on one line.
		String authentication = Base64.encodeToString((username + "/" + account + ":" + password).getBytes("UTF-8"), Base64.DEFAULT)
			.replaceAll("\\n", "").replaceAll("\\r", "");
		
		HttpURLConnection con = (HttpURLConnection) location.openConnection();
		con.setRequestProperty("Authorization", "Basic " + authentication);
		con.setRequestProperty("User-Agent", getUserAgent());
		// Sends the request; the status code is available only after the response arrives.
		int responseCode = con.getResponseCode();
		String responseMessage = con.getResponseMessage();
	
		if (responseCode == 200) {
			InputStream in = con.getInputStream();
			// InputStreamReader without a charset decodes with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			String line;
		
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
		
		} else {
			Logger.errorLog("Failed to download file - " + responseCode + ":" + responseMessage, null);
		}
		
		return builder.toString();
	}
	
	/**
	 * Posts the JSON body with credentials from SavedParameters and returns the status code
	 * unchecked, so the caller decides what counts as success.
	 */
	public static int writeJson(String url, JSONObject json) throws Exception {
	      
		HttpClient client = new DefaultHttpClient();
		
		HttpPost post = new HttpPost(url);
		
		//pass the json with the post request
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		
		StringEntity entity = new StringEntity(json.toString());
		post.setEntity(entity);
		
		//pass the authentication parameters as headers
		SavedParameters params = SavedParameters.getCurrentSavedParameters(WelvaTiaApplication.getInstance());
		
		String authentication = Base64.encodeToString((params.getUsername() + "/" + params.getAccount() 
			+ ":" + params.getPassword()).getBytes("UTF-8"), Base64.DEFAULT).replaceAll("\\n", "").replaceAll("\\r", "");
		
		post.setHeader("Authorization", "Basic " + authentication);
		post.setHeader("User-Agent", getUserAgent());
		HttpResponse response = client.execute(post);
	    StatusLine statusLine = response.getStatusLine();
	    int responseCode = statusLine.getStatusCode();
	    statusLine.getReasonPhrase();
	    return responseCode;
	}
	
	/**
	 * Sends a DELETE with the same headers as writeJson. Codes outside 200 to 210 are logged along
	 * with the reason phrase but are still returned.
	 */
	public static int deleteJson(String url) throws Exception {
	      
		HttpClient client = new DefaultHttpClient();
		
		HttpDelete delete = new HttpDelete(url);
		
		delete.setHeader("Accept", "application/json");
		delete.setHeader("Content-type", "application/json");
		
		//pass the authentication parameters as headers
		SavedParameters params = SavedParameters.getCurrentSavedParameters(WelvaTiaApplication.getInstance());
		
		String authentication = Base64.encodeToString((params.getUsername() + "/" + params.getAccount() 
			+ ":" + params.getPassword()).getBytes("UTF-8"), Base64.DEFAULT).replaceAll("\\n", "").replaceAll("\\r", "");
		
		delete.setHeader("Authorization", "Basic " + authentication);
		delete.setHeader("User-Agent", getUserAgent());
		HttpResponse response = client.execute(delete);
	    StatusLine statusLine = response.getStatusLine();
	    int responseCode = statusLine.getStatusCode();
	    String responseMessage = statusLine.getReasonPhrase();
	    
	    if (responseCode < 200 || responseCode > 210 ) {
			Logger.informationLog("fail - " + responseCode);
			Logger.informationLog(responseMessage);
	    }
	    
	    return responseCode;
	}
	
	public static int getDefaultFormTextSize(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 14;
		} else {
			return 30;
		}
	}
	
	public static int getDefaultFormLabelTextSize(Activity activity){
		
		if (Util.isNormalSizeOrSmaller(activity)) {
			return 17;
		} else {
			return 30;
		}
	}
	
	/**
	 * Divides as floats and formats with up to two fraction digits in the default locale, e.g. 7
	 * and 3 give "2.33". A length of 0 does not throw; the division yields infinity or NaN, which
	 * is formatted as such.
	 */
	public static String average(int total, int length){
		
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(2);
		float newTotal = (float) total / (float) length;
		return format.format(newTotal);
	}
	
	/**
	 * Scales the ratio by 100 and formats it with no fraction digits and no percent sign, e.g. 2
	 * and 3 give 66.67, shown as "67".
	 */
	public static String averagePercentage(int total, int length){
		
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(0);
		float newTotal = (float) total / (float) length;
		return format.format(newTotal * 100);
	}
	
	public static synchronized int getAdjustedDimension(int dip){
		 
		// Needs BaseWelvatiaActivity.getInstance() to be non-null when called.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, BaseWelvatiaActivity.getInstance().getResources().getDisplayMetrics());
	}
	
	/**
	 * Appends the package versionName to a fixed label; a NameNotFoundException propagates to the
	 * HTTP method that called it.
	 */
	public static String getUserAgent() throws PackageManager.NameNotFoundException{
		
		PackageInfo pInfo = BaseWelvatiaActivity.getInstance().getPackageManager().getPackageInfo(BaseWelvatiaActivity.getInstance().getPackageName(), 0);
		
		return "app=Field Audits for Android v" + pInfo.versionName + "; email=support@fieldaudits.example";
	}
}
