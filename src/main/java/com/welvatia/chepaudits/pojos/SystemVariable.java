/*
 * Stores named string settings in a SystemVariables table with an int key, a name and a value.
 * Unlike the other row classes it writes its own SQL. getValue reads one value by name,
 * addVariable inserts or updates by name depending on whether getValue found a row, and
 * removeVariable deletes by name. Names and values pass through quote before being embedded in SQL
 * text.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.database.DBInterface;

import java.sql.SQLException;

public class SystemVariable {

	private static final long serialVersionUID = 1L;
	int systemVariableID=0;
	String name="";
	String value="";

	
	public static final String SYSTEM_VARIABLE_I_D = "System Variable I D";
	public static final String NAME = "Name";
	public static final String VALUE = "Value";

	/**
	 * Overloads rather than overrides Object.equals, so equals(Object) and collections still
	 * compare identity; this method matches by ID alone.
	 */
	public boolean equals(SystemVariable other) {
		return (this.getSystemVariableID() == other.getSystemVariableID());
	}
	
	public SystemVariable() {
		
	}

	/**
	 * The name serves as the identifier, and setIdentifier writes the same field.
	 */
	public String getIdentifier()  {
		return getName();
	}
	public void setIdentifier(String identifier)  {
		name = identifier;
	}
	public void setSystemVariableID(int psystemVariableID) {
		systemVariableID = psystemVariableID;
	}

	public int getSystemVariableID() {
		return systemVariableID;
	}

	public String getStrSystemVariableID() {
		return Integer.toString(systemVariableID);
	}

	public void setStrSystemVariableID(String psystemVariableID) {
		// Integer.valueOf throws NumberFormatException on empty or non-numeric text.
		systemVariableID = Integer.valueOf(psystemVariableID).intValue();
	}

	

	public void setName(String pname) {
		name = pname;
	}

	public String getName() {
		return name;
	}

	

	public void setValue(String pvalue) {
		value = pvalue;
	}

	public String getValue() {
		return value;
	}
	
	/**
	 * Any exception, including one for a table that already exists, is swallowed, so this can run
	 * at every start without throwing.
	 */
	public static void createTable() {
		try {
			DBInterface.executeUpdate(getCreateStatement());
		} catch (Exception e) {
			
		}
	}

	// Escapes single quotes so the value can be embedded in an SQL string literal
	private static String quote(String str) {
		return str == null ? null : str.replace("'", "''");
	}
	
	/**
	 * With no matching row, reading the cursor throws. That is caught, and null is returned. The
	 * cursor is closed either way.
	 */
	public static String getValue(String name) throws Exception {
		Cursor rs = DBInterface.executeQuery("select * from SystemVariables where Name = '" + quote(name) + "'");
		SystemVariable sv = new SystemVariable();
		rs.moveToFirst();
		try {
			sv.populateFromResultSet(rs);
	    	} catch (Exception e) {System.err.println(e);
	    	return null;
		} finally {
			DBInterface.closeResultSet(rs);
		}
		return sv.getValue();	
    }
	
	public static void addVariable(String pname, String pvalue) throws Exception
	{
		SystemVariable sv = new SystemVariable();
		// Fields are set directly and systemVariableID stays 0, so every row created here is
		// inserted with ID 0.
		sv.name = pname;
		sv.value = pvalue;
		// Only a missing row takes the insert path. A stored one, even with an empty value, is
		// updated by name.
		if (getValue(pname) == null)
		{
		  sv.insert();
		}
 	    else
		{
 		  sv.update();
		}
    }
	
	/**
	 * Package-private; deletes every row with that name, or none when it is absent.
	 */
	static void removeVariable(String pname) throws Exception
	{
		DBInterface.executeUpdate("delete from SystemVariables where Name = '" + quote(pname) + "'");    	
    }


	
	/**
	 * Reads columns by position, 0 ID, 1 Name, 2 Value, matching the column order in
	 * getCreateStatement.
	 */
	public void populateFromResultSet(Cursor rs) throws SQLException {		
		this.setSystemVariableID(rs.getInt(0));		
		this.setName(rs.getString(1));		
		this.setValue(rs.getString(2));
		
	}
	
	/**
	 * Matches every row with this name and writes only the value; the ID column is left as stored.
	 */
	public void update() throws Exception {
        DBInterface.executeUpdate("update SystemVariables set " + VALUE + " = " + "'" + quote(value) + "'"
                + " where " + NAME + " = " + "'" + quote(name) + "'");
	}
	
	/**
	 * Values are listed with no column names, so they must follow the ID, Name, Value order of the
	 * table.
	 */
	public void insert() throws Exception {
        DBInterface.executeUpdate("insert into SystemVariables "
                + " values "
                + "(" + systemVariableID + "," +
                		 			"'" + quote(name) + "'," +
                		 			"'" + quote(value) + "'" +
                		 			")");
	}

	
	/**
	 * The column order here fixes the positions that insert and populateFromResultSet rely on.
	 */
	public static String getCreateStatement()
	{
		return "CREATE TABLE SystemVariables ( " +  
					  " SystemVariableID int not null, " + 
                	  "Name nvarchar(128) NOT NULL," + 
					  "Value nvarchar(128) NOT NULL ); ";
	}

}
