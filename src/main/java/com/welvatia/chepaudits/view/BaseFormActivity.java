/*
 * Base activity for form screens. It builds a title bar whose Index, Next and Back buttons each
 * close the activity, and it gets pictures and signatures for question objects. Before the camera,
 * the gallery picker or the signature screen starts, setCallBack saves the waiting question's
 * form, question and item IDs in fields and in WelvaTiaProperties. When onActivityResult runs,
 * getCallBack uses those IDs to look up the question through QuestionFactory and passes the result
 * to it. A picture file's name is built from the current call and those IDs, so the same file is
 * found both before and after the picture is taken.
 */
package com.welvatia.chepaudits.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.language.LocalisedLabelsList;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.questions.AndroidQuestionPicture;
import com.welvatia.chepaudits.questions.AndroidQuestionSignature;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.CaptureSignatureActivity;
import com.welvatia.chepaudits.questions.QuestionFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaseFormActivity extends BaseWelvatiaActivity {
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
	 * which screen returned.
	 */
	private static final int TAKE_PICTURE = 256;
	private static final int PICK_FROM_FILE = 257;
	private static final String ITEM_ID = "itemID";
	private static final String QUESTION_ID = "questionID";
	private static final String FORM_ID = "formID";
	private static final String SIGNATURE="signaturefile";
	/**
	 * A cached copy of the IDs that setCallBack persists; questionID 0 makes getCallBack reload
	 * all three from properties, and itemID 0 means the question has no item.
	 */
	private long questionID, itemID,formID;
	private TextView titleView;
	private static final int SIGNATURE_ACTIVITY = 15;

	private String sigFileName;
	/**
	 * The caller passes the layout, which must contain buttonLayout and titleTextView; the window
	 * feature is requested before setContentView because it cannot be changed after content is
	 * set.
	 */
	public void onCreate(Bundle savedInstanceState, int layoutId) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		super.onCreate(savedInstanceState, false);
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.buttonLayout);
		Button indexB = Util.getStandardTitleButton(this);
		Button nextB = Util.getStandardTitleButton(this);
		Button prevB = Util.getStandardTitleButton(this);

		indexB.setText(LocalisedLabelsList.getTextForLabel("Index"));
		RelativeLayout.LayoutParams params=null;

		// Index is centred in the button bar, Next is aligned right and Back is aligned left, each
		// vertically centred.
		params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE); 
		params.setMargins(5, 5, 5, 7);
		indexB.setLayoutParams(params);
		layout.addView(indexB);
		indexB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseFormActivity.this.finish();

			}
		});
		nextB.setBackgroundDrawable(getResources().getDrawable(R.drawable.th_buttonnext));
		nextB.setText(LocalisedLabelsList.getTextForLabel("Next"));

		params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); 
		params.setMargins(5, 5, 5, 7);

		nextB.setLayoutParams(params);
		layout.addView(nextB);
		nextB.setPadding(0, 0, 10, 0);

		nextB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseFormActivity.this.finish();

			}
		});

		prevB.setBackgroundDrawable(getResources().getDrawable(R.drawable.th_buttonprevious));
		prevB.setText(LocalisedLabelsList.getTextForLabel("Back"));

		params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE); 
		params.setMargins(2, 5, 5, 7);

		prevB.setLayoutParams(params);		
		layout.addView(prevB);
		prevB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BaseFormActivity.this.finish();
			}
		});		
		prevB.setPadding(15, 0, 0, 0);
	}

	@Override
	public void takePicture(AndroidQuestionPicture callBack) throws Exception{

		// setCallBack runs before the camera starts, so the question's IDs are saved even if this
		// activity is recreated while the camera is in front.
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		setCallBack(callBack);			

		// The camera writes the photo to the question's file, so the result Intent is not read for
		// TAKE_PICTURE.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getFile(callBack)));

		startActivityForResult(intent, TAKE_PICTURE);
	}


	/**
	 * The path must match the one given to the camera, because onActivityResult rebuilds it from
	 * the same IDs. The current call must not change between the two calls. IDs are joined with
	 * "-": call 12, form 3 and question 4 give "12-3-4.jpg", and an item ID is appended when
	 * there is an item.
	 */
	private File getFile(AndroidQuestionPicture callBack) throws Exception {
		String name="";

		if (callBack.getItem()!=null)
			name=""+CallsList.getCurrentCall(this).getCallID()+"-"+callBack.getForm().getFormID()+"-"+callBack.getQuestion().getQuestionID()+"-"+callBack.getItem().getItemID()+".jpg";
		else{
			name=""+CallsList.getCurrentCall(this).getCallID()+"-"+callBack.getForm().getFormID()+"-"+callBack.getQuestion().getQuestionID()+".jpg";
		}

		return new File( getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
	}

	@Override
	public void takeSignature(AndroidQuestionSignature callBack) throws Exception{

		String name="";

		// The name follows the same call-form-question[-item].jpg pattern as getFile, e.g.
		// "12-3-4.jpg" for call 12, form 3 and question 4.
		if (callBack.getItem()!=null)
			name=""+CallsList.getCurrentCall(this).getCallID()+"-"+callBack.getForm().getFormID()+"-"+callBack.getQuestion().getQuestionID()+"-"+callBack.getItem().getItemID()+".jpg";
		else{
			name=""+CallsList.getCurrentCall(this).getCallID()+"-"+callBack.getForm().getFormID()+"-"+callBack.getQuestion().getQuestionID()+".jpg";
		}
		// The name is stored in properties and passed to the capture screen under the extra
		// "fileName".
		setSigFileName(name);



		Intent i = new Intent(this, CaptureSignatureActivity.class);
		i.putExtra("fileName", getSigFileName());
		setCallBack(callBack);
		startActivityForResult( i, SIGNATURE_ACTIVITY );
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result code (such as a cancel) skips every case, and an unknown request code
		// matches no case, so nothing is delivered to the question.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) { 
		case TAKE_PICTURE:
			if (resultCode == Activity.RESULT_OK) { 
				try{
					// The question is looked up again from the stored IDs, and getFile rebuilds
					// the same path the camera was given.
					AndroidQuestionPicture callBack=(AndroidQuestionPicture)getCallBack();
					callBack.receivePicture(Uri.fromFile(getFile(callBack)));
				}
				catch (Exception e){
					Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
					ReturnMessage.showException(this, "Image load failed", e);
				}
			}
			break; 
		case SIGNATURE_ACTIVITY:
			if (resultCode == Activity.RESULT_OK) { 
				try{
					AndroidQuestionSignature callBack=(AndroidQuestionSignature)getCallBack();
					// No data is passed; the signature is read by the question itself, presumably
					// from the file named in takeSignature.
					callBack.setSignature();
				}
				catch (Exception e){
					Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
					ReturnMessage.showException(this, "Image load failed", e);
				}
			}
			break; 
		case PICK_FROM_FILE:
			if (resultCode == Activity.RESULT_OK) { 
				// The gallery returns a content Uri; its bytes are copied into the question's own
				// picture file, so picked and camera pictures end up at the same path.
				Uri selectedImage = data.getData();

				try{
					AndroidQuestionPicture callBack=(AndroidQuestionPicture)getCallBack();
					Uri imageF = Uri.fromFile(getFile(callBack));

					InputStream ins = getContentResolver().openInputStream(selectedImage);
					File saveFile = new File(imageF.getPath());  
					FileOutputStream fos = new FileOutputStream(saveFile);  
					byte[] buffer = new byte[1024]; 
					int len = 0;  

					// Copy the picked image into the question's picture file
					while ((len = ins.read(buffer)) > 0)  
					{  
						fos.write(buffer, 0, len);  
					}  
					fos.close();  

					callBack.receivePicture(imageF);
				}
				catch (Exception e){
					Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
					ReturnMessage.showException(this, "Image load failed", e);
				}
			}

		}

	};

	/**
	 * Each ID is stored as a decimal string; a missing or non-numeric value makes Long.parseLong
	 * throw NumberFormatException.
	 */
	private BaseAndroidQuestion getCallBack() throws NumberFormatException, FileNotFoundException, IOException {
		if (questionID==0){
			questionID=Long.parseLong(WelvaTiaProperties.getProperty(QUESTION_ID,this));
			itemID=Long.parseLong(WelvaTiaProperties.getProperty(ITEM_ID,this));
			formID=Long.parseLong(WelvaTiaProperties.getProperty(FORM_ID,this));


		}

		// itemID is 0 when setCallBack saw no item, which selects the lookup that takes only a
		// form and a question.
		if (itemID>0){
			return QuestionFactory.getExistingAndroidQuestion(formID, questionID, itemID);
		}
		else{
			return QuestionFactory.getExistingAndroidQuestion(formID, questionID);
		}


	}


	@Override
	public void onBackPressed() {

		super.onBackPressed();
	}

	@Override
	public void getPictureFromGallery(AndroidQuestionPicture callBack) throws Exception {
		String name="";
		if (callBack.getItem()!=null)
			name=""+CallsList.getCurrentCall(this).getCallID()+callBack.getForm().getFormID()+callBack.getQuestion().getQuestionID()+callBack.getItem().getItemID()+".jpg";
		else{
			name=""+CallsList.getCurrentCall(this).getCallID()+callBack.getForm().getFormID()+callBack.getQuestion().getQuestionID()+".jpg";
		}
		
		Intent intent = new Intent();
		// Show only images, no videos or anything else
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT); 
		setCallBack(callBack);
		startActivityForResult(intent, PICK_FROM_FILE);
	}

	/**
	 * The IDs are written to fields and to persistent properties; the properties let getCallBack
	 * recover them after the fields are reset to 0.
	 */
	private void setCallBack(AndroidQuestionPicture callBack)
			throws FileNotFoundException, IOException {
		
		questionID=callBack.getQuestion().getQuestionID();
		itemID=0;
		if (callBack.getItem()!=null){
			itemID=callBack.getItem().getItemID();
		}
		formID=callBack.getForm().getFormID();
		
		WelvaTiaProperties.storeProperty(QUESTION_ID, Long.valueOf(questionID).toString(), this);
		WelvaTiaProperties.storeProperty(ITEM_ID, Long.valueOf(itemID).toString(), this);
		WelvaTiaProperties.storeProperty(FORM_ID, Long.valueOf(formID).toString(), this);
	}

	/**
	 * Queries the MediaStore DATA column for the Uri and returns the value in the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true with no items added leaves the options menu empty.
		return true;
	}
	@Override
	public void setTitle(String title){
		// The title view is found on each call, so this works only after the layout containing
		// titleTextView has been set.
		this.titleView=(TextView)findViewById(R.id.titleTextView);
		titleView.setText(title);
		titleView.getViewTreeObserver().addOnGlobalLayoutListener(
	            new ViewTreeObserver.OnGlobalLayoutListener() {

	                @Override
	                public void onGlobalLayout() {
	                    // Line count is known only after layout, which is why this check runs in
	                    // the layout callback; text longer than one line is cut to fit one line of
	                    // the view's drawing rect.
	                    if (titleView.getLineCount() > 1)
	                    {
	                        Rect r = new Rect();
	                        titleView.getDrawingRect(r);
	                        String text=Util.truncateStringValue(titleView.getText().toString(),titleView.getPaint(),r,1);
	                        titleView.setText(text);
	                    }
	                    // The listener removes itself, so the truncation runs once after each
	                    // setTitle call.
	                    titleView.getViewTreeObserver()
	                            .removeGlobalOnLayoutListener(this);

	                }
	            });
	}
	protected void checkForm(Forms form){
		
		// Only shows a long toast with a localised message; the form is not changed and nothing is
		// thrown.
		if (form.isFailed())
		{
			String message=LocalisedLabelsList.getTextForLabel("Save Failed - Please check all fields are entered correctly");
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}
	@Override
	public String getSigFileName() throws FileNotFoundException, IOException {
		// Reads from the persisted properties rather than the field, so the value is still there
		// after the activity is recreated.
		return WelvaTiaProperties.getProperty(SIGNATURE, this);
	}
	@Override
	public void setSigFileName(String sigFileName) throws FileNotFoundException,
			IOException {
		WelvaTiaProperties.storeProperty(SIGNATURE, sigFileName, this);
		this.sigFileName=sigFileName;
		
	}
}
