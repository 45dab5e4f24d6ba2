/*
 * Ties one enable expression, owned by a form question, a form item or a questionnaire form, to a
 * parsed TQLPhrase and applies its result to the questions it controls. Each constructor
 * lowercases the expression, builds the phrase, then registers the instance in two static maps
 * keyed by the questions, and items, that the phrase refers to, so dependent instances can be
 * looked up from those keys. shouldBeShown evaluates the phrase and writes the result to the
 * target questions through the setter that matches the owner kind. The maps are shared by all
 * instances and nothing in this class removes entries.
 */
package com.welvatia.chepaudits.tql;

import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.FormItems;
import com.welvatia.chepaudits.pojos.FormQuestions;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.QuestionnaireForms;
import com.welvatia.chepaudits.pojos.QuestionnaireFormsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TQLInstance {
	
	private TQLPhrase phrase;
	/**
	 * Each constructor sets exactly one of formQuestion, formItem and questionnaireForms, and that
	 * one decides both the targets and the setter used.
	 */
	FormQuestions formQuestion;
	private FormItems formItem;
	/**
	 * Non-zero only from the item constructor for form questions; it selects an item-specific copy
	 * of the target question.
	 */
	private int itemID;
	private QuestionnaireForms questionnaireForms;
	/**
	 * Question ID to instances whose reference has no created item.
	 */
	private static HashMap<Long,ArrayList<TQLInstance>> allInstanceQuestionHashMap = new HashMap<Long,ArrayList<TQLInstance>>();
	/**
	 * Item ID, then question ID, to instances whose reference is to a question on a created item.
	 */
	private static HashMap<Long,HashMap<Long,ArrayList<TQLInstance>>> allInstanceItemHashMap = new HashMap<Long,HashMap<Long,ArrayList<TQLInstance>>>();
	
	public FormQuestions getFormQuestion() {
		return formQuestion;
	}

	public FormItems getFormItem() {
		return formItem;
	}
	public TQLInstance(FormQuestions fQuestions) throws Exception
	{
		this.formQuestion=fQuestions;
		// Lowercasing lets condition names and tokens match their lowercase literals.
		String enableExpression = fQuestions.getEnableExpression().toLowerCase();
		this.phrase = new TQLPhrase(fQuestions.getFormID(),enableExpression);
		addToHash();
		
	}

	private void addToHash() throws Exception {
		Iterator<BaseAndroidQuestion>allArefQuestions = this.phrase.getAllArefQuestions().iterator();
		while(allArefQuestions.hasNext()){
			BaseAndroidQuestion question = allArefQuestions.next();
			// A question referenced twice by one phrase adds this instance twice, since lists are
			// not deduplicated.
			if(question.getItem()!=null&&question.getItem().isCreated()){
 				HashMap<Long,ArrayList<TQLInstance>> questionToTQLHashMap = allInstanceItemHashMap.get(question.getItem().getItemID());
				if(questionToTQLHashMap==null){
					questionToTQLHashMap = new HashMap<Long,ArrayList<TQLInstance>>();
					allInstanceItemHashMap.put(Long.valueOf(question.getItem().getItemID()), questionToTQLHashMap);
				}
				ArrayList<TQLInstance> instances = questionToTQLHashMap.get(Long.valueOf(question.getQuestion().getQuestionID()));
				if(instances==null){
					instances = new ArrayList<TQLInstance>();
					questionToTQLHashMap.put(Long.valueOf(question.getQuestion().getQuestionID()), instances);
				}
				instances.add(this);
			}else{
				ArrayList<TQLInstance> instances = allInstanceQuestionHashMap.get(Long.valueOf(question.getQuestion().getQuestionID()));
				if(instances==null){
					instances = new ArrayList<TQLInstance>();
					allInstanceQuestionHashMap.put(Long.valueOf(question.getQuestion().getQuestionID()), instances);
				}
				instances.add(this);
			}
			
		}
		
		
	}
	
	/**
	 * Targets every question under this form item; the phrase receives the item ID, narrowed to
	 * int.
	 */
	public TQLInstance(FormItems formItems) throws Exception{
		this.formItem=formItems;
		String enableExpression = formItems.getEnableExpression().toLowerCase();
		this.phrase = new TQLPhrase(formItems.getFormID(),(int)formItems.getItemID(),enableExpression);
		addToHash();
	}
	public TQLInstance(QuestionnaireForms qForms) throws Exception{
		this.questionnaireForms = qForms;
		String enableExpression = qForms.getEnableExpression().toLowerCase();
		this.phrase = new TQLPhrase(qForms.getFormID(),enableExpression);
		addToHash();
	}
	
	public TQLInstance (FormQuestions fQuestions,int pItemID) throws Exception{
		this.formQuestion=fQuestions;
		String enableExpression = fQuestions.getEnableExpression().toLowerCase();
		this.itemID = pItemID;
		this.phrase = new TQLPhrase(fQuestions.getFormID(),pItemID,enableExpression);
		addToHash();
	}
	
	public boolean shouldBeShown() throws Exception{
		// When no target question exists yet the result is still returned, but nothing is updated.
		boolean show = this.phrase.evaluate();
		ArrayList<BaseAndroidQuestion> allQuestions = this.getBaseAndroidQuestion();
		for(int i=0;i<allQuestions.size();i++){
			if(questionnaireForms!=null){
				allQuestions.get(i).setFormShowing(show);
			}else if (formItem!=null) {
				allQuestions.get(i).setItemShowing(show);
			}else{
				allQuestions.get(i).setShowing(show);
			}
		}
		return show;
	}
	
	public boolean isNotLocal(){
		return this.phrase.isNotLocal();
	}
	
	public ArrayList<BaseAndroidQuestion> getBaseAndroidQuestion(){
		ArrayList<BaseAndroidQuestion> result = new ArrayList<BaseAndroidQuestion>();
		if(formQuestion!=null){
			long formID = this.formQuestion.getFormID();
			long questionID = formQuestion.getQuestionID();
			BaseAndroidQuestion byKey=null;
			// itemID 0 means the question-level instance; otherwise the copy for that item is
			// used.
			if(this.itemID!=0){
				byKey = QuestionFactory.getExistingAndroidQuestion(formID,questionID,itemID);
			}else{
				byKey = QuestionFactory.getExistingAndroidQuestion(formID,questionID);
			}
			if(byKey!=null){
				result.add(byKey);	
			}
		}else if(this.formItem!=null){
			long formID = this.formItem.getFormID();
			long itemID = formItem.getItemID();
			// A missing item map is logged with a stack trace and leaves the result empty.
			if(QuestionFactory.getExistingAndroidQuestions(formID,itemID)==null){
				Logger.errorLog("This is that error in TQLInstance "+ formID+":"+itemID+":" ,new Exception("just need stack trace"));
			}else{
				result.addAll(QuestionFactory.getExistingAndroidQuestions(formID,itemID).values());
			}
		}else if(this.questionnaireForms!=null){
			long formID = this.questionnaireForms.getFormID();
			result.addAll(QuestionFactory.getExistingAndroidQuestionsForForm(formID));
			
		}
		return result;
	}

	public static HashMap<Long, ArrayList<TQLInstance>> getAllInstanceQuestionHashMap() {
		return allInstanceQuestionHashMap;
	}

	public static HashMap<Long,HashMap<Long,ArrayList<TQLInstance>>> getAllInstanceItemHashMap() {
		return allInstanceItemHashMap;
	}

	public boolean isPagingGrid(Forms form) throws Exception {
		// Uses a fresh lookup of the current questionnaire's link to the given form, not the
		// questionnaireForms field.
		QuestionnaireForms questionnaireForms = QuestionnaireFormsList.getQuestionnaireFormsForForms(
				QuestionnairesList.getCurrentQuestionnaire(BaseWelvatiaActivity.getInstance()).getQuestionnaireID(), form.getFormID());
		return form.isPagingGrid(questionnaireForms);
	}
}
