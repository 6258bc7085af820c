/*
 * Tests the alarm-driven random wallpaper path: RandomWallpaperAlarmReceiver starts
 * SetRandomWallpaperService, which may start SetWallpaperIntentService, and the result is read
 * back from the shadow WallpaperManager. It also covers the offline path through
 * ConnectionStatusReceiver, and an alarm firing while a live wallpaper is set. Robolectric only
 * records service starts, so the public static helpers pick out the recorded start and build and
 * run the service themselves. Those helpers, together with near, centre and network, are shared
 * with the live-wallpaper and set-wallpaper tests.
 */
package com.brivirel.ringtones.wallpapers.receiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;

import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.wallpapers.livewallpaper.DynamicWallpaperService;
import com.brivirel.ringtones.wallpapers.service.SetRandomWallpaperService;
import com.brivirel.ringtones.wallpapers.service.SetWallpaperIntentService;
import com.brivirel.ringtones.wallpapers.util.WallpaperRulesTest;
import com.ringtonesapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.AppRun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RandomWallpaperAlarmTest {

    private Application app;
    private List<String> log;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        log = AppRun.prepare(app, SpiceNetworkService.class);
        // the support library's LocalBroadcastManager keeps the first test's application
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        WallpaperRulesTest.desiredSize(640, 470);
    }

    @After
    public void tearDown() {
        WallpaperRulesTest.restoreDesiredSize();
    }

    /** Runs the main looper until the app starts a service of the given class; returns its intent. */
    public static Intent started(Application app, Class<?> cls) throws Exception {
        // The lambda cannot assign a local, so the match is stored in a one-element array.
        Intent[] found = new Intent[1];
        AppRun.idleUntil(() -> {
            // getNextStartedService takes starts off the queue in order, so starts of other
            // classes seen while waiting are dropped.
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) found[0] = next;
            return found[0] != null;
        }, 20000);
        // The assertion fails if no start of the class appeared within the 20 s wait.
        assertNotNull(cls.getSimpleName() + " started", found[0]);
        return found[0];
    }

    /**
     * Lets the system run a start of SetRandomWallpaperService, and of SetWallpaperIntentService if it
     * asks for one; returns that start, or null.
     */
    public static Intent runRandomService(Application app, Intent start) throws Exception {
        // The random service is created and started directly, with flags 0 and start id 1.
        ServiceController<SetRandomWallpaperService> random = Robolectric.buildService(SetRandomWallpaperService.class, start).create().startCommand(0, 1);
        Intent[] set = new Intent[1];
        AppRun.idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(SetWallpaperIntentService.class.getName())) set[0] = next;
            // The wait ends when the service asks for a setter, or when it stops itself without
            // one, as it does offline.
            return set[0] != null || shadowOf(random.get()).isStoppedBySelf();
        }, 20000);
        if (set[0] != null) {
            // The setter runs with start id 2. The wait then continues until the random service
            // stops itself, which the assertion below requires in either branch.
            ServiceController<SetWallpaperIntentService> setter = Robolectric.buildService(SetWallpaperIntentService.class, set[0]).create().startCommand(0, 2);
            AppRun.idleUntil(() -> shadowOf(random.get()).isStoppedBySelf(), 20000);
            setter.destroy();
        }
        assertTrue("service stopped", shadowOf(random.get()).isStoppedBySelf());
        random.destroy();
        return set[0];
    }

    /** Colours equal but for the rounding of Glide's disk cache, which keeps results as JPEG. */
    public static boolean near(int a, int b) {
        // Compares each of the four bytes separately and allows a difference of 3. For 0xFF102030
        // against 0xFF112233 the byte differences are 3, 2, 1 and 0, so it returns true. Raising
        // the low byte of the second colour to 0x34 gives a difference of 4, and it returns false.
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs((a >>> shift & 0xff) - (b >>> shift & 0xff)) > 3) return false;
        }
        return true;
    }

    /** The colour at (45, 80) of a served wallpaper, e.g. "nature/nature_1.png". */
    public static int centre(String served) throws Exception {
        // Reads the file that the stub server serves, from the directory named by the
        // stubserver.base system property, so the expected colour comes from the same bytes the
        // app downloads.
        byte[] png = Files.readAllBytes(new File(System.getProperty("stubserver.base"), "stubs/content/wallpapers/" + served).toPath());
        return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(45, 80);
    }

    /**
     * The same NetworkInfo is installed as active and for both Wi-Fi and mobile, so every
     * connectivity query the app makes sees one state.
     */
    public static void network(Context context, boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
    }

    private int state(Class<?> receiver) {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, receiver));
    }

    @Test
    public void alarmSetsRandomWallpaperOfChosenCategory() throws Exception {
        // This is the list-request count before the alarm, so the check at the end counts only
        // requests caused here.
        long lists = log.stream().filter(r -> r.startsWith("GET wallpapers-api.example /api/lists/wallpapers")).count();
        // The test expects category "6" to yield one of the two nature images.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_category), "6").commit();
        new RandomWallpaperAlarmReceiver().onReceive(app, new Intent(app, RandomWallpaperAlarmReceiver.class));

        // The chosen image URL is read from the setter start that the random service made.
        String url = runRandomService(app, started(app, SetRandomWallpaperService.class)).getStringExtra("imageUrl");
        assertTrue(url, url.matches("http://wallpapers-api.example/files/nature/nature_[12].png"));

        Bitmap wall = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Only the height is pinned to the desired 470. The pixel at mid-width, row 235, must
        // match the served image, e.g. "nature/nature_2.png" cut from the URL.
        assertEquals(470, wall.getHeight());
        assertTrue(near(centre(url.substring(url.indexOf("nature/"))), wall.getPixel(wall.getWidth() / 2, 235)));
        // Exactly one list request must be made for the random pick.
        assertEquals(lists + 1, log.stream().filter(r -> r.startsWith("GET wallpapers-api.example /api/lists/wallpapers")).count());
    }

    @Test
    public void offlineAlarmWaitsForNetworkThenRetries() throws Exception {
        network(app, false);
        new RandomWallpaperAlarmReceiver().onReceive(app, new Intent(app, RandomWallpaperAlarmReceiver.class));
        // Offline, the service is expected to stop without a setter and leave
        // ConnectionStatusReceiver enabled to wait for the network.
        runRandomService(app, started(app, SetRandomWallpaperService.class));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, state(ConnectionStatusReceiver.class));

        network(app, true);
        // A connectivity broadcast while online must start the random service again and disable
        // the receiver.
        new ConnectionStatusReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        started(app, SetRandomWallpaperService.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(ConnectionStatusReceiver.class));
    }

    @Test
    public void alarmWithLiveWallpaperAsksItToChangeOrTurnsOffForAnother() throws Exception {
        // The shadow WallpaperManager needs this permission before it accepts
        // setWallpaperComponent.
        shadowOf(app).grantPermissions("android.permission.SET_WALLPAPER_COMPONENT");
        WallpaperManager wm = WallpaperManager.getInstance(app);
        wm.setWallpaperComponent(new ComponentName(app, DynamicWallpaperService.class));
        // With the app's own live wallpaper set, the alarm must broadcast CHANGE_WALL instead of
        // setting a bitmap, and the alarm stays scheduled.
        RandomWallpaperAlarmReceiver.enableAlarm(app);
        new RandomWallpaperAlarmReceiver().onReceive(app, new Intent(app, RandomWallpaperAlarmReceiver.class));
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.brivirel.wallpapers.livewallpaper.CHANGE_WALL".equals(i.getAction())));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());

        ServiceInfo other = new ServiceInfo();
        other.packageName = app.getPackageName();
        other.name = "com.example.OtherWallpaper";
        other.applicationInfo = app.getApplicationInfo();
        other.metaData = new Bundle();
        other.metaData.putInt("android.service.wallpaper", R.xml.live_wallpaper);
        shadowOf(app.getPackageManager()).addOrUpdateService(other);
        wm.setWallpaperComponent(new ComponentName(app.getPackageName(), other.name));
        // With another live wallpaper set, the receiver must cancel the alarm, disable itself and
        // start no random service.
        new RandomWallpaperAlarmReceiver().onReceive(app, new Intent(app, RandomWallpaperAlarmReceiver.class));
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, state(RandomWallpaperAlarmReceiver.class));
        assertTrue(shadowOf(app).getAllStartedServices().stream().noneMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(SetRandomWallpaperService.class.getName())));
    }
}
