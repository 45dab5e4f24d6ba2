package com.welvatia.chepaudits.database;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Iterator;

/**
 * A list of rows of one table. The rows are kept in list, which also indexes them by primary key
 * and by identifier; subclasses fill it directly or through add.
 *
 * A list registers no change listener with BaseDB: callers delete the rows of their own
 * selections while walking them, and take them out themselves (removeFromList) where they mean
 * to. Only the shared allInstance lists are kept in step with BaseDB, by BaseDatasetList.
 */
public abstract class BaseList implements Iterable<BaseDB>, Serializable {

	private static final long serialVersionUID = 1L;

	protected BaseArrayList list = new BaseArrayList();
	/**
	 * A row of the table this list holds; set by the subclass constructors.
	 */
	protected BaseDB exampleElement = null;

	public abstract void populateList() throws Exception;

	/**
	 * Raw, so that callers can walk the rows as their own row type. It walks a copy, so a row
	 * deleted on the way (AnswersList.deleteAll) can leave this list meanwhile.
	 */
	@SuppressWarnings("rawtypes")
	public Iterator iterator() {
		return new java.util.ArrayList<BaseDB>(list).iterator();
	}

	public int size() {
		return list.size();
	}

	public void add(BaseDB row) {
		// Rows of no table (the Chep* types) have no key or identifier to index them by.
		if (row.primaryKey == null)
			list.add(row, list.size());
		else
			list.add(row);
	}

	public void addAll(BaseList other) {
		for (BaseDB row : other.list) {
			add(row);
		}
	}

	/**
	 * Called by BaseDB after a row of this table was inserted and no row of its key is in this
	 * list. A list that already holds the row (added before it had its key) indexes it again;
	 * otherwise only the shared list of the whole table, its class's allInstance, takes it, as a
	 * list of selected rows cannot tell whether the new row belongs.
	 */
	public void addMaybe(BaseDB row) throws Exception {
		if (list.indexOf(row) >= 0)
			replace(row, row);
		else if (isAllInstance())
			add(row);
	}

	/**
	 * Called after row was updated through BaseDB: the list's row of that key becomes row, indexed
	 * by its current key and identifier.
	 */
	public void updateInList(BaseDB row) throws Exception {
		BaseDB old = list.indexOf(row) >= 0 ? row : list.getFromKey(row.getPrimaryKey());
		if (old != null)
			replace(old, row);
	}

	private void replace(BaseDB old, BaseDB row) throws Exception {
		int index = list.indexOf(old);
		if (index < 0)
			return;
		list.primaryKeys.values().removeAll(Collections.singleton(old));
		list.identifiers.values().removeAll(Collections.singleton(old));
		list.set(index, row);
		list.primaryKeys.put(row.getPrimaryKey(), row);
		if (row.getIdentifier() != null)
			list.identifiers.put(row.getIdentifier().toUpperCase(), row);
	}

	/**
	 * Whether this is the shared list of the whole table, held in its class's static allInstance.
	 */
	private boolean isAllInstance() {
		try {
			Field allInstance = getClass().getDeclaredField("allInstance");
			allInstance.setAccessible(true);
			return allInstance.get(null) == this;
		} catch (Exception e) {
			return false;
		}
	}

	public void clear() {
		list.clear();
	}

	/**
	 * null when index is out of range.
	 */
	public BaseDB getRow(int index) {
		if (index < 0 || index >= list.size())
			return null;
		return list.get(index);
	}

	/**
	 * The row whose getIdentifier matches, ignoring case, or null.
	 */
	public BaseDB getRow(String identifier) throws Exception {
		return list.getFromIdentifier(identifier);
	}

	/**
	 * The row with this primary key, or null.
	 */
	public BaseDB getRowFromKey(long key) throws Exception {
		return list.getFromKey(key);
	}

	/**
	 * Takes the row with this primary key out of the list, if it is there.
	 */
	public void removeFromList(long key) throws Exception {
		BaseDB row = list.getFromKey(key);
		// A row added before it was inserted is indexed under key 0, so it is also looked for by
		// the key it has now.
		for (int i = 0; row == null && i < list.size(); i++)
			if (list.get(i).primaryKey != null && list.get(i).getPrimaryKey() == key)
				row = list.get(i);
		if (row != null)
			list.remove(row);
	}

	public BaseDB getExampleElement() {
		return exampleElement;
	}
}
