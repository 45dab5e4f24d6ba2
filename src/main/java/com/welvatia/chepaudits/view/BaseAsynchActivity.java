/*
 * Keeps a progress dialog tied to a flag across pause and resume: showProgressDialog opens the
 * dialog and sets inProgress, postExecute closes it and clears the flag, onPause drops the dialog
 * but keeps the flag, and onResume reopens it while the flag is still set.
 */
package com.welvatia.chepaudits.view;

import android.app.ProgressDialog;

import com.welvatia.chepaudits.language.LocalisedLabelsList;

public class BaseAsynchActivity extends BaseWelvatiaActivity {
    
	/**
	 * Set only by showProgressDialog and cleared only by postExecute, so it outlives the dialog
	 * object itself.
	 */
	protected boolean inProgress= false;
    protected ProgressDialog progressDialog;
    
    public void onResume()
	{
		super.onResume();
		if(inProgress)
    	{
    		showProgressDialog();
    	}
	}
	
	public void onPause()
	{
		super.onPause();
		// The dialog is closed and dropped; inProgress stays set so the dialog is shown again on
		// resume.
		if(progressDialog!=null)
		{
			progressDialog.dismiss();
		}
		progressDialog=null;
	}
	
	public void finish()
	{
		if(progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog=null;
		}
		super.finish();
	}
	
	protected void showProgressDialog()
	{
		// Any dialog still showing is closed first, so at most one is up at a time.
		if(progressDialog!=null && progressDialog.isShowing())
    	{
			progressDialog.cancel();
			progressDialog.dismiss();
    	}
		progressDialog = ProgressDialog.show(getInstance(), "", LocalisedLabelsList.getTextForLabel("Working. Please wait")+"...", true);
		inProgress = true;
	}
	
	protected void postExecute()
	{
		if(progressDialog!=null && progressDialog.isShowing())
    	{
			progressDialog.cancel();
			progressDialog.dismiss();
    	}
		progressDialog=null;
		
		inProgress = false;
	}

	public void setProgressDialog(ProgressDialog newProgressDialog)
	{
		// The reference is replaced without closing the dialog it held before.
		progressDialog = newProgressDialog;
	}
		
	public void onDestroy()
    {
		if(progressDialog!=null && progressDialog.isShowing())
    	{
    		progressDialog.cancel();
    		progressDialog.dismiss();
    		progressDialog=null;
    	}
    	super.onDestroy();
    }

}
