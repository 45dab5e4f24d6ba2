/*
 * Maps record objects to table rows by reflection. Subclasses supply tableName, primaryKey and a
 * table definition mapping each column name to a java.sql.Types code held as a String. From these,
 * this class builds insert, update and delete SQL and runs it through DBInterface. Field values
 * move between the object and a HashMap keyed by lower-cased names: getHash reads them through
 * getters or raw fields, and setHash writes them back through setters or direct assignment. After
 * each insert, update or delete, the per-table listeners and then the global listeners are told.
 * Static maps, keyed by table name, hold the listener lists and the cached field arrays.
 */
package com.welvatia.chepaudits.database;

import android.database.Cursor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.regex.Matcher;

/**
 * This class is inherited by all database tables. It creates, inserts, updates
 * and deletes and validates the database fields so they can run generically.
 * 
 * Setter/getters are needed for NON STRING fields (these have the data in real
 * form)
 */
public abstract class BaseDB implements Serializable {

    protected static final long serialVersionUID = 1L;
    /**
     * Per-table listener lists, shared by every instance and keyed by tableName.
     * addDbChangeListener fills them, and getChangeList creates them lazily.
     */
    static Hashtable<String, ArrayList<IDbChangeListener>> changeListeners = new Hashtable<String, ArrayList<IDbChangeListener>>();
    /**
     * Global listeners, told about every insert, update and delete on any table, without the
     * stillValid check used for per-table listeners.
     */
    static ArrayList<IDbAnythingChangedListener> anyChangeListeners = new ArrayList<IDbAnythingChangedListener>();
    protected static HashMap<String, HashMap<String, /* data Type */Object>> TableDefHash = new HashMap<String, HashMap<String, Object>>();
    /**
     * getInsertStatement writes each key it hands out here, under the table name.
     */
    static HashMap<String, /* Table */Long /* Last Key */> primaryKeyHash = new HashMap<String, Long>();
    /**
     * Cached field arrays keyed by table name rather than by class, so subclasses that report the
     * same table name share one entry.
     */
    private static HashMap<String, Field[]> allFields = new HashMap<String, Field[]>();

    /**
     * setHash sets this from the map's "updatedate" entry, or to a new BaseDate when that entry is
     * absent.
     */
    protected BaseDate updateDate;
    /**
     * Passed as the argument array to zero-argument getters; Method.invoke treats null as no
     * arguments.
     */
    Object[] nullObject = null;
    protected String tableName = null;
    /**
     * Used verbatim in the SQL. getPrimaryKey and setPrimaryKey also turn it into a field name by
     * lower-casing its first letter, so "AuditId" maps to the field auditId.
     */
    protected String primaryKey = null;

    private void delete(long primKey) throws Exception {

        // The key is appended as a bare number, e.g. "delete from audit where AuditId = 42".
        String sql = "delete from " + tableName + " where " + primaryKey
                + " = " + primKey;

        DBInterface.executeUpdate(sql);
    }

    /**
     * the method to insert the data into the database
     * 
     * @return long
     * @throws Exception
     */
    private long insert(HashMap<String, Object> Data) throws Exception {

        DBInterface.executeUpdate(getInsertStatement(Data));
        return getPrimaryKey();

    }

    /*
     * Returns the insert statement for this record without executing it
     */
    public String getInsertStatement() throws Exception {

        // getHash snapshots the non-null field values. The following setHash copies the assigned
        // key and update date from Data back into the fields, so the object matches the returned
        // statement even though nothing is executed.
        HashMap<String, Object> Data = getHash();
        String insertStatement = getInsertStatement(Data);
        setHash(Data);
        return insertStatement;
    }

    protected String getInsertStatement(HashMap<String, Object> Data)
            throws Exception {

        // A time-stamped date is placed in Data, so the updatedate column always gets the current
        // time and any value already in the hash is replaced.
        BaseDate updateDateTemp = new BaseDate();
        updateDateTemp.setTimeNeeded(true);
        Data.put("updatedate", updateDateTemp);

        String sqlCommand = "insert into " + tableName + " (";
        String colName = ""; // Variable to store the names of the columns to be
                             // added.
        String colData = " values ("; // Variable to store the Data to be
                                      // inserted into the DB.
        String sep = "";
        long nextKeyValue = 0;

        // The key column comes first, followed by the rest. For example, if the table's largest
        // AuditId is 41, the statement starts "insert into audit (AuditId" with values "(42". With
        // an empty primaryKey, no key column is written.
        if (primaryKey.length() > 0) {
            colName = primaryKey;
            nextKeyValue = getKeyValue(); // Get the next available key value.
            primaryKeyHash.put(tableName, nextKeyValue);
            colData += nextKeyValue; // Add the Data for the column.
            // Stored under the lower-cased name so that the column loop and setHash, which both
            // look up lower-case keys, find the new key.
            Data.put(primaryKey.toLowerCase(), nextKeyValue);
            sep = ",";
        }

        HashMap tabDef = getTableDef(tableName);

        Iterator<String> it = tabDef.keySet().iterator();

        String key, colType;
        Object getterDataToAdd;

        while (it.hasNext()) {

            key = it.next();
            colType = (String) tabDef.get(key);

            // The key column was already written above, so it is skipped here to avoid naming it
            // twice.
            if (key.equalsIgnoreCase(primaryKey))
                continue;

            // Get the Data to add
            if (Data.get(key.toLowerCase()) != null) {
                getterDataToAdd = Data.get(key.toLowerCase());
            } else
                getterDataToAdd = getDataFromGetter(key);

            // Every non-key column in the definition is written, even when no value is found;
            // formatValue then writes 0, null or '' according to the column type.
            colName += sep + key;
            try {
                colData += sep + formatValue(getterDataToAdd, colType);
                sep = ",";
            } catch (Exception e) {
                Logger.errorLog("problem Formatting Data - " + key + " "
                        + getterDataToAdd + " " + colType, e);
                throw e;
            }

        }

        // Put the command together.
        // and make it complete by adding the two parts together.
        sqlCommand += colName + ")" + colData + ")";
        // Also stores the key as a String under primaryKey's own spelling. When primaryKey is
        // already all lower case, this replaces the Long stored earlier.
        Data.put(primaryKey, String.valueOf(nextKeyValue));
        return sqlCommand;
    }

    /**
     * gets the key for the next record
     * 
     * @return long
     * @throws Exception
     */
    public long getKeyValue() throws Exception {
        long retVal = 1;

        Cursor rs = null;

        // On an empty table, max(...) is NULL, so getString returns null and the key stays at its
        // default of 1. With keys 1, 2 and 5, the query yields 6.
        rs = DBInterface.executeQuery("select max(" + primaryKey
                + ") + 1 from " + tableName);
        rs.moveToFirst();
        if (rs != null && !rs.isAfterLast() && rs.getString(0) != null) {
            retVal = rs.getInt(0);
        } // We didnt get a value so just default to 1.

        DBInterface.closeResultSet(rs);
        return retVal;
    }

    protected Object getDataFromGetter(String key)
            throws IllegalArgumentException, IllegalAccessException,
            InvocationTargetException {
        Object getterDataToAdd = null;
        Method getterUsed = null;
        // Tries the String-form getter first, then the plain getter: for key "auditDate" these are
        // getStrAuditDate, then getAuditDate. Only public methods are found by getMethod. The rest
        // of the key keeps its case, so "AUDITID" looks for getStrAUDITID. The result is null when
        // neither getter exists.
        String getterName = "getStr" + key.substring(0, 1).toUpperCase()
                + key.substring(1);
        try {
            getterUsed = getClass().getMethod(getterName, null);
            getterDataToAdd = getterUsed.invoke(this, nullObject);
        } catch (NoSuchMethodException e) {
            // not a problem!
        }
        if (getterUsed == null) {
            getterName = "get" + key.substring(0, 1).toUpperCase()
                    + key.substring(1);
            try {
                getterUsed = getClass().getMethod(getterName, null);
                getterDataToAdd = getterUsed.invoke(this, nullObject);
            } catch (NoSuchMethodException e) {
                // not a problem!
            }
        }
        return getterDataToAdd;
    }

    /**
     * the method to update a record
     * 
     * @throws Exception
     */
    protected void update(HashMap<String, Object> Data) throws Exception {

        Data.put("updatedate", new BaseDate());

        String sqlStatement = "update " + tableName + " set ";
        String key, colType;
        String PKval = null;
        HashMap tabDef = getTableDef(tableName);
        Object getterDataToUpdate = null;


        String sep = "";
        Iterator<String> it = tabDef.keySet().iterator();

        while (it.hasNext()) {
            key = it.next();
            colType = (String) tabDef.get(key);

            // See if Primary Key
            if (key.equalsIgnoreCase(primaryKey)) {
                if (Data.get(key.toLowerCase()) == null) {

                    getterDataToUpdate = getDataFromGetter(key);
                    if (getterDataToUpdate == null)
                        throw new Exception("Primary Key - Column " + key
                                + " does not exist in the dataset");
                    else
                        PKval = getDataFromGetter(key).toString();

                } else {
                    PKval = Data.get(key.toLowerCase()).toString();
                }
            } else { // Not Primary Key. Get the Data to add and if it is not
                     // null
                     // Add the Data to the sqlStatement.

                if (Data.get(key.toLowerCase()) == null) {

                    getterDataToUpdate = getDataFromGetter(key);
                } else
                    getterDataToUpdate = Data.get(key.toLowerCase());
                // Columns with no hash entry and no getter value are left out, so their stored
                // contents stay unchanged. For example, with only name and updatedate set, the
                // statement becomes "update audit set name='A',updatedate=... where AuditId=42".
                if (getterDataToUpdate != null) {
                    sqlStatement += sep
                            + key
                            + "="
                            + formatValue(getterDataToUpdate, // Data
                                    colType // ColType
                            );
                    sep = ",";
                }
            }
        }

        sqlStatement = sqlStatement + " where " + primaryKey + "=" + PKval;

        DBInterface.executeUpdate(sqlStatement);

    }

    /**
     * Gets the Data to be inserted in the DB.
     * 
     * @param Data
     * @param Type
     * @return
     * @throws Exception
     */
    public static String formatValue(Object Data, String Type) throws Exception {
        String sRet = null;

        // Type must be the decimal text of a java.sql.Types code; a non-numeric string makes
        // Integer.valueOf throw NumberFormatException.
        switch (Integer.valueOf(Type)) {

        case Types.BIGINT:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER: {
            // Numbers are written unquoted, and a null or empty value becomes 0. IBaseValue
            // objects supply their own database text, so a value of 7 is written as 7.
            if (Data == null || Data.toString().length() == 0)
                sRet = new String("") + new String("0");
            else {
                if (Data instanceof IBaseValue)
                    sRet = new String("") + ((IBaseValue) Data).getDatabaseValue();
                else
                    sRet = new String("") + Data;
            }
            break;
        }

        case Types.TIMESTAMP:
        case Types.DATE:
        case Types.TIME: {

            BaseDate d = null;

            if (Data instanceof BaseDate)
                d = (BaseDate) Data;
            // A null, blank or date-less value becomes the SQL literal null. Any other value must
            // be a BaseDate and is written quoted in getDatabaseDateTime form.
            if (Data == null || "".equals(Data) || " ".equals(Data)
                    || (d != null && d.getDate() == null)
                    || Data.toString().length() == 0) {

                sRet = new String("") + new String("null");
            } else
                sRet = "'" + ((BaseDate) Data).getDatabaseDateTime() + "'";
            break;
        }
        case Types.VARCHAR:
        default:
            // Text is quoted with single quotes doubled, so O'Neil becomes 'O''Neil'. A null value
            // is written as the empty string ''.
            if (Data == null)
                sRet = new String("") + new String("''");
            else {
                String val = Data.toString();
                if (Data instanceof IBaseValue)
                    val = ((IBaseValue) Data).getDatabaseValue();
                // double up quotes; SQLite keeps backslashes as they are
                sRet = "'" + val.replaceAll("'", "''") + "'";
            }
            break;
        }
        return sRet;
    }

    /**
     * Saves the results from the Cursor Query into a HashMap for later use
     * 
     * @param rs
     * @return HashMap<String, Object>
     * @throws Exception
     */
    protected HashMap<String, Object> makeHashMap(Cursor rs)
            throws Exception {

        String key = "", value = "";
        int j = 1;

        HashMap<String, Object> hash = new HashMap<String, Object>();
        try {
            // Reads only the row the cursor is on, so the caller must have moved it to a row. Each
            // column is read as a trimmed String under its lower-cased name.
            for (j = 0; j < rs.getColumnCount(); j++) {
                key = rs.getColumnName(j);
                value = rs.getString(j);
                // SQL NULL columns are left out of the map, so setHash leaves the matching fields
                // at their current values.
                if (value != null) {
                    if (value instanceof String)
                        value = value.trim();
                    hash.put(key.toLowerCase(), value);
                }
            }
        } catch (Exception e) {
            Logger.errorLog("Error Setting column " + j + " - " + key + " to "
                    + value + "\n" + e.getMessage(), e);
            throw e;
        }
        return hash;
    }

    /**
     * Builds a HashMap of this object's non-final field values, keyed by the
     * lower-cased field name, using getters where they exist
     * 
     * @return HashMap<String, Object>
     * @throws Exception
     */
    protected HashMap<String, Object> getHash() throws Exception {

        HashMap<String, Object> hash = new HashMap<String, Object>();
        String key = "";
        Object value = null;
        Method getter = null;
        Field fields[] = getAllFields();

        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];

            // Final fields are never copied, and the same rule applies in setHash. Only fields of
            // subclasses are examined, because getAllFields stops at BaseDB.
            if (Modifier.isFinal(field.getModifiers())) {
                Logger.debugLog("field " + field.getName()
                        + "not included in hash as is final",
                        3);
                continue;
            }

            field.setAccessible(true);
            key = field.getName();
            // A public getX is preferred over the raw field. If there is no getter, or the getter
            // returns null, the field's own value is read instead.
            String getterName = "get"
                    + key.substring(0, 1).toUpperCase() + key.substring(1);

            try {
                getter = getClass().getMethod(getterName, null);
            } catch (NoSuchMethodException e1) {
                getter = null;
            }

            try {
                if (getter != null) {
                    value = getter.invoke(this, nullObject);
                } else
                    value = null;
            } catch (InvocationTargetException e) {

                Logger.errorLog(" getter exists but something wrong "
                        + getterName + " :" + null + "\n", null);
                throw e;
            }
            if (value == null) {
                value = field.get(this);
            }

            // Null values are dropped, so the hash holds only fields that have a value.
            if (value == null)
                continue;

            hash.put(key.toLowerCase(), value);

        }
        return hash;
    }

    /**
     * Sets the data of this object based on a HashMap. It uses setters if
     * possible
     * 
     * @param h
     */
    public void setHash(HashMap h) throws Exception {
        String key = "", setterName = "";
        Object value = null;
        Method setter = null;

        try {
            Field[] fields = getAllFields();

            for (int i = 0; i < fields.length; i++) {

                if (Modifier.isFinal(fields[i].getModifiers())) {
                    Logger.debugLog("field " + fields[i].getName()
                            + "not set as is final", 2);
                    continue;
                }

                String name = fields[i].getName();
                key = name.toLowerCase();
                // Only fields whose lower-cased name appears in the map are touched; all other
                // fields keep their values.
                value = h.get(key);
                if (value == null)
                    continue;

                setter = null;
                // First looks for setX taking exactly the value's runtime class. getMethod does
                // not unbox, so a Long value does not match setX(long), and a String from a cursor
                // only matches setX(String).
                setterName = "set" + name.substring(0, 1).toUpperCase()
                        + name.substring(1);
                try {
                    setter = getClass().getMethod(setterName,
                            new Class[] { value.getClass() });
                    setter.invoke(this, new Object[] { value });
                } catch (NoSuchMethodException e) {
                    // not a problem
                    Logger.debugLog(value.getClass().toString(), 5);
                } catch (InvocationTargetException e) {
                    Logger.errorLog(" setter exists but something wrong "
                            + setterName + " :" + name + " :" + value + ":"
                            + setter.toGenericString() + ":"
                            + value.getClass() + "\n", e);
                    Logger.errorLog("Error invocating", e.getCause());
                    throw e;
                }

                // If no setter matched and the value is a Long, setX(Integer) is tried with the
                // value narrowed by intValue.
                if (setter == null && value.getClass() == Long.class) {
                    try {
                        setter = getClass().getMethod(setterName,
                                new Class[] { Integer.class });
                        setter.invoke(this, new Object[] { ((Long) value)
                                .intValue() });
                    } catch (NoSuchMethodException e) {
                        // not a problem
                        Logger.debugLog(" not using setter as doesnt exist "
                                + e.getMessage(), 5);
                    } catch (InvocationTargetException e) {
                        Logger.errorLog(" setter exists but something wrong "
                                + setterName + " :" + name + " :" + value
                                + "\n", e);
                        Logger.errorLog("Error invocating", e.getCause());
                        throw e;
                    }
                }
                // Next, setStrX(String) is tried with the value's text. A failure inside it is
                // only logged, and because setter is then non-null, no direct field assignment
                // follows.
                if (setter == null) {
                    setterName = "setStr"
                            + name.substring(0, 1).toUpperCase()
                            + name.substring(1);
                    try {
                        setter = getClass().getMethod(setterName,
                                new Class[] { new String().getClass() });
                        setter.invoke(this, new Object[] { value.toString() });
                    } catch (NoSuchMethodException e) {
                        // not a problem
                        Logger.debugLog(
                                " not using String setter as doesn't exist "
                                        + e.getMessage(), 5);
                    } catch (InvocationTargetException e) {
                        Logger.informationLog(" invocation failed - probably nullpointer for " + this.getTableName() + ":" + name +":" + value +":" +e.getMessage()+e);
                    }
                }

                // As the last resort, the field is assigned directly. Primitive long fields get
                // the value's text parsed, so "42" read from a cursor becomes 42L.
                if (setter == null) {
                    fields[i].setAccessible(true);

                    if (fields[i].getType() == Long.TYPE) {
                        Long l = new Long(value.toString());
                        fields[i].set(this, l);
                    } else
                        fields[i].set(this, value);
                }
            }
            // updatedate is handled apart from the field loop, because updateDate is declared in
            // BaseDB and getAllFields does not collect it.
            value = h.get("updatedate");
            if (value == null)
                updateDate = new BaseDate();
            else
                updateDate = new BaseDate(value.toString());
        } catch (Exception e) {
            Logger.errorLog(" error setting " + key + " to " + value, e);
            // Any failure is rethrown as a plain Exception whose message names the last key and
            // value tried.
            throw new Exception(" error setting " + key + " to " + value + "-"
                    + e.toString());
        }
    }

    private Field[] getAllFields() { // collects the declared fields of every
                                     // class below BaseDB, cached per table
        Field[] existingFields = allFields.get(getTableName());
        if (existingFields == null) {

            // Walks from the runtime class up to, but not including, BaseDB, collecting declared
            // fields of every visibility. The subclass's own fields come first.
            ArrayList<Field> fieldsAL = new ArrayList<Field>();
            Class<? extends Object> objType = getClass();
            while (objType != BaseDB.class) {
                Field[] temp = objType.getDeclaredFields();
                for (int i = 0; i < temp.length; i++)
                    fieldsAL.add(temp[i]);
                objType = objType.getSuperclass();
            }

            existingFields = fieldsAL.toArray(new Field[0]);
            allFields.put(getTableName(), existingFields);
        }
        return existingFields;
    }

    public Field getField(String key) {
        Field fields[] = getAllFields();
        Field toRet = null;
        for (int i = 0; i < fields.length; i++) {
            // Matches the name exactly, including case. When a name repeats on several class
            // levels, the last match, the one nearest BaseDB, is returned. The result is null when
            // nothing matches.
            if (fields[i].getName().equals(key))
                toRet = fields[i];
        }
        return toRet;
    }

    public void insert() throws Exception {

        HashMap<String, Object> data = getHash();

        // insert assigns the key and update date into data, and setHash then copies them into the
        // fields. Only after that are listeners told, so they see the new key.
        insert(data);
        setHash(data);
        afterInsert();

    }

    /**
     * Notifies the change listeners that this record has been inserted. This
     * allows changes to propagate through the system
     * 
     * @throws Exception
     */
    public void afterInsert() throws Exception {

        Iterator<IDbChangeListener> it = getChangeIterator();
        ArrayList<IDbChangeListener> remove = new ArrayList<IDbChangeListener>();

        while (it.hasNext()) {
            IDbChangeListener element = it.next();
            if (!element.stillValid()) {
                remove.add(element);
            } else {

                // A listener's list gets this record only if it holds no row with the same key, so
                // a record that is already present is not added twice.
                if (element.getBaseList().getRowFromKey(getPrimaryKey()) == null)
                    element.getBaseList().addMaybe(this);

                element.valueInserted(this);

            }
        }

        // Invalid listeners are removed only after iterating, because removing from the ArrayList
        // while its iterator is in use would throw ConcurrentModificationException.
        getChangeList().removeAll(remove);

        Iterator<IDbAnythingChangedListener> anyIt = getAnyChangeList().iterator();
        while (anyIt.hasNext()) {
            IDbAnythingChangedListener element = anyIt.next();
            element.valueInserted(this);
        }
    }

    /**
     * Iterates over the change listeners registered for this table
     * 
     * @return Iterator<IDbChangeListener>
     */
    protected Iterator<IDbChangeListener> getChangeIterator() {
        return getChangeList().iterator();
    }

    private ArrayList<IDbChangeListener> getChangeList() {
        ArrayList<IDbChangeListener> changeList = changeListeners.get(tableName);
        if (changeList == null) {
            // Creating and storing an empty list lets callers iterate and remove without null
            // checks.
            changeList = new ArrayList<IDbChangeListener>();
            changeListeners.put(tableName, changeList);
        }
        return changeList;
    }

    private ArrayList<IDbAnythingChangedListener> getAnyChangeList() {
        return anyChangeListeners;
    }

    public void update() throws Exception {

        // Runs every validateX(ValidationList) method first. An exception thrown by any of them
        // stops the update before any SQL is built.
        validate();

        update(getHash());

        Iterator<IDbChangeListener> it = getChangeIterator();
        ArrayList<IDbChangeListener> remove = new ArrayList<IDbChangeListener>();

        while (it.hasNext()) {
            IDbChangeListener element = it.next();
            if (!element.stillValid()) {
                remove.add(element);
            } else {
                element.valueUpdated(this);
            }
        }

        getChangeList().removeAll(remove);

        Iterator<IDbAnythingChangedListener> anyIt = getAnyChangeList().iterator();
        while (anyIt.hasNext()) {
            IDbAnythingChangedListener element = anyIt.next();
            element.valueUpdated(this);
        }

    }

    public long getPrimaryKey() throws Exception {
        long key = 0;
        String fieldName = primaryKey.substring(0, 1).toLowerCase()
                + primaryKey.substring(1);
        Field f = getField(fieldName);
        f.setAccessible(true);
        // The field must hold a Number, which is widened to long, so int and long key fields both
        // work.
        key = (((Number) f.get(this)).longValue());

        return key;
    }

    public void setPrimaryKey(long pk) throws Exception {
        String fieldName = primaryKey.substring(0, 1).toLowerCase()
                + primaryKey.substring(1);
        Field f = getField(fieldName);
        f.setAccessible(true);
        // pk is boxed as a Long, so the key field must accept a long value.
        f.set(this, pk);
    }

    public void populateFromResultSet(Cursor rs) throws Exception {
        Logger.timingLog("Making Hashmap");
        // Turns the cursor's current row into a lower-cased map, then writes it into the fields.
        HashMap<String, Object> hash = makeHashMap(rs);
        Logger.timingLog("Setting Hash");

        setHash(hash);

        Logger.timingLog("Copying");

    }

    /**
     * the method to delete a record
     * 
     * @throws Exception
     *             if field doesnt exist
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     */
    public void delete() throws Exception {

        long primKey = 0;

        // The key is read from a public getStrX getter and parsed as a long when that getter
        // exists. Otherwise it is read from the public field named exactly primaryKey, which must
        // hold a Long.
        String getterName = "getStr"
                + primaryKey.substring(0, 1).toUpperCase()
                + primaryKey.substring(1);
        Method getterUsed = null;
        Class<? extends Object> thisClass = this.getClass();
        String primKeyAsString = null;
        try {
            getterUsed = getClass().getMethod(getterName, null);
        } catch (NoSuchMethodException e) {
        }
        if (getterUsed != null) {
            primKeyAsString = (String) getterUsed.invoke(this, nullObject);
            primKey = new Long(primKeyAsString).longValue();
        } else {
            primKey = ((Long) thisClass.getField(primaryKey).get(this))
                    .longValue();
        }

        delete(primKey);

        Iterator<IDbChangeListener> it = getChangeIterator();
        ArrayList<IDbChangeListener> remove = new ArrayList<IDbChangeListener>();

        while (it.hasNext()) {
            IDbChangeListener element = it.next();
            if (!element.stillValid()) {
                remove.add(element);
            } else {
                // Each valid listener first drops the row with this key from its list and is then
                // told about the deletion.
                element.getBaseList().removeFromList(getPrimaryKey());
                element.valueDeleted(this);
            }

        }
        getChangeList().removeAll(remove);

        Iterator<IDbAnythingChangedListener> anyIt = getAnyChangeList().iterator();
        while (anyIt.hasNext()) {
            IDbAnythingChangedListener element = anyIt.next();
            element.valueDeleted(this);
        }

    }

    /**
     * Method to validate all the fields from a database table. The method calls
     * every public method whose name begins with validate and which takes a
     * single ValidationList, collecting the results in that list
     * 
     * @throws Exception
     */
    public ValidationList validate() throws Exception {

        // Collects the results of all the validate methods
        ValidationList valList = new ValidationList();

        Object[] args = { valList };

        Method[] methods = getClass().getMethods();
        Method method = null;
        Class[] parDef = null;

        for (int i = 0; i < methods.length; i++) {
            method = methods[i];
            parDef = method.getParameterTypes();
            // getMethods returns public methods, inherited ones included, in no fixed order, so
            // validators must not depend on running in sequence. validate itself takes no
            // parameters and is therefore never picked up.
            if (method.getName().startsWith("validate") && parDef.length == 1
                    && parDef[0].getName().contains("ValidationList")) {
                method.invoke(this, args);
            }
        }

        return valList;
    }

    /**
     * get the name of the table being inserted/updated
     * 
     * @return String tableName
     */
    public String getTableName() {
        return tableName;
    }

    public BaseDate getUpdateDate() {
        return updateDate;
    }

    /**
     * Adds a listener for changes to any database table
     * 
     * @param listener
     */
    public static void addDbAnyChangeListener(
            IDbAnythingChangedListener listener) {
        anyChangeListeners.add(listener);
    }

    /**
     * Adds a listener for database table changes
     * 
     * @param listener
     */
    public static void addDbChangeListener(IDbChangeListener listener,
            BaseDB baseDb) {
        // baseDb serves only to supply the table name. Adding the same listener twice registers it
        // twice.
        if (baseDb == null){
            Logger.debugLog("Not adding change listener as no example element "
                    + listener.getBaseList(), 5);
            return;
        }
        Logger.debugLog("Adding change listener " + listener.getBaseList(), 5);
        ArrayList<IDbChangeListener> changeList = changeListeners
                .get(baseDb.tableName);
        if (changeList == null) {
            changeList = new ArrayList<IDbChangeListener>();
            changeListeners.put(baseDb.tableName, changeList);
        }
        changeList.add(listener);
    }

    /**
     * Removes a Change Listener from the list
     * 
     * @param listener
     */
    public static void removeDbAnyChangeListener(
            IDbAnythingChangedListener listener) {
        anyChangeListeners.remove(listener);
    }

    /**
     * Removes a Change Listener from the list
     * 
     * @param listener
     */
    public static void removeDbChangeListener(IDbChangeListener listener,
            BaseDB baseDb) {
        ArrayList<IDbChangeListener> changeList = changeListeners
                .get(baseDb.tableName);
        if (changeList == null) {
            return;
        }
        // Removes one registration of the listener; nothing happens if it is not registered.
        changeList.remove(listener);

    }

    /**
     * This method is used to create a document from an
     * BaseDB object and a document template
     * A String is returned which can be used to create a document
     * 
     * @param template
     * @return String
     * @throws Exception
     */
    public String getDocumentFromTemplate(File template) throws Exception {
        BufferedReader in = null;
        try {

            // Store the data in a HashMap.
            HashMap Data = getHash();

            // Open up a file reader for the file.
            in = new BufferedReader(new FileReader(template));

            // Read the first line.
            String sLine = in.readLine();
            String document = "";

            // Make sure the line is not empty.
            while (sLine != null) {

                // Search through the HashMap for variables.
                Iterator keys = Data.keySet().iterator();
                String key;
                // Every "#key#" in the line is replaced by the value's text. Keys are lower-cased
                // field names, so placeholders must be written in lower case: "Auditor: #name#"
                // becomes "Auditor: Ann". quoteReplacement keeps $ and \ in values literal.
                while (keys.hasNext()) {
                    key = (String) keys.next();
                    sLine = sLine.replaceAll("#" + key + "#", Matcher
                            .quoteReplacement(Data.get(key).toString()));
                }

                // Append the line to the document.
                document += sLine + "\n";

                sLine = in.readLine();
            }
            return document;
        } catch (Exception e) {

            Logger.errorLog("error creating document - using template "
                    + template, e);
            throw e;

        } finally {
            if (in != null)
                in.close();
        }
    }

    public String getStrUpdateDate() throws ParseException {
        // Follows the getStr naming that getDataFromGetter looks for, giving the update date in
        // database date-time form.
        return updateDate.getDatabaseDateTime();

    }

    public BaseDB cloneIt() throws Exception {
        // The copy comes from the no-argument constructor, so tableName, primaryKey and
        // updateDate, which live in BaseDB and are not collected by getAllFields, come from that
        // constructor.
        BaseDB copy = getShallowCopy();
        Field[] fields = getAllFields();
        for (int i = 0; i < fields.length; i++) {
            fields[i].setAccessible(true);
            try {
                // Values are copied by reference, so mutable objects such as a BaseDate are shared
                // between the original and the copy. Any field the set call rejects keeps the
                // value the new instance gave it.
                fields[i].set(copy, fields[i].get(this));
            } catch (IllegalArgumentException e) {
                // it happens
            } catch (IllegalAccessException e) {
                // it happens
            }
        }
        return copy;

    }

    public boolean hasChanged(BaseDB other) throws Exception {
        if (other.equals(this)) {
            return true;
        }
        return false;
    }

    public void refreshFromDatabase() throws Exception {
        // Reloads the stored row by key. Columns that are NULL in the database leave their fields
        // unchanged, because makeHashMap omits them.
        Cursor rs = DBInterface.executeQuery("select * from " + tableName
                + " where " + primaryKey + " = " + getPrimaryKey());
        rs.moveToFirst();
        this.populateFromResultSet(rs);
        DBInterface.closeResultSet(rs);
    }
    
    public String getIdentifier() throws Exception {
        // The key as a decimal string, e.g. "42".
        return new Long(getPrimaryKey()).toString();
    }

    public boolean isCreated() throws Exception {
        // With no key column, or a key field still at 0, the record counts as not yet in the
        // database.
        if (primaryKey == null)
            return false;
        if (getPrimaryKey() == 0)
            return false;
        return true;
    }

    public BaseDB getShallowCopy() throws Exception {
        // Needs a public no-argument constructor on the runtime class.
        return getClass().newInstance();
    }

    public boolean equals(BaseDB other) throws Exception {
        // This overloads Object.equals rather than overriding it, and compares only the primary
        // keys.
        return this.getPrimaryKey() == other.getPrimaryKey();

    }

    public HashMap getTableDef() throws Exception {
        return getTableDef(getTableName());
    }
    public HashMap getTableDef(String tableName) throws Exception {
        // Returns null here. insert and update iterate the result's keys and cast each value to
        // String, so a subclass override must return the column-name to Types-code map.
        return null;
    }
}
