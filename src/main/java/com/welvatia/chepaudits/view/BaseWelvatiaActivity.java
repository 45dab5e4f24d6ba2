/*
 * Base screen for the app's activities: it sets up a custom title bar with back and sync buttons,
 * a Logout/Exit menu and the capture of signatures and pictures for form questions. A static
 * reference to the most recently created or resumed activity lets the static helpers (menu
 * handling, sync, upload, exit) reach a live Activity. Sync runs through WelvaTiaDatabase with a
 * static flag that blocks overlapping runs, and it stores any failure so the next onResume can
 * show it. Capture requests save the question's IDs in WelvaTiaProperties before starting another
 * activity, and onActivityResult reads them back to find the question that receives the result.
 */
package com.welvatia.chepaudits.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.WelvaTiaApplication;
import com.welvatia.chepaudits.dataaccess.SavedParameters;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.WelvaTiaDatabase;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.questions.AndroidQuestionPicture;
import com.welvatia.chepaudits.questions.AndroidQuestionSignature;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.CaptureSignatureActivity;
import com.welvatia.chepaudits.questions.QuestionFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseWelvatiaActivity extends Activity {
	private String sigFileName = null;
	/**
	 * Set in both onCreate overloads, in onResume and by setInstance; getInstance returns
	 * whichever activity did this last, so static helpers act on that activity.
	 */
	protected static BaseWelvatiaActivity instance;
	/**
	 * A failed sync result kept by the sync callback; onResume shows it once and then clears it.
	 */
	private static ReturnMessage returnMessage;
	/**
	 * True from the start of doSynch until its callback runs or it fails; while true, further
	 * doSynch calls return at once.
	 */
	private static boolean synchin=false;
	/**
	 * These label fields start in English and are overwritten with localised text by addMenu;
	 * optionSelected compares menu titles with the current values, so addMenu must have run before
	 * a selection can match.
	 */
	protected static String EXIT="Exit";
	private static String LOGOUT = "Logout";
	private static String REBUILD_DATABASE = "Rebuild Database";
	protected static String OPTIONS = "Settings";
	private static String MESSAGES = "Messages";
	private static String MAP = "Map";
	private static String SYNCH = "Sync";
	private static String SEND_BACKUP = "Send Database";
	private static String BACKUP = "backup";
	private static String SUMMARY = "Summary";
	private static String GROUP_BY_DATE = "Calls by Date";
	private static String GROUP_BY_GROUP = "Calls by Group";
	/**
	 * When true, doSynch skips the checkCalls test; the sync callback resets it to false.
	 */
	public static boolean doSynchAnyway = false;
	/**
	 * Zero in questionID means the IDs are not loaded in memory, and getCallBack then reloads all
	 * three from properties.
	 */
	private long questionID;
	private long itemID;
	private long formID;
	private static final String QUESTION_ID = "questionID";
	private static final String ITEM_ID = "itemID";
	private static final String FORM_ID = "formID";
	private static final String SIGNATURE = "signaturefile";
	/**
	 * Request codes that onActivityResult uses to tell signature, camera and gallery results
	 * apart.
	 */
	private static final int SIGNATURE_ACTIVITY = 15;
	private static final int TAKE_PICTURE = 256;
	private static final int PICK_FROM_FILE = 257;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// The one-argument form always builds the title bar and buttons; subclasses pass false to
    	// the overload to supply their own layout.
    	this.onCreate(savedInstanceState, true);
    	instance = this;
    }
    public void onCreate(Bundle savedInstanceState, boolean addButtons) {
    	// Runs before super.onCreate, so the resource check sees the display metrics before any
    	// window setup.
    	WelvaTiaApplication.checkResources(this.getResources().getDisplayMetrics());
    	super.onCreate(savedInstanceState);
    	if(addButtons){
    		// The custom title feature must be requested before setContentView, and the title
    		// layout can only be set after the content view exists.
    		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    		setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title);
        // Needs a layout that contains imageView2 and imageView3; a subclass that passed false can
        // call this after setting such a layout.
        justAddButtonFunctions();
    	}
        instance = this;
    }
    protected void justAddButtonFunctions(){
    	
    	 Button backbnt = (Button) findViewById(R.id.imageView2);
         
         backbnt.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	 finish();
             }
         });
         
         ImageView synchbtn = (ImageView) findViewById(R.id.imageView3);
         
         synchbtn.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
            	
                doSynch();
             }
         });
    }
	/**
	 * Replaces each label with its localised text, yet only Logout and Exit are added to the menu;
	 * the other labels are just translated here.
	 */
	public static void addMenu(Menu menu){
		GROUP_BY_GROUP = LocalisedLabelsList.getTextForLabel(GROUP_BY_GROUP);
		GROUP_BY_DATE = LocalisedLabelsList.getTextForLabel(GROUP_BY_DATE);
		SUMMARY = LocalisedLabelsList.getTextForLabel(SUMMARY);
		SEND_BACKUP = LocalisedLabelsList.getTextForLabel(SEND_BACKUP);
		SYNCH = LocalisedLabelsList.getTextForLabel(SYNCH);
		MAP = LocalisedLabelsList.getTextForLabel(MAP);
		REBUILD_DATABASE = LocalisedLabelsList.getTextForLabel(REBUILD_DATABASE);
		MESSAGES = LocalisedLabelsList.getTextForLabel(MESSAGES);
		LOGOUT = LocalisedLabelsList.getTextForLabel(LOGOUT);
		EXIT = LocalisedLabelsList.getTextForLabel(EXIT);
		OPTIONS = LocalisedLabelsList.getTextForLabel(OPTIONS);
		menu.add(LOGOUT);
		menu.add(EXIT);
	}
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Returns true whatever the item, so the event is always treated as handled.
	        optionSelected(item);
	        return true;
	    }
	    /**
	     * Items are matched by title text rather than ID, because addMenu adds them by title
	     * alone.
	     */
	    public static void optionSelected(MenuItem item){
	        // Logout and Exit both clear the saved credentials and turn off keep-logged-in before
	        // leaving. Logout restarts WelvaTiaActivity on top of the task; Exit ends the
	        // process.
	        if (item.getTitle().equals(LOGOUT))
	        {
	        	SavedParameters.getCurrentSavedParameters(getInstance()).setKeepLoggedIn("false");
	        	SavedParameters.getCurrentSavedParameters(getInstance()).setUsername("");
	        	SavedParameters.getCurrentSavedParameters(getInstance()).setPassword("");
	        	SavedParameters.getCurrentSavedParameters(getInstance()).writeUsernamePassword(getInstance());
	        	Intent intent = new Intent(getInstance(),WelvaTiaActivity.class);
	    		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
	    		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		getInstance().startActivity(intent);
	        }
	        else if (item.getTitle().equals(EXIT)){
	        	SavedParameters.getCurrentSavedParameters(getInstance()).setKeepLoggedIn("false");
	        	SavedParameters.getCurrentSavedParameters(getInstance()).setUsername("");
	        	SavedParameters.getCurrentSavedParameters(getInstance()).setPassword("");
	        	SavedParameters.getCurrentSavedParameters(getInstance()).writeUsernamePassword(getInstance());
	        	exit();
	        }
	    }
	    @Override
	    public void onBackPressed(){
	     // back button does nothing
	    }
	    /**
	     * Returns true without adding items, so the menu shows only what a caller adds, for
	     * example through addMenu.
	     */
	    @Override
	    public boolean onCreateOptionsMenu(Menu menu){
	    	return true;
	    }
	    /**
	     * moveTaskToBack runs first so the task leaves the screen before the process is killed;
	     * System.exit comes after killProcess.
	     */
	    protected static void exit(){
			getInstance().moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
	    }
    /**
     * Finishes the activity on a right-to-left fling. Example: e1 at x=400,y=100 and e2 at
     * x=250,y=150 with velocityX 300 gives a vertical drift of 50 (≤250), a travel of 150 (>120)
     * and a speed above 200, so finish runs.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            // Any exception, such as a null start event, is swallowed, and the method always
            // returns false so the fling is not consumed.
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    finish();
                }
            } catch (final Exception e) {
            }
            return false;
        }
    }
	
	
	static final int SWIPE_MIN_DISTANCE = 120;
    static final int SWIPE_MAX_OFF_PATH = 250;
    static final int SWIPE_THRESHOLD_VELOCITY = 200;

    
    /**
     * Opens the database, checks whether there are calls to send unless doSynchAnyway forces a
     * run, then starts the server sync. The synchin flag is cleared on every exit path: early
     * return, callback or exception.
     */
    static void doSynch(){
    	if(synchin){
    		return;
    	}
    	synchin = true;
    
    	try{
		// The database handle is obtained before checkCalls, which reads from it.
		DBInterface.getDB(getInstance());
		if(!doSynchAnyway && !WelvaTiaDatabase.checkCalls(getInstance())){
			synchin = false;
			return;
		}
    	// When the sync finishes, the callback returns to TopMenuActivity, clears both flags and
    	// keeps a failed result for the next onResume rather than showing it from the callback.
    	WelvaTiaDatabase.synchroniseWithServer(getInstance(), new WelvaTiaDatabase.IDoOnFinish(){
    		public void doit(Activity context, ReturnMessage returnMessage){
    			Intent intent = new Intent(getInstance(), TopMenuActivity.class);
    			intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
    			getInstance().startActivity(intent);
    			synchin=false;
    			doSynchAnyway=false;
    			if(!returnMessage.isSuccess()){
    				BaseWelvatiaActivity.returnMessage = returnMessage;
					Logger.errorLog(returnMessage.message, returnMessage.exception);
				}
    		}
    	});
    	
    	}catch(Exception inE){
    		// Clearing the flag here keeps a failed start from blocking every later sync.
    		synchin=false;
    		ReturnMessage.showException(getInstance(), "Error Synching", inE);
    	}
    }
public static BaseWelvatiaActivity getInstance(){
	return instance;
}
/**
 * Writes into the custom title bar when the layout has one, and otherwise falls back to the
 * default window title. Line count is only known after layout, so truncation waits for a global
 * layout pass.
 */
public void setTitle(String text){
	final TextView titleText = (TextView) findViewById(R.id.titleText);
	final RelativeLayout layout = (RelativeLayout) findViewById(R.id.secondtitlebar);
	if(titleText == null){
		super.setTitle(text);
		return;
	}
	else{
		titleText.setText(text);
	}
	layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

		@Override
		public void onGlobalLayout() {

			// When the text wraps, Util.truncateStringValue cuts it to fit one line of the view's
			// drawing rect.
			if(titleText.getLineCount()>1){
	
				Rect newrect = new Rect();
				titleText.getDrawingRect(newrect);
				String newText = titleText.getText().toString();
				newText = Util.truncateStringValue(newText, titleText.getPaint(), newrect, 1);
				titleText.setText(newText);
			}
			// The listener removes itself, so it runs only on the first layout pass after each
			// setTitle.
			layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			
		}
		
	});

}
public static void setInstance(BaseWelvatiaActivity inInstance){
	instance = inInstance;
}
@Override
public void onResume() {
	    super.onResume();
	    instance = this;
			// Sets the system property that turns off HTTP keep-alive for connections opened
			// afterwards.
			System.setProperty("http.keepAlive", "false");
		WelvaTiaDatabase.checkIfRunning(getInstance());
			// Shows a sync failure stored by the doSynch callback once, on whichever activity
			// resumes next.
			if(returnMessage !=null){
			returnMessage.showFromBackgroundMessage(getInstance());
			returnMessage=null;
		}
}
/**
 * Uploads one file as a single multipart/form-data part named uploadedfile, with the given path as
 * its filename. A non-2xx status is reported with the message, code, body and error body.
 * IOExceptions get a connectivity message, other exceptions a generic one, and both are rethrown.
 */
static void sendFile(String fileAndPath) throws Exception {
	try{
	   FileInputStream fileInputStream = new FileInputStream(new File(fileAndPath));
	  URL url = new URL("https://uploads.example/upload/ReceiveFileServlet");
	   HttpURLConnection conn= (HttpURLConnection)url.openConnection();
	   conn.setUseCaches(false);
	   conn.setDoInput(true);
	   conn.setDoOutput(true);
	   conn.setRequestMethod("POST");
	   // The boundary opens the part with "--" plus the boundary and closes the body with "--"
	   // plus the boundary plus "--".
	   String boundary="*****";
	   conn.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
	   conn.setRequestProperty("Charset", "utf-8");
	   conn.setConnectTimeout(60000);
		conn.setReadTimeout(60000);
		conn.connect();
	
	   DataOutputStream outputStream = new DataOutputStream( conn.getOutputStream());  
	   outputStream.writeBytes("--" + boundary + "\r\n");

	    outputStream.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\""+ fileAndPath+"\""+"\r\n");

	   outputStream.writeBytes("\r\n");
	   // Read file
	   int bufferSize = Math.min(fileInputStream.available(),1024);
	   byte[] buffer = new byte[bufferSize];

	   int bytesRead = fileInputStream.read(buffer, 0,bufferSize);
	   while (bytesRead > 0)
	   {
	      outputStream.write(buffer, 0, bytesRead);
	      bufferSize = Math.min(fileInputStream.available(),1024);
	      buffer = new byte[bufferSize];
	      outputStream.flush(); 
	      bytesRead = fileInputStream.read(buffer, 0,bufferSize);
	      System.gc();
	   }

	   outputStream.writeBytes("\r\n");
	   outputStream.writeBytes("--" + boundary + "--" + "\r\n");

	   // getResponseCode completes the request and reads the status line before either response
	   // stream is drained.
	   int serverResponseCode=conn.getResponseCode();
	  String serverResponseMessage =conn.getResponseMessage();
		ByteArrayOutputStream retval = new ByteArrayOutputStream();
		int size = 4096;
		byte[] buf = new byte[size];
		InputStream is = null;
		int read=0;
		// Both the normal and the error stream are drained into buffers so that a failure message
		// can include them.
		try {
			is = conn.getInputStream();
			while( is != null ){
				read = is.read(buf);
				if(read <= 0)  break;
				retval.write(buf, 0, read);
			}
			if(is != null)  is.close();
		} catch (IOException e) {
			throw e;
		}
		ByteArrayOutputStream errorBuf = new ByteArrayOutputStream();

		try {
			is = conn.getErrorStream();
			while( is != null ){
				read = is.read(buf);
				if(read <= 0)  break;
				errorBuf.write(buf, 0, read);
			}
			if(is != null)  is.close();
		} catch (IOException e) {
			throw e;
		}
	 
	   fileInputStream.close();
	   outputStream.flush();
	   outputStream.close();
	   // Any status outside 200–299 counts as a failure, for example 404 or 500.
	   if(serverResponseCode < 200 || serverResponseCode >= 300){
		   ReturnMessage.showMessageFromBackground(getInstance(), "File uploaded FAILED - "+serverResponseMessage+":"+serverResponseCode+":"+retval.toString()+":"+errorBuf.toString());
	   }
	}
	catch(IOException e){
		ReturnMessage.showExceptionFromBackground(getInstance(),"There's a problem with the internet connection, please try to improve your reception, or if possible use a wifi", e);
		throw e;
	}
	catch(Exception e){
		ReturnMessage.showExceptionFromBackground(getInstance(),"Error Uploading File "+e.toString(), e);
		throw e;
	}
}

/**
 * For screens where sync must not be offered; the layout must contain imageView3.
 */
protected void noSyncButton(){
	ImageView synchbtn = (ImageView) findViewById(R.id.imageView3);
    
    synchbtn.setVisibility(View.GONE);
}
	    @Override
	public void onDestroy(){
	    	// The progress dialog is shared through WelvaTiaDatabase; it is cancelled, dismissed
	    	// and cleared only when this activity owns it, so a dialog shown by another activity
	    	// survives.
	    	if(WelvaTiaDatabase.getProgressDialog() != null){
	    		Object obj = WelvaTiaDatabase.getProgressDialog().getOwnerActivity();
	    		if(obj != null && WelvaTiaDatabase.getProgressDialog().getOwnerActivity() == this){
	    			WelvaTiaDatabase.getProgressDialog().cancel();
	    			WelvaTiaDatabase.getProgressDialog().dismiss();
	    			WelvaTiaDatabase.setProgressDialog(null);
	    		}
	    	}
	    	super.onDestroy();
	    }
	    
	    /**
	     * Stores the signature file name in properties and the question's IDs through setCallBack,
	     * then opens CaptureSignatureActivity with the name as its fileName extra.
	     */
	    public void takeSignature(AndroidQuestionSignature question) throws Exception {
	    	
	    	if(question.getItem() != null){
	    		// The name joins the IDs with "-". Call 12, form 3, question 45 and item 6 give
	    		// "12-3-45-6.jpg". getFile builds the same name, so the two must stay in step.
	    		setSigFileName(""+ CallsList.getCurrentCall(this).getCallID() +"-"+ question.getForm().getFormID()+"-"+question.getQuestion().getQuestionID()+"-"+question.getItem().getItemID()+ ".jpg");
	    	}
	    	else{
	    		setSigFileName(""+ CallsList.getCurrentCall(this).getCallID() +"-"+ question.getForm().getFormID()+"-"+question.getQuestion().getQuestionID()+ ".jpg");
	    	}
	  		Intent intent = new Intent(this, CaptureSignatureActivity.class);

			intent.putExtra("fileName", getSigFileName());
			setCallBack(question);
			startActivityForResult(intent, SIGNATURE_ACTIVITY);
	    }
	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
	    	switch(requestCode) {
	    		case SIGNATURE_ACTIVITY:
	    			if (resultCode == Activity.RESULT_OK) {
	    				try {
	    					AndroidQuestionSignature callBack = (AndroidQuestionSignature) getCallBack();
	    					callBack.setSignature();
	    				} catch(Exception e) {
	    					Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
	    					ReturnMessage.showException(this, "Image load failed", e);
	    				}
	    			}
	    			break;
	    		case TAKE_PICTURE:
	    			if (resultCode == Activity.RESULT_OK) {

	    				try {
	    					AndroidQuestionPicture callBack = (AndroidQuestionPicture) getCallBack();
	    					// The camera wrote to the path given as EXTRA_OUTPUT in takePicture,
	    					// and getFile rebuilds that same path from the question.
	    					callBack.receivePicture(Uri.fromFile(getFile(callBack)));

	    				} catch(Exception e) {
	    					Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
	    					ReturnMessage.showException(this, "Image load failed", e);
	    				}
	    			}
	    			break;
	    		case PICK_FROM_FILE:
	    			if (resultCode == Activity.RESULT_OK) {
	    				// The gallery returns a content URI, whose bytes are copied into the
	    				// getFile path, so the camera and gallery routes both hand the question a
	    				// file in the app's pictures folder.
	    				Uri mImageCaptureUri = data.getData();
	    				try {

	    					AndroidQuestionPicture callBack = (AndroidQuestionPicture) getCallBack();
	    					Uri imageURI = Uri.fromFile(getFile(callBack));
	    					InputStream is = getContentResolver().openInputStream(mImageCaptureUri);
	    					File fileAfter = new File(imageURI.getPath());
	    					OutputStream os = new FileOutputStream(fileAfter);
	    					byte[] buffer = new byte[1024];
	    					int count;
	    					while((count = is.read(buffer)) > 0){
	    						os.write(buffer, 0, count);
	    					}
	    					os.close();
	    					callBack.receivePicture(imageURI);
	    				} catch(Exception e) {
	    					Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
	    					ReturnMessage.showException(this, "Image load failed", e);
	    				}
	    			}
	    			break;
	    	}
	    }
	    
	    /**
	     * Reads the name from properties rather than the field, so it is still available in an
	     * instance that never called setSigFileName.
	     */
	    public String getSigFileName() throws FileNotFoundException, IOException {
			return WelvaTiaProperties.getProperty(SIGNATURE, this);
		}
		public void setSigFileName(String sigFileName) throws FileNotFoundException, IOException {
			WelvaTiaProperties.storeProperty(SIGNATURE, sigFileName, this);
			this.sigFileName = sigFileName;
		}

		/**
		 * Saves the IDs both in the fields and in properties; itemID 0 stands for a question with
		 * no item.
		 */
		private void setCallBack(AndroidQuestionPicture question) throws FileNotFoundException, IOException {

			this.questionID = question.getQuestion().getQuestionID();
			this.itemID = 0;
			if(question.getItem() != null){
				this.itemID = question.getItem().getItemID();
			}
			this.formID = question.getForm().getFormID();
			WelvaTiaProperties.storeProperty(QUESTION_ID, Long.valueOf(questionID).toString(),this);
			WelvaTiaProperties.storeProperty(ITEM_ID, Long.valueOf(itemID).toString(),this);
			WelvaTiaProperties.storeProperty(FORM_ID, Long.valueOf(formID).toString(),this);
		}

		/**
		 * When questionID is 0, as in a newly created instance, the IDs are loaded from properties
		 * first. A positive itemID selects the three-ID lookup, and otherwise the form and
		 * question IDs alone are used.
		 */
		private BaseAndroidQuestion getCallBack() throws NumberFormatException, FileNotFoundException, IOException {
			if(questionID == 0){
				questionID = Long.parseLong(WelvaTiaProperties.getProperty(QUESTION_ID, this));
				this.itemID = Long.parseLong(WelvaTiaProperties.getProperty(ITEM_ID, this));
				this.formID = Long.parseLong(WelvaTiaProperties.getProperty(FORM_ID, this));
				
			}
			if(this.itemID>0){
				return QuestionFactory.getExistingAndroidQuestion(formID,questionID,itemID);
			}
			else{
				return QuestionFactory.getExistingAndroidQuestion(formID,questionID);
			}
		}
		/**
		 * Builds "callID-formID-questionID[-itemID].jpg"; call 12, form 3, question 45 and no item
		 * give "12-3-45.jpg" in the app's external pictures folder.
		 */
		private File getFile(AndroidQuestionPicture question) throws Exception {
			String fileName = "";
			if(question.getItem() != null){
				fileName = ""+ CallsList.getCurrentCall(this).getCallID() +"-"+ question.getForm().getFormID()+"-"+question.getQuestion().getQuestionID()+"-"+question.getItem().getItemID()+ ".jpg";
			}
			else{
				fileName = ""+ CallsList.getCurrentCall(this).getCallID() +"-"+ question.getForm().getFormID()+"-"+question.getQuestion().getQuestionID()+ ".jpg";
			}
	 
			return new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
		}
		

		/**
		 * setCallBack runs before the camera starts, so the IDs are saved before this activity may
		 * be stopped.
		 */
		public void takePicture(AndroidQuestionPicture question) throws Exception {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				setCallBack(question);
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
		        Uri.fromFile(getFile(question)));
	            startActivityForResult(intent, TAKE_PICTURE);
	    }
		public void getPictureFromGallery(AndroidQuestionPicture question) throws Exception {
			String fileName = "";
			if(question.getItem() != null){
				fileName = ""+ CallsList.getCurrentCall(this).getCallID() + question.getForm().getFormID()+question.getQuestion().getQuestionID()+question.getItem().getItemID();
			}
			else{
				fileName = ""+ CallsList.getCurrentCall(this).getCallID() + question.getForm().getFormID()+question.getQuestion().getQuestionID();
			}
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			setCallBack(question);
		    startActivityForResult(intent, PICK_FROM_FILE);
			

	    }
}
