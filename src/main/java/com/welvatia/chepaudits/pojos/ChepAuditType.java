/*
 * Audit region type that reads its item's ConformanceType attribute value and reports whether that
 * value is "Activity".
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.Logger;

public class ChepAuditType extends ChepBaseRegionType {

	String conformanceType;
	
	public ChepAuditType(String pcode, String pregions, Items item) {
		super(pcode, pregions, item);
		
		// If the lookup fails, the error is logged and conformanceType stays null, so isActivity
		// returns false.
		try {
			AttributeValues conform = AttributeValuesList.getAttributeValuesForAttributesObject(AttributesList.getFromIdentifier("ConformanceType"), AttributeSchemas.OBJECT_TYPE_ITEM, item.getItemID() );
			conformanceType = conform.getValue();
		} catch (Exception e) {
			Logger.errorLog("Exception Caught", e);
		}
	}
	
	public boolean isActivity()
	{
		return "Activity".equals(conformanceType);
	}

}
