/*
 * Runs MainActivity through its whole lifecycle with the analytics calls in place, then checks
 * LogTree's forwarding rules. The first test checks that a Flurry session is active after setup,
 * and that the log under the Facebook AppEventsLogger tag shows both an activation and a
 * deactivation message. The second test plants only LogTree and collects what reached
 * Crashlytics.logged during the calls.
 */
package com.brivirel.ringtones.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brivirel.ringtones.activity.MainActivity;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.crashlytics.android.Crashlytics;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppRun;
import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /** Flurry, Adjust, Facebook and app messages calls of a whole screen lifecycle run without a throw. */
    @Test
    public void screenLifecycleRunsAnalytics() throws Exception {
        AppRun.prepare(RuntimeEnvironment.getApplication(), SpiceNetworkService.class);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        // A Flurry session must already be active after setup, before the activity is paused.
        assertTrue(FlurryAgent.isSessionActive());
        controller.pause().stop().destroy();
        List<String> facebook = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AppEventsLogger.class.getCanonicalName())) {
            // Only the first word of each log message is kept, so that the activation calls can be
            // matched by name.
            facebook.add(item.msg.split(" ")[0]);
        }
        assertTrue(facebook.contains("activateApp") && facebook.contains("deactivateApp"));
    }

    @Test
    public void logTreePassesErrorsWithLevelPrefix() {
        // Removes every planted tree, so LogTree is the only one that receives the calls below.
        Timber.uprootAll();
        Timber.plant(new LogTree());
        Throwable boom = new RuntimeException("boom");
        List<Object> before = new ArrayList<>(Crashlytics.logged);
        Timber.tag("lt").w("warn");
        Timber.tag("lt").e("error %d", 1);
        Timber.wtf("lt assert");
        Timber.tag("lt").e(boom, "with throwable");
        // Priority 8 has no level name, and the expected entry for it is "[UNKNOWN(8)] [lt]
        // eight".
        new LogTree().log(8, "lt", "eight", null);
        List<Object> logged = new ArrayList<>(Crashlytics.logged);
        logged.removeAll(before);
        // Entries from other code are dropped. Only texts containing "lt" and the exact throwable
        // are kept.
        logged.removeIf(o -> o != boom && !String.valueOf(o).contains("lt"));
        // The warning is absent and only higher levels pass. The untagged wtf call gets no tag
        // bracket, and the call that has a throwable forwards the throwable object itself instead
        // of a text.
        assertEquals(Arrays.asList("[ERROR] [lt] error 1", "[ASSERT] lt assert", boom, "[UNKNOWN(8)] [lt] eight"), logged);
    }
}
