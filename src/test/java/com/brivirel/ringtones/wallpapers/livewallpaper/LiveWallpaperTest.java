/*
 * Drives DynamicWallpaperService's engine the way the system would and checks what it draws into
 * an off-screen bitmap, with the app's network routed to a stub server. setUp fixes the desired
 * wallpaper size at 640x470, clears the static pending URL and samples the served "minimal"
 * images. start builds an engine, attaches a Screen, then delivers create, surface, size and
 * visibility callbacks in the order a real attachment sends them. Tests poll the main looper until
 * a frame shows one of the sampled colours, and count list requests in the server log to tell a
 * fresh pick from a reused one.
 */
package com.brivirel.ringtones.wallpapers.livewallpaper;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.service.wallpaper.WallpaperService;
import android.support.v7.preference.PreferenceManager;

import com.android.internal.view.BaseSurfaceHolder;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmTest;
import com.brivirel.ringtones.wallpapers.util.WallpaperRulesTest;
import com.ringtonesapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;

import stubserver.AppRun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {

    /** The wallpaper's surface: frames are drawn into a bitmap of the screen's size. */
    static final class Screen extends BaseSurfaceHolder {
        /**
         * Matches the 320x470 size passed to onSurfaceChanged in start, so row 235 is the vertical
         * middle of every frame.
         */
        final Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        int frames;
        /**
         * Horizontal translation of the last posted canvas, read from its matrix. It shows the
         * parallax offset the engine applied.
         */
        float shift;

        @Override public void onUpdateSurface() { }
        @Override public void onRelayoutContainer() { }
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        /**
         * Every lock returns a canvas on the same bitmap, so each post overwrites the last and the
         * tests see the latest frame.
         */
        @Override public Canvas lockCanvas() { return new Canvas(frame); }

        /**
         * The frames count rises with each post, so comparing counts tells whether a new frame was
         * drawn.
         */
        @Override public void unlockCanvasAndPost(Canvas canvas) {
            float[] values = new float[9];
            canvas.getMatrix().getValues(values);
            shift = values[Matrix.MTRANS_X];
            frames++;
        }
    }

    private Application app;
    private List<String> log;
    private int[] minimal;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        log = AppRun.prepare(app, SpiceNetworkService.class);
        WallpaperRulesTest.desiredSize(640, 470);
        // The static field outlives a single test. Clearing it keeps a URL left by one test from
        // reaching the engine of the next.
        DynamicWallpaperService.pendingWallpaperUrl = null;
        minimal = new int[]{RandomWallpaperAlarmTest.centre("minimal/minimal_1.png"), RandomWallpaperAlarmTest.centre("minimal/minimal_2.png")};
        // With the category preference set to "9", the tests expect one of the two minimal images
        // to be shown.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.pref_category), "9").commit();
    }

    @After
    public void tearDown() {
        WallpaperRulesTest.restoreDesiredSize();
    }

    /** What the system does when it attaches an engine to its window: the engine gets its surface holder. */
    private static Screen attach(WallpaperService.Engine engine, boolean preview) throws Exception {
        // The wrapper is allocated through Unsafe without running any constructor, so every field
        // except mIsPreview keeps its default.
        Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        unsafe.setAccessible(true);
        Object wrapper = ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(
                Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
        ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
        Screen screen = new Screen();
        ReflectionHelpers.setField(engine, "mSurfaceHolder", screen);
        return screen;
    }

    /**
     * screen is an out-parameter: a one-element array lets the tests' lambdas read the Screen that
     * was created here.
     */
    private WallpaperService.Engine start(boolean preview, Screen[] screen) throws Exception {
        WallpaperService.Engine engine = Robolectric.buildService(DynamicWallpaperService.class).create().get().onCreateEngine();
        screen[0] = attach(engine, preview);
        engine.onCreate(screen[0]);
        engine.onSurfaceCreated(screen[0]);
        engine.onSurfaceChanged(screen[0], PixelFormat.RGBA_8888, 320, 470);
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** True when the screen shows the centre of one of the two minimal wallpapers at x. */
    private boolean showsMinimal(Screen screen, int x) {
        int shown = screen.frame.getPixel(x, 235);
        return RandomWallpaperAlarmTest.near(shown, minimal[0]) || RandomWallpaperAlarmTest.near(shown, minimal[1]);
    }

    private long listRequests() {
        // Counts list requests in the server log. A fresh random pick costs one, and a reused
        // wallpaper costs none.
        return log.stream().filter(r -> r.startsWith("GET wallpapers-api.example /api/lists/wallpapers")).count();
    }

    @Test
    public void engineDrawsRandomWallpaperFollowsOffsetsAndChangesOnBroadcast() throws Exception {
        long before = listRequests();
        Screen[] screen = new Screen[1];
        WallpaperService.Engine engine = start(false, screen);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Starting a visible engine schedules an alarm, and onDestroy at the end must cancel it.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        // With no offset yet, the centre of the 470 px wide bitmap sits at x 235 on screen.
        assertTrue(AppRun.idleUntil(() -> showsMinimal(screen[0], 235), 20000));
        assertEquals(before + 1, listRequests());

        // with parallax the bitmap is as wide as it is high: 470 px, 150 more than the screen
        engine.onOffsetsChanged(1f, 0f, 0.5f, 0f, -150, 0);
        assertTrue(AppRun.idleUntil(() -> screen[0].shift == -150f && showsMinimal(screen[0], 85), 5000));

        int frames = screen[0].frames;
        // After the change broadcast, a newer frame must still show a minimal image at x 85, so
        // the offset carries over to the new wallpaper.
        app.sendBroadcast(new Intent("com.brivirel.wallpapers.livewallpaper.CHANGE_WALL"));
        assertTrue(AppRun.idleUntil(() -> screen[0].frames > frames && showsMinimal(screen[0], 85), 20000));

        engine.onDestroy();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }

    @Test
    public void offlineEngineDrawsOnceNetworkReturns() throws Exception {
        // Offline from the start, the engine is expected to register a NetworkChangeReceiver
        // instead of drawing.
        RandomWallpaperAlarmTest.network(app, false);
        Screen[] screen = new Screen[1];
        start(false, screen);
        assertTrue(AppRun.idleUntil(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof NetworkChangeReceiver), 10000));
        assertFalse(showsMinimal(screen[0], 235));
        // A change asked for while offline fails too, and one receiver still waits.
        app.sendBroadcast(new Intent("com.brivirel.wallpapers.livewallpaper.CHANGE_WALL"));
        // A condition that is never true simply runs the looper for 500 ms so the broadcast is
        // handled.
        AppRun.idleUntil(() -> false, 500);
        // Exactly one receiver must be registered: the failed change must not add a second one.
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof NetworkChangeReceiver).count());

        RandomWallpaperAlarmTest.network(app, true);
        // Bringing the network back and announcing it must let the waiting engine load and draw.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppRun.idleUntil(() -> showsMinimal(screen[0], 235), 20000));
    }

    @Test
    public void previewHandsItsWallpaperToTheEngineThatIsSet() throws Exception {
        Screen[] preview = new Screen[1];
        start(true, preview);
        // The preview shows the image's centre at x 160, the middle of the 320 px screen.
        assertTrue(AppRun.idleUntil(() -> showsMinimal(preview[0], 160), 20000));
        long requests = listRequests();

        Screen[] set = new Screen[1];
        start(false, set);
        // The set engine must show the preview's colour at its own centre column, without a new
        // list request. The pending URL must be consumed and cleared.
        assertTrue(AppRun.idleUntil(() -> RandomWallpaperAlarmTest.near(set[0].frame.getPixel(235, 235), preview[0].frame.getPixel(160, 235)), 20000));
        assertEquals(requests, listRequests());
        assertNull(DynamicWallpaperService.pendingWallpaperUrl);
    }
}
