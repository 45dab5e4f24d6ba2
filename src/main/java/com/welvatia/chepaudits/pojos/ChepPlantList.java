/*
 * Cached list of the "Plant" items, with a code list that keeps full codes and a region filter
 * that returns a ChepPlantList.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.language.LocalisedLabelsList;

import java.util.ArrayList;
import java.util.Iterator;

public class ChepPlantList extends ChepBaseRegionList {

	public static ChepPlantList allInstance;
	
	public static ChepPlantList getAllInstance() throws Exception {
		if (allInstance == null) {
			allInstance = new ChepPlantList();
			allInstance.itemListName = "Plant";
			allInstance.populateList();
		}
		return allInstance;
	}
	
	@Override
	public ArrayList<String> getCodeList() {
		ArrayList<String> pl = new ArrayList<String>();
		// The localised prompt is added only when more than one plant is listed; codes are added
		// whole, not cut at "-".
		if(this.list.size()>1){
			pl.add(LocalisedLabelsList.getTextForLabel("Please Choose"));
		}
		for (Iterator iterator = this.list.iterator(); iterator.hasNext();) {
			pl.add(((ChepBaseRegionType)iterator.next()).getCode());
		}
		return pl;
	}
	
	/**
	 * Returns a ChepPlantList so the result keeps this class's code list; regions are matched as
	 * substrings.
	 */
	public ChepPlantList getListForRegion(String regionName) throws Exception {
		ChepPlantList tempList = new ChepPlantList();
		Iterator<ChepBaseRegionType> iter = this.iterator();
		while (iter.hasNext()) {
			ChepBaseRegionType chepPlant = iter.next();
			if (chepPlant.getRegions().indexOf(regionName) >= 0) {
				tempList.add(chepPlant);
			}
		}
		return tempList;
	}



}
