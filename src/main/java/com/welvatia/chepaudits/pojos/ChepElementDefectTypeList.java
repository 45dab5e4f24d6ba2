/*
 * Narrows the "Element Defects" items to those that fit an audit type, activity and material. A
 * static cache, filled once by getAllInstance from each item's AuditType, Activity and Material
 * attributes, is the source for every filter call. populateList does nothing because loading
 * happens there. getQuestionChoices turns a filtered list into choices of the element-defect
 * question.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.Logger;

import java.util.Iterator;

public class ChepElementDefectTypeList extends BaseDatasetList {

	public static ChepElementDefectTypeList allInstance;
	
	public static ChepElementDefectTypeList getChepElementDefectList(String auditType, String activity, String material) throws Exception {
		ChepElementDefectTypeList tempList = new ChepElementDefectTypeList();
		Iterator<ChepElementDefectType> iter = getAllInstance().iterator();
		while (iter.hasNext()) {
			ChepElementDefectType elementDefect = iter.next();
			// Each argument is cut to the text before its first "-" and must be found within the
			// matching field: activity "A2-Repair" checks for "A2". An argument with no "-" makes
			// substring(0, -1) throw, and all three keys must match.
			if ((elementDefect.getActivities().contains(activity.substring(0, activity.indexOf("-")))) 
					&& (elementDefect.getAudittypes().contains(auditType.substring(0, auditType.indexOf("-")))) 
					&& (elementDefect.getMaterials().contains(material.substring(0, material.indexOf("-"))))	) {
				tempList.add(elementDefect);
			}
		}
		return tempList;
	}

	
	public void populateList() throws Exception {
		//not used, the list is filled by getAllInstance
	}
	
	private static ChepElementDefectTypeList getAllInstance() {
		if(allInstance==null){
			allInstance = new ChepElementDefectTypeList();
			// The cache is set before loading, so a lookup failure leaves a partial list that
			// later calls reuse; the error is logged, not thrown.
			try {
				Iterator<ListItems> iter = ListItemsList.getListItemsForItemLists(ItemListsList.getFromIdentifier("Element Defects")).iterator();
				while(iter.hasNext()){
					ListItems listItem = iter.next();
					Items item = listItem.getItem();
					AttributeValues auditType = AttributeValuesList.getAttributeValuesForAttributesObject(
							AttributesList.getFromIdentifier("AuditType"),
							AttributeSchemas.OBJECT_TYPE_ITEM,
							item.getItemID());
					AttributeValues activity = AttributeValuesList.getAttributeValuesForAttributesObject(
							AttributesList.getFromIdentifier("Activity"),
							AttributeSchemas.OBJECT_TYPE_ITEM,
							item.getItemID());
					AttributeValues material = AttributeValuesList.getAttributeValuesForAttributesObject(
							AttributesList.getFromIdentifier("Material"),
							AttributeSchemas.OBJECT_TYPE_ITEM,
							item.getItemID());					
					ChepElementDefectType elementDefect = new ChepElementDefectType(item.getIdentifier(),
							auditType.getValue(),activity.getValue(),material.getValue());
					allInstance.add(elementDefect);
				}	
			} catch (Exception ex2) {
				Logger.errorLog("Exception Caught", ex2);
			}				
		}
		return allInstance;
	}

	public QuestionChoicesList getQuestionChoices() throws Exception {
		QuestionChoicesList list = new QuestionChoicesList();
		for (Iterator<ChepElementDefectType> iter = this.iterator(); iter.hasNext();) {
			ChepElementDefectType elementDefect = iter.next();
			QuestionChoices q = QuestionChoicesList.getFromCodeIdentifier(elementDefect.getCode(),QuestionsList.getElementDefectTypeQuestion());
			// Codes without a choice for the question are dropped, so the result may be shorter
			// than this list.
			if (q!=null) {
				list.add(q);
			}
		}
		return list;
	}
	

	

	
}
