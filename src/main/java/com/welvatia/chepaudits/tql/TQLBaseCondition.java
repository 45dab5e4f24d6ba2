/*
 * Parses one TQL condition of the form name(aref(form,question,item),values) and holds what
 * subclasses compare in evaluate. It keeps the referenced question, resolved by getAref, and the
 * lowercased compare text, parsed by getCompareValue; the constructor sets both, in that order.
 * getArefQuestion repeats the lookup later while the question is still unresolved. The compare
 * text can be replaced by a project-target attribute of the current call or by a user attribute,
 * and two helpers split comma-separated values, one of them mapping choice keys and bracketed
 * captions to caption identifiers.
 */
package com.welvatia.chepaudits.tql;

import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.AttributeSchemas;
import com.welvatia.chepaudits.pojos.Attributes;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Captions;
import com.welvatia.chepaudits.pojos.CaptionsList;
import com.welvatia.chepaudits.pojos.ChoicesList;
import com.welvatia.chepaudits.pojos.Forms;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.Items;
import com.welvatia.chepaudits.pojos.ItemsList;
import com.welvatia.chepaudits.pojos.ProjectTargets;
import com.welvatia.chepaudits.pojos.QuestionsList;
import com.welvatia.chepaudits.questions.BaseAndroidQuestion;
import com.welvatia.chepaudits.questions.QuestionFactory;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

public abstract class TQLBaseCondition {
   private int itemID;
   /**
    * Lowercased, trimmed text after the aref(...) argument with quotes removed; it stays null when
    * there is none.
    */
   protected String compareAnswer;
   /**
    * Null until a lookup succeeds; getArefQuestion retries resolution while it is null.
    */
   private BaseAndroidQuestion arefQuestion;

   /**
    * Set when the item token is local, meaning the reference uses this condition's own itemID.
    */
   private boolean localItem = false;
   protected String enableExpression;

   private long formID;

public int getItemID() {
	return this.itemID;
}
	public TQLBaseCondition(long pFormID,String pEnableExpression,int pItemID)throws Exception{
		this.formID = pFormID;
		this.itemID = pItemID;
		this.enableExpression = pEnableExpression;
		// getAref throws for an unknown question, which stops construction before the compare
		// value is parsed.
		this.setupTQL();
	}
	
	private void setupTQL() throws Exception{
		this.getAref();
	    this.getCompareValue();
	    
	}
	
	private void getCompareValue(){
		if(this.enableExpression.indexOf("aref(")>=0){
			String phrase = this.enableExpression;
			// Example: for eq(aref(local,12,null),"Yes") afterAref is local,12,null),"Yes") and
			// the remainder after the first ')' is ,"Yes"); dropping the comma, the last ')' and
			// the quotes gives yes.
			String afterAref = phrase.substring(phrase.indexOf("aref(")+5);
			String remainer = afterAref.substring(afterAref.indexOf(")")+1);
			if(remainer.startsWith(",")){
 				remainer = remainer.substring(1,remainer.lastIndexOf(")"));
				if(remainer.indexOf("\"")>=0){
					remainer = remainer.replace("\"", "");
				}
				
				
				this.compareAnswer = remainer.toLowerCase().trim();
			}
			if (this.compareAnswer != null && this.compareAnswer.toLowerCase().startsWith("target(")){
				String lowerCompareAnswer = this.compareAnswer.toLowerCase();
				// Example: target(region) gives identifier region; if no such attribute exists, or
				// the lookup throws, compareAnswer keeps the text target(region).
				String identifier = this.compareAnswer.substring(7,lowerCompareAnswer.indexOf(")"));
				try {
					ProjectTargets projectTarget = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance()).getProjectTarget();
					Attributes targetAttrib = (Attributes)projectTarget.getAttributesList(BaseWelvatiaActivity.getInstance()).getRow(identifier);
					if(targetAttrib!=null){
						compareAnswer = targetAttrib.getValueString(AttributeSchemas.OBJECT_TYPE_PROJECT_TARGET, projectTarget.getProjectTargetID(), null);
						if(compareAnswer!=null) {
							compareAnswer = compareAnswer.toLowerCase();
						}
					}
				} catch (Exception e) {
					Logger.errorLog("Error finding call",e);
					
				}
			}
		}
		String remainer = this.enableExpression.substring(this.enableExpression.indexOf("aref(")+5);
		// A user(...) reference found after the first character replaces any compare text set
		// above with the current user's attribute value, when that attribute is found.
		if(this.enableExpression!=null&&this.enableExpression.toLowerCase().indexOf("user")>0){
			String lowerExpression = this.enableExpression.toLowerCase();
			int identifierStart = lowerExpression.indexOf("user(")+5;
			// the closing bracket of user(...) follows its opening one
			String identifier = lowerExpression.substring(identifierStart,lowerExpression.indexOf(")",identifierStart));
			try {
				Calls currentCall = CallsList.getCurrentCall(BaseWelvatiaActivity.getInstance());
				Attributes userAttrib = (Attributes)currentCall.getUser().getAttributeSchema().getRow(identifier);
				if(userAttrib!=null){
					compareAnswer = userAttrib.getValueString(AttributeSchemas.OBJECT_TYPE_USER, currentCall.getUserID(), null);
				}
			} catch (Exception e) {
				Logger.errorLog("Error finding call",e);
			}
		}
	}
	
	/**
	 * Splits on commas without trimming; StringTokenizer drops empty tokens, so "1,,2" gives [1,
	 * 2].
	 */
	protected ArrayList getCompareValues(String values) {
		ArrayList<String>result = new ArrayList<String>();
		StringTokenizer tokens = new StringTokenizer(values,",");
		while(tokens.hasMoreElements()){
			result.add(tokens.nextToken());
		}
		return result;
	}
	
	// Bracketed entries are caption identifiers, the others are choice keys
	protected ArrayList getCaptionCompareValues(String values) throws Exception {
		ArrayList<String>result = new ArrayList<String>();
		String key="";
		String caption="";
		boolean captionMode = false;
		// Example: "3,[red]" gives choice 3's caption identifier at the comma, then red at ']',
		// whose i++ skips the comma that follows a bracket; keys must be plain digits or
		// Integer.valueOf throws.
		for(int i=0;i<values.length();i++){
			char ch = values.charAt(i);
			if(ch=='['){
				captionMode = true;
			}else if(ch==']'){
				result.add(caption.toLowerCase());
				i++;
				caption="";
				captionMode = false;
			}else if(ch==','&&!captionMode){
				result.add(ChoicesList.getFromKey(Integer.valueOf(key).intValue()).getCaptionIdent().toLowerCase());
				key="";
			}
			
			if(captionMode&&ch!='['){
				caption +=ch;
			}else if (ch!=']'&&ch!=',' &&ch!='[') {
				key +=ch;
			}
		}
		// The last entry has no comma after it, so it is added here, a pending key taking
		// precedence over an unclosed caption.
		if(key.trim().length()>0){
			result.add(ChoicesList.getFromKey(Integer.valueOf(key).intValue()).getCaptionIdent().toLowerCase());
		}else if(caption.length()>0){
			result.add(caption.toLowerCase());
		}
		
		return result;
	}

	// Resolves aref(form,question,item) to the referenced question
	private void getAref() throws Exception{
		if(this.enableExpression.indexOf("aref(")>=0){
			// The phrase is lowercased, so local, null and caption tokens match in any case; form
			// and question numbers are trimmed before parsing, and fewer than three tokens makes
			// nextToken throw.
			String phrase = this.enableExpression.substring(this.enableExpression.indexOf("aref(")+5).toLowerCase();
			String arefPhrase = phrase.substring(0,phrase.indexOf(")"));
			StringTokenizer tokens = new StringTokenizer(arefPhrase,",");
			long formID = 0;
			long questionID = 0;
			long itemKey = 0;
			String formToken = tokens.nextToken();
			if(formToken.equals("local")){
				formID = this.formID;
			}else {
				if(formToken.contains("[")){
					// A bracketed form token names a form caption, and the first matching form is
					// used.
					formID = ((Forms)FormsList.getFormsForCaptions(formToken.substring(1,formToken.length()-1)).getRow(0)).getFormID();
				}else{
					formID = Long.valueOf(formToken.trim());
				}
			}
			String questionToken = tokens.nextToken();
			if(questionToken.contains("[")){
				this.getCaption(questionToken);
				questionID = QuestionsList.getQuestionsForCaptions(questionToken.substring(1,questionToken.length()-1), formID).getQuestionID();
			}else{
				questionID = Long.valueOf(questionToken.trim());
			}
			
			
			String itemToken = tokens.nextToken();
			ItemsList items = null;
				// null selects the question itself, local uses this condition's item, a bracketed
				// token names an item caption, and anything else is parsed as a numeric item ID.
				if(itemToken.contains("null")){
				itemKey = 0;
			}else {
				if(itemToken.contains("local")){
					itemKey = this.itemID;
					localItem = true;
				}else if(itemToken.contains("[")){
					String itemCaption = itemToken.substring(1,itemToken.length()-1);
					items=ItemsList.getItemsForCaptions(itemCaption);
				}else{
					itemKey = Long.valueOf(itemToken);
				}
				
			}
			// itemKey 0 with no caption list means a question-level lookup; with a caption list,
			// the first item that has an existing question wins.
			if(itemKey==0&&items==null){
				this.arefQuestion = QuestionFactory.getExistingAndroidQuestion(formID, questionID);
			}else if(itemKey!=0){
				
				this.arefQuestion = QuestionFactory.getExistingAndroidQuestion(formID, questionID,itemKey);
			}else{
				Iterator<BaseDB>itemsIter = items.iterator();
				while(itemsIter.hasNext()){
					Items item = (Items)itemsIter.next();
					this.arefQuestion = QuestionFactory.getExistingAndroidQuestion(formID, questionID,item.getItemID());
					if(arefQuestion!=null){
						break;
					}
				}
			}
			// An unresolved question is an error only when its question ID is unknown; otherwise
			// arefQuestion stays null for a later retry.
			if(this.arefQuestion == null){
				Logger.debugLog(enableExpression + ":" + itemKey,5);
				if(questionID!=0 ){
					if(QuestionsList.getFromKey((int)questionID)==null){
						throw new Exception("This questionnaire is invalid - please tell your acmesurvey representative to look at this TQL logic - '"+this.enableExpression+"'" ); 
					}
				}
			}
			
			
		}
	}
	
	public boolean isLocalItem() {
		return localItem;
	}
	
	private Captions getCaption(String questionToken) throws Exception {
		return CaptionsList.getFromIdentifier(questionToken.substring(1,questionToken.length()-1));
	}

	abstract public boolean evaluate() throws Exception; 
	
	/**
	 * Re-runs the full parse while unresolved, so each call may repeat the lookups and may throw.
	 */
	public BaseAndroidQuestion getArefQuestion() throws Exception {
		if(arefQuestion == null){
			this.getAref();
		}
		return arefQuestion;
	}

	/**
	 * Changing itemID does not redo the lookup; it only affects a later retry through
	 * getArefQuestion.
	 */
	public void setItemID(int pItemID) {
		itemID=pItemID;
	}

}
