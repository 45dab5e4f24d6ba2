/*
 * Cached list of activity region types, built by the ChepBaseRegionList base class with each
 * element made as a ChepActivityType.
 */
package com.welvatia.chepaudits.pojos;

public class ChepActivityList extends ChepBaseRegionList {

	public static ChepActivityList allInstance;

	protected ChepBaseRegionType getBaseRegionType(String pcode,	String pregions, Items item) 
	{
		return new ChepActivityType(pcode, pregions, item);
	}

	public static ChepActivityList getAllInstance() throws Exception {
		if (allInstance == null)
		{
			allInstance = new ChepActivityList();
			// The list name is set before populateList runs.
			allInstance.itemListName = "Activity";
			allInstance.populateList();
		}
		return allInstance;
	}
}
