/*
 * Holds only when a referenced question exists, its untrimmed answer equals "yes" in any letter
 * case, and that question is currently showing.
 */
package com.welvatia.chepaudits.tql;

public class TQLYesCondition extends TQLBaseCondition {
    public TQLYesCondition(final long formID, final int itemID, final String enableExpression) throws Exception {
        super(formID, enableExpression, itemID);
    }

    @Override
    public boolean evaluate() throws Exception {
        return this.getArefQuestion() != null && this.getArefQuestion().getTextAnswer().length() != 0 && this.getArefQuestion().getTextAnswer().toLowerCase().equals("yes") && this.getArefQuestion().isShowing();
    }
}
