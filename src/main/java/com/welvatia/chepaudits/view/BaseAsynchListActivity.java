/*
 * Gives expandable list screens the same progress-dialog handling as BaseAsynchActivity, plus a
 * checkDependantVariables hook: onCreate and onResume finish the screen when it returns false. The
 * default returns true, so subclasses override it to require their inputs.
 */
package com.welvatia.chepaudits.view;

import android.app.ExpandableListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.WelvaTiaDatabase;
import com.welvatia.chepaudits.language.LocalisedLabelsList;

public class BaseAsynchListActivity extends ExpandableListActivity {
    
	protected boolean inProgress= false;
    protected ProgressDialog progressDialog;
    
    public void onResume()
	{
		super.onResume();
		if(inProgress)
    	{
    		showProgressDialog();
    	}
		// Checked after the dialog is reopened, so a screen whose inputs are gone still closes on
		// resume.
		if(!checkDependantVariables())
		{
			finish();
		}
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
		if(progressDialog!=null && progressDialog.isShowing())
    	{
			// A failure closing the old dialog is only logged, so the new dialog still opens.
			try
			{
				progressDialog.cancel();
				progressDialog.dismiss();
			}
			catch(Exception e)
			{
				Logger.errorLog("Exception Caught", e);
			}
    	}
		progressDialog = ProgressDialog.show(this, "", LocalisedLabelsList.getTextForLabel("Working. Please wait")+"...", true);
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
	
	public void onCreate(Bundle savedInstanceState
			 ) {
        super.onCreate(savedInstanceState);
        
        if(!checkDependantVariables())
		{
			finish();
		}
    }
	
	protected boolean checkDependantVariables()
	{
		return true;
	}
	
	public void onPause()
	{
		super.onPause();
		// The dialog is only cancelled here, and inProgress stays set, so onResume shows it again.
		if(progressDialog!=null)
		{
			progressDialog.cancel();
		}
		progressDialog=null;
	}
		
	public void onDestroy()
    {
		// Only the shared database dialog is handled here, and only when this activity owns it, so
		// a dialog owned by another screen is left open.
		if(WelvaTiaDatabase.getProgressDialog()!=null 
				&& WelvaTiaDatabase.getProgressDialog().getOwnerActivity()!=null 
				&& WelvaTiaDatabase.getProgressDialog().getOwnerActivity()==this)
    	{
    		WelvaTiaDatabase.getProgressDialog().cancel();
    		WelvaTiaDatabase.getProgressDialog().dismiss();
    		WelvaTiaDatabase.setProgressDialog(null);
    	}
    	super.onDestroy();
    }
}
