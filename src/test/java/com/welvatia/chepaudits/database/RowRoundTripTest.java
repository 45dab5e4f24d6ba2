package com.welvatia.chepaudits.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Targets;
import com.welvatia.chepaudits.pojos.TargetsList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A row inserted, updated and deleted through BaseDB shows in the table and in the shared list
 * that was read before the change.
 */
@RunWith(RobolectricTestRunner.class)
public class RowRoundTripTest {

    @After
    public void forgetSharedLists() throws Exception {
        BaseDatasetList.resetAllLists();
    }

    @Test
    public void insertUpdateDeleteKeepTableAndSharedListInStep() throws Exception {
        DataFixture.open();
        DataFixture.createAndLoad(new TargetsList(), DatasetLoadTest.TARGETS);
        BaseList shared = TargetsList.getAllInstance();

        Targets east = new Targets();
        east.setAccountID(7);
        east.setName("Depot East");
        east.setDateCreated(new BaseDatasetDate("2024-04-01T10:15:30"));
        east.insert();

        assertEquals(503, east.getTargetID());
        assertEquals("Depot East|2024-04-01 10:15:30",
                DataFixture.rows("select Name, DateCreated from Targets where TargetID = 503"));
        assertEquals("2024-04-01 10:15:30", east.getDateCreated().getDatabaseDateTime());
        assertEquals(3, shared.size());
        assertSame(east, shared.getRowFromKey(503));
        assertSame(east, shared.getRow("depot east"));

        east.setName("Depot West");
        east.update();
        assertEquals("Depot West", DataFixture.rows("select Name from Targets where TargetID = 503"));
        assertSame(east, shared.getRow("Depot West"));
        assertNull(shared.getRow("Depot East"));

        east.delete();
        assertEquals("", DataFixture.rows("select Name from Targets where TargetID = 503"));
        assertNull(shared.getRowFromKey(503));
        assertNull(shared.getRow("Depot West"));
        assertEquals(2, shared.size());
    }

    /**
     * A row inserted without a name is named later: a backslash in the name is saved as
     * typed, and after its delete, or a clear of the list, a lookup by that name finds nothing.
     */
    @Test
    public void aRowNamedAfterItsInsertLeavesTheListWithItsDeleteOrAClear() throws Exception {
        DataFixture.open();
        DataFixture.createAndLoad(new TargetsList(), DatasetLoadTest.TARGETS);
        BaseList shared = TargetsList.getAllInstance();

        Targets east = new Targets();
        east.setAccountID(7);
        east.setName(null);
        east.insert();
        east.setName("Depot\\East");
        east.update();
        assertEquals("Depot\\East", DataFixture.rows("select Name from Targets where TargetID = 503"));
        east.delete();
        assertNull(shared.getRow("Depot\\East"));

        Targets west = new Targets();
        west.setAccountID(7);
        west.setName(null);
        west.insert();
        west.setName("Depot West");
        shared.clear();
        assertNull(shared.getRow("Depot West"));
    }

    /**
     * The sent-calls screen walks its own selection while deleting the old rows through BaseDB;
     * the selection keeps them, only the table loses them.
     */
    @Test
    public void deletingWhileWalkingASelectionLeavesTheSelectionToTheCaller() throws Exception {
        DataFixture.open();
        String call = "<Calls><CallID>%d</CallID><Status>9</Status><ProjectID>1</ProjectID><TargetID>501</TargetID>"
                + "<QuestionnaireID>1</QuestionnaireID><EarliestDate>2024-01-01T00:00:00</EarliestDate>"
                + "<LatestDate>2024-01-31T00:00:00</LatestDate><ActualStart>2024-01-02T09:00:00</ActualStart>"
                + "<DateCreated>2024-01-01T00:00:00</DateCreated><DateLastModified>2024-01-01T00:00:00</DateLastModified>"
                + "<IsHistoricCall>0</IsHistoricCall><Revision>1</Revision></Calls>";
        DataFixture.createAndLoad(new CallsList(),
                "<NewDataSet>" + String.format(call, 801) + String.format(call, 802) + "</NewDataSet>");

        assertEquals(2, CallsList.getSentCalls().size());
        assertEquals("", DataFixture.rows("select CallID from Calls"));
    }
}
