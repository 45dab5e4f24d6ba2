/*
 * Builds the rows a questionnaire form shows for its item list, with one ListFormItems per item.
 * The constructor looks up the item list and picks one of four SQL queries, chosen by whether the
 * list is variable and whether its schema has a present attribute. It runs that query through
 * getItemList, then drops rows outside their availability dates when the schema has an
 * availability attribute. The variant used by the variable queries and by the availability check
 * is read once in the constructor and kept in a field. The static getters share one lazily built
 * allInstance, and the lookup helpers scan rows in list order.
 */
package com.welvatia.chepaudits.pojos;

import android.app.Activity;
import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class ListFormItemsList extends FormItemsList {
	private static final long serialVersionUID = 1L;
	private QuestionnaireForms questionnaireForms;
	private ItemLists itemList;
	/**
	 * Value of the list's varies-by attribute, set only in the two variable branches; for other
	 * lists it stays null, so availability is then read with a null variant.
	 */
	private String variant;
	/**
	 * Set only when the schema has a present attribute; both present queries read its attribute
	 * ID.
	 */
	private Attributes presentAttribute;
	
	public ListFormItemsList() throws Exception{
		super();
		exampleElement=new FormItems();
	}
	public ListFormItemsList(QuestionnaireForms pquestionnaireForms, Activity activity) throws Exception{
		super();
		Logger.timingLog("List Form Items List");
		long itemListID=pquestionnaireForms.getItemListID();
		// A form with no item list returns here, leaving the list empty and questionnaireForms and
		// itemList null.
		if (itemListID==0l){
			return;
		}else{				
			this.questionnaireForms=pquestionnaireForms;
			itemList=ItemListsList.getFromKey((int) pquestionnaireForms.getItemListID());
		}
		if (itemList.getAttributeSchemaAttributeList().hasPresent()){
			presentAttribute=itemList.getAttributeSchemaAttributeList().getPresent();
		}
		String sql;
		// The four conditions cover every combination of the two flags, so exactly one query is
		// chosen; for example, a variable list with a present attribute takes the fourth branch.
		if (!itemList.isVariable() && (!itemList.getAttributeSchemaAttributeList().hasPresent())){
			sql=getNonVariableItemListSQl();
		}else if (itemList.isVariable() && (!itemList.getAttributeSchemaAttributeList().hasPresent())){
			Attributes variesByAttribute = AttributesList.getFromKey((int) itemList.getVariesByAttributeID());	
			// Without a present attribute, the variant is the item list's own value of the
			// varies-by attribute.
			variant=variesByAttribute.getValueString(AttributeSchemas.OBJECT_TYPE_ITEM_LIST,itemListID,null);
			sql=getVariableItemListSQl();
		}else if (!itemList.isVariable() && (itemList.getAttributeSchemaAttributeList().hasPresent())){
			sql=getNonVariablePresentItemListSQl();
		}
		else if (itemList.isVariable() && itemList.getAttributeSchemaAttributeList().hasPresent()){
			Attributes variesByAttribute = AttributesList.getFromKey((int) itemList.getVariesByAttributeID());	
			// With a present attribute, the variant comes instead from the project target of the
			// activity's current call.
			variant=variesByAttribute.getValueString(AttributeSchemas.OBJECT_TYPE_PROJECT_TARGET, CallsList.getCurrentCall(activity).getProjectTarget().getProjectTargetID(),null);
			sql=getVariableItemPresentListSQl();
		}else{
			sql="";
		}
		getItemList(sql);
		// Filtering runs after formItemID values are assigned, so removed rows leave gaps: if the
		// second of three rows goes, the rest keep IDs 1 and 3.
		if (itemList.getAttributeSchemaAttributeList().hasAvailability()){
			filterAvailability(variant);
		}
		Logger.timingLog("Finished List Form");	
	}
	public ItemLists getItemList() {
		return itemList;
	}

	/**
	 * Drops items whose availability value, read for variant, puts today outside its window. Only
	 * values starting with "en-US:" and with more than 3 trimmed characters after the prefix are
	 * checked; any other value keeps the item.
	 */
	private void filterAvailability(String variant) throws Exception {
		Attributes availabilityAttribute=itemList.getAttributeSchemaAttributeList().getAvailability();
		// Removals are collected and applied after the loop so the index-based loop does not skip
		// rows as the list shrinks.
		ArrayList<ListFormItems> toBeRemoved=new ArrayList<ListFormItems>();		
		Logger.timingLog("Filtering "+list.size());
		for (int i=0; i<list.size();i++ ){
			ListFormItems formItem=(ListFormItems)list.get(i);
				String availabilityString=availabilityAttribute.getValueString(AttributeSchemas.OBJECT_TYPE_ITEM, formItem.getItemID(), variant);
				if (availabilityString.startsWith("en-US:")) {
					String dateRange = availabilityString.substring(6);
					if (dateRange.trim().length()>3){
						int dash=dateRange.indexOf('-');
						BaseDate today=new BaseDate();
						today.setTimeNeeded(false);
						BaseDate availableFrom = BaseDate.getIndefinatePastDate();
						BaseDate availableTo = BaseDate.getIndefinateFutureDate();
						today.setTimeNeeded(false);
						availableFrom.setTimeNeeded(false);
						availableTo.setTimeNeeded(false);
						// "A" or "A-" sets only the start, from the whole remainder. "-B" sets
						// only the end. "A-B" sets both, but only when B has more than 3 trimmed
						// characters; otherwise both keep their defaults. For "en-US:A-B" the item
						// stays only while A <= today <= B, ignoring time.
						if (dash==dateRange.trim().length()-1 || dash<0){
							availableFrom=BaseDatasetDate.getUSSlashDate(dateRange);
						}else{
							if (dash==0){
								availableTo=BaseDatasetDate.getUSSlashDate(dateRange.substring(1));
							}else if (dateRange.substring(dash+1).trim().length()>3){
								availableFrom=BaseDatasetDate.getUSSlashDate(dateRange.substring(0,dash));
								availableTo=BaseDatasetDate.getUSSlashDate(dateRange.substring(dash+1));
							}
						}
						if (availableFrom.isGreaterThanIgnoreTime(today) || availableTo.isLessThanIgnoreTime(today)) {
							toBeRemoved.add(formItem);
						}			
					}
				}				
		}
		Logger.timingLog("Filtering "+list.size()+":"+toBeRemoved.size());
		for (ListFormItems fi : toBeRemoved) {
			list.remove(fi);
		}	
		Logger.timingLog("Finished Filtering");
	}
	/**
	 * Selects distinct items of this list whose present value is 'Yes'. The coalesce takes the
	 * variant value first, then the plain value, then 'No', so an item with no present value at
	 * all is left out. Single quotes in the variant are doubled before it goes into the SQL text.
	 */
	private String getVariableItemPresentListSQl() {
		return ("select  distinct i.ItemID,i.CaptionID,cap.DefaultCaption from ItemLists il "+
		"inner join Items i on li.ItemID=i.ItemID "+
		"inner join Captions cap on i.CaptionID=cap.CaptionID "+
		"inner join AttributeSchemas ats on ats.AttributedObjectType=5 and OwningObjectType=15 and ats.OwningObjectID="+itemList.getRootListID()+" "+
		"inner join Attributes a on a.AttributeID=ats.AttributeID "+
		"inner join ListItems li on li.ItemListID=il.ItemListID "+
		"left outer join AttributeValues av on av.ObjectType=5 and av.ObjectID=li.ItemID and av.AttributeID=ats.AttributeID "+
		"left outer join AttributeVariableValues avv on avv.ObjectType=5 and avv.ObjectID=li.ItemID and avv.AttributeID=ats.AttributeID and upper(avv.Variant)=upper('"+variant.replace("'", "''")+"') "+
		"left outer join AttributeValues avPresent on avPresent.ObjectType=5 and avPresent.ObjectID=li.ItemID and avPresent.AttributeID="+presentAttribute.getAttributeID()+" "+
		"left outer join AttributeVariableValues avvPresent on avvPresent.ObjectType=5 and avvPresent.ObjectID=li.ItemID and avvPresent.AttributeID= "+ 
		presentAttribute.getAttributeID()+" and upper(avvPresent.Variant)=upper('"+variant.replace("'", "''")+"') "+
		"where il.ItemListID= "+ itemList.getItemListID()+"   and li.Deleted=0 and coalesce(avvPresent.Value,avPresent.Value,'No')='Yes'");
	}
	/**
	 * Same present rule without distinct; the variable-value join here has no Variant condition,
	 * and coalesce still prefers a variable value over the plain one before falling back to 'No'.
	 */
	private String getNonVariablePresentItemListSQl() {
		return ("select i.ItemID,i.CaptionID,cap.DefaultCaption from ListItems li "+
		"inner join Items i on li.ItemID=i.ItemID "+
		"inner join Captions cap on i.CaptionID=cap.CaptionID "+
		"left outer join AttributeValues avPresent on avPresent.ObjectType=5 and avPresent.ObjectID=li.ItemID and avPresent.AttributeID="+presentAttribute.getAttributeID()+" "+
		"left outer join AttributeVariableValues avvPresent on avvPresent.ObjectType=5 and avvPresent.ObjectID=li.ItemID and avvPresent.AttributeID= "+ 
		presentAttribute.getAttributeID()+" "+
		"where li.ItemlistID= "+ itemList.getItemListID()+" and coalesce(avvPresent.Value,avPresent.Value,'No')='Yes' and li.Deleted=0");
	}
	/**
	 * The schema and attribute-value joins add no selected columns; distinct collapses the
	 * repeated rows they produce per item. Because the schema join is inner, a root list with no
	 * item attributes in its schema yields no rows.
	 */
	private String getVariableItemListSQl() {
		return ("select  distinct i.ItemID,i.CaptionID,cap.DefaultCaption from ItemLists il "+
		"inner join Items i on li.ItemID=i.ItemID "+
		"inner join Captions cap on i.CaptionID=cap.CaptionID "+
		"inner join AttributeSchemas ats on ats.AttributedObjectType=5 and OwningObjectType=15 and ats.OwningObjectID="+itemList.getRootListID()+" "+
		"inner join Attributes a on a.AttributeID=ats.AttributeID "+
		"inner join ListItems li on li.ItemListID=il.ItemListID "+
		"left outer join AttributeValues av on av.ObjectType=5 and av.ObjectID=li.ItemID and av.AttributeID=ats.AttributeID "+
		"left outer join AttributeVariableValues avv on avv.ObjectType=5 and avv.ObjectID=li.ItemID and avv.AttributeID=ats.AttributeID and upper(avv.Variant)=upper('"+variant.replace("'", "''")+"') "+
		"where il.ItemListID= "+ itemList.getItemListID()+"   and li.Deleted=0");
	}
	/**
	 * Live rows of the list sorted by caption text; this is the only one of the four queries with
	 * an order.
	 */
	private String getNonVariableItemListSQl() throws Exception {
		return ("select i.ItemID,i.CaptionID,cap.DefaultCaption from ListItems li "+
		"inner join Items i on li.ItemID=i.ItemID "+
		"inner join Captions cap on i.CaptionID=cap.CaptionID "+
		"where li.ItemlistID= "+ itemList.getItemListID()+" and li.Deleted=0 order by cap.DefaultCaption");
	}	
	/**
	 * Values are read by position, so every query must keep the columns in the order ItemID,
	 * CaptionID, DefaultCaption; the caption text becomes the item's variable name. Relies on
	 * questionnaireForms, which the constructor sets before calling this. formItemID counts from 1
	 * in cursor order, so three rows get 1, 2 and 3.
	 */
	private void getItemList(String sql)throws Exception{
		Forms form = questionnaireForms.getForm();
		Cursor rs = DBInterface.executeQuery(sql);
		int formItemID = 0;
		while (rs.moveToNext()) {
			formItemID++;
			Items item = new Items();
			item.setItemID(rs.getLong(0));
			item.setCaptionID(rs.getLong(1));
			item.setVariableName(rs.getString(2));
			ListFormItems listFormItem = new ListFormItems(form, item);
			listFormItem.setFormItemID(formItemID);
			// When the form has no common enable expression, the item's own value is left
			// untouched.
			if (questionnaireForms.getCommonItemEnableExpression()!=null){
				listFormItem.setEnableExpression(questionnaireForms.getCommonItemEnableExpression());
			}
			listFormItem.setQuestionnaireID(questionnaireForms.getQuestionnaireID());
			list.add(listFormItem);
		}
		DBInterface.closeResultSet(rs);
	}
	/**
	 * Rows are built from a questionnaire form by the constructor, so the generic load path always
	 * throws.
	 */
	@Override
	public void populateList() throws Exception {
		throw new Exception("populate not imlemented as these objects do not come from the database");
	}
private static ListFormItemsList getFormItemsList(String sql) throws Exception {
		ListFormItemsList result = new ListFormItemsList();
		Cursor rs = DBInterface.executeQuery(sql);
		while (rs.moveToNext()) {
			FormItems formItems = new FormItems();
			formItems.populateFromResultSet(rs);
			result.add(formItems);
		}
		DBInterface.closeResultSet(rs);
		return result;
	}
@Override
public void selectAll() throws Exception {
	}
/**
 * Built once, on first call, with the no-argument constructor; selectAll here adds no rows, so
 * getFromIdentifier and getFromKey search only rows later added to allInstance.
 */
public static synchronized BaseList getAllInstance() throws Exception {
	if (allInstance == null) {
		allInstance = new ListFormItemsList();
		allInstance.selectAll();
	}
	return allInstance;
}
public static FormItems getFromIdentifier(String pidentifier) throws Exception {
	return (FormItems)getAllInstance().getRow(pidentifier);
}
public static FormItems getFromKey(int pkey) throws Exception {
	return (FormItems)getAllInstance().getRowFromKey(pkey);
}
@Override
public FormItems getForItemID(long itemID) {
	// Linear scan that returns the first row with a matching item ID, or null when none match.
	for (Iterator iter = iterator(); iter.hasNext();) {
		FormItems element = (FormItems) iter.next();
		if (element.getItemID() == itemID) {
			return element;
		}
	}
	return null;
}
@Override
public ListFormItemsList getFormItemsForForm(Forms aform) throws Exception {
	ListFormItemsList result = new ListFormItemsList();
	for (Iterator iter = iterator(); iter.hasNext();) {
		FormItems element = (FormItems) iter.next();
		// Matching rows go into a new list in their current order; the rows themselves are shared,
		// not copied.
		if (element.getForm().equals(aform)) {
			result.add(element);
		}
	}
	return result;
}
public Items getItem(String itemString) throws Exception {
	for (Iterator iter = iterator(); iter.hasNext();) {
		FormItems element = (FormItems) iter.next();
		// The first row in list order whose item identifier equals the string wins; returns null
		// if none match.
		if (element.getItem().getIdentifier().equals(itemString)) {
			return element.getItem();
		}
	}
	return null;
}
public static ListFormItemsList allInstance = null;
}
