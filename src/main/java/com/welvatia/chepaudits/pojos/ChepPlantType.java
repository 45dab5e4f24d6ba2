/*
 * Plant entry that only passes its code and regions to its parent.
 */
package com.welvatia.chepaudits.pojos;

public class ChepPlantType extends ChepBaseRegionType {

	public ChepPlantType(String pcode, String pregions, Items item) {
		super(pcode, pregions, item);
	}

}
