/*
 * Holds one Forms row with its caption link, and also serves as the runtime state of a displayed
 * form. It collects the BaseAndroidQuestion widgets added to it and checks them for required
 * answers and for validity. The form's identifier is its caption's identifier. A ListFormItemsList
 * is cached per form and rebuilt when the current call's project target changes.
 */
package com.welvatia.chepaudits.pojos;

import android.app.Activity;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.database.ValidationList;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.util.ArrayList;
import java.util.Iterator;

public class Forms extends BaseDataset {
    private static final long serialVersionUID = 1L;

    public final static String FORM_I_D = "Form I D";
    public final static String CAPTION_I_D = "Caption I D";
    public final static String FORM_TYPE = "Form Type";
    public final static String LAYOUT = "Layout";
    public long getFormID(){return formID;}
    /**
     * Returns 0 only if caption is null; the constructor sets an empty Captions first.
     */
    public long getCaptionID(){
        if (caption != null)
            return caption.getCaptionID();
        else
            return 0;
    }
    public String getCaptionIdent() throws Exception{
        if (caption != null)
            return caption.getIdentifier();
        else
            return "";
    }
    public long getFormType(){return formType;}
    public String getStrFormType(){return Long.toString(formType);}
    public long getLayout(){return layout;}
    public String getStrLayout(){return Long.toString(layout);}

    long formID = 0;
    long captionID = 0;
    long formType = 0;
    long layout = 0;

    Captions caption; // captionID

    public Forms() throws Exception {
        tableName = "Forms";
        primaryKey = "formID";
        caption = new Captions();
    }

    public void setFormID(long pformID){formID = pformID;}

    public void setStrFormID(String pformID){formID = Long.valueOf(pformID).longValue();}
    public boolean validateFormID(ValidationList vals){
        return true;   }

    public void setCaptionID(long pcaptionID) throws Exception {
        // Zero keeps the current caption. Other keys are resolved from the cached CaptionsList,
        // and captionID is copied from the returned row.
        if (pcaptionID != 0) {
            caption = (Captions)CaptionsList.getAllInstance().getRowFromKey(pcaptionID);
            captionID = caption.getCaptionID();
        }
    }

    public void setCaptionID(Long pcaptionID) throws Exception {
        setCaptionID(pcaptionID.intValue());
    }

    public Captions getCaption(){return caption;}

    public void setStrCaptionID(String pID) throws Exception {
        // Parses with Long.parseLong, so the full long range is accepted here.
        setCaptionID(Long.parseLong(pID));
    }

    public boolean validateCaptionID(ValidationList vals){
        return true;   }

    public void setCaptionIdent(String identifier) throws Exception{
        caption = (Captions)CaptionsList.getAllInstance().getRow(identifier);
        captionID = caption.getCaptionID();}


    public void setFormType(long pformType){formType = pformType;}

    public void setStrFormType(String pformType){formType = Long.valueOf(pformType).longValue();}
    public boolean validateFormType(ValidationList vals){
        return true;   }

    public void setLayout(long playout){layout = playout;}

    public void setStrLayout(String playout){layout = Long.valueOf(playout).longValue();}
    public boolean validateLayout(ValidationList vals){
        return true;   }

    public String getCreateStatement(){
        return " CREATE TABLE Forms (  \tFormID int NOT NULL,  \tCaptionID int NOT NULL,  \tFormType int NOT NULL,  \tLayout int NOT NULL default 0,   primary key(FormID)  ); ";
    }

    private ListFormItemsList listFormItemsList;

	@Override
	public String getIdentifier() throws Exception {
		// The table has no identifier column, so the caption's identifier stands in; a null
		// caption makes this throw NullPointerException.
		return getCaption().getIdentifier();
	}

    boolean valid;
    boolean validateChecked = false;
    private boolean failed;

    /**
     * Holds the widgets registered through addAndroidQuestion. They stay until clearQuestions
     * empties the list, so adding the same widget twice keeps both entries.
     */
    private ArrayList androidQuestions = new ArrayList();
    /**
     * Records the project target the cached listFormItemsList was built for; it is 0 before the
     * first build.
     */
    private long currentProjectTargetID = 0;

    public void  addAndroidQuestion(BaseAndroidQuestion aq)
    {
        androidQuestions.add(aq);
    }
    
    public boolean mandatoryNotAnswered() {
    	// Stops at the first question that is required, has an empty text answer and is shown.
    	// shouldBeShown is checked only for required, empty questions. An exception from one
    	// question is logged and the loop moves on, so that question never counts as unanswered.
    	for (Iterator iter = androidQuestions.iterator(); iter.hasNext();) {
			BaseAndroidQuestion boq = (BaseAndroidQuestion) iter.next();
			try {
				Logger.timingLog("getting next question " + boq.getQuestion().getCaptionIdent());
				if(boq.getQuestion().isRequired()
						&& boq.getTextAnswer().length() == 0
						&& boq.shouldBeShown()){
					Logger.debugLog("MAND - " + boq.getQuestion().getCaptionIdent() + ":" + boq.getTextAnswer(), 5);
					return true;
				}
			} catch (Exception e) {
				Logger.errorLog("Exception Caught", e);
			}
		}
    	return false;
    }
    
    public boolean validateAnsweredForm() throws Exception
    {
        boolean result = true;
        Iterator iterator = androidQuestions.iterator();
        while (iterator.hasNext())
        {

            BaseAndroidQuestion aq = (BaseAndroidQuestion)iterator.next();
            // Checks every question without stopping. A failed check counts only when the answer
            // is non-empty, so blank invalid answers pass here.
            if (!aq.validate())
            {

                if (aq.getTextAnswer().length() > 0)
                    result = false;
            }
        }

        return result;
    }

    public boolean validateQuestions() throws Exception
    {
        Iterator iterator = androidQuestions.iterator();
        while (iterator.hasNext())
        {
            BaseAndroidQuestion aq = (BaseAndroidQuestion)iterator.next();
            // Returns false at the first question whose validate fails, whatever its answer; an
            // empty list passes.
            if (!aq.validate())
            {
                return false;
            }
        }
        return true;
    }

    public ArrayList getAndroidQuestions()
    {
        return androidQuestions;
    }
    
    public boolean isGrid(){
        return getFormType() == FORM_TYPE_GRID;
    }

    public boolean isPagingGrid(QuestionnaireForms qf){
        // A grid pages only when the questionnaire form has a positive group-by attribute ID. For
        // example, form type 2 with group-by 0 is a plain grid.
        return getFormType() == FORM_TYPE_GRID && qf.getGroupByAttributeID() > 0;
    }

    public void clearQuestions()
    {
        androidQuestions.clear();
    }
    
    private static final long FORM_TYPE_GRID = 2;

    public void setFailed(boolean value)
    {
    	failed = value;
    }

    public  boolean isFailed()
    {
    	return failed;
    }

	public ListFormItemsList getListFormItemsList(QuestionnaireForms qf, Activity a) throws Exception
	{
		// Only the current call's project target is read through the activity argument; the list
		// itself is built with BaseWelvatiaActivity.getInstance().
		ProjectTargets pt = CallsList.getCurrentCall(a).getProjectTarget();
		// Rebuilds when nothing is cached or the project target has changed; for example, a list
		// cached for target 5 is replaced once the call is on target 7. On a cache hit, the
		// QuestionnaireForms passed in is ignored.
		if(listFormItemsList == null || 
				pt.getProjectTargetID() != currentProjectTargetID) {
			listFormItemsList = new ListFormItemsList(qf,BaseWelvatiaActivity.getInstance());
			currentProjectTargetID = pt.getProjectTargetID();
		}
		return listFormItemsList;
	}

}
