/*
 * Parses an enable expression into a tree of phrases: and, or and not wrappers with leaf
 * conditions at the bottom. Leaves are built by TQLConditionFactory, and evaluate combines their
 * results upward. getAllArefQuestions collects the questions the leaves reference.
 */
package com.welvatia.chepaudits.tql;

import com.welvatia.chepaudits.questions.BaseAndroidQuestion;

import java.util.ArrayList;

public class TQLPhrase {
    /**
     * Set only by a leaf, or a leaf wrapped directly in not, whose condition is non-null and not a
     * local item; and or or phrases do not take it from their children.
     */
    private boolean notLocal;
    private boolean and;
    private boolean or;
    private boolean not;
    private static final String AND_LABEL = "and";
    private static final String OR_LABEL = "or";
    private TQLBaseCondition condition;
    private ArrayList<TQLPhrase> phrases;
    private int itemID;
    protected long formID;

    public TQLPhrase(final long formID, final int itemID, final String phrase) throws Exception {
        this.phrases = new ArrayList<TQLPhrase>();
        this.formID=formID;
        this.itemID = itemID;
        this.setupPhrases(phrase);
    }

    /**
     * Leaves itemID at its default of 0 for the conditions it builds.
     */
    public TQLPhrase(final long formID, final String phrase) throws Exception {
        this.phrases = new ArrayList<TQLPhrase>();
        this.formID=formID;
        this.setupPhrases(phrase);
    }

    public void setupPhrases(final String line) throws Exception {
        // The substring offsets strip the prefix and its opening parenthesis along with the last
        // closing parenthesis, so "and(a(1),b(2))" passes "a(1),b(2)" on.
        if (line.startsWith("and")) {
            this.and = true;
            this.getExpressions(line.substring(4, line.lastIndexOf(")")));
        }
        else if (line.startsWith("or")) {
            this.or = true;
            this.getExpressions(line.substring(3, line.lastIndexOf(")")));
        }
        else if (line.startsWith("not")) {
            // Toggles instead of setting the flag and parses the inner text into this same object,
            // so "not(not(x))" evaluates like x.
            this.not = !this.not;
            this.setupPhrases(line.substring(4, line.lastIndexOf(")")));
        }
        else {
            this.condition = TQLConditionFactory.getTQLCondition(this.formID, this.itemID, line);
            if(this.condition == null || this.condition.isLocalItem()){
            }else{
                this.notLocal =true;
            }
        }
    }

    /**
     * Splits the text at each closing parenthesis that returns the depth to zero, making every
     * piece a child phrase; "yes(1),no(2)" gives "yes(1)" and "no(2)".
     */
    private void getExpressions(final String line) throws Exception {
        String expr = "";
        int pcount = 0;
        for (int i = 0; i < line.length(); ++i) {
            if (line.charAt(i) == '(') {
                ++pcount;
            }
            else if (line.charAt(i) == ')') {
                --pcount;
            }
            if (pcount == 0 && line.charAt(i) == ')') {
                final TQLPhrase phrase = new TQLPhrase(this.formID, this.itemID, expr + ")");
                this.phrases.add(phrase);
                expr = "";
                // Skips the single separator character after a finished piece, such as the comma
                // in the example above; any text after the last balanced piece is dropped.
                ++i;
            }
            else {
                expr = expr + line.charAt(i);
            }
        }
    }

    public boolean evaluate() throws Exception {
        boolean pass = false;
        if (this.condition != null) {
            pass = this.condition.evaluate();
        }
        else if (this.and) {
            pass = true;
            for (final TQLPhrase ph : this.phrases) {
                if (!ph.evaluate()) {
                    pass = false;
                }
            }
        }
        else if (this.or) {
            pass = false;
            for (final TQLPhrase ph : this.phrases) {
                if (ph.evaluate()) {
                    pass = true;
                }
            }
        }
        // A phrase with no condition that is neither and nor or starts from false, so a null
        // factory result gives false, or true if negated.
        if (this.not) {
            return !pass;
        }
        return pass;
    }
    
    public boolean isNotLocal(){
        return this.notLocal;
    }
    
    /**
     * Collects referenced questions depth-first, one per leaf whose referenced question is
     * non-null, so the same question can appear more than once.
     */
    public ArrayList<BaseAndroidQuestion> getAllArefQuestions() throws Exception{
        ArrayList<BaseAndroidQuestion> toReturn = new ArrayList<BaseAndroidQuestion>();
        if(this.condition !=null){
            if(this.condition.getArefQuestion()!=null){
                toReturn.add(this.condition.getArefQuestion());
            }
            return toReturn;
        }
        for (final TQLPhrase ph : this.phrases) {
            toReturn.addAll(ph.getAllArefQuestions());
        }
        return toReturn;
    }
}
