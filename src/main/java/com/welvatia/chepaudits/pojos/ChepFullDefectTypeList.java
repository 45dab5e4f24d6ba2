/*
 * Narrows the "Full Defects" items to those that fit an audit type, activity and material.
 * getAllInstance fills a static cache once from each item's AuditType, Activity and Material
 * attributes, and every filter call reads from that cache. populateList stays empty because
 * loading happens there. getQuestionChoices maps a filtered list to choices of the full-defect
 * question.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.Logger;

import java.util.Iterator;

public class ChepFullDefectTypeList extends BaseDatasetList {

	public static ChepFullDefectTypeList allInstance;
	
	/**
	 * Each argument is cut to the key before its first "-": "A1-Text" gives "A1". No "-" makes
	 * substring throw.
	 */
	public static ChepFullDefectTypeList getChepFullDefectList(String auditType, String activity, String material) throws Exception {
		ChepFullDefectTypeList tempList = new ChepFullDefectTypeList();
		Iterator<ChepFullDefectType> iter = getAllInstance().iterator();
		while (iter.hasNext()) {
			ChepFullDefectType fullDefect = iter.next();
			// All three keys must be found as substrings, so key "A1" also matches a field holding
			// "A10".
			if ((fullDefect.getActivities().contains(activity.substring(0, activity.indexOf("-")))) 
					&& (fullDefect.getAudittypes().contains(auditType.substring(0, auditType.indexOf("-")))) 
					&& (fullDefect.getMaterials().contains(material.substring(0, material.indexOf("-"))))) {
				tempList.add(fullDefect);
			}
		}
		return tempList;
	}

	
	/**
	 * Left empty: the cache is loaded by getAllInstance, so calling this adds nothing.
	 */
	public void populateList() throws Exception {
		//not used, the list is filled by getAllInstance
	}
	
	private static ChepFullDefectTypeList getAllInstance() {
		if(allInstance==null){
			allInstance = new ChepFullDefectTypeList();
			// The cache is assigned before loading, so a lookup failure leaves a partial list that
			// every later call reuses; the error is logged, not thrown.
			try {
				Iterator<ListItems> iter = ListItemsList.getListItemsForItemLists(ItemListsList.getFromIdentifier("Full Defects")).iterator();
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
					ChepFullDefectType fullDefect = new ChepFullDefectType(item.getIdentifier(),
							auditType.getValue(),activity.getValue(),material.getValue());
					allInstance.add(fullDefect);
				}	
			} catch (Exception ex2) {
				Logger.errorLog("Exception Caught", ex2);
			}				
		}
		return allInstance;
	}

	public QuestionChoicesList getQuestionChoices() throws Exception {
		QuestionChoicesList list = new QuestionChoicesList();
		for (Iterator<ChepFullDefectType> iter = this.iterator(); iter.hasNext();) {
			ChepFullDefectType fullDefect = iter.next();
			QuestionChoices q = QuestionChoicesList.getFromCodeIdentifier(fullDefect.getCode(),QuestionsList.getFullDefectTypeQuestion());
			// Codes without a choice for the question are dropped, so the result may be shorter
			// than this list.
			if (q!=null) {
				list.add(q);
			}
		}
		return list;
	}
	

	

	
}
