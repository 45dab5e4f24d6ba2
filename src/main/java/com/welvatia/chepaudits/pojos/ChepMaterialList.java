/*
 * Cached, lazily loaded list of the "Material" items, whose entries are ChepMaterialType and carry
 * scrap guide element numbers.
 */
package com.welvatia.chepaudits.pojos;

public class ChepMaterialList extends ChepBaseRegionList {

	public static ChepMaterialList allInstance;
	
	public static ChepMaterialList getAllInstance() throws Exception {
		// Loads only on the first call; later calls share one list.
		if (allInstance == null) {
			allInstance = new ChepMaterialList();
			allInstance.itemListName = "Material";
			allInstance.populateList();
		}
		return allInstance;
	}
	
	protected ChepBaseRegionType getBaseRegionType(String identifier, String value, Items item) {
		return new ChepMaterialType(identifier, value, item);
	}


}
