/*
 * Evaluates function-style expressions; only the inrole prefix, matched in any letter case, is
 * handled, and every other expression evaluates to false.
 */
package com.welvatia.chepaudits.tql;

import com.welvatia.chepaudits.dataaccess.SavedParameters;
import com.welvatia.chepaudits.pojos.Users;
import com.welvatia.chepaudits.pojos.UsersList;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

public class TQLOtherFunctionCondition extends TQLBaseCondition {
    private static final String IN_ROLE = "inrole";
    
    public TQLOtherFunctionCondition(final long formID, final int itemID, final String enableExpression) throws Exception {
        super(formID, enableExpression, itemID);
    }

    @Override
    public boolean evaluate() throws Exception {
    	boolean isMatch = false;
    	if(this.enableExpression.toLowerCase().startsWith(IN_ROLE)){
    		// Gets the current user by validating the saved username and password against the
    		// active activity.
    		SavedParameters savedParams = SavedParameters.getCurrentSavedParameters(BaseWelvatiaActivity.getInstance());
    		Users user = UsersList.validateLogin(savedParams.getUsername(), savedParams.getPassword(), BaseWelvatiaActivity.getInstance());
    		// Drops one character inside each parenthesis, so "inrole('admin')" gives "admin";
    		// compareAnswer is rewritten on every evaluation.
    		this.compareAnswer = enableExpression.substring(enableExpression.indexOf("(")+2, enableExpression.indexOf(")")-1);
    		isMatch = user.getRoleValue().equals(this.compareAnswer);
    	}
        return isMatch;
    }
}
