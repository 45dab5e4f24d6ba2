/*
 * Shows counts of current, completed and pending-upload calls and the completion percentage, all
 * read from the full CallsList after the database is opened. It also shows the device's
 * per-application memory class, taken from ActivityManager.
 */
package com.welvatia.chepaudits.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Bundle;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.pojos.CallsList;

public class SummaryActivity  extends BaseWelvatiaActivity{
	
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Summary");
        setContentView(R.layout.summary);
        CallsList calls = null;
        WelvaTiaActivity.openDB(this);
		// If loading the call list fails, an error dialog is shown and onCreate returns, leaving
		// every field at its layout default.
		try {
			
			calls = (CallsList) CallsList.getAllInstance();
			
       	} catch (Exception e) {
       		ReturnMessage.showException(this, "Getting calllist failed",e);
       		return;
       	}

        
        TextView callVal = (TextView) findViewById(R.id.currentcalls);
        callVal.setText(calls.getCurrentCallsCount());
        TextView completeCallVal = (TextView) findViewById(R.id.completedCalls);
        completeCallVal.setText(calls.getCompleteCallsCount());
        TextView percentageComplete = (TextView) findViewById(R.id.percentageComplete);
        percentageComplete.setText(calls.getPercentageComplete());
        TextView completeToUpload = (TextView) findViewById(R.id.completedToUpload);
        completeToUpload.setText(calls.getCompleteToUploadCount());
        TextView changedToUpload = (TextView) findViewById(R.id.changedToUpload);
        changedToUpload.setText(calls.getChangedToUploadCount());

        
        TextView maxMemory = (TextView) findViewById(R.id.maxMemory);
        
        
        // getMemoryClass gives the approximate per-application heap limit in megabytes, which is
        // shown as a plain number.
        ActivityManager activityManager =  (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
        int memClass = activityManager.getMemoryClass();
        
        maxMemory.setText(Integer.valueOf(memClass).toString());
        
        
    }
}
