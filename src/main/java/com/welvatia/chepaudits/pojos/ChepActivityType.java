/*
 * Region type that also carries the ConformanceType attribute value of its item, exposed through
 * equality tests for the "Bad" and "Scrap" values.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.Logger;

public class ChepActivityType extends ChepBaseRegionType {

	String conformanceType;
	
	
	public ChepActivityType(String pcode, String pregions, Items item) {
		super(pcode, pregions, item);
		
		// If the attribute lookup fails, the error is logged and conformanceType stays null, so
		// both tests below return false.
		try {
			AttributeValues conform = AttributeValuesList.getAttributeValuesForAttributesObject(AttributesList.getFromIdentifier("ConformanceType"), AttributeSchemas.OBJECT_TYPE_ITEM, item.getItemID() );
			conformanceType = conform.getValue();
		} catch (Exception e) {
			Logger.errorLog("Exception Caught", e);
		}
	}
	public String getConformanceType()
	{
		return conformanceType;
	}
	public boolean isConformanceBad()
	{
		// The match is exact and case-sensitive.
		return "Bad".equals(conformanceType);
	}
	public boolean isConformanceScrap()
	{
		return "Scrap".equals(conformanceType);
	}

}
