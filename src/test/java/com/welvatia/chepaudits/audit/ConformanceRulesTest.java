package com.welvatia.chepaudits.audit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.welvatia.chepaudits.R;
import com.welvatia.chepaudits.view.MaterialGraphicActivity;
import com.welvatia.chepaudits.view.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The summary and results figures: averages, and how an activity's conformance type counts pallets. */
@RunWith(RobolectricTestRunner.class)
public class ConformanceRulesTest {

    @Test
    public void averagesKeepTwoDecimalsAndPercentagesNone() {
        assertEquals("2.33", Util.average(7, 3));
        assertEquals("0.5", Util.average(1, 2));
        assertEquals("33", Util.averagePercentage(1, 3));
        assertEquals("67", Util.averagePercentage(2, 3));
    }

    /** Activity audit of a "Bad" activity: the defective pallets are the conforming ones. */
    @Test
    public void badActivitySwapsConformingAndNonConforming() throws Exception {
        MaterialGraphicActivity mg = AuditFlow.startAudit("Activity Audit", "Inspection");
        defectOnFirstOfThreePallets(mg, 1);
        assertEquals("1 2 33", results(mg));
    }

    /**
     * Activity audit of a "Scrap" activity: a pallet is non-conforming with 1 type-1 (board) defect
     * or 2 type-2 (stringer) defects, the material's scrap guide; one stringer is not enough.
     */
    @Test
    public void scrapActivityCountsByTheMaterialsScrapGuide() throws Exception {
        MaterialGraphicActivity mg = AuditFlow.startAudit("Activity Audit", "Scrap Sort");
        defectOnFirstOfThreePallets(mg, 6);
        mg.findViewById(R.id.next).performClick();
        AuditFlow.tapBoard(mg, 3);
        assertEquals("2 1 67", results(mg));
    }

    /** An element defect on the given board of pallet 1, then pallets 2 and 3 (the screen ends on 2). */
    private static void defectOnFirstOfThreePallets(MaterialGraphicActivity mg, int board) throws Exception {
        mg.findViewById(R.id.element_defect).performClick();
        AuditFlow.clickDialogItem("ED1-Broken Board");
        AuditFlow.tapBoard(mg, board);
        mg.findViewById(R.id.next).performClick();
        mg.findViewById(R.id.next).performClick();
        mg.findViewById(R.id.previous).performClick();
    }

    /** Conforming, non-conforming and conformance on the results screen. */
    private static String results(MaterialGraphicActivity mg) throws Exception {
        Activity batch = AuditFlow.finishPallets(mg);
        batch.findViewById(R.id.continue_button).performClick();
        return AuditWizardJobTest.text(AuditFlow.next(batch), R.id.conforming, R.id.nonConforming, R.id.conformance);
    }
}
