/*
 * True when the referenced numeric answer is at least the compare value; non-numeric compare text
 * makes Double.valueOf throw.
 */
package com.welvatia.chepaudits.tql;

public class TQLGeCondition extends TQLBaseCondition {

	public TQLGeCondition(long pFormID,int itemID,String pEnableExpression) throws Exception{
		super(pFormID,pEnableExpression,itemID);
	}
	
	public boolean evaluate() throws Exception{
		return this.getArefQuestion().getNumericAnswer()>=Double.valueOf(compareAnswer);
	}
}
