/*
 * Shows a signature question as a tappable button, with the captured signature image below it,
 * inside a RelativeLayout added to the form. createView adds the label first, then
 * createNoTitleView builds the button and image and restores any stored answer's picture. Tapping
 * the button hands this question object to the activity's takeSignature. setSignature loads the
 * file named by the activity's getSigFileName into the image and marks the answer changed.
 * validate swaps the button's drawable and tint to show whether a required signature is still
 * missing.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AndroidQuestionSignature extends AndroidQuestionPicture {
	/**
	 * Holds this question so the anonymous click listener can pass it to takeSignature; inside the
	 * listener, plain this would be the listener.
	 */
	AndroidQuestionSignature instance;
	private ImageView takeSignature;
	
	public AndroidQuestionSignature(Questions question) {
		super(question);
	}

	public void createView(LinearLayout playout, Activity pactivity) throws Exception {		
		// Set here, before the views are built, so the click listener made in createNoTitleView
		// has the object to pass.
		instance = this;
		baseactivity = (BaseWelvatiaActivity)pactivity;

		relLayout = new RelativeLayout(baseactivity);
		relLayout.setId(Util.generateViewId());
		playout.addView(relLayout);

		label = getLabel(baseactivity);
		label.setId(Util.generateViewId());
		relLayout.addView(label);
		
		// The label is added before the button so its generated ID exists for the button's BELOW
		// rule.
		createNoTitleView(playout, baseactivity);
	}
	
	public boolean validate() throws Exception {
		if (!isShowing()) return true;
		boolean result = super.validate();
		// A required question with a blank or whitespace-only answer fails; the button then shows
		// the unentered drawable tinted orange, and any other outcome restores the normal drawable
		// with no tint.
		if (getTextAnswer().trim().length() == 0 && question.isRequired()) {
			result = false;
			// The null checks cover calls before the button is built or after clearAnyActivityData
			// has dropped it.
			if (takeSignature != null) {
				takeSignature.setImageDrawable(baseactivity.getResources().getDrawable(R.drawable.signature_button_unentered));
				takeSignature.setColorFilter(baseactivity.getResources().getColor(R.color.orange), PorterDuff.Mode.MULTIPLY);
			}
		} else {
			if (takeSignature != null) {
				takeSignature.setImageDrawable(baseactivity.getResources().getDrawable(R.drawable.signature_button));
				takeSignature.setColorFilter(null);
			}
		}
		return result;
	}
	   
	@SuppressWarnings("deprecation")
	public void createNoTitleView(LinearLayout playout, BaseWelvatiaActivity pactivity) throws Exception {
		baseactivity = pactivity;
		takeSignature = new ImageView(pactivity);
		takeSignature.setImageDrawable(pactivity.getResources().getDrawable(R.drawable.signature_button));

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Without a label, the button keeps plain wrap-content params with no placement rules.
		if (label != null) {
			lp.addRule(RelativeLayout.BELOW, label.getId());
			lp.setMargins(10, 0, 0, 0);
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		}
		takeSignature.setLayoutParams(lp);
		takeSignature.setId(Util.generateViewId());
		takeSignature.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(final View v)
		         {
		            try
		            {
		               baseactivity.takeSignature(instance);
		            }
		            catch (Exception e)
		            {
		               Logger.errorLog("Exception Caught", e);
		            }
		         }
		      });
		imageView = new ImageView(baseactivity);
		imageView.setAdjustViewBounds(true);
		imageView.setId(Util.generateViewId());
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW, takeSignature.getId());
		lp.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(lp);

		getRelLayout(pactivity, playout).addView(takeSignature);
		getRelLayout(pactivity, playout).addView(imageView);
		// A stored answer's picture blob filename, taken from row 0, is parsed into the URI used
		// to show the saved image.
		if (alreadyAnswered != null) {
			answerUri = Uri.parse(((Answers)alreadyAnswered.getRow(0)).getPictureBlob().getFilename());
		}
		if (answerUri != null) {
			imageView.setImageBitmap(decodeFile(answerUri));
		}
		// Runs at the end so the button shows the missing-signature state as soon as the view
		// appears.
		validate();
	}
	
	public void clearAnyActivityData() {
		super.clearAnyActivityData();
		imageView = null;
		activity = null;
		baseactivity = null;
		takeSignature = null;
		label = null;
	}

	public void setSignature() throws FileNotFoundException, IOException  {
		// The file lives in the activity's external pictures directory under the name the activity
		// supplies.
		File mFileTemp = new File(baseactivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), baseactivity.getSigFileName());
		Uri uri = Uri.fromFile(mFileTemp);
		try {
			// answerUri is set before decoding, so if decoding throws, it already points at the
			// new file while the image is unchanged and the user sees a toast and the exception
			// message.
			answerUri = uri;
			imageView.setImageBitmap(decodeFile(uri));
			hasActuallyChanged();
		} catch ( Exception ex ) {
			Toast.makeText(baseactivity, "Failed to load", Toast.LENGTH_SHORT).show();
			ReturnMessage.showException(baseactivity, "Signature load failed", ex);
		}
	}
	
	public boolean isSignature() {
		return true;
	}
}
