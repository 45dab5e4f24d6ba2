/*
 * Shows its target when at least one value selected in the referenced answer matches one of the
 * condition's values, compared as lowercase caption identifiers.
 */
package com.welvatia.chepaudits.tql;

import java.util.ArrayList;

public class TQLAnyOfCondition extends TQLBaseCondition {
	public TQLAnyOfCondition (long pFormID,int itemID,String pEnableExpression) throws Exception{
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
		boolean show = false;
		// An empty answer yields no selected values, so the result stays false.
		for(String selectedValue:allSelectedValues){
			if(compareValues.contains(selectedValue)){
				show = true;
			}
		}
		return show;
	}

}
