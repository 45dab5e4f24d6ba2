/*
 * Checks how dataset dates move through the message tables. An XML dataset of two messages is
 * loaded into the database. The stored column text, the BaseDate read back through MessagesList,
 * and its display, MS-dataset and upload forms are then compared with the downloaded day and time.
 * A second test checks that unparsable text throws ParseException, while empty or null text gives
 * the null date. Both tests read static lists kept by BaseDatasetList, so those lists are reset
 * after each test.
 */
package com.welvatia.chepaudits.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.pojos.Messages;
import com.welvatia.chepaudits.pojos.MessagesList;

import java.text.ParseException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Dates downloaded in the dataset form are stored, shown and sent back as the same day and time;
 * a missing date is the null date; a bad date text throws.
 */
@RunWith(RobolectricTestRunner.class)
public class DateRulesTest {

    /**
     * Two message rows. The first has an offset-free date-time and no ResponseDate. The second has
     * a UTC date with milliseconds and a ResponseDate. Together they give the loader both date
     * shapes and a missing date.
     */
    private static final String MESSAGES = "<NewDataSet>"
            + "<Messages><MessageID>5001</MessageID><SenderID>102</SenderID><SenderDisplayName>Sam</SenderDisplayName>"
            + "<DateSent>2024-03-05T14:30:45</DateSent><Subject>Cover</Subject><Body>Saturday?</Body>"
            + "<AcceptResponses>true</AcceptResponses><Unread>true</Unread><ChangedOffline>0</ChangedOffline></Messages>"
            + "<Messages><MessageID>5002</MessageID><SenderID>102</SenderID><SenderDisplayName>Sam</SenderDisplayName>"
            + "<DateSent>2024-03-06T09:15:00.250Z</DateSent><Subject>Report</Subject><Body>Weekly</Body>"
            + "<AcceptResponses>false</AcceptResponses><Unread>false</Unread><Response>Yes</Response>"
            + "<ResponseDate>2024-03-07T10:00:00</ResponseDate><ChangedOffline>0</ChangedOffline></Messages>"
            + "</NewDataSet>";

    @After
    public void forgetSharedLists() throws Exception {
        // The lists are static and outlive a test; without this reset, the next test could read
        // messages loaded here rather than its own fixture.
        BaseDatasetList.resetAllLists();
    }

    @Test
    public void datasetDateReadsBackAsSameDayAndTimeInEveryForm() throws Exception {
        DataFixture.open();
        DataFixture.createAndLoad(new MessagesList(), MESSAGES);

        // The second DateSent ends in Z, so it is stored as that instant in the JVM's default
        // zone. Building the expected text the same way keeps the check independent of the
        // machine's zone.
        String zoned = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(Instant.parse("2024-03-06T09:15:00Z").atZone(ZoneId.systemDefault()));
        // Rows are joined with commas and columns with a bar. The missing ResponseDate reads back
        // as null, and the offset-free DateSent is stored unchanged, with a space in place of the
        // T.
        assertEquals("2024-03-05 14:30:45|null," + zoned + "|2024-03-07 10:00:00",
                DataFixture.rows("select DateSent, ResponseDate from Messages order by MessageID"));

        BaseDate sent = MessagesList.getFromKey(5001).getDateSent();
        assertEquals("2024-03-05 14:30:45", sent.getDatabaseDateTime());
        assertEquals(new BaseDatasetDate("2024-03-05T14:30:45"), sent);
        // The display date is day, month, year with slashes; the display time drops the seconds.
        assertEquals("05/03/2024", sent.getDisplayDate());
        assertEquals("14:30", sent.getDisplayTime());
        // Display date and time, plus a literal zero seconds, must parse through the screen time
        // format to the same Date as BaseDate gives from its own display-form text.
        assertEquals(new BaseDate("05/03/2024 14:30").getDate(), DateFormatters.getScreenTimeFormat()
                .parse(sent.getDisplayDate() + " " + sent.getDisplayTime() + ":00"));
        // Only the prefix up to the milliseconds is checked, so anything the form adds after them
        // may vary.
        String msForm = ((BaseDatasetDate) sent).getMSDatasetDate();
        assertTrue(msForm, msForm.startsWith("2024-03-05T14:30:45.000"));
        // Parsing the MS form back gives an equal date, so a download then upload does not shift
        // the time.
        assertEquals(sent, new BaseDatasetDate(msForm));
        BaseDateUKLocale upload = new BaseDateUKLocale(sent.getDate());
        assertEquals("2024-03-05T14:30:45", upload.getSOAPFormat());
        assertEquals("05-Mar-2024 14:30:45", upload.getDDMMMYYYYHHMMSSDashesFormat());

        // No ResponseDate in the download is the null date: the message is unread.
        Messages unanswered = MessagesList.getFromKey(5001);
        assertTrue(unanswered.getResponseDate().isNull());
        assertFalse(unanswered.isRead());
        assertTrue(MessagesList.getFromKey(5002).isRead());
        // Of the two rows only 5001 is unread, so the count, returned as text, is 1.
        assertEquals("1", MessagesList.getUnreadCount());
    }

    @Test
    public void badDateTextThrowsAndBlankIsTheNullDate() throws Exception {
        // A T separator followed by text that is not a time still throws.
        assertThrows(ParseException.class, () -> new BaseDatasetDate("2024-03-05Tnoon"));
        assertThrows(ParseException.class, () -> new BaseDate("next tuesday"));
        assertThrows(ParseException.class, () -> DateFormatters.getScreenFormat().parse("5th March"));
        // Neither empty nor null text throws: both give a date whose isNull is true, and the
        // shared null date's database text is empty.
        assertTrue(new BaseDatasetDate("").isNull());
        assertTrue(new BaseDatasetDate(null).isNull());
        assertEquals("", BaseDatasetDate.getNullDate().getDatabaseDateTime());
    }
}
