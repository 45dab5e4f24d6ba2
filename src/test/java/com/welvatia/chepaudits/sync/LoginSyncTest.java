package com.welvatia.chepaudits.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.welvatia.chepaudits.AppSession;
import com.welvatia.chepaudits.pojos.CallsList;
import com.welvatia.chepaudits.view.TopMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginSyncTest {

    @Test
    public void firstLoginSyncsAndOpensTopMenu() throws Exception {
        Activity top = AppSession.loginAndSync();
        assertEquals(TopMenuActivity.class, top.getClass());
        assertTrue(CallsList.getAllInstance().size() >= 2);
    }
}
