/*
 * Matches when the referenced question is resolved and its non-empty text answer, lowercased,
 * equals the compare text exactly; otherwise false.
 */
package com.welvatia.chepaudits.tql;

public class TQLEqCondition extends TQLBaseCondition {
	public TQLEqCondition(long pFormID,int itemID,String pEnableExpression) throws Exception{
	   super(pFormID,pEnableExpression,itemID);
    }

	@Override
	public boolean evaluate() throws Exception {
		return getArefQuestion() != null&&getArefQuestion().getTextAnswer().length()!=0? getArefQuestion().getTextAnswer().toLowerCase().equals(this.compareAnswer):false;
	}

}
