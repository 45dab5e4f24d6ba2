/*
 * Holds when the referenced question's numeric answer is at most compareAnswer parsed as a double,
 * for example 3 against "3".
 */
package com.welvatia.chepaudits.tql;

public class TQLLeCondition extends TQLBaseCondition {
    public TQLLeCondition(final long formID, final int itemID, final String enableExpression) throws Exception {
        super(formID, enableExpression, itemID);
    }

    @Override
    public boolean evaluate() throws Exception {
        return this.getArefQuestion().getNumericAnswer() <= Double.valueOf(this.compareAnswer);
    }
}
