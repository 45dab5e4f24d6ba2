/*
 * Checks that row objects written through insert, update and delete keep the database table and
 * the shared all-rows list in step, using the Targets fixture from DatasetLoadTest. Further tests
 * cover naming a row after its insert and that getSentCalls returns calls while the Calls table
 * ends empty. They also check that form questions and question choices written back keep their
 * keys, and that a system variable added twice stays one row. Each test opens a fresh database
 * through DataFixture, and the static lists are reset afterwards.
 */
package com.welvatia.chepaudits.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.welvatia.chepaudits.dataaccess.BaseDatasetDate;
import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.CaptionsList;
import com.welvatia.chepaudits.pojos.ChoicesList;
import com.welvatia.chepaudits.pojos.FormQuestions;
import com.welvatia.chepaudits.pojos.FormQuestionsList;
import com.welvatia.chepaudits.pojos.FormsList;
import com.welvatia.chepaudits.pojos.QuestionChoices;
import com.welvatia.chepaudits.pojos.QuestionChoicesList;
import com.welvatia.chepaudits.pojos.Questionnaires;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.pojos.SystemVariable;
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
        // Shared lists are static; without this reset the next test would start with rows inserted
        // here.
        BaseDatasetList.resetAllLists();
    }

    @Test
    public void insertUpdateDeleteKeepTableAndSharedListInStep() throws Exception {
        DataFixture.open();
        // The fixture holds two targets, and the insert below is expected to get key 503.
        DataFixture.createAndLoad(new TargetsList(), DatasetLoadTest.TARGETS);
        // Fetched before the insert, so the checks below prove that this same list object sees
        // later changes without a new query.
        BaseList shared = TargetsList.getAllInstance();

        Targets east = new Targets();
        east.setAccountID(7);
        east.setName("Depot East");
        // Given in dataset form with a T; the table and getDatabaseDateTime show it with a space
        // instead.
        east.setDateCreated(new BaseDatasetDate("2024-04-01T10:15:30"));
        east.insert();

        // insert sets the new key on the object itself.
        assertEquals(503, east.getTargetID());
        assertEquals("Depot East|2024-04-01 10:15:30",
                DataFixture.rows("select Name, DateCreated from Targets where TargetID = 503"));
        assertEquals("2024-04-01 10:15:30", east.getDateCreated().getDatabaseDateTime());
        // Two fixture rows plus the new one make three, and the list holds the very object
        // inserted rather than a copy read back.
        assertEquals(3, shared.size());
        assertSame(east, shared.getRowFromKey(503));
        // Name lookup here finds the row by an all-lowercase form of its mixed-case name.
        assertSame(east, shared.getRow("depot east"));

        east.setName("Depot West");
        east.update();
        assertEquals("Depot West", DataFixture.rows("select Name from Targets where TargetID = 503"));
        // After update the name lookup follows the new name, and the old name finds nothing.
        assertSame(east, shared.getRow("Depot West"));
        assertNull(shared.getRow("Depot East"));

        east.delete();
        // rows gives an empty string when the query returns no rows.
        assertEquals("", DataFixture.rows("select Name from Targets where TargetID = 503"));
        assertNull(shared.getRowFromKey(503));
        assertNull(shared.getRow("Depot West"));
        // delete removes the row from the table and from both the key and the name lookups,
        // leaving the two fixture rows.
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
        // Inserted with a null name; the name is given only by the update that follows.
        east.setName(null);
        east.insert();
        east.setName("Depot\\East");
        east.update();
        // The Java literal holds a single backslash, and the column holds that same single
        // backslash.
        assertEquals("Depot\\East", DataFixture.rows("select Name from Targets where TargetID = 503"));
        east.delete();
        // After the delete, the name set by update no longer finds the row.
        assertNull(shared.getRow("Depot\\East"));

        Targets west = new Targets();
        west.setAccountID(7);
        west.setName(null);
        west.insert();
        // The name is changed in memory only, with no update, before the list is cleared.
        west.setName("Depot West");
        shared.clear();
        // After clear, a lookup by that name finds nothing.
        assertNull(shared.getRow("Depot West"));
    }

    /**
     * The sent-calls screen walks its own selection while deleting the old rows through BaseDB;
     * the selection keeps them, only the table loses them.
     */
    @Test
    public void deletingWhileWalkingASelectionLeavesTheSelectionToTheCaller() throws Exception {
        DataFixture.open();
        // A call template with %d for CallID, so the two calls below differ only in key.
        String call = "<Calls><CallID>%d</CallID><Status>9</Status><ProjectID>1</ProjectID><TargetID>501</TargetID>"
                + "<QuestionnaireID>1</QuestionnaireID><EarliestDate>2024-01-01T00:00:00</EarliestDate>"
                + "<LatestDate>2024-01-31T00:00:00</LatestDate><ActualStart>2024-01-02T09:00:00</ActualStart>"
                + "<DateCreated>2024-01-01T00:00:00</DateCreated><DateLastModified>2024-01-01T00:00:00</DateLastModified>"
                + "<IsHistoricCall>0</IsHistoricCall><Revision>1</Revision></Calls>";
        DataFixture.createAndLoad(new CallsList(),
                "<NewDataSet>" + String.format(call, 801) + String.format(call, 802) + "</NewDataSet>");

        // getSentCalls returns both calls, yet the table check below finds none left; the returned
        // selection still holds them for the caller.
        assertEquals(2, CallsList.getSentCalls().size());
        assertEquals("", DataFixture.rows("select CallID from Calls"));
    }

    /**
     * A form question and a question choice read from their tables and written back keep the
     * question and questionnaire they were read with, though neither row has been looked up; a
     * document description stored empty is later updated, not stored a second time.
     */
    @Test
    public void rowsWrittenBackKeepTheirLinksAndASettingStaysOneRow() throws Exception {
        DataFixture.open();
        // Only the Questions table is created, with no rows; question 201 exists only as a key in
        // the rows loaded below.
        DBInterface.executeUpdate(new Questions().getCreateStatement());
        // Captions, forms, questionnaires and choices are loaded before the form question and
        // question choice rows that carry their keys.
        DataFixture.createAndLoad(new CaptionsList(), "<NewDataSet><Captions><CaptionID>31</CaptionID>"
                + "<DefaultCaption>Front Page</DefaultCaption></Captions></NewDataSet>");
        DataFixture.createAndLoad(new FormsList(), "<NewDataSet><Forms><FormID>1</FormID><CaptionID>31</CaptionID>"
                + "<FormType>1</FormType><Layout>0</Layout></Forms></NewDataSet>");
        DataFixture.createAndLoad(new QuestionnairesList(), "<NewDataSet><Questionnaires><QuestionnaireID>20</QuestionnaireID>"
                + "<Deleted>0</Deleted><Version>1</Version><Status>1</Status><Revision>1</Revision></Questionnaires></NewDataSet>");
        DataFixture.createAndLoad(new ChoicesList(), "<NewDataSet><Choices><ChoiceID>1</ChoiceID><CaptionID>31</CaptionID>"
                + "</Choices></NewDataSet>");
        DataFixture.createAndLoad(new FormQuestionsList(), "<NewDataSet><FormQuestions><FormQuestionID>501</FormQuestionID>"
                + "<QuestionnaireID>20</QuestionnaireID><FormID>1</FormID><QuestionID>201</QuestionID><Sequence>1</Sequence>"
                + "<EnableExpression></EnableExpression></FormQuestions></NewDataSet>");
        DataFixture.createAndLoad(new QuestionChoicesList(), "<NewDataSet><QuestionChoices><QuestionChoiceID>901</QuestionChoiceID>"
                + "<QuestionnaireID>20</QuestionnaireID><QuestionID>201</QuestionID><ChoiceID>1</ChoiceID><Sequence>1</Sequence>"
                + "</QuestionChoices></NewDataSet>");

        // Form questions are selected through the questionnaire object; question choices are
        // selected by question 201 and questionnaire 20 directly.
        Questionnaires questionnaire = QuestionnairesList.getFromKey(20);
        ((FormQuestions) FormQuestionsList.getFormQuestionsForQuestionnaires(questionnaire).getRow(0)).update();
        ((QuestionChoices) QuestionChoicesList.getQuestionChoicesForQuestions(201, 20).getRow(0)).update();
        // Each update wrote back the questionnaire, form or choice, and question keys the row was
        // read with, though no question row was ever looked up.
        assertEquals("20|1|201", DataFixture.rows("select QuestionnaireID, FormID, QuestionID from FormQuestions"));
        assertEquals("20|201|1", DataFixture.rows("select QuestionnaireID, QuestionID, ChoiceID from QuestionChoices"));

        SystemVariable.createTable();
        // The first add stores an empty value. The second add with the same name replaces it, so
        // the query below finds one row, holding v2.
        SystemVariable.addVariable("PAL1200", "");
        SystemVariable.addVariable("PAL1200", "v2");
        assertEquals("v2", DataFixture.rows("select Value from SystemVariables where Name = 'PAL1200'"));
        assertEquals("v2", SystemVariable.getValue("PAL1200"));
    }
}
