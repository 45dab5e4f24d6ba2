package com.welvatia.chepaudits.database;

/**
 * A value object that knows how to write itself into a database column.
 */
public interface IBaseValue {

	/**
	 * The value as it goes into the SQL text, without quotes.
	 */
	String getDatabaseValue();
}
