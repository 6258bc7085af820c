/*
 * Checks that HorizontalProgressView keeps max, progress and buffer inside 0..max, and that its
 * saved state survives a round trip through a real Parcel. The first test reads the values from
 * XML attributes and then drives the setters. The second saves a view in indeterminate mode and
 * restores it into a fresh view that has not been laid out yet.
 */
package com.brivirel.ringtones.view.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.ringtonesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HorizontalProgressViewTest {

    @Test
    public void valuesAreClampedToMax() {
        // max is applied before progress and buffer from XML, so they are not cut to 0.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.progress, "30").addAttribute(R.attr.buffer, "80").addAttribute(R.attr.max, "100").build();
        HorizontalProgressView view = new HorizontalProgressView(RuntimeEnvironment.getApplication(), attrs);
        assertEquals(100, view.getMax());
        assertEquals(30, view.getProgress());
        assertEquals(80, view.getBuffer());

        // Setters clamp into 0..max: 150 under a max of 100 reads back as 100, and -5 reads back
        // as 0. The buffer follows the same range.
        view.setProgress(150);
        assertEquals(100, view.getProgress());
        view.setProgress(-5);
        assertEquals(0, view.getProgress());
        view.setBuffer(101);
        assertEquals(100, view.getBuffer());
        view.setBuffer(-1);
        assertEquals(0, view.getBuffer());

        // Lowering max also pulls progress down: progress 90 under a new max of 40 reads 40. A
        // negative max ends at 0 and drags progress to 0 with it.
        view.setProgress(90);
        view.setMax(40);
        assertEquals(40, view.getProgress());
        view.setMax(-3);
        assertEquals(0, view.getMax());
        assertEquals(0, view.getProgress());
    }

    @Test
    public void stateSurvivesParcelling() {
        HorizontalProgressView view = new HorizontalProgressView(RuntimeEnvironment.getApplication());
        view.setMax(200);
        view.setProgress(50);
        view.setBuffer(120);
        // Indeterminate mode is part of the saved state, and the assertions below expect a
        // restored indeterminate view to be disabled.
        view.startIndeterminate();
        Parcelable state = view.onSaveInstanceState();

        // Writing and reading through a Parcel runs the state's CREATOR and field order, not just
        // the object held in memory.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        parcel.setDataPosition(0);
        Parcelable read = parcel.readParcelable(HorizontalProgressView.class.getClassLoader());
        parcel.recycle();

        HorizontalProgressView restored = new HorizontalProgressView(RuntimeEnvironment.getApplication());
        restored.onRestoreInstanceState(read);
        assertEquals(200, restored.getMax());
        assertEquals(50, restored.getProgress());
        assertEquals(120, restored.getBuffer());
        assertTrue(restored.indeterminate);
        assertFalse(restored.isEnabled());

        // Restored before layout, the sweep runs across the width the view gets.
        restored.layout(0, 0, 300, 50);
        // The animator is private, so it is read by reflection. The test expects 150 at 1000 ms,
        // half of the 300 px laid out just above.
        ValueAnimator sweep = ReflectionHelpers.getField(restored, "indeterminateAnimator");
        sweep.setCurrentPlayTime(1000);
        assertEquals(150, sweep.getAnimatedValue());
    }
}
