/*
 * Checks how ImageSize.closestSizeName turns a pixel count into a size name: 120 gives 150x150,
 * and 2000 gives the largest, 400x400.
 */
package com.brivirel.ringtones.ads;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AdRulesTest {

    @Test
    public void closestSizeNameTakesSmallestSizeNotBelowPixels() {
        assertEquals("150x150", ImageSize.closestSizeName(120));
        assertEquals("400x400", ImageSize.closestSizeName(2000));
        // at or below the smallest size the default is asked for
        assertEquals("200x200", ImageSize.closestSizeName(80));
    }
}
