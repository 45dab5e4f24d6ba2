/*
 * Tests whether the referenced numeric answer lies within two comma-separated bounds, inclusive at
 * both ends.
 */
package com.welvatia.chepaudits.tql;

import java.util.ArrayList;

public class TQLBetweenCondition extends TQLBaseCondition {

	public TQLBetweenCondition(long pFormID,int itemID,String pEnableExpression) throws Exception{
		super(pFormID,pEnableExpression,itemID);
	}
	
	public boolean evaluate() throws Exception{
		ArrayList compareValues = this.getCompareValues(this.compareAnswer );
		double lowerBound = Double.parseDouble((String)compareValues.get(0));
		double upperBound = Double.parseDouble((String)compareValues.get(1));
		double numericAnswer = this.getArefQuestion().getNumericAnswer();
		String answer = this.getArefQuestion().getTextAnswer();
		// Example: between(aref(local,7,null),1,10) with answer 10 is true; an empty text answer
		// is false even when its numeric value is in range.
		return answer!=null&&answer.length()>0&&(numericAnswer>=lowerBound&&numericAnswer<=upperBound);
	}
}
