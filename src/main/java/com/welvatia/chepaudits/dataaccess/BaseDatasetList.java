package com.welvatia.chepaudits.dataaccess;

import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.IDbAnythingChangedListener;
import com.welvatia.chepaudits.database.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.SAXParserFactory;

/**
 * A list of the rows of a table that is downloaded from the server.
 */
public abstract class BaseDatasetList extends BaseList {

	private static final long serialVersionUID = 1L;

	/**
	 * Every list class made so far. Each keeps its shared, lazily loaded copy of the whole table
	 * in a static field named allInstance, which resetAllLists clears.
	 */
	private static final HashSet<Class<?>> listClasses = new HashSet<Class<?>>();

	static {
		BaseDB.addDbAnyChangeListener(new AllInstanceUpdater());
	}

	public BaseDatasetList() {
		super();
		synchronized (listClasses) {
			listClasses.add(getClass());
		}
	}

	/**
	 * Forgets the cached list of every table, so the next getAllInstance reads the database again.
	 */
	public static void resetAllLists() throws Exception {
		for (Field allInstance : getAllInstanceFields())
			allInstance.set(null, null);
	}

	/**
	 * The static allInstance field of every list class made so far.
	 */
	private static ArrayList<Field> getAllInstanceFields() {
		ArrayList<Class<?>> classes;
		synchronized (listClasses) {
			classes = new ArrayList<Class<?>>(listClasses);
		}
		ArrayList<Field> fields = new ArrayList<Field>();
		for (Class<?> listClass : classes) {
			try {
				Field allInstance = listClass.getDeclaredField("allInstance");
				allInstance.setAccessible(true);
				fields.add(allInstance);
			} catch (NoSuchFieldException e) {
				// not a shared list
			}
		}
		return fields;
	}

	/**
	 * The shared allInstance lists of the table of row.
	 */
	private static ArrayList<BaseList> getAllInstances(BaseDB row) throws Exception {
		ArrayList<BaseList> lists = new ArrayList<BaseList>();
		for (Field allInstance : getAllInstanceFields()) {
			BaseList list = (BaseList) allInstance.get(null);
			if (list != null && list.getExampleElement() != null
					&& row.getTableName().equalsIgnoreCase(list.getExampleElement().getTableName()))
				lists.add(list);
		}
		return lists;
	}

	/**
	 * Keeps the shared allInstance lists in step with the rows inserted, updated and deleted
	 * through BaseDB, as they are filled by selectAll without a change listener of their own.
	 */
	private static class AllInstanceUpdater implements IDbAnythingChangedListener {

		public void valueInserted(BaseDB row) throws Exception {
			for (BaseList list : getAllInstances(row)) {
				if (list.getRowFromKey(row.getPrimaryKey()) == null)
					list.addMaybe(row);
			}
		}

		public void valueUpdated(BaseDB row) throws Exception {
			for (BaseList list : getAllInstances(row)) {
				list.updateInList(row);
			}
		}

		public void valueDeleted(BaseDB row) throws Exception {
			for (BaseList list : getAllInstances(row)) {
				list.removeFromList(row.getPrimaryKey());
			}
		}
	}

	/**
	 * The SQL after "delete from <table>" that picks the rows removed before a download; "" removes
	 * them all.
	 */
	public String getDeleteCriteria() {
		return "";
	}

	/**
	 * Stores the rows of a downloaded dataset, e.g.
	 * <NewDataSet><Users><UserID>12</UserID>...</Users>...</NewDataSet>: each element below the
	 * root named like the table is a row, and its child elements are the columns (a null column
	 * has no element). The rows keep the server's primary keys, and a row whose key is already in
	 * the table is left out, so the local copy wins. Tables whose rows write themselves (their own
	 * insert) are inserted through it. The rows are not added to this list.
	 */
	public void createListFromDataset(InputStream in) throws Exception {
		final BaseDataset example = (BaseDataset) exampleElement;
		final boolean ownInsert = example.getClass().getMethod("insert").getDeclaringClass() != BaseDB.class;
		final HashSet<Long> keys = ownInsert ? null : example.getKeysInDatabase();

		DefaultHandler handler = new DefaultHandler() {
			private int depth = 0;
			private HashMap<String, String> row = null;
			private StringBuilder text = null;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				depth++;
				if (depth == 2 && getName(localName, qName).equalsIgnoreCase(example.getTableName()))
					row = new HashMap<String, String>();
				else if (depth == 3 && row != null)
					text = new StringBuilder();
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (text != null)
					text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				if (depth == 3 && text != null) {
					row.put(getName(localName, qName).toLowerCase(), text.toString());
					text = null;
				} else if (depth == 2 && row != null) {
					try {
						storeRow(row);
					} catch (Exception e) {
						throw new SAXException("Error storing " + example.getTableName() + " " + row, e);
					}
					row = null;
				}
				depth--;
			}

			private void storeRow(HashMap<String, String> columns) throws Exception {
				BaseDataset element = (BaseDataset) example.getShallowCopy();
				element.setHash(columns);
				if (ownInsert) {
					element.insert();
				} else if (keys.add(element.getPrimaryKey())) {
					element.insertFromDataset();
				} else {
					Logger.debugLog("Keeping the local " + example.getTableName() + " row "
							+ element.getPrimaryKey(), 5);
				}
			}
		};

		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(in), handler);
	}

	/**
	 * The element name without any namespace prefix.
	 */
	private static String getName(String localName, String qName) {
		if (localName != null && localName.length() > 0)
			return localName;
		return qName.substring(qName.indexOf(':') + 1);
	}
}
