package com.welvatia.chepaudits.soapCalls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes message pieces as UTF-8, either straight to a stream or, in debug mode, into an in-memory
 * list.
 */
public class UploadSender {

	 boolean debug;
	 
	 OutputStream os;
	
	 private ArrayList<byte[]> output = new ArrayList<byte[]>();

	 
	/**
	 * os may be null only when debug is true, because debug mode never touches it.
	 */
	public UploadSender(OutputStream os, boolean debug){
		this.debug = debug;
		this.os = os;
	}
	
	public ArrayList<byte[]> getOutput(){
		return output;
	}
	/**
	 * Pieces are UTF-8, but this decodes them with the platform default charset.
	 */
	public String getOutputString(){
		StringBuffer sb = new StringBuffer("");
		for (byte[] a : output){
			sb.append(new String(a));
		}
		return sb.toString();
	}
	
	public void sendString(String string) throws IOException{
		if (debug){
			output.add(string.getBytes("UTF-8"));
			return;
		}
		
		os.write(string.getBytes("UTF-8"), 0, string.getBytes("UTF-8").length);
		os.flush();
	}
	
	/**
	 * Re-encodes the file as a JPEG at quality 100, then as Base64 with flags 0, which inserts
	 * line breaks. Throws if the file cannot be decoded.
	 */
	public void sendImage(String filePath) throws Exception{
		
		
		System.gc();
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;  //Tell to gc that whether it needs free memory, the Bitmap can be cleared
		options.inInputShareable = true; //Which kind of reference will be used to recover the Bitmap data after being clear, when it will be used in the future
		Bitmap bmap = BitmapFactory.decodeFile(filePath, options);
		
		if (bmap == null){
			throw new Exception("could find image - " + filePath);
		}
		ByteArrayOutputStream bytearrayout = new ByteArrayOutputStream();
		
		bmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayout);
		
		byte[] m = bytearrayout.toByteArray();
		// Pixel memory is released before the Base64 copy is made.
		bmap.recycle();
		
		
	    m = Base64.encode(m, 0);
	    
	    
	    if (debug){
	    	output.add(m);
	    	return;
	    }
	    
	    os.write(m, 0, m.length);
		os.flush();
		System.gc();

	}
	
	public void printOutputString(){
		for (byte[] a : output){
			System.out.println(new String(a));
		}
	}	
}
