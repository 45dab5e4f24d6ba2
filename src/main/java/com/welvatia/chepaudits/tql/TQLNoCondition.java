package com.welvatia.chepaudits.tql;

public class TQLNoCondition extends TQLBaseCondition {
    public TQLNoCondition(final long arefQuestion, final int itemID, final String enableExpression) throws Exception {
        super(arefQuestion, enableExpression, itemID);
    }

    @Override
    public boolean evaluate() throws Exception {
        return this.getArefQuestion() != null && this.getArefQuestion().getTextAnswer().length() != 0 && this.getArefQuestion().getTextAnswer().toLowerCase().equals("no");
    }
}
