/*
 * Robolectric tests of the settings list on the random-wallpaper screen and of its set button.
 * setUp opens WallpapersActivity for category "RANDOM", takes the WallpaperPreviewFragment in
 * R.id.container and keeps the RecyclerView of the SettingsFragment that is its first child
 * fragment. The helpers address that list by child index: row 0 is the on/off switch, row 1 the
 * interval and row 2 the category. They read the outcome from the shadow AlarmManager, the enabled
 * state of RandomWallpaperAlarmReceiver and the default shared preferences. Every helper relies on
 * setUp having run and on all three rows being laid out.
 */
package com.brivirel.ringtones.wallpapers.setter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Checkable;
import android.widget.TextView;

import com.brivirel.ringtones.activity.WallpapersActivity;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.view.ExtendedFloatingActionButton;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmReceiver;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmTest;
import com.brivirel.ringtones.wallpapers.service.SetRandomWallpaperService;
import com.ringtonesapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class RandomSettingsTest {

    private Application app;
    private WallpapersActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The request log that prepare returns is not kept here; WallpaperGalleryTest counts
        // requests in it.
        AppRun.prepare(app, SpiceNetworkService.class);
        Intent intent = new Intent(app, WallpapersActivity.class).putExtra("category_name", "RANDOM");
        activity = Robolectric.buildActivity(WallpapersActivity.class, intent).setup().get();
        // The cast throws ClassCastException if the container holds another fragment, such as the
        // GalleryFragment that other categories show.
        WallpaperPreviewFragment preview = (WallpaperPreviewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // get(0) depends on the settings list being the preview's first child fragment;
        // recreatedScreenKeepsOnePreviewAndOneSettingsList checks that there is exactly one.
        list = ((SettingsFragment) preview.getChildFragmentManager().getFragments().get(0)).getListView();
    }

    /**
     * getChildAt counts the views laid out in the list, not adapter positions, so the row numbers
     * hold only while the list is unscrolled; a row that is not laid out gives null and a
     * NullPointerException.
     */
    private String summary(int row) {
        return ((TextView) list.getChildAt(row).findViewById(android.R.id.summary)).getText().toString();
    }

    private boolean switchOn() {
        return ((Checkable) list.getChildAt(0).findViewById(R.id.switchWidget)).isChecked();
    }

    /**
     * Clicks a row to open its choice dialog, then clicks the item at that position in the newest
     * dialog's list; choose(1, 0) takes the first interval, which the test expects to read "15
     * minutes".
     */
    private void choose(int row, int item) throws Exception {
        list.getChildAt(row).performClick();
        // Every click is followed by idleUntil with a condition that is already true and a limit
        // of 0; its result is not checked.
        AppRun.idleUntil(() -> true, 0);
        // getLatestDialog is the last dialog shown in the test, so if the click opened none, an
        // older dialog or null is used and the cast or the click fails.
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(item);
        AppRun.idleUntil(() -> true, 0);
    }

    private List<ScheduledAlarm> alarms() {
        // getScheduledAlarms lists only alarms still set, so a cancelled alarm drops out and a
        // replaced one is not counted twice.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private int receiverState() {
        // Returns one of PackageManager's COMPONENT_ENABLED_STATE_ values.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, RandomWallpaperAlarmReceiver.class));
    }

    /** Turning random on schedules the receiver at the chosen interval, a new interval reschedules it, turning it off cancels it. */
    @Test
    public void settingsScheduleAndCancelRandomWallpaper() throws Exception {
        // Starting state: interval "1 hour", category summary R.string.recent, switch off and no
        // alarm.
        assertEquals("1 hour", summary(1));
        assertEquals(app.getString(R.string.recent), summary(2));
        assertFalse(switchOn());
        assertTrue(alarms().isEmpty());

        // Clicking row 0 turns random on, which must set exactly one alarm and enable the
        // receiver.
        list.getChildAt(0).performClick();
        AppRun.idleUntil(() -> true, 0);
        assertTrue(switchOn());
        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        // 3_600_000 ms is 60 × 60 × 1000, the "1 hour" shown in row 1; ELAPSED_REALTIME counts
        // from boot and does not wake the device.
        assertEquals(3_600_000, alarm.interval);
        // The intent the alarm's PendingIntent carries must name RandomWallpaperAlarmReceiver.
        assertEquals(RandomWallpaperAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());

        // A new interval reschedules rather than adds: still one alarm, now 900_000 ms, that is 15
        // × 60 × 1000.
        choose(1, 0);
        assertEquals("15 minutes", summary(1));
        assertEquals(1, alarms().size());
        assertEquals(900_000, alarms().get(0).interval);

        // Item 6 of the category dialog shows R.string.nature and stores the string "6" under
        // pref_category.
        choose(2, 6);
        assertEquals(app.getString(R.string.nature), summary(2));
        assertEquals("6", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_category", null));

        // Clicking row 0 again both cancels the alarm and disables the receiver.
        list.getChildAt(0).performClick();
        AppRun.idleUntil(() -> true, 0);
        assertFalse(switchOn());
        assertTrue(alarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
    }

    /** Recreated before the list has loaded, the screen keeps one preview with one settings list. */
    @Test
    public void recreatedScreenKeepsOnePreviewAndOneSettingsList() throws Exception {
        // network(app, false) and an emptied robospice cache keep the list from loading before the
        // recreate, as the test's comment asks.
        RandomWallpaperAlarmTest.network(app, false);
        // listFiles gives null when the folder is missing, which would throw here, so this relies
        // on robospice-cache existing by now.
        for (File cached : new File(app.getCacheDir(), "robospice-cache").listFiles()) cached.delete();
        ActivityController<WallpapersActivity> controller = Robolectric.buildActivity(WallpapersActivity.class,
                new Intent(app, WallpapersActivity.class).putExtra("category_name", "RANDOM")).setup();
        // recreate destroys the activity and builds a new one from its saved state, whose fragment
        // manager restores the fragments it held; the counts below catch a screen that adds its
        // preview or settings list again on top of them.
        controller.recreate();
        AppRun.idleUntil(() -> true, 0);
        List<Fragment> shown = controller.get().getSupportFragmentManager().getFragments();
        // getFragments lists the activity's top-level fragments; the settings list is counted in
        // the preview's child manager instead.
        assertEquals(1, shown.stream().filter(f -> f instanceof WallpaperPreviewFragment).count());
        Fragment preview = controller.get().getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(1, preview.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof SettingsFragment).count());
    }

    /** The set button of the random screen asks for no storage permission: it starts a random wallpaper and turns the switch on. */
    @Test
    public void setButtonStartsRandomWallpaperAndSchedule() throws Exception {
        ExtendedFloatingActionButton button = activity.findViewById(R.id.set_options);
        // mainButton is the ExtendedFloatingActionButton's own button, clicked directly.
        button.mainButton.performClick();
        AppRun.idleUntil(() -> true, 0);
        // Null means no permission was requested at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The default false of getBooleanExtra makes a missing parallax extra fail as well as a
        // false one.
        Intent started = RandomWallpaperAlarmTest.started(app, SetRandomWallpaperService.class);
        assertTrue(started.getBooleanExtra("parallax", false));
        // After the click the button stays disabled, while the switch is on and one alarm is set,
        // as when row 0 is clicked.
        assertFalse(button.mainButton.isEnabled());
        assertTrue(switchOn());
        assertEquals(1, alarms().size());
    }
}
