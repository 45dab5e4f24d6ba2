/*
 * Exercises the support menu's two uploads, the log file and the database copy, against the server
 * run by StubServerProcess. It checks the dialog each outcome shows and what is left on disk. Each
 * result is awaited by polling the newest AlertDialog's message through AppSession.waitFor.
 * Failures are made two ways: offline() sends every connection to a refused proxy, and one test
 * puts a plain file where the server keeps received files so that it answers 500. Uploaded files
 * are found by scanning that received folder.
 */
package com.welvatia.chepaudits.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.StubServerProcess;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.database.Logger;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.PictureBlobs;
import com.welvatia.chepaudits.view.SupportMenuActivity;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * J22, J23: the support menu's uploads. The upload addresses are fixed in the code (no setting
 * reads them), so "offline" is made by sending every connection of this JVM through a proxy on a
 * closed port: the connection is refused as with no network.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportJobsTest {

    /**
     * The full text of the dialog shown when no connection can be made; both offline tests match
     * it exactly.
     */
    private static final String CONNECTION_PROBLEM =
            "There's a problem with the internet connection, please try to improve your reception, or if possible use a wifi";

    @Test
    public void sendLogfilePostsTheLogAndStartsANewOne() throws Exception {
        SupportMenuActivity support = openSupport();
        // A log of its own: the sync's long log would be sent 1 KB at a time, each with a System.gc().
        new File(Logger.getFileName(support)).delete();
        // The random marker makes this test's log line unique, so it identifies the received file
        // and shows whether the local log still holds it.
        String marker = "support-log-" + UUID.randomUUID();
        Logger.informationLog(marker);

        support.findViewById(R.id.sendLogfile).performClick();
        // Success is read from the dialog, whose message begins with the status code 200.
        assertTrue(AppSession.waitFor(() -> latestMessage().startsWith("Logfile uploaded successfully - 200"), 120_000));
        assertNotNull(receivedFileContaining(marker));
        // After a successful send, the log on the device no longer holds the marker, since a new
        // log is started.
        assertFalse(read(new File(Logger.getFileName(support))).contains(marker));
    }

    @Test
    public void sendLogfileOfflineShowsConnectionMessageAndKeepsTheLog() throws Exception {
        SupportMenuActivity support = openSupportWithoutSync();
        String marker = "support-log-" + UUID.randomUUID();
        Logger.informationLog(marker);

        offline(() -> {
            support.findViewById(R.id.sendLogfile).performClick();
            assertTrue(AppSession.waitFor(() -> CONNECTION_PROBLEM.equals(latestMessage()), 60_000));
        });
        // Checked after offline() has put the connection back: a failed send must leave the log as
        // it was.
        assertTrue(read(new File(Logger.getFileName(support))).contains(marker));
    }

    @Test
    public void sendLogfileRefusedByTheServerShowsTheFailureAndKeepsTheLog() throws Exception {
        SupportMenuActivity support = openSupportWithoutSync();
        String marker = "support-log-" + UUID.randomUUID();
        Logger.informationLog(marker);
        // With a file in place of its folder for received files, the stand-in answers 500.
        StubServerProcess.ensureRunning();
        File received = new File(StubServerProcess.dataDir(), "received");
        File kept = new File(StubServerProcess.dataDir(), "received-kept");
        // The real folder is set aside and an empty file takes its name; both steps must succeed,
        // or the test stops before anything is sent.
        assertTrue(received.renameTo(kept) && received.createNewFile());
        try {
            support.findViewById(R.id.sendLogfile).performClick();
            // The failure message starts with a fixed text.
            assertTrue(AppSession.waitFor(() -> latestMessage().startsWith("Logfile uploaded FAILED - "), 60_000));
            // The HTTP status appears between colons in that message.
            assertTrue(latestMessage().contains(":500:"));
        } finally {
            // Done in finally so later tests can still receive files even when an assertion above
            // fails.
            received.delete();
            kept.renameTo(received);
        }
        assertTrue(read(new File(Logger.getFileName(support))).contains(marker));
    }

    @Test
    public void sendDatabasePostsACopyAndThePicturesOfAuditsReadyToSend() throws Exception {
        SupportMenuActivity support = openSupport();
        Calls call = CurrentForm.firstViewableCall(support);
        String picture = "support-picture-" + UUID.randomUUID() + ".jpg";
        // Needed before sending, because the database upload also sends the pictures of audits
        // ready to send.
        readyToSendWithPicture(support, call, picture);

        support.findViewById(R.id.sendDatabase).performClick();
        // The copy goes 1 KB at a time, each with a System.gc(): slow in a test JVM.
        assertTrue(AppSession.waitFor(() -> "Send Database Successful".equals(latestMessage()), 240_000));
        // The copy is the newest received file with that suffix, so a copy left by an earlier run
        // is not the one checked.
        File copy = receivedFileNamed(name -> name.endsWith("-WelvatiaDBBackup.txt"));
        // The copy must begin with the SQLite file header text, proving that a whole database file
        // was sent.
        assertTrue(read(copy).startsWith("SQLite format 3"));
        // The picture arrives under its own file name, which the UUID makes unique to this run.
        assertTrue(new File(new File(StubServerProcess.dataDir(), "received"), picture).isFile());
    }

    @Test
    public void sendDatabaseFailureShowsItsMessageAndTheAppGoesOn() throws Exception {
        SupportMenuActivity support = openSupportWithoutSync();
        offline(() -> {
            support.findViewById(R.id.sendDatabase).performClick();
            assertTrue(AppSession.waitFor(() -> latestMessage().startsWith("Backup failed - java.net.ConnectException"), 60_000));
        });
        // The screen must still be open after the failure.
        assertFalse(support.isFinishing());
        // The connection-problem dialog must appear exactly once among all the dialogs shown.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && messageOf((AlertDialog) d).equals(CONNECTION_PROBLEM)).count());
    }

    /**
     * Logs in and syncs, then opens the support menu from the Intent that the top menu's button
     * starts, after checking that it targets SupportMenuActivity.
     */
    private static SupportMenuActivity openSupport() throws Exception {
        Activity top = AppSession.loginAndSync();
        top.findViewById(R.id.supportButton).performClick();
        Intent next = shadowOf(top).getNextStartedActivity();
        assertEquals(SupportMenuActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SupportMenuActivity.class, next).setup().get();
    }

    /**
     * Only starts the login screen and opens the support menu directly, for tests whose upload is
     * meant to fail.
     */
    private static SupportMenuActivity openSupportWithoutSync() {
        AppSession.startLogin();
        return Robolectric.buildActivity(SupportMenuActivity.class).setup().get();
    }

    /** Marks the call completed and changed (ready to send) with one picture answer. */
    private static void readyToSendWithPicture(Activity activity, Calls call, String fileName) throws Exception {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName);
        // Four bytes are enough, as the test only checks the file's name and presence on the
        // server.
        Files.write(file.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        PictureBlobs blob = new PictureBlobs();
        blob.setCallID(call.getCallID());
        blob.setMimeType("image/jpeg");
        blob.setFilename(file.getAbsolutePath());
        blob.setPictureSize("1x1");
        blob.setPictureBlob("");
        blob.setDateCreated(new BaseDatasetDate());
        blob.setDateLastModified(new BaseDatasetDate());
        // insert() gives the blob the ID that the answer below points to, so it must come first.
        blob.insert();
        Answers answer = new Answers();
        answer.setCallID(call.getCallID());
        answer.setQuestionID(240);
        answer.setPictureBlobID(blob.getPictureBlobID());
        answer.insert();
        // These two fields together put the call among the audits ready to send, which is what
        // makes sendDatabase include its picture.
        call.setStatus(3);
        call.setChangedOffline(1);
        call.update();
    }

    /** Runs the steps with every connection of this JVM refused. */
    private static void offline(Steps steps) throws Exception {
        // The selector is JVM-wide, so the previous one is kept for finally to restore; otherwise
        // every later connection in the run would be refused.
        ProxySelector previous = ProxySelector.getDefault();
        int closedPort;
        // Binding to port 0 and closing at once gives a free port that nothing listens on, so a
        // connection to it is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        Proxy dead = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI, whatever its host, goes to the dead proxy.
                return List.of(dead);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            steps.run();
        } finally {
            ProxySelector.setDefault(previous);
        }
    }

    /**
     * Like Runnable but allowed to throw, so assertion errors and checked exceptions inside
     * offline() reach the test.
     */
    interface Steps {
        void run() throws Exception;
    }

    /**
     * Gives an empty string before any dialog has shown, so the startsWith polls can start at once
     * without a null check.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : messageOf(dialog);
    }

    private static String messageOf(AlertDialog dialog) {
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? "" : message.toString();
    }

    /**
     * Returns the first received file whose text holds the given text, or null; a missing folder
     * counts as empty.
     */
    private static File receivedFileContaining(String text) throws IOException {
        File[] files = new File(StubServerProcess.dataDir(), "received").listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (read(f).contains(text)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Of the received files whose names pass the test, returns the one modified last, and fails
     * when none match.
     */
    private static File receivedFileNamed(java.util.function.Predicate<String> name) {
        File newest = null;
        File[] files = new File(StubServerProcess.dataDir(), "received").listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (name.test(f.getName()) && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        assertNotNull(newest);
        return newest;
    }

    private static String read(File file) throws IOException {
        if (!file.exists()) {
            return "";
        }
        // ISO-8859-1 maps each byte to one char, so binary files such as the database copy read
        // without decoding errors and their text prefix compares as written.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
