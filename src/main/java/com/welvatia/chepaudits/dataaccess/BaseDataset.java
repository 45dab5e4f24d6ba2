package com.welvatia.chepaudits.dataaccess;

import android.database.Cursor;

import com.welvatia.chepaudits.database.BaseDB;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.IBaseValue;

import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A row of a table that is downloaded from the server as a .NET DataSet.
 * 
 * BaseDB reflects over every field declared below it, so this class must declare no instance
 * fields (and no static fields that are not final).
 */
public abstract class BaseDataset extends BaseDB {

	private static final long serialVersionUID = 1L;

	/**
	 * Opens the XML schema of a DataSet and the element of its one table; the table name follows.
	 */
	private static final String DATASET_HEADER = "<xs:schema id=\"NewDataSet\" xmlns=\"\" "
			+ "xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\">"
			+ "<xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\"><xs:complexType>"
			+ "<xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"";
	/**
	 * Per row class: lower-cased name -> its get<Name> method with no parameters.
	 */
	private static final HashMap<Class<?>, HashMap<String, Method>> GETTERS = new HashMap<Class<?>, HashMap<String, Method>>();
	private static final String DATASET_FOOTER = "</xs:sequence></xs:complexType></xs:element>"
			+ "</xs:choice></xs:complexType></xs:element></xs:schema>";

	/**
	 * The start of the schema sent with a cache update: it names this table.
	 */
	public String getDatasetHeader() throws Exception {
		return DATASET_HEADER + getTableName() + "\"><xs:complexType><xs:sequence>";
	}

	/**
	 * The columns listed in the schema; none unless a table names some.
	 */
	public String getDatasetCallColumns() throws Exception {
		return createDatasetCallColumns(null);
	}

	public String getDatasetFooter() throws Exception {
		return DATASET_FOOTER;
	}

	/**
	 * One schema element per {name, type} pair of columns, a list of String[2] such as
	 * {"revision", "int"} where type is an XML Schema type. null (or a String, always null at the
	 * callers) lists no columns.
	 */
	protected String createDatasetCallColumns(Object columns) throws Exception {
		String xml = "";
		if (columns instanceof List) {
			for (Object column : (List<?>) columns) {
				String[] nameAndType = (String[]) column;
				xml += "<xs:element name=\"" + nameAndType[0] + "\" type=\"xs:" + nameAndType[1]
						+ "\" minOccurs=\"0\" />";
			}
		}
		return xml;
	}

	public abstract String getCreateStatement();

	/**
	 * Dropped before the table is reloaded and created again from getIndices afterwards.
	 */
	public String[] getDropIndices() {
		return new String[0];
	}

	public String[] getIndices() {
		return new String[0];
	}

	/**
	 * The row as XML elements for an upload; only tables that are uploaded write any.
	 */
	public String getXML() throws Exception {
		return "";
	}

	/**
	 * A bit column as a number: "true" (any case) or "1" give 1, anything else 0.
	 */
	protected int getIntForBit(String bit) {
		if ("true".equalsIgnoreCase(bit) || "1".equals(bit))
			return 1;
		return 0;
	}

	/**
	 * A date column from the database or from a dataset; null or "" give the null date.
	 */
	protected BaseDate getDate(String s) throws Exception {
		return new BaseDatasetDate(s);
	}

	/**
	 * The value of the field with this name (any case) as text, a date in its screen form, or
	 * null when it has no value.
	 */
	public String getValue(String fieldName) throws Exception {
		Object value = getGetterValue(fieldName);
		if (value instanceof BaseDate)
			return ((BaseDate) value).getDisplayDateTime();
		return value == null ? null : value.toString();
	}

	/**
	 * Column name -> java.sql.Types code as text, in table order, read from the table itself and
	 * kept in TableDefHash. A table that does not exist gives an empty map, which is not kept.
	 */
	@Override
	public HashMap getTableDef(String tableName) throws Exception {
		synchronized (TableDefHash) {
			HashMap<String, Object> tableDef = TableDefHash.get(tableName);
			if (tableDef == null) {
				tableDef = new LinkedHashMap<String, Object>();
				Cursor rs = DBInterface.executeQuery("PRAGMA table_info(" + tableName + ")");
				while (rs.moveToNext()) {
					tableDef.put(rs.getString(rs.getColumnIndex("name")),
							String.valueOf(getSqlType(rs.getString(rs.getColumnIndex("type")))));
				}
				DBInterface.closeResultSet(rs);
				if (tableDef.size() > 0)
					TableDefHash.put(tableName, tableDef);
			}
			return tableDef;
		}
	}

	/**
	 * The java.sql.Types code for a declared column type, by SQLite's own affinity rules, except
	 * that date and time types are told apart from text.
	 */
	private static int getSqlType(String declaredType) {
		String type = declaredType == null ? "" : declaredType.toUpperCase();
		if (type.contains("DATE") || type.contains("TIME"))
			return Types.TIMESTAMP;
		if (type.contains("INT"))
			return Types.INTEGER;
		if (type.contains("CHAR") || type.contains("CLOB") || type.contains("TEXT"))
			return Types.VARCHAR;
		if (type.contains("REAL") || type.contains("FLOA") || type.contains("DOUB"))
			return Types.DOUBLE;
		if (type.contains("DEC") || type.contains("NUM"))
			return Types.NUMERIC;
		return Types.VARCHAR;
	}

	/**
	 * The primary keys already in this table.
	 */
	HashSet<Long> getKeysInDatabase() throws Exception {
		HashSet<Long> keys = new HashSet<Long>();
		Cursor rs = DBInterface.executeQuery("select " + primaryKey + " from " + tableName);
		while (rs.moveToNext()) {
			keys.add(rs.getLong(0));
		}
		DBInterface.closeResultSet(rs);
		return keys;
	}

	/**
	 * Inserts this row as it came from the server, keeping its primary key (insert would give it
	 * a new one). Every value is a parameter of the statement.
	 */
	void insertFromDataset() throws Exception {
		HashMap tableDef = getTableDef(tableName);
		String columns = "";
		String parameters = "";
		ArrayList<Object> values = new ArrayList<Object>();
		Iterator<String> it = tableDef.keySet().iterator();
		while (it.hasNext()) {
			String column = it.next();
			columns += (columns.length() == 0 ? "" : ",") + column;
			parameters += (parameters.length() == 0 ? "?" : ",?");
			Object value = getGetterValue(column);
			// Getters such as QuestionChoices.getChoiceID read the linked row, which may not be
			// loaded here, and give 0; the whole-number field holds the value set from the row.
			java.lang.reflect.Field field = getField(column.substring(0, 1).toLowerCase() + column.substring(1));
			if (value instanceof Number && ((Number) value).longValue() == 0 && field != null
					&& (field.getType() == long.class || field.getType() == int.class)) {
				field.setAccessible(true);
				value = field.get(this);
			}
			values.add(getParameter(value, (String) tableDef.get(column)));
		}
		DBInterface.executeUpdate("insert into " + tableName + " (" + columns + ") values ("
				+ parameters + ")", values.toArray());
	}

	/**
	 * The value of one field or column: its typed getter (get<Name>, any case), else the getters
	 * getDataFromGetter tries. Only that getter is called, unlike getHash, which calls every
	 * getter, and some of them load related rows or need a running screen.
	 */
	private Object getGetterValue(String name) throws Exception {
		HashMap<String, Method> getters;
		synchronized (GETTERS) {
			getters = GETTERS.get(getClass());
			if (getters == null) {
				getters = new HashMap<String, Method>();
				for (Method method : getClass().getMethods()) {
					if (method.getName().startsWith("get") && method.getParameterTypes().length == 0)
						getters.put(method.getName().substring(3).toLowerCase(), method);
				}
				GETTERS.put(getClass(), getters);
			}
		}
		Method getter = getters.get(name.toLowerCase());
		Object value = getter == null ? null : getter.invoke(this);
		if (value == null)
			value = getDataFromGetter(name);
		return value;
	}

	/**
	 * The value bound for a column, following formatValue: numbers default to 0, a date is its
	 * database text or null, and text defaults to "".
	 */
	private static Object getParameter(Object value, String type) throws Exception {
		switch (Integer.valueOf(type)) {
		case Types.INTEGER:
		case Types.DOUBLE:
		case Types.NUMERIC:
			if (value == null || value.toString().length() == 0)
				return "0";
			if (value instanceof IBaseValue)
				return ((IBaseValue) value).getDatabaseValue();
			return value.toString();
		case Types.TIMESTAMP:
			if (value == null || value.toString().trim().length() == 0
					|| (value instanceof BaseDate && ((BaseDate) value).isNull()))
				return null;
			return ((BaseDate) value).getDatabaseDateTime();
		default:
			if (value == null)
				return "";
			if (value instanceof IBaseValue)
				return ((IBaseValue) value).getDatabaseValue();
			return value.toString();
		}
	}
}
