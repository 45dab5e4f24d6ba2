/*
 * Filters the "Control Type" items by region and user type. getChepControlList reads from a static
 * cache that getAllInstance fills on first use, building one ChepControlType per item from its
 * Regions, UserTypes and OperatorMandatory attributes. populateList is left empty because the
 * cache is loaded there instead. getQuestionChoices maps a filtered list's codes to choices of the
 * control-type question.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class ChepControlTypeList extends BaseDatasetList {

	public static ChepControlTypeList allInstance;
	
	public static ChepControlTypeList getChepControlList(String region, ArrayList userTypes) throws Exception {
		ChepControlTypeList tempList = new ChepControlTypeList();
		Iterator<ChepControlType> iter = getAllInstance().iterator();
		while (iter.hasNext()) {
			ChepControlType chepControl = iter.next();
			// An entry is kept when its regions contain region and its user types contain at least
			// one given type, both as substrings; break stops a second match from adding it twice.
			// With userTypes ["A","B"] and an entry typed "B;C", "A" fails, "B" matches, and the
			// entry is added once. An empty userTypes list yields an empty result.
			for(int i=0;i<userTypes.size();i++){
				String userType = (String) userTypes.get(i);
				if ((chepControl.getRegions().indexOf(region)>=0) && (chepControl.getUserTypes().indexOf(userType)>=0) ) {
					tempList.add(chepControl);
					break;
				}
			}
		}
		return tempList;
	}

	
	public void populateList() throws Exception {
		//not used, the list is filled by getAllInstance
	}
	
	private static ChepControlTypeList getAllInstance() {
		if(allInstance==null){
			allInstance = new ChepControlTypeList();
			// The cache is assigned before loading, so if a lookup throws, the partly filled list
			// is kept and returned on every later call; the error is only logged.
			try {
				Iterator<ListItems> iter = ListItemsList.getListItemsForItemLists(ItemListsList.getFromIdentifier("Control Type")).iterator();
				while(iter.hasNext()){
					ListItems listItem = iter.next();
					Items item = listItem.getItem();
					AttributeValues regions = AttributeValuesList.getAttributeValuesForAttributesObject(
							AttributesList.getFromIdentifier("Regions"),
							AttributeSchemas.OBJECT_TYPE_ITEM,
							item.getItemID());
					AttributeValues userTypes = AttributeValuesList.getAttributeValuesForAttributesObject(
							AttributesList.getFromIdentifier("UserTypes"),
							AttributeSchemas.OBJECT_TYPE_ITEM,
							item.getItemID());
					AttributeValues operatorMandatory = AttributeValuesList.getAttributeValuesForAttributesObject(
							AttributesList.getFromIdentifier("OperatorMandatory"),
							AttributeSchemas.OBJECT_TYPE_ITEM,
							item.getItemID());					
					ChepControlType control = new ChepControlType(item.getIdentifier(),regions.getValue(),userTypes.getValue(), operatorMandatory.getValue());
					allInstance.add(control);
				}	
			} catch (Exception ex2) {
				Logger.errorLog("Exception Caught", ex2);
			}				
		}
		return allInstance;
	}

	public QuestionChoicesList getQuestionChoices() throws Exception {
		QuestionChoicesList list = new QuestionChoicesList();
		for (Iterator<ChepControlType> iter = this.iterator(); iter.hasNext();) {
			ChepControlType control = iter.next();
			list.add(QuestionChoicesList.getFromCodeIdentifier(control.getCode(),QuestionsList.getControlTypeQuestion()));
		}
		return list;
	}
	

	

	
}
