/*
 * Checks cq through its l and bk methods with small hand-made pairs; each expected number is
 * worked out from the pairs the test expects to remain.
 */
package com.ss.android.socialbase.downloader.xp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class cqTest {

    @Test
    public void refusesSamplesGoingBackwards() {
        cq speed = new cq();
        speed.l(0, 0);
        assertTrue(speed.l(10000, 1000));
        // 9999 is below the earlier 10000 and 999 below the earlier 1000, so both calls answer
        // false.
        assertFalse(speed.l(9999, 2000));
        assertFalse(speed.l(20000, 999));
        // 5 = (10000 - 0) / (2000 - 0), which holds only if neither refused pair was kept.
        assertEquals(5, speed.bk(0, 2000));
    }

    @Test
    public void speedIsFromTheSampleNearestTheGivenTime() {
        cq speed = new cq();
        assertEquals(-1, speed.bk(0, 1000));
        speed.l(0, 0);
        speed.l(1000, 1000);
        speed.l(4000, 2000);
        assertEquals(3, speed.bk(600, 2000));   // (4000 - 1000) / (2000 - 1000)
        assertEquals(2, speed.bk(300, 2000));   // (4000 - 0) / (2000 - 0)
        assertEquals(-1, speed.bk(2000, 3000)); // no sample newer than 2000
        assertEquals(-1, speed.bk(300, 0));     // duration not positive
    }

    @Test
    public void sampleSoonAfterTheOneBeforeTheNewestOverwritesTheNewest() {
        cq speed = new cq();
        speed.l(0, 0);
        speed.l(1000, 500);
        assertTrue(speed.l(4000, 800));
        assertEquals(4, speed.bk(300, 1000));   // 500 is gone: (4000 - 0) / (1000 - 0)
    }

    @Test
    public void keepsTheNewestTenSamples() {
        cq speed = new cq();
        speed.l(0, 0);
        for (int i = 1; i <= 20; i++) {
            // Twenty pairs run from (110000, 1000) to (300000, 20000), after the first at (0, 0).
            speed.l(100000 + i * 10000, i * 1000);
        }
        assertEquals(10, speed.bk(0, 20000));   // the oldest kept is at 11000: (300000 - 210000) / 9000
    }
}
