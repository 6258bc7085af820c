/*
 * Tests MainActivity's start-up. A launcher intent must build the toolbar and three tabs and
 * request both the wallpapers and ringtones lists. The intent action decides the stored
 * set_wall_only preference. A start without network must register a ConnectivityChangeReceiver
 * that makes the requests once connectivity is broadcast. Requests are matched as exact log lines
 * after the log size taken at the start of each test.
 */
package com.brivirel.ringtones.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;

import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.wallpapers.receiver.ConnectivityChangeReceiver;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmTest;
import com.ringtonesapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Entries are compared whole with equals, so the trailing space is part of the expected line.
     */
    static final String WALLPAPERS = "GET wallpapers-api.example /api/lists/wallpapers ";
    static final String RINGTONES = "GET ringtones-api.example /android ";

    Application app;
    List<String> log;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        log = AppRun.prepare(app, SpiceNetworkService.class);
    }

    /**
     * Looks only at entries logged at or after index from, so requests from setup or earlier tests
     * do not count.
     */
    boolean requested(int from, String request) {
        return log.stream().skip(from).anyMatch(request::equals);
    }

    /**
     * Defaults to true when the key is absent, so the false checks prove the activity wrote false.
     */
    boolean wallOnly() {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean("set_wall_only", true);
    }

    @Test
    public void launcherShowsTabsAndRequestsLists() throws Exception {
        int from = log.size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Wallpapers Ringtones Games", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        assertTrue(AppRun.idleUntil(() -> requested(from, WALLPAPERS) && requested(from, RINGTONES), 20000));
        assertFalse(wallOnly());
    }

    @Test
    public void setWallpaperActionStoresWallOnlyUntilAnotherAction() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SET_WALLPAPER)).setup();
        assertTrue(wallOnly());
        // newIntent delivers a MAIN intent to the running activity, which must overwrite the
        // stored true with false.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertFalse(wallOnly());
    }

    @Test
    public void offlineStartAsksAgainWhenNetworkReturns() throws Exception {
        // The network is switched off before the activity is built, so start-up sees no
        // connection.
        RandomWallpaperAlarmTest.network(app, false);
        int from = log.size();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        // waiting counts registered ConnectivityChangeReceivers: at least one must appear, while
        // no list request has been made.
        assertTrue(AppRun.idleUntil(() -> waiting() > 0, 10000));
        assertFalse(requested(from, WALLPAPERS) || requested(from, RINGTONES));

        RandomWallpaperAlarmTest.network(app, true);
        // The network is restored first and then announced with CONNECTIVITY_ACTION, the broadcast
        // the waiting receiver is registered for.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppRun.idleUntil(() -> requested(from, WALLPAPERS) && requested(from, RINGTONES), 20000));
        // Once a list arrives, no receiver is left waiting.
        assertTrue(AppRun.idleUntil(() -> waiting() == 0, 10000));
        controller.pause().stop().destroy();
    }

    /**
     * Counts every registered ConnectivityChangeReceiver, whichever component registered it.
     */
    int waiting() {
        int n = 0;
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof ConnectivityChangeReceiver) n++;
        }
        return n;
    }
}
