package com.welvatia.chepaudits.database;

/**
 * Told about inserts, updates and deletes of rows of any table.
 */
public interface IDbAnythingChangedListener {

	void valueInserted(BaseDB row) throws Exception;

	void valueUpdated(BaseDB row) throws Exception;

	void valueDeleted(BaseDB row) throws Exception;
}
