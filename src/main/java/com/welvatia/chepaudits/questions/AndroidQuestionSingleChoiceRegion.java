/*
 * Presents the region question as a drop-down spinner and keeps the app-wide current region in
 * step with it. The choice list is fetched once and cached. The starting answer is the current
 * region stored for the activity, or the first choice if there is none. Each selection passes
 * through the inherited single-choice handling and then stores the matching region as current. The
 * spinner has to exist before optionSelected runs, because that method reads its selected
 * position.
 */
package com.welvatia.chepaudits.questions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.ChepRegionList;
import com.welvatia.chepaudits.pojos.QuestionChoicesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.view.Util;

public class AndroidQuestionSingleChoiceRegion extends AndroidQuestionSingleChoice {
    public AndroidQuestionSingleChoiceRegion(Questions pquestion) {
        super(pquestion);
    }


    /**
     * Loads the region choices on first use and caches them in the inherited field, so every later
     * call returns the same list.
     */
    public QuestionChoicesList getChoices() throws Exception {
        if (choices == null)
            choices = question.getQuestionChoicesRegion();
        return choices;
    }

    protected void optionSelected() throws Exception {
        super.optionSelected();
        // Looks up the code at the same index as the selected spinner row, so the code array and
        // the string list must line up by position.
        ChepRegionList.setCurrentRegion(ChepRegionList.getFromCode(getChoices().getCodeArray()[spinner.getSelectedItemPosition()]),activity);
    }

    public void createNoTitleView(LinearLayout layout, Activity pactivity) throws Exception {
        activity = pactivity;

        // A stored current region takes precedence over the list's first entry.
        if (ChepRegionList.getCurrentRegion(activity) != null)
            answer = ChepRegionList.getCurrentRegion(activity).getRegion();
        else
            answer = getChoices().getStringArray().get(0);

        spinner = new Spinner(activity);
        spinner.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.date_field));
        spinnerArray = getChoices().getStringArray();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        spinner.setLayoutParams(params);
        layout.addView(spinner);
        view = spinner;
        // Both the collapsed row and the drop-down rows get the form text size; if a row is not a
        // TextView, the error is logged and the row is returned unstyled.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,R.layout.spinner, spinnerArray) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                try {
                    TextView tv = (TextView) view;
                    tv.setTextSize(Util.getFormTextSize(activity));
                } catch (Exception e) {
                    Logger.errorLog("Exception Caught", e);
                }
                return view;
            }

            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                try {
                    TextView tv = (TextView) view;
                    tv.setTextSize(Util.getFormTextSize(activity));
                } catch (Exception e) {
                    Logger.errorLog("Exception Caught", e);

                }
                return view;
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(adapter);


        // The saved answer is selected before the selection listener is registered.
        if (answer != null && answer.length() > 0)
            setArraySelection();

        // Any failure while handling a selection is logged rather than thrown back into the
        // spinner callback.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                try {
                    optionSelected();

                } catch (Exception e) {
                    Logger.errorLog("Error selecting option", e);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With a single choice and a blank answer or the literal "[]", that choice is recorded
        // straight away, because the user may never trigger a selection event.
        if (spinnerArray.size() == 1) {
            if (answer.length() == 0 || answer.equals("[]"))
                optionSelected();
        }
    }
}
