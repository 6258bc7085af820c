package com.brivirel.ringtones.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AdRulesTest {

    @Test
    public void closestSizeNameTakesSmallestSizeNotBelowPixels() {
        assertEquals("100x100", ImageSize.closestSizeName(81));
        assertEquals("150x150", ImageSize.closestSizeName(120));
        assertEquals("300x300", ImageSize.closestSizeName(300));
        assertEquals("400x400", ImageSize.closestSizeName(301));
        assertEquals("400x400", ImageSize.closestSizeName(2000));
        // at or below the smallest size the default is asked for
        assertEquals("200x200", ImageSize.closestSizeName(80));
    }

    @Test
    public void elapsedCountsFromFirstToSecondDateTruncated() {
        Date start = new Date(1_000_000_000L);
        assertEquals(15, AdManager.elapsed(start, new Date(start.getTime() + 15 * 60_000L + 59_999L), TimeUnit.MINUTES));
        assertEquals(14, AdManager.elapsed(start, new Date(start.getTime() + 15 * 60_000L - 1), TimeUnit.MINUTES));
        assertEquals(-16, AdManager.elapsed(new Date(start.getTime() + 16 * 60_000L), start, TimeUnit.MINUTES));
    }
}
