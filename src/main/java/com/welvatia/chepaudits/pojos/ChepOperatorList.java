/*
 * Cached list of the "Operator" items as ChepOperatorType entries, which getListForPlant filters
 * by plant and shift. populateList is overridden to build ChepOperatorType directly, because this
 * class does not override getBaseRegionType.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.database.Logger;

import java.util.Iterator;

public class ChepOperatorList extends ChepBaseRegionList {

	public static ChepOperatorList allInstance;
	
	public static ChepOperatorList getAllInstance() throws Exception {
		if (allInstance == null) {
			allInstance = new ChepOperatorList();
			allInstance.itemListName = "Operator";
			allInstance.populateList();
		}
		return allInstance;
	}
	
	/**
	 * Plant is matched by substring. The shift key is the text before the first "-": "S1-Day"
	 * gives "S1". A shift with no "-" throws.
	 */
	public static ChepOperatorList getListForPlant(String plant, String shift) throws Exception {
		ChepOperatorList tempList = new ChepOperatorList();
		Iterator<ChepOperatorType> iter = getAllInstance().iterator();
		while(iter.hasNext()){
			ChepOperatorType operator = iter.next();
			// contains accepts the CharSequence returned by subSequence; both the plant test and
			// the shift test must pass.
			if( (operator.getPlant().contains(plant)) 
					&& operator.getShifts().contains(shift.subSequence(0, shift.indexOf("-")))){
				tempList.add(operator);
			}

		}
		return tempList;
	}

	/**
	 * Same loop as the base class, but each entry is a ChepOperatorType so it reads the item's
	 * plant and shift; a failure is logged and leaves the entries added so far.
	 */
	public void populateList() throws Exception {
		try {
			Iterator<ListItems> iter = ListItemsList.getListItemsForItemLists(
					ItemListsList.getFromIdentifier(itemListName)).iterator();
			while (iter.hasNext()) {
				ListItems listItem = iter.next();
				Items item = listItem.getItem();
				AttributeValues av = AttributeValuesList
						.getAttributeValuesForAttributesObject(
								AttributesList.getFromIdentifier("Regions"),
								AttributeSchemas.OBJECT_TYPE_ITEM, item.getItemID());
				// Empty regions fall back to the item's region prefix.
				if (av.getValue().length() == 0) {
					av = AttributeValuesList
							.getAttributeValuesForAttributesObject(
									AttributesList
											.getFromIdentifier("RegionPrefix"),
									AttributeSchemas.OBJECT_TYPE_ITEM,
									item.getItemID());
				}
				add(new ChepOperatorType(item.getIdentifier(), av.getValue(), item));
			}
		} catch (Exception ex2) {
			Logger.errorLog("Exception Caught", ex2);
		}
	}
}
