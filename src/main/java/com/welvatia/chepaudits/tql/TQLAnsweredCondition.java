/*
 * Treats a question as answered when its text answer is non-empty, and counts an unresolved
 * reference as answered.
 */
package com.welvatia.chepaudits.tql;

public class TQLAnsweredCondition extends TQLBaseCondition {
	public TQLAnsweredCondition(long pFormID,int itemID,String pEnableExpression) throws Exception{
	   super(pFormID,pEnableExpression,itemID);
    }

	@Override
	public boolean evaluate() throws Exception {
		return getArefQuestion()==null|| getArefQuestion().getTextAnswer().length()!=0;
	}

}
