/*
 * Shows its target only when every value listed in the condition is among the values selected in
 * the referenced answer, both turned into lowercase caption identifiers.
 */
package com.welvatia.chepaudits.tql;

import java.util.ArrayList;

public class TQLAllOfCondition extends TQLBaseCondition {
	
	public TQLAllOfCondition(long pFormID,int itemID,String pEnableExpression) throws Exception{
		super(pFormID,pEnableExpression,itemID);
	}

	@Override
	public boolean evaluate() throws Exception {
		// A reference that cannot be resolved fails, as in eq.
		if(this.getArefQuestion()==null){
			return false;
		}
		ArrayList<String> compareValues = this.getCaptionCompareValues(this.compareAnswer);
		ArrayList<String> allSelectedValues = this.getCaptionCompareValues(this.getArefQuestion().getTextAnswer().toLowerCase());
		boolean show = true;
		// One missing value makes the result false, and an empty compare list leaves it true.
		for(String compareValue:compareValues){
			if(!allSelectedValues.contains(compareValue)){
				show = false;
			}
		}
		return show;
	}

}
