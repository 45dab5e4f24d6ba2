package com.welvatia.chepaudits.database;

import android.content.Context;
import android.database.Cursor;

import com.welvatia.chepaudits.dataaccess.BaseDataset;
import com.welvatia.chepaudits.dataaccess.BaseDatasetList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/**
 * Opens the app's database, creates a list's table from its pojo and loads a downloaded dataset
 * into it, as the sync does; reads the table back with plain SQL.
 */
final class DataFixture {

    private DataFixture() {
    }

    /** Opens the app's database and forgets the shared lists of earlier tests in this JVM. */
    static Context open() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DBInterface.getDB(app);
        BaseDatasetList.resetAllLists();
        return app;
    }

    static void createAndLoad(BaseDatasetList download, String datasetXml) throws Exception {
        DBInterface.executeUpdate(((BaseDataset) download.getExampleElement()).getCreateStatement());
        load(download, datasetXml);
    }

    static void load(BaseDatasetList download, String datasetXml) throws Exception {
        download.createListFromDataset(new ByteArrayInputStream(datasetXml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The rows of sql, columns joined by '|', rows by ','; SQL null as "null". */
    static String rows(String sql) throws Exception {
        Cursor rs = DBInterface.executeQuery(sql);
        StringBuilder text = new StringBuilder();
        while (rs.moveToNext()) {
            text.append(text.length() == 0 ? "" : ",");
            for (int i = 0; i < rs.getColumnCount(); i++) {
                text.append(i == 0 ? "" : "|").append(rs.getString(i));
            }
        }
        DBInterface.closeResultSet(rs);
        return text.toString();
    }
}
