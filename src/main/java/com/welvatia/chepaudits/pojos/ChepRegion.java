/*
 * Pairs a code with a single region string; both are set in the constructor and exposed through
 * getters.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.BaseDB;

public class ChepRegion extends BaseDB {

	private static final long serialVersionUID = 1L;
	String code;
	String region;

	public ChepRegion(String pcode, String pregion) {
		super();
		code = pcode;
		region = pregion;
	}

	public String getRegion() {
		return region;
	}

	public String getCode() {
		return code;
	}

}
