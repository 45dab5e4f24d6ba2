/*
 * Holds a full defect's code and the audit types, activities and materials text it applies to,
 * which ChepFullDefectTypeList matches by substring.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.BaseDB;

public class ChepFullDefectType extends BaseDB {

	private static final long serialVersionUID = 1L;
	String code;
	String audittypes;
	String activities;
	String materials;
	static QuestionChoices questionChoices;

	/**
	 * Values are stored unchanged; nothing is parsed or checked.
	 */
	public ChepFullDefectType(String pcode, String paudittypes, String pactivities, String pmaterials) {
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
