/*
 * Cached list of audit type regions, built by the ChepBaseRegionList base class with each element
 * made as a ChepAuditType.
 */
package com.welvatia.chepaudits.pojos;

public class ChepAuditTypeList extends ChepBaseRegionList {
	public static ChepAuditTypeList allInstance;

	protected ChepBaseRegionType getBaseRegionType(String pcode,	String pregions, Items item) 
	{
		return new ChepAuditType(pcode, pregions, item);
	}
	public static ChepAuditTypeList getAllInstance() throws Exception {
		if (allInstance == null)
		{
			allInstance = new ChepAuditTypeList();
			// The list name is set before populateList runs.
			allInstance.itemListName = "Audit Type";
			allInstance.populateList();
		}
		return allInstance;
	}

}
