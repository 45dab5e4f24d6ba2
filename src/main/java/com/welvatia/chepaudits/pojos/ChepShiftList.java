/*
 * Shares one lazily built shift list, setting its item list name to "Shift" before populateList
 * runs.
 */
package com.welvatia.chepaudits.pojos;

public class ChepShiftList extends ChepBaseRegionList
{

	public static  ChepShiftList allInstance;

	public static ChepShiftList getAllInstance()   throws Exception
	{
		if (allInstance == null)
		{
			allInstance = new ChepShiftList();
			allInstance.itemListName = "Shift";
			allInstance.populateList();
		}

		return allInstance;
	}

}
