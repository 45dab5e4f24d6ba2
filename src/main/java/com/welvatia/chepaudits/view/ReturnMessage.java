/*
 * Carries the outcome of an operation and shows its message in a one-button alert dialog. The
 * outcome is a success flag, a localised message, an exception, a success code and an associated
 * call. The message is localised once, in setMessage, so both display paths show the translated
 * string. Each static helper builds a fresh instance per call. showException and
 * showExceptionFromBackground log the error before displaying it, and the FromBackground variants
 * post the dialog to the UI thread so worker threads can call them.
 */
package com.welvatia.chepaudits.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.Calls;

public class ReturnMessage {
	boolean success = false;
	/**
	 * Defaults to empty, so a dialog shown before setMessage has no body text.
	 */
	String message = "";
	Exception exception ;
	boolean versionWarning = false;
	private int successCode;
	private Calls call;
	
	
	public boolean isVersionWarning() {
		return versionWarning;
	}
	public void setVersionWarning(boolean versionWarning) {
		this.versionWarning = versionWarning;
	}
	public void setException(Exception pexception) {
		this.exception = pexception;
		
	}
	public void showMessage(Context context) {
		AlertDialog.Builder savePrompt = new AlertDialog.Builder(context);
		savePrompt.setTitle(LocalisedLabelsList.getTextForLabel("Info"));
		savePrompt.setMessage(this.message);
		savePrompt.setPositiveButton(LocalisedLabelsList.getTextForLabel("OK"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;
			}
		});

		savePrompt.create().show();		
		
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		// Stores the translation of the given label rather than the raw text, so getMessage
		// returns the localised string.
		this.message = LocalisedLabelsList.getTextForLabel(message);
	}
	
	/**
	 * Logs twice, once under the caller's text and once under a fixed label, then shows the dialog
	 * directly on the given activity, so it must be called on the UI thread.
	 */
	public static void showException(Activity that, String pmessage, Exception e) {
		Logger.errorLog(pmessage, e);
		
		Logger.errorLog("Exception Caught",e);
		
		ReturnMessage message = new ReturnMessage();
		message.setMessage(pmessage);
		message.setException(e);
		message.showMessage(that);
		
	}
		
	public static void showExceptionFromBackground(final Activity that, String pmessage, Exception e) {
			
		Logger.errorLog(pmessage, e);
			
		ReturnMessage message = new ReturnMessage();
		message.setMessage(pmessage);
		message.setException(e);
		message.showFromBackgroundMessage(that);
		
	}

	public Exception getException() {
		return exception;
	}
	
	public void showFromBackgroundMessage(Activity context) {
		// This Thread is never started; it serves only as the Runnable passed to runOnUiThread, so
		// run executes on the UI thread. The dialog is built on
		// BaseWelvatiaActivity.getInstance(), not on the passed activity, which is used only for
		// posting.
		Thread tester = new Thread() {
            public void run() {
                
            	AlertDialog.Builder savePrompt = new AlertDialog.Builder(BaseWelvatiaActivity.getInstance());
        		savePrompt.setTitle(LocalisedLabelsList.getTextForLabel("Message"));
        		savePrompt.setMessage(message);
        		savePrompt.setPositiveButton(LocalisedLabelsList.getTextForLabel("OK"), new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int whichButton) {
        				return;
        			}
        		});
        		savePrompt.create().show();		
            
            }
        };
       
        context.runOnUiThread(tester);
	}
	public static void showMessage(Activity that, String pmessage) {
		ReturnMessage message = new ReturnMessage();
		message.setMessage(pmessage);
		message.showMessage(that);
		
	}
	public static void showMessageFromBackground(final Activity that, String pmessage) {
		ReturnMessage message = new ReturnMessage();
		message.setMessage(pmessage);
		message.showFromBackgroundMessage(that);
		
	}
	public void setSuccessCode(int psuccessCode) {
		this.successCode = psuccessCode;
		
	}
	public int getSuccessCode() {
		return this.successCode ;
	}
	
	public void setCall(Calls pcall) {
		call = pcall;
		
	}
	public Calls getCall() {
		return call;
	}
	
	
	
}
