/*
 * Checks the current project's document list on the server and keeps local copies of its
 * "Graphics" and "languages" CSV files in the app's downloads folder. checkMaterials reads the
 * list, compares each document's server description with the one saved in SystemVariable, and
 * calls getFile when they differ or the file is gone. getFile writes the file through
 * resolveDownloadFile, which keeps every write inside that folder. Only after a download returns
 * without error is the new description saved, so a failed file is tried again on the next check.
 */
package com.welvatia.chepaudits.database;

import android.app.Activity;
import android.os.Environment;
import android.util.Base64;

import com.welvatia.chepaudits.dataaccess.ServerSelector;
import com.welvatia.chepaudits.pojos.Projects;
import com.welvatia.chepaudits.pojos.ProjectsList;
import com.welvatia.chepaudits.pojos.SystemVariable;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MaterialCheck {
	
	
	// downloads any graphics or language documents whose stored description differs or whose file is missing
	public static boolean checkMaterials( Activity activity, String username, String password, String dataBaseName )
	{	
		try {
			// The project ID comes from row 0 of ProjectsList, so that list must already be
			// loaded; an empty or null reply counts as nothing to update.
			String s = Util.readJson("https://"+ServerSelector.getServer()+"/api/documents?Project="+((Projects)(ProjectsList.getAllInstance().getRow(0))).getProjectID(),username,password, dataBaseName);
			
			if (s==null || s.length() == 0)
				return true;
			
			JSONArray jarray = new JSONArray(s);
			
			for (int x = 0;x < jarray.length();x++){
			    JSONObject object = jarray.getJSONObject(x);
			    String title = object.getString("Title");
			    
			    // "Graphics" must match exactly, while "languages" matches in any letter case.
			    if (title.equals("Graphics") || title.toLowerCase().equals("languages"))
			    {
			    	// iterate over documents
			    	JSONArray documentArray = object.getJSONArray("Documents");
			    	for (int i = 0;i < documentArray.length();i++){
			    		JSONObject documentObject = documentArray.getJSONObject(i);
			    		String description = documentObject.getString("Description");
			    		String link = documentObject.getString("Link");
			    		String category = documentObject.getString("Category");
			    		String document = documentObject.getString("Title");
			    		
			    		// The saved description is keyed by the bare document title with no
			    		// prefix, so a graphics file and a languages file with the same title
			    		// share one entry.
			    		String storedDescription = SystemVariable.getValue(document);
			    		String prefix = "";
			    		if (title.toLowerCase().equals("languages"))
			    			prefix = "languages_";
			    		
			    		// This path must match the name passed to getFile below, prefix + title +
			    		// ".csv", or the existence check would never see the downloaded file.
			    		File path = new File(BaseWelvatiaActivity.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/"+prefix + document + ".csv");
			    		
			    		// The download is skipped only when both hold: the description is
			    		// unchanged and the file exists.
			    		if (storedDescription != null && storedDescription.equals(description) && path.exists())
			    		{
			    			
			    		}
			    		else
			    		{
			    			// overwrite the file
			    			getFile("https://"+ServerSelector.getServer() + link,prefix + document + ".csv",username,password, dataBaseName);
			    			
			    			// store the correct description in the settings
			    			SystemVariable.addVariable(document, description);
			    		}
			    	}
			    }
			}
		} catch (Exception e) {
			// Any failure, including a throw from getFile, ends the whole pass, so the remaining
			// documents wait for the next call.
			Logger.errorLog("Error gettting docs", e);
		}
		
		// The result is true on every path, so callers cannot tell from it whether anything
		// failed.
		return true;
	}
	
	
	/**
	 * Sends Basic auth built from "username/dataBaseName:password". A non-200 response leaves any
	 * existing file untouched and throws, as do stream errors after the file is opened, so the
	 * caller does not take the document as current.
	 */
	public static void getFile(String url, String filename, String username, String password, String dataBaseName) throws IOException
	{
		// The name is checked before any connection is opened, so a rejected name never causes a
		// request.
		File outputFile = resolveDownloadFile(filename);
		
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		
		// Base64.DEFAULT inserts line breaks, and the next two lines strip them because an HTTP
		// header value must stay on one line.
		String encoding = Base64.encodeToString((username+"/"+dataBaseName+":"+password).getBytes("UTF-8"), Base64.DEFAULT);
		encoding = encoding.replaceAll("\\n","");
		encoding = encoding.replaceAll("\\r","");
		
		connection.setRequestProperty("Authorization", "Basic " + encoding);

		// getResponseCode sends the request; the target file is not opened, and so not truncated,
		// unless the status is exactly 200.
		if (connection.getResponseCode() == 200)
		{
			InputStream input = connection.getInputStream();
		    
			FileOutputStream output = null;
			try {
				output = new FileOutputStream(outputFile);
		        
		        byte[] buffer = new byte[1024];
		        int read;
		 
		        // read returns -1 at end of stream, which ends the loop.
		        while ((read = input.read(buffer)) > 0) {
		          output.write(buffer, 0, read);
		        }
		        
			} catch (Exception ex) {
				Logger.errorLog("Exception Caught", ex);
				// The exception is rethrown after logging so that checkMaterials does not save the
				// new description.
				throw ex;
			} finally {
				try {
					if (output != null) {
						output.close();
					}
					// The input is closed even when opening the output file failed; close errors
					// are only logged, not thrown.
					input.close();
				}
				catch( IOException ex )
				{
					Logger.errorLog("Error getting material files", ex);
				}
			}
		} else
			throw new IOException("HTTP status " + connection.getResponseCode() + " for " + filename);
	}
	
	// resolves a file name inside the downloads folder, rejecting names that lead outside it
	private static File resolveDownloadFile(String filename) throws IOException
	{
		File base = new File(String.valueOf(BaseWelvatiaActivity.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)));
		File file = new File(base + "/" + filename);
		String basePath = base.getCanonicalPath();
		// Canonical paths resolve ".." and links, and the appended separator stops a sibling
		// folder from passing the check: "/d/Download2/x.csv" does not start with "/d/Download/".
		if (!file.getCanonicalPath().startsWith(basePath + File.separator))
			throw new IOException("Invalid file name: " + filename);
		return file;
	}

}
