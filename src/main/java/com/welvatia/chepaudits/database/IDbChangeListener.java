package com.welvatia.chepaudits.database;

/**
 * Told about inserts, updates and deletes of the rows of one table. BaseDB keeps the listeners
 * per table and also keeps the list returned by getBaseList in step.
 */
public interface IDbChangeListener {

	/**
	 * A listener that returns false is dropped at the next change of its table.
	 */
	boolean stillValid() throws Exception;

	BaseList getBaseList();

	void valueInserted(BaseDB row) throws Exception;

	void valueUpdated(BaseDB row) throws Exception;

	void valueDeleted(BaseDB row) throws Exception;
}
