/*
 * Loads SignatureBlobs rows from the local database into BaseList collections. selectAll fills an
 * instance with every row ordered by key, and getAllInstance keeps one such list as a lazily built
 * cache that the key and identifier lookups search. getSignatureBlobsForCalls instead runs a fresh
 * filtered query on each call.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

public class SignatureBlobsList extends BaseList {

	private static final long serialVersionUID = 1L;

	public SignatureBlobsList() throws Exception
	{
		
	}
	
    public void populateList() throws Exception {    	
    	// Populating means loading every row.
    	selectAll();
	}
			
	public void selectAll() throws Exception {	

		String str = "select * from signatureBlobs order by signatureBlobID";

		Cursor rs = DBInterface.executeQuery(str);

		// Each cursor row becomes a new SignatureBlobs filled by populateFromResultSet; the cursor
		// is released after the last row.
		while (rs.moveToNext()) {
			SignatureBlobs signatureBlobs = new SignatureBlobs();
			signatureBlobs.populateFromResultSet(rs);
			list.add(signatureBlobs);
		}
		DBInterface.closeResultSet(rs);
	}
	
	/**
	 * Builds a new list from any query whose columns match the table.
	 */
	private static SignatureBlobsList getSignatureBlobsList(String str) throws Exception {
		SignatureBlobsList list = new SignatureBlobsList();
		Cursor rs = DBInterface.executeQuery(str);
		while (rs.moveToNext()) {
			SignatureBlobs signatureBlobs = new SignatureBlobs();
			signatureBlobs.populateFromResultSet(rs);
			list.add(signatureBlobs);
		}
		DBInterface.closeResultSet(rs);
		return list;
	}

	/**
	 * Returns the last row the query yields, since each row overwrites the previous one, or a
	 * fresh empty SignatureBlobs when it yields none.
	 */
	private static SignatureBlobs getSignatureBlobs(String str) throws Exception {		
		SignatureBlobs signatureBlobs = new SignatureBlobs();
		Cursor rs = DBInterface.executeQuery(str);

		while (rs.moveToNext()) {
			signatureBlobs = new SignatureBlobs();
			signatureBlobs.populateFromResultSet(rs);			
		}
		DBInterface.closeResultSet(rs);
		return signatureBlobs;
	}

	static SignatureBlobsList allInstance;

	 /**
	  * Built and filled on the first call only; synchronized so concurrent first calls load a
	  * single list.
	  */
	 public static synchronized BaseList getAllInstance()
		throws Exception {
		 if (allInstance == null)
		 {
		 allInstance = new SignatureBlobsList();
		 allInstance.selectAll();
		 }
		 
		 return allInstance;
		}

	public static SignatureBlobs getFromIdentifier(String identifier) throws Exception {
		return (SignatureBlobs)getAllInstance().getRow(identifier);
	}

	public static SignatureBlobs getFromKey(int key) throws Exception {
		return (SignatureBlobs)getAllInstance().getRowFromKey(key);
	}
	/**
	 * Queries the table directly, so the result is neither taken from nor added to the cached
	 * list. The call ID is a long, so it enters the SQL as digits.
	 */
	public static SignatureBlobsList getSignatureBlobsForCalls(Calls calls) throws Exception {
		return getSignatureBlobsList(" select * from SignatureBlobs  where "
												+ "  CallID = " + calls.getCallID());
	}
	
}
