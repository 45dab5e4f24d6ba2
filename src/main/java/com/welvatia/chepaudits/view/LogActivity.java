/*
 * Shows the log file named by Logger as text in the view, and reports a missing file through
 * ReturnMessage.
 */
package com.welvatia.chepaudits.view;

import android.os.Bundle;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This opens a text file to see what has happened in terms of errors
 */
public class LogActivity extends BaseWelvatiaActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle("Log File");
		setContentView(R.layout.log);
		final TextView view = (TextView) findViewById(R.id.webView1); 
		try {
			view.setText(readTxt());
		} catch (FileNotFoundException f) {
			ReturnMessage.showException(this, "Opening log file failed", f);
		}
	}

	private CharSequence readTxt() throws FileNotFoundException {
		// Reads one byte at a time into memory, then decodes everything with the platform default
		// charset; a read error is logged and whatever was read so far is returned.
		InputStream inputStream = new FileInputStream(Logger.getFileName(this));

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		int i;
		try {
			i = inputStream.read();
			while (i != -1) {
				byteArrayOutputStream.write(i);
				i = inputStream.read();
			}
			inputStream.close();
		} catch (IOException e) {
			Logger.errorLog("Exception Caught", e);
		}
		return byteArrayOutputStream.toString();

	}

}
