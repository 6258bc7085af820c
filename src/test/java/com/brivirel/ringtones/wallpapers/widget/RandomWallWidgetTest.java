/*
 * Robolectric tests, with native graphics so that Bitmap.sameAs compares real pixels, of the
 * random-wallpaper widget made by RandomWallWidgetProvider. setUp creates one widget and fixes the
 * desired wallpaper size at 640 × 470 through WallpaperRulesTest, which tearDown restores. tap
 * clicks the widget icon, checks that it turns to the progress icon and returns the intent for
 * SetRandomWallpaperService; each test then runs that service and checks that the icon is back,
 * with a toast only when the change failed.
 */
package com.brivirel.ringtones.wallpapers.widget;

import android.app.Application;
import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmTest;
import com.brivirel.ringtones.wallpapers.service.SetRandomWallpaperService;
import com.brivirel.ringtones.wallpapers.util.WallpaperRulesTest;
import com.ringtonesapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppRun;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RandomWallWidgetTest {

    private Application app;
    private ShadowAppWidgetManager widgets;
    private int id;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppRun.prepare(app, SpiceNetworkService.class);
        // the support library's LocalBroadcastManager keeps the first test's application
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        WallpaperRulesTest.desiredSize(640, 470);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The returned id names the widget whose applied views getViewFor gives.
        id = widgets.createWidget(RandomWallWidgetProvider.class, R.layout.widget_random_wall);
    }

    @After
    public void tearDown() {
        WallpaperRulesTest.restoreDesiredSize();
    }

    /**
     * The cast throws if the icon's drawable is not a BitmapDrawable; the two bitmaps must match
     * pixel for pixel.
     */
    private boolean shows(int drawable) {
        ImageView icon = widgets.getViewFor(id).findViewById(R.id.icon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().sameAs(((BitmapDrawable) app.getDrawable(drawable)).getBitmap());
    }

    /** Taps the widget; returns the start of SetRandomWallpaperService it asks for. */
    private Intent tap() throws Exception {
        // The idle icon first, so each tap starts from a finished state.
        assertTrue(shows(R.drawable.ic_widget));
        widgets.getViewFor(id).findViewById(R.id.icon).performClick();
        Intent start = RandomWallpaperAlarmTest.started(app, SetRandomWallpaperService.class);
        // The progress icon shows as soon as the start is asked for, before the service has run.
        assertTrue(shows(R.drawable.ic_widget_progress));
        return start;
    }

    @Test
    public void tapSetsRandomWallpaperWithProgressIcon() throws Exception {
        RandomWallpaperAlarmTest.runRandomService(app, tap());
        // Success sets the system wallpaper, restores the icon and leaves no toast.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertTrue(shows(R.drawable.ic_widget));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void failedChangeRestoresIconWithToast() throws Exception {
        // With network(app, false) the change fails: the icon is restored and the network_error
        // text is toasted.
        RandomWallpaperAlarmTest.network(app, false);
        RandomWallpaperAlarmTest.runRandomService(app, tap());
        assertTrue(shows(R.drawable.ic_widget));
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());

        // A second tap must again find the idle icon and show progress, so a failed change leaves
        // the widget usable.
        tap();
    }
}
