/*
 * Holds a control type's code plus the regions, user types and operator-mandatory text read from
 * the item's attributes; ChepControlTypeList matches against these.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.BaseDB;

public class ChepControlType extends BaseDB {

	private static final long serialVersionUID = 1L;
	String code;
	String regions;
	String userTypes;
	String operatorMandatory;
	static QuestionChoices questionChoices;

	/**
	 * Values are stored as given; none is checked or parsed.
	 */
	public ChepControlType(String pcode, String pregions, String puserTypes, String poperatorMandatory) {
		super();
		code = pcode;
		regions = pregions;
		userTypes = puserTypes;
		operatorMandatory = poperatorMandatory;
	}

	public String getRegions() {
		return regions;
	}

	public String getUserTypes() {
		return userTypes;
	}

	public String getCode() {
		return code;
	}

}
