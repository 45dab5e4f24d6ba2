/*
 * Tests that open the app's database through DataFixture, create tables from the pojos' create
 * statements and load XML datasets the way the sync does. They then check the rows with plain SQL
 * and the lookups of the shared static lists. The @After method clears those lists so later tests
 * in the same JVM do not see these rows.
 */
package com.welvatia.chepaudits.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.pojos.AttributeSchemasList;
import com.welvatia.chepaudits.pojos.AttributesList;
import com.welvatia.chepaudits.pojos.CaptionsList;
import com.welvatia.chepaudits.pojos.ChoicesList;
import com.welvatia.chepaudits.pojos.QuestionChoicesList;
import com.welvatia.chepaudits.pojos.Questions;
import com.welvatia.chepaudits.pojos.Targets;
import com.welvatia.chepaudits.pojos.TargetsList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sync's table load: a downloaded dataset goes into the table made from the pojo's create
 * statement, keeping the server's keys, and the shared list finds the rows.
 */
@RunWith(RobolectricTestRunner.class)
public class DatasetLoadTest {

    /**
     * Two targets of account 7; the dates use the ISO "T" between date and time.
     */
    static final String TARGETS = "<NewDataSet>"
            + "<Targets><TargetID>501</TargetID><Deleted>0</Deleted><AccountID>7</AccountID><Lat>51.5</Lat>"
            + "<Lng>-0.25</Lng><Name>Depot North</Name><Details>1 High St</Details>"
            + "<DateCreated>2024-03-05T14:30:45</DateCreated><DateLastModified>2024-03-06T08:00:00</DateLastModified>"
            + "<Revision>3</Revision></Targets>"
            + "<Targets><TargetID>502</TargetID><Deleted>0</Deleted><AccountID>7</AccountID><Lat>53.8</Lat>"
            + "<Lng>-1.5</Lng><Name>Depot South</Name><Details>2 Low Rd</Details>"
            + "<DateCreated>2024-03-05T09:00:00</DateCreated><DateLastModified>2024-03-05T09:00:00</DateLastModified>"
            + "<Revision>1</Revision></Targets>"
            + "</NewDataSet>";

    @After
    public void forgetSharedLists() throws Exception {
        // The lists are static and live across tests, so they are reset after each one.
        BaseDatasetList.resetAllLists();
    }

    @Test
    public void datasetRowsKeepServerKeysAndShowInSharedList() throws Exception {
        Context app = DataFixture.open();
        DataFixture.createAndLoad(new TargetsList(), TARGETS);

        assertTrue(app.getDatabasePath("WelvatiaDB").exists());
        // Server keys 501 and 502 are kept, and dates are stored with a space in place of the "T".
        assertEquals("501|Depot North|51.5|2024-03-05 14:30:45|3,502|Depot South|53.8|2024-03-05 09:00:00|1",
                DataFixture.rows("select TargetID, Name, Lat, DateCreated, Revision from Targets order by TargetID"));

        Targets north = TargetsList.getFromKey(501);
        assertEquals("Depot North", north.getName());
        assertEquals(-0.25, north.getLng(), 0);
        // Lookup by name ignores case and returns the same instance as the lookup by key.
        assertSame(north, TargetsList.getFromIdentifier("DEPOT north"));
        assertEquals(502, TargetsList.getFromIdentifier("Depot South").getTargetID());
        assertEquals(2, TargetsList.getAllInstance().size());

        // A later download of a key already in the table leaves the local row as it is.
        DataFixture.load(new TargetsList(), TARGETS.replace("Depot North", "Renamed"));
        assertEquals("Depot North,Depot South", DataFixture.rows("select Name from Targets order by TargetID"));
    }

    /**
     * What the audit screens read from loaded tables: a choice dialog labels a choice with no code
     * ("Good") by its caption alone, and a target's attribute schema is the one its account owns.
     */
    @Test
    public void loadedChoicesLabelTheDialogAndTargetsFindTheirAccountsSchema() throws Exception {
        DataFixture.open();
        // The Questions table is created empty; only captions, choices and question choices are
        // loaded.
        DBInterface.executeUpdate(new Questions().getCreateStatement());
        DataFixture.createAndLoad(new CaptionsList(), "<NewDataSet>"
                + "<Captions><CaptionID>1</CaptionID><DefaultCaption>Good</DefaultCaption></Captions>"
                + "<Captions><CaptionID>2</CaptionID><DefaultCaption>3-Fair</DefaultCaption></Captions></NewDataSet>");
        DataFixture.createAndLoad(new ChoicesList(), "<NewDataSet><Choices><ChoiceID>1</ChoiceID><CaptionID>1</CaptionID></Choices>"
                + "<Choices><ChoiceID>2</ChoiceID><CaptionID>2</CaptionID></Choices></NewDataSet>");
        DataFixture.createAndLoad(new QuestionChoicesList(), "<NewDataSet>"
                + "<QuestionChoices><QuestionChoiceID>901</QuestionChoiceID><QuestionnaireID>20</QuestionnaireID>"
                + "<QuestionID>201</QuestionID><ChoiceID>1</ChoiceID><Sequence>1</Sequence></QuestionChoices>"
                + "<QuestionChoices><QuestionChoiceID>902</QuestionChoiceID><QuestionnaireID>20</QuestionnaireID>"
                + "<QuestionID>201</QuestionID><ChoiceID>2</ChoiceID><Sequence>2</Sequence></QuestionChoices></NewDataSet>");
        // The choices of question 201 in questionnaire 20 come in Sequence order (1 then 2), each
        // labelled by its choice's caption.
        assertArrayEquals(new CharSequence[] {"Good", "3-Fair"},
                QuestionChoicesList.getQuestionChoicesForQuestions(201, 20).getCharArray());

        DataFixture.createAndLoad(new TargetsList(), TARGETS);
        DataFixture.createAndLoad(new AttributesList(), "<NewDataSet><Attributes><AttributeID>320</AttributeID>"
                + "<AccountID>7</AccountID><Name>Colour</Name><Description>Colour</Description><Hardcoded>false</Hardcoded>"
                + "</Attributes></NewDataSet>");
        DataFixture.createAndLoad(new AttributeSchemasList(), "<NewDataSet><AttributeSchemas><AttributeSchemaID>730</AttributeSchemaID>"
                + "<OwningObjectType>11</OwningObjectType><OwningObjectID>7</OwningObjectID><AttributedObjectType>6</AttributedObjectType>"
                + "<AttributeID>320</AttributeID><Sequence>1</Sequence><DisplayInList>false</DisplayInList></AttributeSchemas></NewDataSet>");
        // Attribute 320 and the schema's owning object ID both use account 7, which is target
        // 501's AccountID, so the schema of 501 has a "Colour" row.
        assertNotNull(TargetsList.getFromKey(501).getAttributeSchema().getRow("Colour"));
    }
}
