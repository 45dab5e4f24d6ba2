/*
 * Settings screen for the display language and for using the full keypad on numeric fields. Each
 * change is saved through WelvaTiaProperties as soon as it is made, by the spinner and checkbox
 * listeners. onCreate fills the language spinner from LocalisedLabelsList, registers the listeners
 * and then restores the stored values. When started with a calledFromLogin extra, the close icon
 * is hidden.
 */
package com.welvatia.chepaudits.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class OptionsActivity extends BaseWelvatiaActivity {

	private Spinner languageSpinner;
	private CheckBox fullKeypad;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setTitle(LocalisedLabelsList.getTextForLabel("Settings"));

		setContentView(R.layout.options);

		// Labels are reset here, after the title was set, so only the labels looked up later in
		// onCreate use the reset list.
		LocalisedLabelsList.reset();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// If called from login, need to hide the close icon
			if (extras.getString("calledFromLogin")!=null) {
				final ImageView closeIcon = (ImageView) findViewById(R.id.imageView3);
				closeIcon.setVisibility(View.GONE);
			}
		}

		WelvaTiaActivity.openDB(this);

		// Set language on views
		TextView txtLanguage = (TextView) this
				.findViewById(R.id.language_title);
		txtLanguage.setText(LocalisedLabelsList.getTextForLabel(txtLanguage
				.getText().toString()));

		// hide home and messages buttons
		LinearLayout rightTitleLayout = (LinearLayout) this
				.findViewById(R.id.rightTitleLayout);
		LinearLayout leftTitleLayout = (LinearLayout) this
				.findViewById(R.id.leftTitleLayout);

		rightTitleLayout.setVisibility(View.GONE);
		leftTitleLayout.setVisibility(View.GONE);

		languageSpinner = (Spinner) this.findViewById(R.id.languageSpinner);
		fullKeypad = (CheckBox) this.findViewById(R.id.fullKeypad);

		fullKeypad.setText(LocalisedLabelsList
				.getTextForLabel("Use Full Keypad for Numeric Fields"));

		ArrayList<String> languagesList = new ArrayList<String>();
		try{
		// If this throws, languagesList stays empty and the spinner lists no language.
		languagesList = LocalisedLabelsList.getLanguages();
		} catch (FileNotFoundException e) {
			Logger.errorLog("getting Languages", e);
		}

		ArrayAdapter<String> lanAdapter = new ArrayAdapter<String>(
				getInstance(), android.R.layout.simple_spinner_item,
				languagesList);
		lanAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		languageSpinner.setAdapter(lanAdapter);
		
		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
					// A setting is saved only when an item is selected. With an empty language
					// list, nothing can be selected, so no language is ever written.
					if (languageSpinner.getSelectedItem() != null) {
						String language = (String) languageSpinner
								.getSelectedItem();
						WelvaTiaProperties.setLanguage(language, getInstance());
						LocalisedLabelsList.setCurrentLanguage(null);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		fullKeypad.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Saves the box's state after the click has toggled it, so each tap stores the new
				// value at once.
				WelvaTiaProperties.setFullKeypad(fullKeypad
						.isChecked(), getInstance()) ;

			}
		});

		 // The listeners are already attached here, so restoring the stored selection can itself
		 // reach onItemSelected, which saves the same language again.
		 String language =
		 WelvaTiaProperties.getLanguage(getInstance());
		 if (language != null){
			try {
				// The language list is read again for the index. indexOf gives -1 when the stored
				// language is not among the listed ones.
				languageSpinner
						.setSelection(LocalisedLabelsList.getLanguages()
								.indexOf(language));
			} catch (FileNotFoundException e) {
				Logger.errorLog("Exception Caught", e);
			}
		 }
		 fullKeypad.setChecked(WelvaTiaProperties
		 .getFullKeypad(getInstance()));

	}

	/**
	 * Called from finish before the screen closes. Its body is empty, so settings are saved only
	 * by the listeners as each change happens.
	 */
	public void somethingChanged() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void finish() {
		somethingChanged();
		
		super.finish();
	}

}
