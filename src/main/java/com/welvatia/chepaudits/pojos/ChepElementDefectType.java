/*
 * Holds an element defect's code with the audit types, activities and materials text it applies
 * to, which ChepElementDefectTypeList searches by substring.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.BaseDB;

public class ChepElementDefectType extends BaseDB {

	private static final long serialVersionUID = 1L;
	String code;
	String audittypes;
	String activities;
	String materials;

	/**
	 * Arguments are stored unchanged, including null.
	 */
	public ChepElementDefectType(String pcode, String paudittypes, String pactivities, String pmaterials) {
		super();
		code = pcode;
		audittypes = paudittypes;
		activities = pactivities;
		materials = pmaterials;
	}

	public String getAudittypes() {
		return audittypes;
	}

	public String getActivities() {
		return activities;
	}

	public String getMaterials() {
		return materials;
	}

	public String getCode() {
		return code;
	}

}
