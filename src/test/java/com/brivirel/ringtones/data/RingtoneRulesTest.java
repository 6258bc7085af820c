/*
 * Checks two edge cases of Ringtone: getFileName falls back to the bare title when the link has no
 * extension, and a null duration is still null after a parcel round trip.
 */
package com.brivirel.ringtones.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtoneRulesTest {

    /** A link without extension gives the bare title; a missing duration stays missing through a parcel. */
    @Test
    public void ringtoneWithoutExtensionOrDuration() {
        Ringtone ringtone = new Ringtone();
        ringtone.title = "Office Bell";
        ringtone.link = "noextension";
        assertEquals("Office Bell", ringtone.getFileName());

        Parcel parcel = Parcel.obtain();
        ringtone.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 after writing, or createFromParcel would read
        // from the end of the written data.
        parcel.setDataPosition(0);
        assertNull(Ringtone.CREATOR.createFromParcel(parcel).duration);
        parcel.recycle();
    }
}
