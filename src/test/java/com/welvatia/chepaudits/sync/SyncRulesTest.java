/*
 * Checks the rules a sync depends on, each against a running StubServerProcess on a fresh install.
 * The queue test holds the server's queue with a second account, then shows the app waiting and
 * going on once that account is released. The retry test swaps the JVM's default ProxySelector to
 * break one table download and restores it afterwards. The other tests check that an audit with a
 * zero sample size is not uploaded and how HTTP errors and SOAP faults reach callers. They also
 * check that angle brackets in a reply arrive as text and that a refused document download throws.
 */
package com.welvatia.chepaudits.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.StubServerProcess;
import com.welvatia.chepaudits.WelvaTiaActivity;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.dataaccess.ServerSelector;
import com.welvatia.chepaudits.database.MaterialCheck;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.Messages;
import com.welvatia.chepaudits.pojos.MessagesList;
import com.welvatia.chepaudits.soapCalls.SoapAuthenticate;
import com.welvatia.chepaudits.soapCalls.SoapEndSynch;
import com.welvatia.chepaudits.soapCalls.SoapGetQueuePosition;
import com.welvatia.chepaudits.soapCalls.SoapJoinQueue;
import com.welvatia.chepaudits.soapCalls.SoapUploadCall;
import com.welvatia.chepaudits.soapCalls.SoapUploadMessages;
import com.welvatia.chepaudits.view.TopMenuActivity;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapFault;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules a sync rests on: the server's queue, the table download retry, SOAP faults, text in
 * the requests, the document download.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {

    @Before
    public void newInstall() throws Exception {
        AppSession.newInstall();
        StubServerProcess.ensureRunning();
    }

    @Test
    public void syncWaitsInTheQueueUntilTheSyncAheadEnds() throws Exception {
        // A second account authenticates directly over SOAP and joins the queue first, so the
        // app's sync has another one ahead of it.
        String ahead = new SoapAuthenticate("supervisor", "super123", "Demo Account").getTicket();
        new SoapJoinQueue(ahead);
        List<String> progress = new ArrayList<>();
        try {
            // Waits until the server reports position 0 for the other session before the app's
            // login starts.
            AppSession.waitFor(() -> position(ahead) == 0, 120_000);
            WelvaTiaActivity login = AppSession.startLogin();
            AppSession.clickLogin(login, StubServerProcess.USERNAME, StubServerProcess.PASSWORD);
            // Polls until the latest dialog text starts with "Waiting In Queue - ", which shows
            // the app is queued behind the other session.
            assertTrue(AppSession.waitFor(() -> {
                SyncSteps.noteProgress(progress);
                return !progress.isEmpty() && progress.get(progress.size() - 1).startsWith("Waiting In Queue - ");
            }, 60_000));
            // Gives the app 1.5 s in which it must not go on; the timeout of 0 then only checks
            // whether a screen has already started.
            Thread.sleep(1500);
            assertNull("the sync went on while another was ahead", AppSession.waitForStartedActivity(login, 0));
            // Ending the other session's sync is what must let the app's sync continue to the top
            // menu.
            new SoapEndSynch(ahead);
            Intent next = SyncSteps.waitForScreen(login, progress, 120_000);
            assertEquals(TopMenuActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            // Runs even after a failed assertion, so the other session does not stay in the queue
            // for later tests.
            new SoapEndSynch(ahead);
        }
    }

    /**
     * Wraps checked exceptions so the call can be made inside the waitFor condition.
     */
    private static int position(String ticket) {
        try {
            return new SoapGetQueuePosition(ticket).getPosition();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void tableDownloadIsRetriedAfterAnIOException() throws Exception {
        // The default ProxySelector is JVM-wide, so the previous one is kept and restored in
        // finally so that later tests connect normally.
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new QuestionsDownloadFailsOnce(before));
        try {
            WelvaTiaActivity login = AppSession.startLogin();
            AppSession.clickLogin(login, StubServerProcess.USERNAME, StubServerProcess.PASSWORD);
            List<String> progress = new ArrayList<>();
            long start = System.currentTimeMillis();
            Intent next = SyncSteps.waitForScreen(login, progress, 180_000);

            assertEquals(TopMenuActivity.class.getName(), next.getComponent().getClassName());
            // The text "Inserting Questions retrying 0" shows the failed Questions download was
            // tried again.
            assertTrue(String.valueOf(progress), progress.stream().anyMatch(p -> p.startsWith("Inserting Questions retrying 0")));
            // At least 20 s must pass between the start of waiting and the top menu opening.
            assertTrue(System.currentTimeMillis() - start >= 20_000);
            // The retried download must still fill the Questions table.
            assertTrue(SyncSteps.localRows("Questions") > 0);
        } finally {
            ProxySelector.setDefault(before);
        }
    }

    /**
     * Sends the CacheUpdate request of the 9th table, Questions, to a closed port, as a connection
     * lost mid-sync would.
     */
    private static final class QuestionsDownloadFailsOnce extends ProxySelector {
        /**
         * Used for every request that is not diverted, or NO_PROXY when there was no previous
         * default.
         */
        private final ProxySelector next;
        /**
         * Counts only table downloads; select is synchronized so the count stays exact if several
         * threads ask at once.
         */
        private int downloads;

        QuestionsDownloadFailsOnce(ProxySelector next) {
            this.next = next;
        }

        @Override
        public synchronized List<Proxy> select(URI uri) {
            // A request counts as a table download only if it uses https and SoapCacheUpdate is on
            // the current call stack, which is read from a fresh Throwable's stack trace.
            boolean download = "https".equals(uri.getScheme()) && Arrays.stream(new Throwable().getStackTrace())
                    .anyMatch(e -> e.getClassName().endsWith(".SoapCacheUpdate"));
            if (download && ++downloads == 9) {
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }
            return next == null ? List.of(Proxy.NO_PROXY) : next.select(uri);
        }

        /**
         * Does nothing, so the failed connection surfaces only through the download's own
         * IOException.
         */
        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    }

    /** J6: a completed audit with a zero sample size stays unsent, and the sync says why. */
    @Test
    public void auditWithAZeroSampleSizeIsNotUploaded() throws Exception {
        Activity top = AppSession.loginAndSync();
        // A sample size of 0 is what makes the upload be refused.
        Calls call = SyncSteps.completeFirstOpenCall(top, 0);
        top.findViewById(R.id.imageView3).performClick();
        Intent next = SyncSteps.waitForScreen(top, new ArrayList<>(), 180_000);
        // The top menu is built from the intent the sync started before the latest alert is read.
        Robolectric.buildActivity(TopMenuActivity.class, next).setup();

        assertEquals("Call " + call.getCallID() + " Has a zero sample size, please contact your manager to fix this",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        // Nothing may exist under uploads/call-<id> on the server, and the call must keep local
        // status 3.
        assertFalse(SyncSteps.serverFile("uploads/call-" + call.getCallID()).exists());
        assertEquals(3, SyncSteps.localCall(call.getCallID()).getStatus());
    }

    @Test
    public void serverFaultsReachTheCallerAsIOExceptions() throws Exception {
        // A full login and sync first fills the local Calls table that the upload below reads
        // from.
        Activity top = AppSession.loginAndSync();
        try {
            // The server does not accept "00" from getTicket's caller; the join request comes back
            // as HTTP status 500 and must reach the caller as a plain IOException, not a parsed
            // SoapFault.
            new SoapJoinQueue("00");
            fail("a fault was taken as a result");
        } catch (IOException e) {
            assertFalse(e instanceof SoapFault);
            assertTrue(e.getMessage(), e.getMessage().endsWith("HTTP status: 500"));
        }
        Calls call = (Calls) CallsList.getAllInstance().getRow(0);
        try {
            // The same rejected value on an upload must instead give a SoapFault whose message is
            // the server's faultstring.
            new SoapUploadCall("00", call, top);
            fail("a rejected upload was taken as sent");
        } catch (SoapFault f) {
            assertEquals("Invalid or expired ticket", f.getMessage());
        }
    }

    @Test
    public void angleBracketsInAReplyReachTheServerAsText() throws Exception {
        AppSession.loginAndSync();
        // Takes message 5001 from the seed; its response and date are set in memory and uploaded
        // directly, with no sync.
        Messages message = (Messages) MessagesList.getAllInstance().getRowFromKey(5001);
        message.setResponse("Yes, <2h> late");
        message.setResponseDate(new BaseDatasetDate());
        message.setUnread(0);
        String ticket = new SoapAuthenticate(StubServerProcess.USERNAME, StubServerProcess.PASSWORD, "Demo Account").getTicket();
        new SoapUploadMessages(ticket, message);
        // The stored text must equal the input, so the brackets were carried as text and not read
        // as XML markup.
        assertEquals("Yes, <2h> late", SyncSteps.serverProperties("messages.properties").getProperty("5001.Response"));
    }

    @Test
    public void aDocumentTheServerRefusesIsNotTakenAsDownloaded() throws Exception {
        // Only the login screen is started; no login or sync happens before the download.
        AppSession.startLogin();
        try {
            // Asks for a document path the server does not have; getFile must throw an IOException
            // naming 404 instead of returning.
            MaterialCheck.getFile("https://" + ServerSelector.getServer() + "/api/documents/10/Missing.csv", "Missing.csv",
                    StubServerProcess.USERNAME, StubServerProcess.PASSWORD, "Demo Account");
            fail("a refused download returned as done");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("404"));
        }
    }
}
