/*
 * Keeps the regions the current user may choose in one cached static list, plus the region
 * currently chosen. getAllInstance builds the list from the items of the "Region" item list and
 * the user's regions, and getFromCode searches that list by code prefix. The chosen region lives
 * in a static field and is also stored under the "REGION" property. When the field is empty, for
 * example in a new process, getCurrentRegion rebuilds it through getFromCode.
 */
package com.welvatia.chepaudits.pojos;

import android.app.Activity;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.dataaccess.WelvaTiaProperties;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class ChepRegionList extends BaseDatasetList 
{
	public  static ChepRegionList allInstance;
	private static ChepRegion currentRegion;
	

	/**
	 * Built once per process: keeps only "Region" list items whose RegionPrefix value is in the
	 * current user's regions, then adds them in the user's region order. If loading throws, the
	 * error is logged, an empty list is returned and nothing is cached, so the next call loads again.
	 */
	public static ChepRegionList getAllInstance() 
	{
		if (allInstance == null)
	  { 
			allInstance = new ChepRegionList();
			HashMap<String, ChepRegion> hashedInstance = new HashMap();
			try
			{
				ArrayList<String> userRegions = UsersList.getCurrentUser(BaseWelvatiaActivity.getInstance()).getRegions();
				//only want to show the right regions
				ListItemsList currentListItems = ListItemsList.getListItemsForItemLists(ItemListsList.getFromIdentifier("Region"));
				for (BaseDB aBase : currentListItems)
				{
					ListItems aListItems = (ListItems) aBase;
					Items aItem = aListItems.getItem();
					AttributeValues prefixValue = AttributeValuesList.getAttributeValuesForAttributesObject(AttributesList.getFromIdentifier("RegionPrefix"),AttributeSchemas.OBJECT_TYPE_ITEM,aItem.getItemID());
					if (userRegions.contains(prefixValue.getValue()))
					{
						ChepRegion aRegion = new ChepRegion(prefixValue.getValue(), aItem.getIdentifier());
						// Keyed by prefix, so if two items share a prefix the later one replaces
						// the earlier.
						hashedInstance.put(prefixValue.getValue(), aRegion);
					}
					
				}
				//now use hashed instance to populate the allInstance in the user's region sequence
				for (String aRegion : userRegions)
				{
					// Each region is added in its own try, so a failure on one is logged and the
					// rest are still added.
					try
					{
						allInstance.add(hashedInstance.get(aRegion));
					}
					catch (Exception myEx)
					{
						com.welvatia.chepaudits.database.Logger.errorLog("Error creating messages " + aRegion, myEx);
					}
				}
				
			}
			catch (Exception e)
			{
				com.welvatia.chepaudits.database.Logger.errorLog("Exception Caught", e);
				allInstance = null;
				return new ChepRegionList();
			}
	  }
		
	  return allInstance;
	}
	
	@Override
	public void populateList() throws Exception
	{
		
	}
	
	
	
	public QuestionChoicesList getQuestionChoices() throws Exception
	{
		QuestionChoicesList thisChoices = new QuestionChoicesList();
		for (BaseDB aBase : this)
		{
			ChepControlType aChep = (ChepControlType) aBase;
			QuestionChoices choice = QuestionChoicesList.getFromCodeIdentifier(aChep.getCode(), QuestionsList.getRegionQuestion());
			thisChoices.add(choice);
		}
		return thisChoices;
	}
	/**
	 * Writes the region's code, or removes the property for null, before updating the static
	 * field; if the write throws, the field keeps its old value.
	 */
	public static void setCurrentRegion(ChepRegion value,Activity thisApp) throws FileNotFoundException, IOException 
	{
		if (value == null)
		{
			WelvaTiaProperties.removeProperty("REGION", thisApp);
		}
		else
		{
			WelvaTiaProperties.storeProperty("REGION", value.getCode(), thisApp);
		}
		currentRegion = value;
	}
	
	public static ChepRegion getCurrentRegion(Activity thisApp) throws Exception
	{
		// Only reads the stored property while nothing is cached, so with no stored code or no
		// match it returns null and reads again on the next call.
		if (currentRegion == null)
		{
			String regionCode = WelvaTiaProperties.getProperty("REGION", thisApp);
			if (regionCode != null)
			{
				currentRegion = getFromCode(regionCode);
			}
		}
		return currentRegion;
	}
	
	/**
	 * Returns the first region in list order whose code starts with value, or null; for example
	 * "N" matches a region coded "NE". Calling it builds the region list if it is not cached yet.
	 */
	public static ChepRegion getFromCode(String value)
	{
		for (BaseDB aBase : getAllInstance())
			{
				ChepRegion aChep = (ChepRegion) aBase;
				if (aChep.getCode().startsWith(value))
				{
					return aChep;
				}
			}
			return null;
	}
}
