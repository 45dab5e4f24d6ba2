/*
 * Holds one ListItems table row that links an item to an item list, along with a Deleted flag.
 * Setting the list or item ID resolves the matching object from its cached allInstance and takes
 * the ID back from that object, while the ID getters read through the linked objects. The string
 * setters parse text and route to the typed setters, and getCreateStatement gives the table
 * definition.
 */
package com.welvatia.chepaudits.pojos;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.database.ValidationList;

public class ListItems extends BaseDataset {

	private static final long serialVersionUID = 1L;
	/**
	 * Spaced names for the four columns, distinct from the column names used in SQL.
	 */
	public static final String LIST_ITEM_I_D = "List Item I D";
	public static final String ITEM_LIST_I_D = "Item List I D";
	public static final String DELETED = "Deleted";
	public static final String ITEM_I_D = "Item I D";
	long listItemID;
	long itemListID;
	long itemID;
	long deleted;
	ItemLists itemList;
	Items item;

	public ListItems() throws Exception {
		super();
		tableName = "ListItems";
		primaryKey = "listItemID";
		this.listItemID = 0;
		this.itemListID = 0;
		this.itemID = 0;
		this.deleted = 0;
		// Starting with empty objects rather than null means the getters' null checks pass until a
		// setter replaces them.
		this.itemList = new ItemLists();
		this.item = new Items();
	}
	public void setListItemID(long pListItemID) {
		this.listItemID = pListItemID;
	}

	public long getListItemID() {
		return this.listItemID;
	}

	public String getStrListItemID() {
		return Long.toString(this.listItemID);
	}

	public void setStrListItemID(String pListItemID) {
		this.listItemID = Long.valueOf(pListItemID);
	}


	/**
	 * Zero is ignored and keeps the current list; any other key is looked up in the cached
	 * ItemListsList, and the stored ID is taken from the row found.
	 */
	public void setItemListID(long pItemListID) throws Exception {
		if (pItemListID!=0){
			itemList =(ItemLists)ItemListsList.getAllInstance().getRowFromKey(pItemListID);
			this.itemListID = this.itemList.getItemListID();
		}
	}

	public void setItemListID(Long pItemListID) throws Exception {
		// intValue narrows to int before widening back to long, so a key above Integer.MAX_VALUE
		// wraps; a null argument throws NullPointerException on unboxing.
		this.setItemListID(pItemListID.intValue());
	}

	public void setItemListIdent(String pItemListIdent) throws Exception {
		// Unlike the numeric setter, this always replaces itemList, with whatever getRow returns
		// for the identifier.
		itemList = (ItemLists) ItemListsList.getAllInstance().getRow(pItemListIdent);
		this.itemListID = this.itemList.getItemListID();
	}

	public ItemLists getItemList() {
		return this.itemList;
	}

	/**
	 * Reads through the linked list object, so it reflects the resolved row rather than the
	 * itemListID field.
	 */
	public long getItemListID() {
		if (this.itemList!=null){
			return this.itemList.getItemListID();
		}else{
			return 0;
		}
	}

	public String getItemListIdent() throws Exception {
		if (this.itemList!=null){
			return this.itemList.getIdentifier();
		}else{
			return "";
		}
	}

	public void setItemID(long pItemID) throws Exception {
		if (pItemID!=0){
			// Same rule as for the list: zero keeps the current item, and other keys resolve
			// through the cached ItemsList.
			item =(Items)ItemsList.getAllInstance().getRowFromKey(pItemID);
			this.itemID = this.item.getItemID();
		}
	}

	public void setItemID(Long pItemID) throws Exception {
		this.setItemID(pItemID.intValue());
	}

	public void setItemIdent(String pItemIdent) throws Exception {
		item = (Items) ItemsList.getAllInstance().getRow(pItemIdent);
		this.itemID = this.item.getItemID();
	}

	public Items getItem() {
		return this.item;
	}

	public long getItemID() {
		if (this.item!=null){
			return this.item.getItemID();
		}else{
			return 0;
		}
	}

	public String getItemIdent() throws Exception {
		if (this.item!=null){
			return this.item.getIdentifier();
		}else{
			return "";
		}
	}

	public void setDeleted(long pDeleted) {
		this.deleted = pDeleted;
	}

	public long getDeleted() {
		return this.deleted;
	}

	public void setStrItemListID (String pItemListID) throws NumberFormatException, Exception {
		// Long.parseLong throws NumberFormatException on non-numeric text before any lookup
		// happens.
		this.setItemListID(Long.parseLong(pItemListID));
	}
	public void setStrItemID (String itemID) throws NumberFormatException, Exception {
		this.setItemID(Long.parseLong(itemID));
	}
	public String getStrDeleted() {
		return Long.toString(this.deleted);
	}

	public void setStrDeleted(String pDeleted) {
		this.deleted  = getIntForBit(pDeleted);;
	}
	public boolean validateListItemID(ValidationList val) {
		return true;
	}
	public boolean validateItemListID(ValidationList val) {
		return true;
	}
	public boolean validateItemID(ValidationList val) {
		return true;
	}
	public boolean validateDeleted(ValidationList val) {
		return true;
	}
	@Override
	public String getCreateStatement() {
		// Deleted defaults to 0, matching the constructor, and ItemListID, the column the list
		// queries filter on, gets an index.
		return	 " CREATE TABLE ListItems ( " +
			" 	ListItemID int not null, " +
			" 	ItemListID int not null, " +
			" 	ItemID int not null, " +
			" 	Deleted int not null default 0,   primary key(ListItemID) " +
			" ); " +
			" create index IX_ItemListID on ListItems(ItemListID); ";
	}
}
