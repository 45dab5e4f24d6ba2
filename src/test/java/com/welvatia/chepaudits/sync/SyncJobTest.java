/*
 * Completes an audit and answers a message on the device, deletes two downloaded documents, then
 * taps the top menu's sync icon and checks both directions of the sync. The server must hold the
 * completed call with its answers and the message reply. The local copies must be reloaded with no
 * offline flags. The deleted documents must be downloaded again, byte for byte equal to the seed
 * files.
 */
package com.welvatia.chepaudits.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.Messages;
import com.welvatia.chepaudits.pojos.MessagesList;
import com.welvatia.chepaudits.view.MessageActivity;
import com.welvatia.chepaudits.view.TopMenuActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J6: the sync icon uploads a completed audit and a message reply, then reloads everything. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobTest {

    @Before
    public void newInstall() throws Exception {
        AppSession.newInstall();
    }

    @Test
    public void syncIconUploadsAuditAndReplyThenReloads() throws Exception {
        Activity top = AppSession.loginAndSync();
        // Completes the call with a sample size of 4, which must later appear in the uploaded
        // answers.xml.
        Calls call = SyncSteps.completeFirstOpenCall(top, 4);
        Messages message = null;
        for (Object m : MessagesList.getAllInstance()) {
            // Takes the first message that accepts responses and lists at least one acceptable
            // response; the assertion below fails if the seed has none.
            if (((Messages) m).getAcceptResponses() == 1 && ((Messages) m).getAcceptableResponses().length() > 0) {
                message = (Messages) m;
                break;
            }
        }
        assertNotNull("no message takes a response", message);
        // For acceptable responses "A,B" the reply is "A"; the button tagged with that text inside
        // topbuttonLayout is clicked, as a user would tap it.
        String reply = message.getAcceptableResponses().split(",")[0];
        Activity messageScreen = Robolectric.buildActivity(MessageActivity.class,
                new Intent().putExtra("Message I D", message.getMessageID())).setup().get();
        messageScreen.findViewById(R.id.topbuttonLayout).findViewWithTag(reply).performClick();

        File downloads = top.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File graphic = new File(downloads, "PAL1200.csv");
        File language = new File(downloads, "languages_French.csv");
        // With both files deleted, only a download during the sync can make them exist again for
        // the byte comparison at the end.
        graphic.delete();
        language.delete();

        // A new top menu is built so the sync is started from that screen.
        top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
        top.findViewById(R.id.imageView3).performClick();
        ArrayList<String> progress = new ArrayList<>();
        Intent next = SyncSteps.waitForScreen(top, progress, 180_000);
        assertEquals(TopMenuActivity.class.getName(), next.getComponent().getClassName());

        Calls sent = SyncSteps.localCall(call.getCallID());
        assertEquals(9, sent.getStatus());
        assertEquals(0, sent.getChangedOffline());
        // The server stores each uploaded call under uploads/call-<id>/ in its data directory.
        Properties held = SyncSteps.serverProperties("uploads/call-" + call.getCallID() + "/call.properties");
        assertEquals("Completed", held.getProperty("Status"));
        String answers = new String(Files.readAllBytes(
                SyncSteps.serverFile("uploads/call-" + call.getCallID() + "/answers.xml").toPath()), "UTF-8");
        // The sample size of 4 given above must appear as a numeric answer.
        assertTrue(answers, answers.contains("<NumericAnswer>4</NumericAnswer>"));

        assertEquals(reply, SyncSteps.serverProperties("messages.properties").getProperty(message.getMessageID() + ".Response"));
        Messages reloaded = (Messages) MessagesList.getAllInstance().getRowFromKey(message.getMessageID());
        assertEquals(reply, reloaded.getResponse());
        assertEquals(false, reloaded.isChangedOffline());

        // The stub.seed system property can override the seed location; the language file is
        // compared with French.csv even though it is saved locally as languages_French.csv.
        File seedDocs = new File(System.getProperty("stub.seed", "stubs/server/seed"), "documents");
        assertArrayEquals(Files.readAllBytes(new File(seedDocs, "PAL1200.csv").toPath()), Files.readAllBytes(graphic.toPath()));
        assertArrayEquals(Files.readAllBytes(new File(seedDocs, "French.csv").toPath()), Files.readAllBytes(language.toPath()));
    }
}
