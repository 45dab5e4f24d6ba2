/*
 * Picks the condition subclass from the function name at the start of an enable expression, after
 * stripping any not(...) wrapper; the negation itself is not applied here. Names are tried in
 * order and the first match wins, and an unmatched or empty name yields TQLOtherFunctionCondition.
 */
package com.welvatia.chepaudits.tql;

public class TQLConditionFactory {
	final static String NOT_LABEL = "not";
	/**
	 * Matching uses equals, so names must already be lowercase.
	 */
	static public TQLBaseCondition getTQLCondition(long formID,int itemID,String pEnableExpression) throws Exception{
		return getCondition(pEnableExpression).equals("yes")?new TQLYesCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("matches")?new TQLMatchesCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("eq")?new TQLEqCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("gt")?new TQLGtCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("ge")?new TQLGeCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("lt")?new TQLLtCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("le")?new TQLLeCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("le")?new TQLLeCondition(formID,itemID,pEnableExpression):
		       getCondition(pEnableExpression).equals("no")?new TQLNoCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("answered")?new TQLAnsweredCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("between")?new TQLBetweenCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("anyof")?new TQLAnyOfCondition(formID,itemID,pEnableExpression):
			   getCondition(pEnableExpression).equals("allof")?new TQLAllOfCondition(formID,itemID,pEnableExpression):
				   new TQLOtherFunctionCondition (formID,itemID,pEnableExpression);
	}
	
	
	private static String getCondition(String expression){
		// Example: not(eq(aref(local,3,null),1)) loses its first four characters and its last one,
		// becoming eq(aref(local,3,null),1), whose name is eq; an expression with no '(' gives an
		// empty name.
		if(expression.startsWith(NOT_LABEL)){
			expression  = expression.substring(4,expression.length()-1);
		}
		return expression.indexOf("(")>=0?expression.substring(0, expression.indexOf("(")):"";
	}
	
}
