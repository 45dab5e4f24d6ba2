package com.welvatia.chepaudits.database;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * A list of rows of one table. The rows are kept in list, which also indexes them by primary key
 * and by identifier; subclasses fill it directly or through add.
 */
public abstract class BaseList implements Iterable<BaseDB>, Serializable {

	private static final long serialVersionUID = 1L;

	protected BaseArrayList list = new BaseArrayList();
	/**
	 * A row of the table this list holds; set by the subclass constructors.
	 */
	protected BaseDB exampleElement = null;
	/**
	 * Registered with BaseDB when the first row is added through add, so that rows deleted from
	 * the table are also taken out of this list.
	 */
	private transient IDbChangeListener changeListener = null;

	public abstract void populateList() throws Exception;

	/**
	 * Raw, so that callers can walk the rows as their own row type.
	 */
	@SuppressWarnings("rawtypes")
	public Iterator iterator() {
		return list.iterator();
	}

	public int size() {
		return list.size();
	}

	public void add(BaseDB row) {
		if (changeListener == null) {
			changeListener = new ListChangeListener(this);
			BaseDB.addDbChangeListener(changeListener, exampleElement);
		}
		list.add(row);
	}

	public void addAll(BaseList other) {
		for (BaseDB row : other.list) {
			add(row);
		}
	}

	/**
	 * Called by BaseDB after a row of this table was inserted and is not in the list yet.
	 */
	public void addMaybe(BaseDB row) throws Exception {
		add(row);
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
		if (row != null)
			list.remove(row);
	}

	public BaseDB getExampleElement() {
		return exampleElement;
	}

	/**
	 * Holds its list weakly, so a list nobody uses any more can be collected; BaseDB then drops
	 * the listener.
	 */
	private static class ListChangeListener implements IDbChangeListener {

		private final WeakReference<BaseList> baseList;

		ListChangeListener(BaseList pbaseList) {
			baseList = new WeakReference<BaseList>(pbaseList);
		}

		public boolean stillValid() {
			return baseList.get() != null;
		}

		public BaseList getBaseList() {
			return baseList.get();
		}

		// BaseDB itself keeps the list in step, so there is nothing more to do here.
		public void valueInserted(BaseDB row) {
		}

		public void valueUpdated(BaseDB row) {
		}

		public void valueDeleted(BaseDB row) {
		}
	}
}
