/*
 * Checks under Robolectric that starting the application sets up reporting and analytics. The
 * running Application must be the RingtonesApp singleton, Fabric must hold a Crashlytics kit,
 * Timber must have a LogTree planted, and the Facebook SDK and a Flurry session must both be live.
 */
package com.brivirel.ringtones;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brivirel.ringtones.logging.LogTree;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Robolectric has created RingtonesApp from the manifest and run its onCreate without a throw. */
    @Test
    public void appStartSetsUpReportingAndAnalytics() {
        // assertSame compares identity, so getInstance must return the very object Robolectric
        // created.
        assertSame(RuntimeEnvironment.getApplication(), RingtonesApp.getInstance());
        assertTrue(Fabric.kits.stream().anyMatch(kit -> kit instanceof Crashlytics));
        assertTrue(Timber.forest().stream().anyMatch(tree -> tree instanceof LogTree));
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(FlurryAgent.isSessionActive());
    }
}
