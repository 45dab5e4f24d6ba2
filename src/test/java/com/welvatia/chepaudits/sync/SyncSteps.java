package com.welvatia.chepaudits.sync;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.StubServerProcess;
import com.welvatia.chepaudits.database.BaseDate;
import com.welvatia.chepaudits.database.DBInterface;
import com.welvatia.chepaudits.database.WelvaTiaDatabase;
import com.welvatia.chepaudits.dataaccess.BaseDatasetList;
import com.welvatia.chepaudits.pojos.Answers;
import com.welvatia.chepaudits.pojos.Calls;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.pojos.QuestionnairesList;
import com.welvatia.chepaudits.pojos.QuestionsList;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** Steps shared by the sync job tests. */
final class SyncSteps {

    private SyncSteps() {
    }

    /**
     * Runs the main looper until a screen of the app is started (the end of a sync), noting each
     * new text of the sync's progress dialog on the way.
     */
    static Intent waitForScreen(Activity from, List<String> progress, long millis) throws InterruptedException {
        Intent[] next = new Intent[1];
        AppSession.waitFor(() -> {
            noteProgress(progress);
            try {
                next[0] = AppSession.waitForStartedActivity(from, 0);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return next[0] != null;
        }, millis);
        return next[0];
    }

    static void noteProgress(List<String> progress) {
        ProgressDialog dialog = WelvaTiaDatabase.getProgressDialog();
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        String text = String.valueOf(shadowOf(dialog).getMessage());
        if (progress.isEmpty() || !progress.get(progress.size() - 1).equals(text)) {
            progress.add(text);
        }
    }

    /** The 24 tables the app loads: the seed's tables but the server's own Accounts. */
    static List<String> syncedTables() {
        List<String> names = new ArrayList<>();
        for (File f : new File(System.getProperty("stub.seed", "stubs/server/seed"), "tables").listFiles()) {
            String name = f.getName().replace(".xml", "");
            if (!name.equals("Accounts")) {
                names.add(name);
            }
        }
        return names;
    }

    /** Rows in a local table; an SQL error if it does not exist. */
    static int localRows(String table) throws Exception {
        Cursor c = DBInterface.executeQuery("select count(*) from " + table);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /**
     * Answers the first open call and completes it as the audit screens do: the setup's start
     * time, a sample size, then the signature screen's checkComplete.
     */
    static Calls completeFirstOpenCall(Activity screen, int sampleSize) throws Exception {
        Calls call = (Calls) CallsList.getViewableCalls().getRow(0);
        CallsList.setCurrentCall(call, screen);
        QuestionnairesList.setCurrentQuestionnaire(call.getQuestionnaire(), screen);
        call.setActualStart(new BaseDate());
        call.setChangedOffline(1);
        call.update();
        Answers sample = new Answers();
        sample.setCallID(call.getCallID());
        sample.setQuestionID(QuestionsList.getFromIdentifier("Sample Size").getQuestionID());
        sample.setNumericAnswer(sampleSize);
        sample.insert();
        call.checkComplete(screen);
        return call;
    }

    static Calls localCall(long callID) throws Exception {
        BaseDatasetList.resetAllLists();
        for (Object c : CallsList.getAllInstance()) {
            if (((Calls) c).getCallID() == callID) {
                return (Calls) c;
            }
        }
        return null;
    }

    /** A file the stand-in server stored (layout in StubServer). */
    static File serverFile(String path) {
        return new File(StubServerProcess.dataDir(), path);
    }

    static Properties serverProperties(String path) throws Exception {
        Properties p = new Properties();
        File f = serverFile(path);
        if (f.exists()) {
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
        }
        return p;
    }
}
