package com.welvatia.chepaudits.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.SQLException;

import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A table that does not exist yet gives android.database.SQLException, which the sync catches to
 * skip the upload check and to create the table; a caller that catches it writes it to the log
 * file.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest {

    @Test
    public void missingTableGivesSqlExceptionAndTheCatchIsLogged() throws Exception {
        Context app = DataFixture.open();
        Logger.setLogFile(app);

        assertThrows(SQLException.class, () -> CallsList.getReadyToSendCalls());
        assertThrows(SQLException.class, () -> DBInterface.executeUpdate("delete from Calls"));
        DBInterface.executeUpdate(new Calls().getCreateStatement());
        DBInterface.executeUpdate("delete from Calls");
        assertEquals(0, CallsList.getReadyToSendCalls().size());

        assertEquals(0, CallsList.getNotCompletedCallsAlteredOffLine().size());
        String log = new String(Files.readAllBytes(Paths.get(Logger.getFileName(app))), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("ERROR Error checking uncompleted calls"));
        assertTrue(log, log.contains("no such table: Answers"));
    }
}
