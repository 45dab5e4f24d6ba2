package com.welvatia.chepaudits.audit;

import static org.junit.Assert.assertEquals;

import com.welvatia.chepaudits.database.Pallet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pallet drawing (here assets/Default.csv): what a tap on it names. */
@RunWith(RobolectricTestRunner.class)
public class PalletRulesTest {

    private static Pallet pallet(int width, int height) throws Exception {
        return new Pallet(RuntimeEnvironment.getApplication().getAssets().open("Default.csv"), width, height);
    }

    @Test
    public void tapsCycleAnElementThroughDefectCriticalAndCleared() throws Exception {
        Pallet p = pallet(120, 175);
        assertEquals("Top Deck Board 1", p.getElementName(8, 35, null));
        assertEquals("Top Deck Board 1-c", p.getElementName(10, 40, null));
        assertEquals("[Top Deck Board 1]", p.getAllDefects().toString());
        assertEquals("Top Deck Board 1-DELETE", p.getElementName(8, 35, null));
        assertEquals("[]", p.getAllDefects().toString());
        assertEquals("Top Deck Board 1", p.getElementName(8, 35, null));
        // A copy (the next pallet) starts with none marked.
        assertEquals("Top Deck Board 1", pallet(120, 175).copy().getElementName(8, 35, null));

        assertEquals(1, p.getElementType(8, 35, null));
        assertEquals("Stringer 1", p.getElementName(35, 80, null));
        assertEquals(2, p.getElementType(35, 80, null));
        // Outline, background and points off the drawing name nothing.
        assertEquals("", p.getElementName(2, 48, null));
        assertEquals("", p.getElementName(0, 0, null));
        assertEquals("", p.getElementName(8, 500, null));
        assertEquals(0, p.getElementType(0, 0, null));
    }

    @Test
    public void aLargerScreenScalesTheDrawing() throws Exception {
        // 2 screen pixels a cell: rows are repeated in the drawing, columns are divided by the scale.
        Pallet p = pallet(240, 350);
        assertEquals("Top Deck Board 1", p.getElementName(16, 70, null));
        assertEquals("Stringer 1", p.getElementName(70, 160, null));
    }
}
