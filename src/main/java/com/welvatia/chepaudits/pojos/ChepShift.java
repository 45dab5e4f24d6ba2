/*
 * A ChepBaseRegionType for shifts that passes every argument to its superclass.
 */
package com.welvatia.chepaudits.pojos;

public class ChepShift extends ChepBaseRegionType
{

	public ChepShift(String pcode, String pRegions, Items pItem)
	{
		super(pcode, pRegions, pItem);
	}
}
