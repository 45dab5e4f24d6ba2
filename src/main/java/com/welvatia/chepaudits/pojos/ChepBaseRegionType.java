/*
 * Entry holding an item's code and regions text; the item argument is not kept here, and
 * subclasses use it to read further attributes.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.BaseDB;

public class ChepBaseRegionType extends BaseDB {

	private static final long serialVersionUID = 1L;
	String code;
	String regions;

	public ChepBaseRegionType(String pcode, String pregions, Items item) {
		super();
		code = pcode;
		regions = pregions;
	}

	protected ChepBaseRegionType() {
	}

	public String getRegions() {
		return regions;
	}

	public String getCode() {
		return code;
	}

}
