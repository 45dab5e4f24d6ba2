/*
 * Keeps a list of BaseDB rows plus two lookup maps, one by primary key and one by upper-cased
 * identifier, so lookups by identifier ignore case. Rows that have no key or identifier when added
 * are parked in waiting lists. The lookup methods scan those lists and move a row into its map
 * once it has the value. Each add and remove override updates the maps before changing the list,
 * and clear empties the list, both maps and both waiting lists.
 */
package com.welvatia.chepaudits.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

@SuppressWarnings("unused")
public class BaseArrayList extends ArrayList<BaseDB> {

	private static final long serialVersionUID = 1L;

	/**
	 * A later row with the same key replaces the earlier map entry, while both stay in the list.
	 */
	HashMap<Long, BaseDB> primaryKeys = new HashMap<Long, BaseDB>();
	/**
	 * Keys are upper-cased, so "ab" and "AB" resolve to the same row.
	 */
	HashMap<String, BaseDB> identifiers = new HashMap<String, BaseDB>();
	private ArrayList<BaseDB> missingPrimaryKeys = new ArrayList<BaseDB>();
	private ArrayList<BaseDB> missingIdentifiers = new ArrayList<BaseDB>();

	@Override
	public boolean add(BaseDB row) {

		try {
			addHash(row);
		} catch (Exception e) {
			Logger.errorLog("Exception Caught", e);
			// Rethrowing means a row whose indexing failed is not appended to the list.
			throw new RuntimeException(e);
		}

		return super.add(row);
	}

	private void addHash(BaseDB row) throws Exception {
		if (row.primaryKey != null) {
			primaryKeys.put(row.getPrimaryKey(), row);
		} else {
			missingPrimaryKeys.add(row);
		}

		if (row.getIdentifier() != null) {
			identifiers.put(row.getIdentifier().toUpperCase(), row);
		} else {
			missingIdentifiers.add(row);	
		}

	}

	@Override
	public void clear() {
		super.clear();
		identifiers.clear();
		primaryKeys.clear();
		missingPrimaryKeys.clear();
		missingIdentifiers.clear();
	}

	@Override
	public void removeRange(int fromIndex, int toIndex) {
		// each removal shifts the following elements down to fromIndex
		for (int index = fromIndex; index < toIndex; index++) {
			remove(fromIndex);
		}
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		for (Object o : c) {
			removeHash((BaseDB) o);
		}
		return super.removeAll(c);
	}

	@Override
	public BaseDB remove(int index) {
		// Map entries are dropped before super.remove so the row can still be read at that index.
		if (get(index) != null) {
			removeHash(get(index));
		}
		return super.remove(index);
	}

	private void removeHash(BaseDB row) {
		if (row == null) {
			return;
		}
		// An element added without a key or identifier may still wait for one.
		missingPrimaryKeys.remove(row);
		missingIdentifiers.remove(row);

		try {
			if (row.primaryKey != null) {
				primaryKeys.remove(row.getPrimaryKey());				
			} 

			if (row.getIdentifier() != null) {
				identifiers.remove(row.getIdentifier().toUpperCase());
			} 

		} catch (Exception e) {
			// Errors here are only logged, so the caller still removes the row from the list.
			Logger.errorLog("Exception Caught", e);
		}
	}

	@Override
	public boolean remove(Object row) {
		removeHash((BaseDB) row);
		return super.remove(row);
	}

	@Override
	public void add(int index, BaseDB element) {
		try {
			addHash(element);
		} catch (Exception e) {
			Logger.errorLog("Exception Caught", e);
			throw new RuntimeException(e);
		}
		super.add(index, element);
	}

	public BaseDB getFromIdentifier(String identifier) throws Exception {
		// On a map miss, rows that had no identifier when added are scanned, and the first match
		// moves into the map so the next call hits directly.
		BaseDB db =  identifiers.get(identifier.toUpperCase());
		if (db == null) {
			for (BaseDB e : missingIdentifiers) {
				if (e.getIdentifier() != null && e.getIdentifier().toUpperCase().equals(identifier.toUpperCase())) {
					missingIdentifiers.remove(e);
					identifiers.put(e.getIdentifier().toUpperCase(), e);
					db = e;
					break;
				}
			}
		}
		return db;
	}

	public BaseDB getFromKey(Long key) throws Exception {
		BaseDB db = primaryKeys.get(key);
		if (db == null) {
			// Same promotion as getFromIdentifier, for rows added before their primary key was
			// set.
			for (BaseDB e : missingPrimaryKeys) {
				if (e.getPrimaryKey() == key) {
					missingPrimaryKeys.remove(e);
					primaryKeys.put(key, e);
					db = e;
					break;
				}
			}
		}
		return db;
	}

	public boolean add(BaseDB row, int index) {
		return super.add(row);
	}
}
