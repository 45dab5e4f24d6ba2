/*
 * Region-tagged material entry that reads two scrap guide element attributes from its item when
 * built and returns them as numbers.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.Logger;

public class ChepMaterialType extends ChepBaseRegionType {

	String scrapGuideElement1;
	String scrapGuideElement2;

	public ChepMaterialType(String pcode, String pregions, Items item) {
		super(pcode, pregions, item);
		// If either lookup throws, the error is logged and any field not yet read stays null.
		try {
			AttributeValues av1 = AttributeValuesList.getAttributeValuesForAttributesObject(
							AttributesList.getFromIdentifier("ScrapGuideElementType1"),
							AttributeSchemas.OBJECT_TYPE_ITEM,
							item.getItemID());
			scrapGuideElement1 = av1.getValue();
			AttributeValues av2 = AttributeValuesList.getAttributeValuesForAttributesObject(
					AttributesList.getFromIdentifier("ScrapGuideElementType2"),
					AttributeSchemas.OBJECT_TYPE_ITEM,
					item.getItemID());
			scrapGuideElement2 = av2.getValue();								
		} catch (Exception ex2) {
			Logger.errorLog("Exception Caught", ex2);
		}
	}

	public int getScrapGuideElement1() {
		// Parses on each call: "3" gives 3; null or non-numeric text throws NumberFormatException.
		return Integer.valueOf(scrapGuideElement1);
	}

	public int getScrapGuideElement2() {
		return Integer.valueOf(scrapGuideElement2);
	}



}
