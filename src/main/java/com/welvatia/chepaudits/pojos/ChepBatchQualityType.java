/*
 * Region-tagged entry that also reads the item's "BatchTests" attribute when it is constructed;
 * the constants name fixed batch-quality codes.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.Logger;

public class ChepBatchQualityType extends ChepBaseRegionType {
	
	public final static String BQ_NEW = "New";
	public final static String BQ_AS = "AS";
	public final static String BQ_PS = "PS";
	public final static String BQ_LM = "LM";
	public final static String BQ_SD = "SD";
	public final static String BQ_LD = "ID";

	String batchTests;

	public ChepBatchQualityType(String pcode, String pregions, Items item) {
		super(pcode, pregions, item);
		// A failed lookup is logged and leaves batchTests null, so the entry is still built.
		try {
			AttributeValues av = AttributeValuesList.getAttributeValuesForAttributesObject(
							AttributesList.getFromIdentifier("BatchTests"),
							AttributeSchemas.OBJECT_TYPE_ITEM,
							item.getItemID());
			this.batchTests = av.getValue();
		} catch (Exception ex2) {
			Logger.errorLog("Exception Caught", ex2);
		}
		
	}

	/**
	 * Returns the raw attribute text as stored, unparsed.
	 */
	public String getBatchTests() {
		return batchTests;
	}



}
