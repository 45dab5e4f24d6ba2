/*
 * True when the referenced numeric answer strictly exceeds the compare value; Double.valueOf
 * throws if that text is not numeric.
 */
package com.welvatia.chepaudits.tql;

public class TQLGtCondition extends TQLBaseCondition {
	
	public TQLGtCondition(long pFormID,int itemID,String pEnableExpression) throws Exception{
		super(pFormID,pEnableExpression,itemID);
	}
	
	public boolean evaluate() throws Exception{
		return this.getArefQuestion().getNumericAnswer()>Double.valueOf(compareAnswer);
	}
}
