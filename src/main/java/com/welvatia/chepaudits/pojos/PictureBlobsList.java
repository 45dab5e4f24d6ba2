/*
 * Loads PictureBlobs rows from the database, either into one lazily built shared cache or through
 * one-off queries. getAllInstance fills the cache through selectAll in ascending id order and
 * serves getFromIdentifier. getFromKey and getPictureBlobsForCalls instead run their own SQL
 * through the two private helpers, so they read the current table contents. getDeleteCriteria
 * supplies the condition for pictures whose call no longer exists.
 */
package com.welvatia.chepaudits.pojos;

import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.database.BaseList;
import com.welvatia.chepaudits.database.DBInterface;

public class PictureBlobsList extends BaseDatasetList {

    private static final long serialVersionUID = 1L;
    static PictureBlobsList allInstance;

    public PictureBlobsList() throws Exception {
        super();
        exampleElement = new PictureBlobs();
    }

    @Override
    public void populateList() throws Exception {
        selectAll();
    }

    public void selectAll() throws Exception {
    	Cursor rs = DBInterface.executeQuery("select * from pictureBlobs order by pictureBlobID");
        while (rs.moveToNext()) {
            PictureBlobs pictureBlobs = new PictureBlobs();
            pictureBlobs.populateFromResultSet(rs);
            list.add(pictureBlobs);            
        }
        DBInterface.closeResultSet( rs);
    }


    private static PictureBlobsList getPictureBlobsList(String sql) throws Exception {
        PictureBlobsList pictureBlobsList = new PictureBlobsList();
        
        Cursor rs = DBInterface.executeQuery(sql);
        while (rs.moveToNext()) {
            PictureBlobs pictureBlobs = new PictureBlobs();
            pictureBlobs.populateFromResultSet(rs);
            pictureBlobsList.add(pictureBlobs);            
        }
        DBInterface.closeResultSet( rs);

        return pictureBlobsList;
    }
    
    private static PictureBlobs getPictureBlobs(String sql) throws Exception {
        PictureBlobs  pictureBlobs = new  PictureBlobs();
        
        Cursor rs = DBInterface.executeQuery(sql);
        // If no row matches, the blank PictureBlobs created above is returned; if several rows
        // match, only the last one read is kept.
        while (rs.moveToNext()) {
             pictureBlobs = new  PictureBlobs();
            pictureBlobs.populateFromResultSet(rs);
        }
        DBInterface.closeResultSet( rs);

        return pictureBlobs;
    }
    public static synchronized BaseList getAllInstance() throws Exception {
        if (allInstance == null) {
            // The list is fully loaded before it is published to allInstance, so if selectAll
            // throws, allInstance stays null and the next call tries the load again.
            PictureBlobsList all = new PictureBlobsList();
            all.selectAll();
            allInstance = all;
        }
        
        return allInstance;
    }

    public static PictureBlobs getFromIdentifier(String identifier) throws Exception{
        return (PictureBlobs) getAllInstance().getRow(identifier);
    }

    public static PictureBlobs getFromKey(int key) throws Exception{
        // Bypasses the cache and queries the table directly; the int key is concatenated into the
        // SQL, so key 5 gives "...where PictureBlobID=5".
        return getPictureBlobs("select * from PictureBlobs where PictureBlobID=" + key);
    }
    
    public static PictureBlobsList getPictureBlobsForCalls(Calls call) throws Exception {
        // Filters by the call's current id, so a null call throws NullPointerException before any
        // SQL runs.
        return getPictureBlobsList(" select * from PictureBlobs "
                + " where "
                + " CallID = " + call.getCallID());
    }

    @Override
    public String getDeleteCriteria() {
       // Matches picture rows whose CallID has no row in Calls, such as pictures left behind after
       // their call was removed.
       return " where CallID not in (select CallID from Calls) " ;
    }

}
