/*
 * Makes two local changes offline, pausing a call and recording a message reply date, then runs
 * the support menu's rebuild and checks the result. The reply must reach the server before the
 * tables are dropped. The paused call must come back as the server holds it, with no offline flag
 * left.
 */
package com.welvatia.chepaudits.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Messages;
import com.welvatia.chepaudits.pojos.MessagesList;
import com.welvatia.chepaudits.view.SupportMenuActivity;
import com.welvatia.chepaudits.view.TopMenuActivity;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J21: the support menu's Rebuild Database uploads, drops every table and loads it again. */
@RunWith(RobolectricTestRunner.class)
public class RebuildDatabaseJobTest {

    @Before
    public void newInstall() throws Exception {
        AppSession.newInstall();
    }

    @Test
    public void rebuildUploadsDropsAndReloadsAllTables() throws Exception {
        Activity top = AppSession.loginAndSync();
        // A paused audit survives an ordinary sync; dropping the table brings the server's open call back.
        Calls paused = (Calls) CallsList.getViewableCalls().getRow(0);
        paused.setPaused();
        paused.setPausedScreen(1);
        paused.setChangedOffline(1);
        // update() writes the paused state to the local Calls table, which the rebuild later
        // drops.
        paused.update();
        // A message read on the device, as MessageActivity records it.
        Messages read = (Messages) MessagesList.getAllInstance().getRow(0);
        read.setResponseDate(new BaseDatasetDate());
        read.setChangedOffline(1);
        read.update();
        // The database form of the date puts a space between date and time, while the server's
        // messages.properties holds it with a T, so the expected value is converted here.
        String readAt = read.getResponseDate().getDatabaseDateTime().replace(' ', 'T');

        top.findViewById(R.id.supportButton).performClick();
        Intent support = AppSession.waitForStartedActivity(top, 5_000);
        assertEquals(SupportMenuActivity.class.getName(), support.getComponent().getClassName());
        // Robolectric only records the started intent, so the support menu is built from it by
        // hand before its button can be clicked.
        Activity supportMenu = Robolectric.buildActivity(SupportMenuActivity.class, support).setup().get();
        supportMenu.findViewById(R.id.pause).performClick();
        // The rebuild gets up to 180 s because it uploads and then reloads every table.
        Intent next = SyncSteps.waitForScreen(supportMenu, new ArrayList<>(), 180_000);
        assertEquals(TopMenuActivity.class.getName(), next.getComponent().getClassName());

        // The offline reply date being in the server's file shows the upload ran before the drop.
        assertEquals(readAt, SyncSteps.serverProperties("messages.properties").getProperty(read.getMessageID() + ".ResponseDate"));
        assertFalse(((Messages) MessagesList.getAllInstance().getRowFromKey(read.getMessageID())).isChangedOffline());
        // localCall resets the cached lists first, so this reads the rebuilt table rather than the
        // object changed above.
        Calls reloaded = SyncSteps.localCall(paused.getCallID());
        assertEquals(2, reloaded.getStatus());
        assertEquals(0, reloaded.getChangedOffline());
        for (String table : SyncSteps.syncedTables()) {
            // Counts may be zero; the check only proves each table exists again, since localRows
            // fails with an SQL error on a missing table.
            assertTrue(table, SyncSteps.localRows(table) >= 0);
        }
    }
}
