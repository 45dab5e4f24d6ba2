/*
 * Loads a named item list into entries tagged with regions and offers lookups over them.
 * populateList walks the list named by itemListName and takes each item's regions, or its region
 * prefix when the regions are empty. It passes these to getBaseRegionType, which subclasses
 * override to create their own entry type. The other methods filter or convert the loaded entries.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.language.LocalisedLabelsList;

import java.util.ArrayList;
import java.util.Iterator;

public class ChepBaseRegionList extends BaseDatasetList {

	/**
	 * Must be set before populateList runs, because populateList finds the list by this name.
	 */
	public String itemListName;
	
	
	public ChepBaseRegionList() {
		super();
	}

	@Override
	public void populateList() throws Exception {

		// If any lookup throws, the entries added so far stay and the rest are skipped; the error
		// is logged, not thrown.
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
				// fall back to the region prefix when no regions are set
				if (av.getValue().length() == 0) {
					av = AttributeValuesList
							.getAttributeValuesForAttributesObject(
									AttributesList
											.getFromIdentifier("RegionPrefix"),
									AttributeSchemas.OBJECT_TYPE_ITEM,
									item.getItemID());
				}
				add(getBaseRegionType(item.getIdentifier(), av.getValue(), item));
			}
		} catch (Exception ex2) {
			Logger.errorLog("Exception Caught", ex2);
		}

	}

	protected ChepBaseRegionType getBaseRegionType(String identifier, String value, Items item) {
		return new ChepBaseRegionType(identifier, value, item);
	}

	public ChepBaseRegionList getListForRegion(String regionName) throws Exception {
		ChepBaseRegionList tempList = new ChepBaseRegionList();
		Iterator<ChepBaseRegionType> iter = this.iterator();
		while (iter.hasNext()) {
			ChepBaseRegionType chepRegional = iter.next();
			// Substring match: regions "EU;NA" with regionName "NA" gives index 3, so the entry is
			// kept; an empty regionName keeps every entry.
			if (chepRegional.getRegions().indexOf(regionName) >= 0) {
				tempList.add(chepRegional);
			}

		}
		return tempList;
	}

	public QuestionChoicesList getQuestionChoices(Questions q) throws Exception {
		QuestionChoicesList list = new QuestionChoicesList();
		for (Iterator<ChepBaseRegionType> iter = this.iterator(); iter.hasNext();) {
			ChepBaseRegionType regType = iter.next();
			QuestionChoices qc = QuestionChoicesList.getFromCodeIdentifier(regType.getCode(),q);
			// Codes with no choice for q are printed and left out, so the result can be shorter
			// than this list.
			if (qc == null) {
				System.out.println("Missing - " + regType.getCode());				
			}else{
				list.add(qc);
			}
		}
		return list;
	}

	public ChepBaseRegionType getFromCode(String string) {
		for (Iterator<ChepBaseRegionType> iter = this.iterator(); iter.hasNext();) {
			ChepBaseRegionType regType = iter.next();
			// Case-insensitive; the first match wins, and null means none matched.
			if (regType.getCode().toLowerCase().equals(string.toLowerCase())) {
				return regType;
			}
		}
		return null;
	}

	public ArrayList<String> getCodeList() {
		ArrayList<String> lst = new ArrayList<String>();
		// The prompt appears only when there is more than one entry to choose from.
		if (this.list.size() > 1) {
			lst.add("Please Choose");
		}
		for (Iterator iterator = this.list.iterator(); iterator.hasNext();) {
			ChepBaseRegionType bt = (ChepBaseRegionType) iterator.next();
			// Keeps the text after the first "-": "A1-Text" gives "Text"; with no "-", indexOf is
			// -1 and the whole code stays.
			lst.add(bt.getCode().substring(bt.getCode().indexOf("-") + 1));
		}
		return lst;
	}

	public CharSequence[] getCodeCharSequenceList() {
		// Index 0 holds the localised prompt and codes fill 1 to size, untrimmed; an empty list
		// gives a one-element array.
		CharSequence[] lst = new CharSequence[this.size() + 1];
		lst[0] = LocalisedLabelsList.getTextForLabel("Enter Name");
		int i = 0;
		for (Iterator iterator = this.list.iterator(); iterator.hasNext();) {			
			ChepBaseRegionType bt = (ChepBaseRegionType) iterator.next();
			i++;
			lst[i] = bt.getCode();
		}
		return lst;
	}

}
