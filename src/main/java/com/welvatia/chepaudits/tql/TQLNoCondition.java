/*
 * Holds only when a referenced question exists and its untrimmed answer equals "no" in any letter
 * case, such as "No" but not "no ".
 */
package com.welvatia.chepaudits.tql;

public class TQLNoCondition extends TQLBaseCondition {
    public TQLNoCondition(final long formID, final int itemID, final String enableExpression) throws Exception {
        super(formID, enableExpression, itemID);
    }

    @Override
    public boolean evaluate() throws Exception {
        return this.getArefQuestion() != null && this.getArefQuestion().getTextAnswer().length() != 0 && this.getArefQuestion().getTextAnswer().toLowerCase().equals("no");
    }
}
