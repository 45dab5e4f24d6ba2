/*
 * Loads FormItems rows through DBInterface into a synchronized, lazily built list of every row and
 * into fresh lists filtered by questionnaire, by form and questionnaire, or by item. Instance
 * methods then search a list in memory by item, by form, or by form and item together. hasBarCodes
 * checks whether any member's item carries a non-empty BARCODE value.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

public class FormItemsList extends BaseDatasetList {
	private static final long serialVersionUID = 1L;

	public static FormItemsList allInstance;

	public FormItemsList() throws Exception {
		exampleElement = new FormItems();

	}

	@Override
	public void populateList() throws Exception {
		selectAll();

	}

	/**
	 * builds a list of FormItems
	 * 
	 * @throws Exception
	 */
	public void selectAll() throws Exception {
		// Ordered by formItemID; rows are appended to the inherited list without clearing it
		// first.
		Cursor myResult = DBInterface.executeQuery("select * from formItems order by formItemID");

		while (myResult.moveToNext() == true) {
			FormItems myElement = new FormItems();
			myElement.populateFromResultSet(myResult);
			list.add(myElement);
		}

		DBInterface.closeResultSet(myResult);
	}

	/**
	 * Returns a new, uncached list for each call.
	 */
	private static FormItemsList getFormItemsList(String queryText)
			throws Exception {
		FormItemsList list = new FormItemsList();

		Cursor myResult = DBInterface.executeQuery(queryText);

		while (myResult.moveToNext() == true) {
			FormItems myElement = new FormItems();
			myElement.populateFromResultSet(myResult);
			list.add(myElement);
		}

		DBInterface.closeResultSet(myResult);

		return list;

	}

	/**
	 * Returns the last matching row, or a new empty FormItems when none match.
	 */
	private static FormItems getFormItems(String queryText) throws Exception {
		FormItems formItems = new FormItems();

		Cursor myResult = DBInterface.executeQuery(queryText);

		while (myResult.moveToNext() == true) {
			formItems = new FormItems();
			formItems.populateFromResultSet(myResult);
		}
		DBInterface.closeResultSet(myResult);
		return formItems;
	}

	/**
	 * Synchronized so only one caller builds the cache; later calls share that list, and rows
	 * written afterwards are not reread.
	 */
	public static synchronized BaseList getAllInstance() throws Exception {

		if (allInstance == null) {
			allInstance = new FormItemsList();
			allInstance.selectAll();
		}

		return allInstance;
	}

	public static FormItems getFromIdentifier(String value) throws Exception {
		return (FormItems) getAllInstance().getRow(value);
	}

	public static FormItems getFromKey(int key) throws Exception {
		return (FormItems) getAllInstance().getRowFromKey(key);
	}

	/**
	 * builds a list of FormItems for Questionnaires
	 * 
	 * @return the list
	 * @throws Exception
	 */
	public static FormItemsList getFormItemsForQuestionnaires(
			Questionnaires questionnaire) throws Exception {
		String queryText = " select * from FormItems  where  QuestionnaireID = "
				+ questionnaire.getQuestionnaireID();
		return getFormItemsList(queryText);

	}

	/**
	 * builds a list of FormItems for Forms
	 * 
	 * @return the list
	 * @throws Exception
	 */
	public static FormItemsList getFormItemsForForms(Forms form,
			Questionnaires questionnaire) throws Exception {
		// Sorted by sequence, so members come back in ascending sequence within the form.
		String queryText = " select * from FormItems  where  FormID = "
				+ form.getFormID() + " and  QuestionnaireID = "
				+ questionnaire.getQuestionnaireID() + " order by sequence";

		return getFormItemsList(queryText);

	}

	/**
	 * builds a list of FormItems for Items
	 * 
	 * @return the list
	 * @throws Exception
	 */
	public static FormItemsList getFormItemsForItems(Items item)
			throws Exception {
		String queryText = " select * from FormItems  where  ItemID = "
				+ item.getItemID();
		return getFormItemsList(queryText);

	}

	/**
	 * Returns the first member in list order whose item ID matches, or null; each getItemID call
	 * goes through the item object.
	 */
	public FormItems getForItemID(long pItemID) {
		for (BaseDB aBase : this) {
			FormItems anItem = (FormItems) aBase;
			if (anItem.getItemID() == pItemID) {
				return anItem;
			}
		}

		return null;

	}
	
	/**
	 * Matches with Forms.equals on the stored form object, whereas getForFormAndItem compares form
	 * IDs.
	 */
	public FormItemsList getFormItemsForForm(Forms form) throws Exception
	{
		FormItemsList returnValue = new FormItemsList();
		for (BaseDB aBase : this)
		{
			FormItems thisFormItem = (FormItems) aBase;
			if (thisFormItem.getForm().equals(form))
			{
				returnValue.add(thisFormItem);
			}
		}
		return returnValue;
	}

	/**
	 * Both the form ID and the item ID must match; returns the first such member or null.
	 */
	public FormItems getForFormAndItem(Forms form, Items item) {
		for (BaseDB aBase : this) {
			FormItems anItem = (FormItems) aBase;
			if ((anItem.getFormID() == form.getFormID())
					&& (anItem.getItemID() == item.getItemID())) {
				return anItem;
			}
		}
		return null;
	}
	
	 public boolean hasBarCodes() throws Exception
	 {
		 boolean returnValue = false;
		 // With no BARCODE attribute defined, the result is false without scanning.
		 Attributes barcodeAttribute = AttributesList.getFromIdentifier("BARCODE");
		 if (barcodeAttribute != null)
		 {
			 for (BaseDB aBase :this)
			 {
				 FormItems formItem = (FormItems)aBase;
				 // True once any member's value is non-empty; for values null, "" and "A1" the
				 // result is true. The loop still visits every member after a match.
				 if ((formItem.getAttributeValue(barcodeAttribute) != null)
						 &&
						 (formItem.getAttributeValue(barcodeAttribute).length()>0)
						 )
				 {
					 returnValue = true;
				 }
			 }
		 }
		 return returnValue;
	 }

}
