package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.AnswersList;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.PictureBlobs;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.ReturnMessage;
import com.welvatia.chepaudits.view.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 * Description: This class implements a Picture question type. This question type allows for the taking of a photo using the built in camera on the device,
 *              or picking one from the gallery with a long press.
 */
public class AndroidQuestionPicture extends BaseAndroidQuestion implements Serializable
{
	protected BaseWelvatiaActivity	baseactivity;
	/**
	 * Location of the current picture file; null means no picture. A stored answer replaces it
	 * whenever getTextAnswer or createNoTitleView runs.
	 */
	protected	Uri				answerUri;
	
	protected TextView label;

	private ImageView				takePicture;
	private Button					deleteButton;
	
	protected ImageView				imageView;
	/**
	 * Kept so the anonymous listeners below can pass this question; inside them, this is the
	 * listener.
	 */
	protected AndroidQuestionPicture	instance	= this;
	
	public AndroidQuestionPicture(Questions inQuestion)
	{
		super(inQuestion);
	}


	@Override
	public void createView(LinearLayout inparentLayout, Activity inactivity) throws Exception
	{
		relLayout = new RelativeLayout(inactivity);
		relLayout.setId(Util.generateViewId());
		inparentLayout.addView(relLayout);
		
		label = getLabel(inactivity);
		label.setId(Util.generateViewId());
		relLayout.addView(label);
		
		createNoTitleView(inparentLayout, inactivity);

	
	}
	
	@Override
	public boolean validate() throws Exception
	{
		// A hidden question never blocks the form, and its buttons are left as they are.
		if (!isShowing())
		{
			return true;
		}
		boolean valid = true;
		
		valid = super.validate();
		// Mandatory and blank
		if ((getTextAnswer().trim().length() == 0) && (question.isRequired()))
		{
			if (takePicture != null)
			{
				// The unentered drawable marks a required picture that is still missing.
				takePicture.setImageDrawable(baseactivity.getResources().getDrawable(R.drawable.photo_button_unentered));
			}
			
			valid = false;
		}
		else
		{
			if (takePicture != null)
			{
				takePicture.setImageDrawable(baseactivity.getResources().getDrawable(R.drawable.photo_button));
			}
		}
		
		
		// Hide the delete button if the image is blank
		if ((deleteButton != null) && (getTextAnswer() != null) && (getTextAnswer().length() == 0) )
		{
			deleteButton.setVisibility(View.GONE);
		}
		else
		{
			if (deleteButton != null)
			{
				deleteButton.setVisibility(View.VISIBLE);
			}
		}
		
		return valid;
	}

	@Override
	public void getAnswer(AnswersList inanswers) throws Exception
	{
		// Without a picture no answer row is added.
		if (answerUri == null)
		{
			return;
		}
		
		// Every call inserts a new PictureBlobs row for the current call, and the answer is linked
		// to it through the ID read after insert().
		PictureBlobs photo = new PictureBlobs();
		photo.setCallID(CallsList.getCurrentCall(activity).getCallID());
		photo.setFilename(answerUri.getPath());
		photo.insert();

		Answers answ = getNewAnswer();
		answ.setPictureBlobID(photo.getPictureBlobID());
		
		inanswers.add(answ);

	}

	
	@Override
	public String getTextAnswer()
	{
		//if the question was already answered, take the image location from the stored answer
		
		if (alreadyAnswered != null)
		{
			// While a stored answer exists it wins over answerUri on every call, so a picture
			// received later is replaced until the delete handler clears alreadyAnswered.
			Answers al = (Answers)alreadyAnswered.getRow(0);
			try {
				answerUri = Uri.parse(al.getPictureBlob().getFilename());
			} catch (Exception e) {
				Logger.errorLog("Problem parsing for image", e);
			}
			answer = answerUri.toString();
		}
		
		if (answerUri != null)
			return answerUri.getEncodedPath();
		return "";
	}
	
	@Override
	public void createNoTitleView(LinearLayout inparentLayout, Activity inactivity)	throws Exception
	{
		// The activity must be a BaseWelvatiaActivity; any other type throws ClassCastException
		// here.
		baseactivity = (BaseWelvatiaActivity)inactivity;
		
		// Create a picture button
		takePicture = new ImageView(inactivity);
		takePicture.setImageDrawable(inactivity.getResources().getDrawable(R.drawable.photo_button));

		RelativeLayout.LayoutParams relparams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// Without a label, for example when createNoTitleView is called directly, the button gets
		// no placement rules.
		if ((label != null))
		{
			relparams.addRule(RelativeLayout.BELOW, label.getId());
			relparams.setMargins(10, 0, 0, 0);
			relparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT ,RelativeLayout.TRUE);
		}

		takePicture.setLayoutParams(relparams);
		// The ID must be set before the image view and delete button refer to it in their layout
		// rules.
		takePicture.setId(Util.generateViewId());
		
		takePicture.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				try
				{
					// validate refreshes the button drawable and the delete button's visibility.
					baseactivity.takePicture(instance);
					validate();
				}
				catch (Exception e)
				{
					ReturnMessage.showException(activity, "Error taking picture", e);
				}

			}

		});
		
		takePicture.setOnLongClickListener(new View.OnLongClickListener()
											{
												public boolean onLongClick(View v)
												{
													try
													{
											            baseactivity.getPictureFromGallery(instance);
											            validate();
												            	
													}
													catch (Exception e)
													{
														Logger.errorLog("Exception Caught", e);
													}
													// Returning true consumes the long press, so the
													// plain click handler does not also open the camera.
													return true;
												}
											});
		
		// Create imageview
		imageView = new ImageView(baseactivity);
		imageView.setAdjustViewBounds(true);
		
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		relParams.addRule(RelativeLayout.BELOW, takePicture.getId());
		relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		relParams.setMargins(0, 0, 0, 0);
		imageView.setLayoutParams(relParams);
		imageView.setId(Util.generateViewId());

		//Create the delete button 
		deleteButton= new Button(baseactivity);
		deleteButton.setText("X");

		RelativeLayout.LayoutParams deleteParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The delete button sits at the right edge of the camera button, level with the top of the
		// picture.
		deleteParams.addRule(RelativeLayout.ALIGN_RIGHT, takePicture.getId());
		deleteParams.setMargins(0, 0, 0, 0);
		deleteParams.addRule(RelativeLayout.ALIGN_TOP, imageView.getId());
		deleteButton.setLayoutParams(deleteParams);
		deleteButton.setId(Util.generateViewId());

		deleteButton.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				try
				{
					// A required picture on a completed call cannot be removed, and if the current
					// call cannot be read the deletion is abandoned.
					if ((question.isRequired()) && (CallsList.getCurrentCall(activity).isCompleted()))
					{
                        ReturnMessage.showMessage(activity, "You can not delete a mandatory picture if the visit is already completed");
						return;
					}

				}
				catch (Exception e)
				{
					Logger.errorLog("Deleting photo", e);
					return;
				}
				
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);

				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setTitle("Delete Photo");
				alert.setMessage("Do you want to delete this Photo?");

				alert.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int whichButton)
					{
                    try
                    {
                       // Deleting the stored row and dropping alreadyAnswered stops getTextAnswer
                       // from bringing the old picture back.
                       Answers al = (alreadyAnswered != null) ? (Answers)alreadyAnswered.getRow(0) : null;
                       if (al != null)
                       {
                           al.delete();
                           alreadyAnswered.clear();
                           alreadyAnswered = null;
                       }
                       
                         answerUri = null;
                         answer = "";
                         imageView.setImageBitmap(null);
                        hasActuallyChanged();

                    }
                    catch (Exception e)
                    {
                          Logger.errorLog("Exception Caught", e);
                    }

					}
				});

				alert.setNegativeButton("No", new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog, int whichButton)
					{

					}
				});

				alert.show();
			}
		});

		getRelLayout(inactivity, inparentLayout).addView(takePicture);
		getRelLayout(inactivity, inparentLayout).addView(imageView);
		getRelLayout(inactivity, inparentLayout).addView(deleteButton);

		//if we have already answered it, then get the url back to the image.
		if (alreadyAnswered != null)
		{
			// A stored answer replaces any answerUri already held.
			Answers al = (Answers)alreadyAnswered.getRow(0);
			answerUri = Uri.parse(al.getPictureBlob().getFilename());
			answer = answerUri.toString();
		
		}
		//set the picture if we have an answer
		if (answerUri != null)
		{
			imageView.setImageBitmap(decodeFile(answerUri));
		}
		
		// Runs last so the button drawable and delete button match the loaded answer.
		validate();
	}
	
	@Override
	public void setAnswer(String inanswer)
	{
		// The string is taken as a Uri; failures while refreshing the buttons are only logged.
		answerUri = Uri.parse(inanswer);

		answer= answerUri.toString();

		try
		{
			validate();
		}
		catch (Exception e)
		{
			Logger.errorLog("Exception Caught", e);
			
		}
	}
	
	
	
	
	/**
	 * Called by the activity once a picture has been taken or chosen. The image file is resized
	 * to the question's columns and rows and then shown in the image view.
	 * 
	 * @param inSelectedImage Uri of the newly captured image.
	 */
	public void receivePicture(Uri inSelectedImage) throws Exception
	{
		//set the answer uri to the uri given. 
		answerUri = inSelectedImage;
		
		//change the size of the image if required
		try
		{
			// answerUri is already set, so if resizing fails with IOException the unresized file
			// is still kept and shown. Columns and rows act as the maximum width and height.
			setSize(inSelectedImage, (int)question.getColumns(), (int)question.getRows());
        } catch (IOException e) {
		    Logger.errorLog("Exception Caught", e);
		}
		//set the image location.
		imageView.setImageBitmap(decodeFile(inSelectedImage));

		hasActuallyChanged();
	}
	
    /**
     * Decodes a Uri, and returns a bitmap representation of the file pointed to by the given Uri.
     * This is just a call through to the main decode file method, passing this question.
     * Note that this method just works out the required image dimensions, and defers to the 
     * main decode method.
     * 
     * @param inSelectedImageUri Uri to decode.
     * @return Bitmap representation of the file.
     */
    public Bitmap decodeFile(Uri inSelectedImageUri)
    {
    	// Previews start from 800 before adjustment; a read-only question in a grid uses 100 so
    	// grid cells stay small.
    	int decodeWidth = Util.getAdjustedDimension(800);
    	int decodeHeight = Util.getAdjustedDimension(800);
    	
		//don't get too big
    	if ((question.isReadonly()) && (getForm().isGrid()))
    	{
    		decodeWidth = Util.getAdjustedDimension(100);
    		decodeHeight = Util.getAdjustedDimension(100);
    	}
    	return decodeFile(inSelectedImageUri, decodeWidth, decodeHeight, question);
    }
	
	
	/**
	 * Find an image represented by the given Uri, and decode it into a Bitmap scaled
	 * as required.
	 * 
	 * @param image The Uri of the image to decode
	 * @param imageWidth The new width of the image.
	 * @param imageHeight The new height of the image.
	 * @param question If read only, the image is rotated according to its EXIF orientation.
	 * @return A scaled to size Bitmap of the original image
	 */
	public static Bitmap decodeFile(Uri image, int imageWidth, int imageHeight, Questions question)
	{
		String filePath = image.getPath();
		// Decode image size
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(filePath, o);
		// The new size we want to scale to
		int actualSize = imageHeight;
		
		//Find out what the original dimensions of the decoded image were (but not bitmap), so we can scale it to the same dimensions
		int chosenHeight = o.outHeight;
		int chosenWidth = o.outWidth;
		
		// Example with 800x800: a 3264x2448 file gives scaling 4.08, inSampleSize 5 and an 800x600
		// result; a 2448x3264 file gives a 600x800 result.
		double scaling = (float)chosenHeight / (float)imageWidth;
		if (chosenWidth > chosenHeight)
		{
			scaling = (float)chosenWidth / (float)imageWidth;
			//Find out what percentage to scale the image by.
			actualSize = (int)(chosenHeight * ((float)imageWidth / (float)chosenWidth));

		}
		else
		{
			//Find out what percentage to scale the image by.
			imageWidth= (int)(chosenWidth * ((float)imageHeight / (float)chosenHeight));
		}
		
		// Now decode at this new size.
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// Scaling rounded down plus one; the decoder rounds inSampleSize down to a power of two.
		o2.inSampleSize = (int)(scaling + 1);
		o2.inPurgeable = true;
		o2.inInputShareable = true;
		
		//Decode the original file at our new size
		Bitmap bm = BitmapFactory.decodeFile(filePath, o2);
		
		// Now set the bitmap to the correct size.
		bm= Bitmap.createScaledBitmap(bm, imageWidth, actualSize, true);
		// Return the bitmap
		
		if ((question != null) && (question.isReadonly()))
		{
			//need to adjust the image such that it is the right way up
	        ExifInterface exif= null;
			// Reached only for read-only questions; a null question skips rotation.
			try
			{
	            File file = new File(image.getPath());
				exif = new ExifInterface(file.getAbsolutePath());
			} catch (IOException e)
			{
	            Logger.errorLog("Exception Caught", e);

			}

			// If the EXIF data cannot be read, the picture is treated as upright.
			int orientation= ExifInterface.ORIENTATION_NORMAL;
			if (exif != null)
				orientation= exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			Matrix matrix = new Matrix();
			if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
			{
				matrix.postRotate(180);
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);			
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
			{
				matrix.postRotate(90);
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);			
			}
			else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
			{
				matrix.postRotate(270);
				bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);			
			}

		}

		return bm;
	}

	/**
	 * This method scales the image represented by the given Uri to the supplied values
	 * and overwrites the file with the result.
	 * @param inUri Uri of image to scale
	 * @param maxwidth New width of image
	 * @param maxheight New height of image
	 * @return always null
	 * @throws IOException
	 */
    public static Bitmap setSize(Uri inUri, int maxwidth, int maxheight) throws IOException
    {
    	//Get a file object for the image pointed to by the Uri
        File file= new File(inUri.getPath());
        
		BitmapFactory.Options dimensions = new BitmapFactory.Options();
		dimensions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(inUri.getPath() , dimensions);
 
	    int rotateXDegree;
	             
	    //Set sample size (so actual bitmap isn't loaded yet)
	    dimensions.inSampleSize = calculateInSampleSize(dimensions, maxwidth, maxheight);
	    dimensions.inDither = false;
	    
	    // Logged through errorLog with no exception, as a trace of the sizes used.
	    Logger.errorLog("scaling " + dimensions.inSampleSize + ":" + maxheight + ":" + dimensions.outHeight + ":" + maxwidth + ":" + dimensions.outWidth, null);
	             
	    //Some phones seem to let the photo be rotated, so need to check for the rotation.
	    ExifInterface photoInfo = new ExifInterface(inUri.getPath());
	    String orientString = photoInfo.getAttribute(ExifInterface.TAG_ORIENTATION);
	    // Compared as strings because getAttribute returns the raw tag text, or null when the tag
	    // is absent.
	    String orientation90 = String.valueOf(ExifInterface.ORIENTATION_ROTATE_90);
	    String orientation270 = String.valueOf(ExifInterface.ORIENTATION_ROTATE_270);

	               
	    //Now work out the scaling
	    rotateXDegree = 0;
	    float scaleX = 1;
	             
	    //If its in portrait, then we need to rotate it.
	    if((dimensions.outHeight > dimensions.outWidth) || orientation90.equals(orientString) || orientation270.equals(orientString))
	    {
	    	
	    	// The portrait path is taken for taller-than-wide pixels or an EXIF tag of 90 or 270;
	    	// only a wide bitmap is rotated here, and any tag other than 90 means 270.
	    	if ((dimensions.outHeight < dimensions.outWidth))
	        {
	        	//rotate the bitmap if required
	        	int tmp = dimensions.outHeight;
	        	dimensions.outHeight= dimensions.outWidth;
	        	dimensions.outWidth= tmp;
	        	if (orientation90.equals(orientString))
	        		rotateXDegree = 90;
	        	else
	        		rotateXDegree = 270;
	        	
	        	
	        }
	    	
	    	// Portrait limits the height and landscape below limits the width; scaleX stays 1 when
	    	// the image already fits.
	    	if(dimensions.outHeight > maxheight)
	    	{
	    		scaleX = (float)maxheight / dimensions.outHeight;
	    	}
	                  
	    }
	    else
	    {
	    	//Its in landscape, so we can just scale it normally.
	                 
	    	if((dimensions.outWidth > maxwidth) && (dimensions.outWidth > 0))
	    	{
	    		scaleX = (float)maxwidth / dimensions.outWidth;
	    	}
	                  
	    }

	    //Set that we now want to load the bitmap
	    dimensions.inJustDecodeBounds = false;
	    dimensions.inPurgeable = true;
	    dimensions.inInputShareable = true;
	             
	    //So the memory is as free as we can so there is space to load the bitmap. 
	    System.gc();
	    // The options still carry inSampleSize, so this decode is already subsampled; scaleX, worked
	    // out on the full size, is turned into a scale of the decoded bitmap before it and the
	    // rotation are applied. inJustDecodeBounds must be false here or no bitmap is returned.
	    float fullSize = Math.max(dimensions.outWidth, dimensions.outHeight);
	    Bitmap source = BitmapFactory.decodeFile(inUri.getPath(), dimensions);
	    scaleX = scaleX * fullSize / Math.max(source.getWidth(), source.getHeight());
	             
	    //Now shrink the bitmap
	    Bitmap scaled = shrinkBitmap(source, scaleX, rotateXDegree);
	    // The unscaled source is freed as soon as the scaled copy exists. With no scaling and no
	    // rotation createBitmap hands back the source itself, which is then kept.
	    if (scaled != source)
	    	source.recycle();
	    System.gc();
	             
	    //delete the old file and save the new one.
	    file.delete();
	    // The original file is deleted and rewritten at the same path only after scaled exists, so
	    // a failed decode or shrink leaves it untouched.
	    FileOutputStream out = new FileOutputStream(file);
	             
	    // Quality 100. Bitmap.compress writes no EXIF data, so the saved file carries no
	    // orientation tag.
	    scaled.compress(Bitmap.CompressFormat.JPEG, 100, out);
	    out.flush();
	    out.close();
	    scaled.recycle();
	    System.gc();
	             
	    // Always null; the result is the rewritten file.
	    return null;

    }
    
    /**
     * Returns 1 when the image fits both limits, otherwise the smaller rounded ratio. Example:
     * 3264x2448 against 800x600 gives round(4.08)=4 for both, so 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options dimensions, int reqWidth, int reqHeight) {
        // Raw height and width of image
    	
    	Integer insample = 1;
        final int height = dimensions.outHeight;
        final int width = dimensions.outWidth;
        
    	if (height > reqHeight || width > reqWidth)
    	{
    		// Calculate ratios of height and width to requested height and width
    		final int heightRatio = Math.round((float) height / (float) reqHeight);
    		final int widthRatio = Math.round((float) width / (float) reqWidth);
    		// Choose the smallest ratio as inSampleSize value, this will guarantee
    		// a final image with both dimensions larger than or equal to the
    		// requested height and width.
    		insample = heightRatio < widthRatio ? heightRatio : widthRatio;
    	}
		return insample;

    }
    
	@Override
	public void clearAnyActivityData()
	{
		super.clearAnyActivityData();
		// Drops view and activity references so the question keeps none after the screen goes;
		// validate skips the button updates while they are null.
		imageView = null;
		activity = null;
		baseactivity = null;
		takePicture = null;
		label = null;
		deleteButton = null;
	}
	
	/**
	 * This method scales a bitmap based on the required scaling factors. It's the 
	 * actual scaling factors, so a scalefactor of 1 gives the same bitmap. This method is also able to rotate the
	 * bitmap if required.
	 * 
	 * @param bm The bitmap to be scaled
	 * @param scale The scaling factor
	 * @param rotate by how many degrees the bitmap should be rotated by
	 * @return The new Bitmap
	 */
	public static Bitmap shrinkBitmap(Bitmap bm, float scale, int rotate) {
		// Scale is applied before rotation, both about the origin, and createBitmap shifts the
		// result into place. Filtering is off.
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(rotate);
	 
		int width = bm.getWidth();
		int height = bm.getHeight();
		bm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
	 
		return bm;
	}

}
