/*
 * Exercises the message screens against the stub server's seed data after a real login and sync:
 * the top menu's unread badge, bold unread rows in the list, opening a message, and answering
 * through the response buttons. deliver inserts a new unread message straight into the local
 * database and resets the shared lists, so screens built afterwards read it. stored and
 * unreadInDatabase select into a new MessagesList, so they see the database rather than any list a
 * screen holds. The server is shared between runs, so the tests avoid relying on answers given
 * earlier.
 */
package com.welvatia.chepaudits.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.StubServerProcess;
import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.pojos.Messages;
import com.welvatia.chepaudits.pojos.MessagesList;
import com.welvatia.chepaudits.view.BaseWelvatiaActivity;
import com.welvatia.chepaudits.view.MessageActivity;
import com.welvatia.chepaudits.view.MessageListActivity;
import com.welvatia.chepaudits.view.TopMenuActivity;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J18, J19: reading and answering messages, on the seed's messages of the seed user. */
@RunWith(RobolectricTestRunner.class)
public class MessagesJobsTest {

    /** The seed's message to the seed user that takes the responses Yes and No. */
    private static final long ASKS_YES_NO = 5001;

    @Before
    public void newProcess() {
        // The list screen keeps its messages in a static field; a new app process starts without.
        MessageListActivity.reset();
    }

    @Test
    public void messagesShowUnreadCountAndOpeningNewsMarksItRead() throws Exception {
        AppSession.loginAndSync();
        // The seed's news message (5002) may already be read on the shared server (a test that
        // opened it and synced), so an unread one arrives here as the next sync would bring it.
        long news = deliver("Depot closed on Friday", 0);
        // Built after deliver, so the badge counts the new message as well.
        Activity top = Robolectric.buildActivity(TopMenuActivity.class).setup().get();
        TextView badge = top.findViewById(R.id.noMessages);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Compared with a count taken from the database rather than a fixed number, since other
        // seed messages may also be unread.
        assertEquals(Integer.toString(unreadInDatabase()), badge.getText().toString());

        MessageListActivity list = open(top, R.id.messagesButton, MessageListActivity.class);
        ListView rows = list.findViewById(R.id.list);
        // Found by key rather than by position, since the list's contents depend on what the
        // server holds.
        int row = position(rows, news);
        View rowView = rows.getAdapter().getView(row, null, rows);
        TextView subject = (TextView) ((ViewGroup) rowView).getChildAt(0);
        assertEquals("Depot closed on Friday", subject.getText().toString());
        // Unread rows show the subject in bold.
        assertEquals(Typeface.BOLD, subject.getTypeface().getStyle() & Typeface.BOLD);

        shadowOf(rows).performItemClick(row);
        Intent next = shadowOf(list).getNextStartedActivity();
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
        assertEquals("Depot closed on Friday", ((TextView) message.findViewById(R.id.subject)).getText().toString());
        assertEquals("Sam Supervisor", ((TextView) message.findViewById(R.id.from)).getText().toString());
        // A message with AcceptResponses 0 shows no response buttons.
        assertTrue(responseButtons(message).isEmpty());

        Messages read = stored(news);
        assertTrue(read.isRead());
        // Opening the message marks it read and flags it as changed offline, so the next sync
        // sends the change.
        assertTrue(read.isChangedOffline());
        assertEquals(unreadInDatabase(), Integer.parseInt(MessagesList.getUnreadCount()));
        // The same adapter redraws the row without bold, so the list shows the read without being
        // rebuilt.
        TextView after = (TextView) ((ViewGroup) rows.getAdapter().getView(row, null, rows)).getChildAt(0);
        assertTrue(after.getTypeface() == null || (after.getTypeface().getStyle() & Typeface.BOLD) == 0);

        // Back, in the title bar, leaves the list for the top menu.
        View back = list.findViewById(R.id.imageView2);
        assertTrue(back.isShown());
        back.performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void unreadBadgeComesBackWhenMessagesArriveAfterAllWereRead() throws Exception {
        AppSession.loginAndSync();
        MessagesList all = (MessagesList) MessagesList.getAllInstance();
        // Setting a response date on every message and saving it makes each one read, so the badge
        // starts hidden.
        for (int i = 0; i < all.size(); i++) {
            ((Messages) all.getRow(i)).setResponseDate(new BaseDatasetDate());
            ((Messages) all.getRow(i)).update();
        }
        ActivityController<TopMenuActivity> menu = Robolectric.buildActivity(TopMenuActivity.class).setup();
        TextView badge = menu.get().findViewById(R.id.noMessages);
        assertEquals(View.GONE, badge.getVisibility());

        // The message arrives while the menu is paused, so the badge can only show it if it is
        // refreshed on resume.
        menu.pause();
        deliver("Canteen open late", 0);
        menu.resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Only the delivered message is unread, so the badge reads 1.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void chosenResponseIsSavedAndSentWithNextSync() throws Exception {
        Activity top = AppSession.loginAndSync();
        MessageListActivity list = open(top, R.id.messagesButton, MessageListActivity.class);
        ListView rows = list.findViewById(R.id.list);
        shadowOf(rows).performItemClick(position(rows, ASKS_YES_NO));
        MessageActivity message = Robolectric.buildActivity(MessageActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();

        List<Button> buttons = responseButtons(message);
        assertEquals(2, buttons.size());
        assertEquals("Yes", buttons.get(0).getText().toString());
        assertEquals("No", buttons.get(1).getText().toString());
        // The shared server may already hold an answer from an earlier run: give the other one.
        String answer = "No".equals(stored(ASKS_YES_NO).getResponse()) ? "Yes" : "No";
        // The first button is Yes and the second No, the order checked above.
        Button chosen = "Yes".equals(answer) ? buttons.get(0) : buttons.get(1);
        chosen.performClick();

        // Choosing a response closes the message screen.
        assertTrue(message.isFinishing());
        Messages saved = stored(ASKS_YES_NO);
        assertEquals(answer, saved.getResponse());
        assertEquals(0, saved.getUnread());
        assertTrue(saved.isRead());
        // Answering sets unread to 0 and flags the row as changed offline for upload.
        assertTrue(saved.isChangedOffline());

        top.findViewById(R.id.imageView3).performClick();
        // The sync icon runs a sync, which ends by starting the top menu again; the test waits up
        // to 120 seconds for that start.
        Intent after = AppSession.waitForStartedActivity(BaseWelvatiaActivity.getInstance(), 120_000);
        assertEquals(TopMenuActivity.class.getName(), after.getComponent().getClassName());
        Properties server = new Properties();
        // The stub server keeps message state in a properties file with keys of message ID, a dot
        // and the field name, so the uploaded answer can be read there.
        try (FileInputStream in = new FileInputStream(new File(StubServerProcess.dataDir(), "messages.properties"))) {
            server.load(in);
        }
        assertEquals(answer, server.getProperty(ASKS_YES_NO + ".Response"));
        assertEquals("0", server.getProperty(ASKS_YES_NO + ".Unread"));
        // After the upload, the changed-offline flag is cleared.
        assertFalse(stored(ASKS_YES_NO).isChangedOffline());
    }

    @Test
    public void messageTakingResponsesStaysUnreadUntilAnsweredAndOkAnswersWithoutText() throws Exception {
        AppSession.loginAndSync();
        // AcceptResponses 1 gives a single Ok button.
        long id = deliver("Read receipt wanted", 1);

        MessageActivity message = openMessage(id);
        List<Button> buttons = responseButtons(message);
        assertEquals(1, buttons.size());
        assertEquals("Ok", buttons.get(0).getText().toString());
        // A message that takes responses is still unread after opening, unlike the news message in
        // the first test.
        assertFalse(stored(id).isRead());

        buttons.get(0).performClick();
        Messages answered = stored(id);
        assertTrue(answered.isRead());
        // Ok saves an empty response but still marks the message read.
        assertEquals("", answered.getResponse());
        assertEquals(0, answered.getUnread());

        // Reopened, a listed response that was given is shown pressed; the others are not.
        MessageActivity again = openMessage(ASKS_YES_NO);
        buttons = responseButtons(again);
        buttons.get(0).performClick();
        // The first response is given, then the lists are reset so the reopened screen reads the
        // saved answer from the database.
        BaseDatasetList.resetAllLists();
        buttons = responseButtons(openMessage(ASKS_YES_NO));
        int pressed = again.getResources().getColor(R.color.titleColour);
        // The button of the given response uses the title colour; the other button does not.
        assertEquals(pressed, buttons.get(0).getCurrentTextColor());
        assertNotEquals(pressed, buttons.get(1).getCurrentTextColor());
    }

    /** A new unread message from the supervisor, in the local database as a sync stores it. */
    private static long deliver(String subject, long acceptResponses) throws Exception {
        Messages message = new Messages();
        message.setSenderID(102);
        message.setSenderDisplayName("Sam Supervisor");
        message.setDateSent(new BaseDatasetDate());
        message.setSubject(subject);
        message.setAcceptResponses(acceptResponses);
        message.setUnread(1);
        // insert assigns the message key that is returned below.
        message.insert();
        // Resetting the static lists makes the next screen or lookup read the new row from the
        // database.
        BaseDatasetList.resetAllLists();
        return message.getMessageID();
    }

    private static MessageActivity openMessage(long id) {
        // Builds the message screen straight from an Intent carrying only the key, without going
        // through the list screen.
        Intent intent = new Intent().putExtra("Message I D", id);
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    private static <T extends Activity> T open(Activity from, int button, Class<T> screen) {
        from.findViewById(button).performClick();
        // Robolectric records the started Intent without opening the screen, so the target is
        // checked and then built here.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static int position(ListView rows, long messageID) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            // Adapter items are Messages rows, matched by key.
            if (((Messages) rows.getAdapter().getItem(i)).getMessageID() == messageID) {
                return i;
            }
        }
        throw new AssertionError("message " + messageID + " not listed");
    }

    private static List<Button> responseButtons(MessageActivity message) {
        // Every Button under the top button layout counts as a response button, in the order the
        // layout holds them.
        return AppSession.viewsOf(message.findViewById(R.id.topbuttonLayout), Button.class);
    }

    /** The message as the database holds it now. */
    private static Messages stored(long id) throws Exception {
        MessagesList all = new MessagesList();
        // A new list rather than the shared one, so the row shows what the database holds now.
        all.selectAll();
        return (Messages) all.getRowFromKey(id);
    }

    private static int unreadInDatabase() throws Exception {
        MessagesList all = new MessagesList();
        all.selectAll();
        int unread = 0;
        for (int i = 0; i < all.size(); i++) {
            // Counts rows whose isRead is false, the same rule the badge and getUnreadCount are
            // compared against.
            if (!((Messages) all.getRow(i)).isRead()) {
                unread++;
            }
        }
        return unread;
    }
}
