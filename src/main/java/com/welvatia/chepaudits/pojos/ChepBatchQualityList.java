/*
 * Cached, lazily loaded list of the "Batch Quality" items, whose entries are built as
 * ChepBatchQualityType so they carry batch tests.
 */
package com.welvatia.chepaudits.pojos;

public class ChepBatchQualityList extends ChepBaseRegionList {

	public static ChepBatchQualityList allInstance;
	
	public static ChepBatchQualityList getAllInstance() throws Exception {
		// Only the first call loads; later calls return the same cached list.
		if (allInstance == null) {
			allInstance = new ChepBatchQualityList();
			allInstance.itemListName = "Batch Quality";
			allInstance.populateList();
		}
		return allInstance;
	}
	
	protected ChepBaseRegionType getBaseRegionType(String identifier, String value, Items item) {
		return new ChepBatchQualityType(identifier, value, item);
	}



}
