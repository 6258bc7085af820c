/*
 * Robolectric tests of the gallery that WallpapersActivity shows for a category: a ViewPager of
 * wallpaper pages with native ads over some of them, and a set button that follows the current
 * page. setUp keeps the request log that AppRun.prepare returns, so count tells how many
 * wallpaper-list requests a step made, and resets the static SharedCounter.count. The helpers open
 * the screen, reach the GalleryFragment in R.id.container, advance main-looper time and drive the
 * pager with fake drags. Tests compare request and receiver counts with values taken at their
 * start, not with zero.
 */
package com.brivirel.ringtones.wallpapers.setter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.ringtones.activity.WallpapersActivity;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.util.SharedCounter;
import com.brivirel.ringtones.view.ExtendedFloatingActionButton;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmTest;
import com.ringtonesapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class WallpaperGalleryTest {

    /**
     * count matches whole log entries with equals, so this text must equal a list request's entry
     * exactly, trailing space included.
     */
    private static final String LIST = "GET wallpapers-api.example /api/lists/wallpapers ";
    private Application app;
    private List<String> log;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        log = AppRun.prepare(app, SpiceNetworkService.class);
        // The count is static and outlives a test, so it is zeroed here for the value 2 that
        // galleryPagesWallpapersWithAds expects.
        SharedCounter.count = 0;
    }

    private ActivityController<WallpapersActivity> open(String category) {
        Intent intent = new Intent(app, WallpapersActivity.class).putExtra("category_name", category);
        // setup takes the activity through create, start, resume and visible in one call; the
        // offline test steps through them by hand instead.
        return Robolectric.buildActivity(WallpapersActivity.class, intent).setup();
    }

    private static GalleryFragment gallery(WallpapersActivity activity) {
        // The cast fails for the "RANDOM" category, whose container holds a
        // WallpaperPreviewFragment.
        return (GalleryFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static FloatingActionButton setButton(WallpapersActivity activity) {
        return ((ExtendedFloatingActionButton) activity.findViewById(R.id.set_options)).mainButton;
    }

    private static void idleFor(int millis) {
        // Moves the main looper's clock on by millis and runs the tasks that fall due, so posted
        // and delayed work happens without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A user's swipe to the next page, and the frames that settle it. */
    private static void swipe(ViewPager pager) {
        // Ten drags of a fourteenth of the width move the pager 10/14 of a page left, past half,
        // so the drag ends on the next page; on a 1400 px pager that is 100 px a step, 1000 px in
        // all, with 16 ms, about one frame, after each.
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(-pager.getWidth() / 14f);
            idleFor(16);
        }
        pager.endFakeDrag();
        // Sixty 16 ms frames give the settling scroll about 960 ms; no frames are drawn here, so
        // computeScroll is called by hand or the pager's scroller would not move.
        for (int i = 0; i < 60; i++) {
            idleFor(16);
            pager.computeScroll(); // as each drawn frame does
        }
    }

    private static boolean adShown(ViewPager pager, int position) {
        // Pages are found by their position as tag; a page not yet created gives null, which
        // counts as no ad.
        View page = pager.findViewWithTag(position);
        View ad = page == null ? null : page.findViewById(R.id.ad_layout);
        return ad != null && ad.getVisibility() == View.VISIBLE;
    }

    private long count(String request) {
        // Counts log entries equal to the given request line.
        return log.stream().filter(request::equals).count();
    }

    /** The category's wallpapers page by page, counted; an ad over a page hides the set button until dismissed or clicked. */
    @Test
    public void galleryPagesWallpapersWithAds() throws Exception {
        WallpapersActivity activity = open("POPULAR").get();
        ViewPager pager = activity.findViewById(R.id.wallpapers_pager);
        FloatingActionButton set = setButton(activity);
        // The set button being enabled marks the first page as ready; the wait has a limit of
        // 10000.
        assertTrue(AppRun.idleUntil(set::isEnabled, 10000));
        // POPULAR's list has 10 pages; page 0 must show its preview drawable with its progress bar
        // gone.
        assertEquals(10, pager.getAdapter().getCount());
        View page = pager.findViewWithTag(0);
        assertNotNull(((ImageView) page.findViewById(R.id.preview)).getDrawable());
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
        // getWallpaperName gives the image URL of the current page, here page 0.
        assertEquals("http://wallpapers-api.example/files/abstract/abstract_1.png", gallery(activity).getWallpaperName());

        // Ads come at 2 and 7 because MoPubStreamAdPlacer puts the first at START_POSITION 2 and
        // then one every REPEAT_INTERVAL of 5; the ad on page 2 must be placed before the swipes
        // reach it.
        assertTrue(AppRun.idleUntil(() -> adShown(pager, 2), 10000));
        swipe(pager);
        swipe(pager);
        // Two swipes from page 0 land on page 2, and SharedCounter.count must then read 2.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, SharedCounter.count);
        View ad = pager.findViewWithTag(2).findViewById(R.id.ad_layout);
        assertEquals("Sky Hopper", ((TextView) ad.findViewById(R.id.native_title)).getText().toString());
        // While the ad covers page 2 the set button is hidden; closing the ad and letting a second
        // pass brings it back.
        assertFalse(set.isShown());
        ad.findViewById(R.id.close_icon_image).performClick();
        idleFor(1000);
        // Closing removes native_outer_view from the ad layout.
        assertNull(ad.findViewById(R.id.native_outer_view));
        assertTrue(set.isShown());

        // Jumping to page 6 without smooth scroll, the wait for the set button makes sure that
        // page is ready before the swipe to 7.
        pager.setCurrentItem(6, false);
        assertTrue(AppRun.idleUntil(set::isEnabled, 10000));
        swipe(pager);
        assertEquals(7, pager.getCurrentItem());
        assertTrue(AppRun.idleUntil(() -> adShown(pager, 7), 10000));
        idleFor(1000);
        View page7 = pager.findViewWithTag(7);
        // Page 7 shows a different ad from page 2, since the placer hands out its loaded ads in
        // turn, nextAd modulo their number.
        assertEquals("Block Harbour", ((TextView) page7.findViewById(R.id.native_title)).getText().toString());
        assertFalse(set.isShown());
        // Clicking the call to action must open the ad's link, remove the ad layout and show the
        // set button again.
        page7.findViewById(R.id.native_cta).performClick();
        idleFor(1000);
        Intent opened;
        // Other started activities are skipped until the VIEW intent; if none comes,
        // getNextStartedActivity gives null and getAction throws.
        do {
            opened = shadowOf(app).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(opened.getAction()));
        assertEquals("http://ads.example/click/2", opened.getDataString());
        assertNull(page7.findViewById(R.id.ad_layout));
        assertTrue(set.isShown());
    }

    private long connectivityReceivers() {
        // Counts registered receivers for CONNECTIVITY_ACTION: a failed list request adds one
        // while it waits, and the screen must take it away.
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)).count();
    }

    /**
     * Offline, the gallery shows its progress and loads once the network returns; each failed list
     * request waits for the network, and no wait outlives the screen.
     */
    @Test
    public void offlineGalleryLoadsWhenNetworkReturns() throws Exception {
        // lists and waiting are the counts before the screen opens; the asserts below compare with
        // them.
        RandomWallpaperAlarmTest.network(app, false);
        long lists = count(LIST);
        long waiting = connectivityReceivers();
        Intent intent = new Intent(app, WallpapersActivity.class).putExtra("category_name", "NATURE");
        // Only create runs before the wait, so the receiver must be registered during create,
        // before start and resume.
        ActivityController<WallpapersActivity> controller = Robolectric.buildActivity(WallpapersActivity.class, intent).create();
        assertTrue(AppRun.idleUntil(() -> connectivityReceivers() > waiting, 10000));
        WallpapersActivity activity = controller.start().resume().visible().get();
        // After 600 ms the progress bar still shows, the pager is empty and the failed request has
        // added no list entry to the log.
        idleFor(600);
        View progress = gallery(activity).getView().findViewById(R.id.progress_bar);
        ViewPager pager = activity.findViewById(R.id.wallpapers_pager);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(0, pager.getAdapter().getCount());
        assertEquals(lists, count(LIST));

        RandomWallpaperAlarmTest.network(app, true);
        // The waiting receiver reacts to this broadcast once network(app, true) is set; NATURE
        // then loads 2 pages.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppRun.idleUntil(() -> pager.getAdapter().getCount() == 2, 10000));
        idleFor(600);
        assertEquals(View.GONE, progress.getVisibility());
        // Exactly one more list request after the network returns, so the wait retries once.
        assertEquals(lists + 1, count(LIST));
        assertTrue(AppRun.idleUntil(setButton(activity)::isEnabled, 10000));
        // After destroy the receiver count is back to the baseline, so no wait outlives the
        // screen.
        controller.pause().stop().destroy();
        assertEquals(waiting, connectivityReceivers());
    }

    /**
     * A page whose image cannot be had shows the page's error placeholder, and the set
     * button is enabled as for a loaded page. The list comes from the app's cache, in which the
     * first wallpaper's image lives on a host that is gone.
     */
    @Test
    public void failedPageEnablesSetButton() throws Exception {
        // The first visit loads RECENT and leaves its list in the robospice cache, which the
        // second visit reads.
        ActivityController<WallpapersActivity> first = open("RECENT");
        assertTrue(AppRun.idleUntil(setButton(first.get())::isEnabled, 10000));
        first.pause().stop().destroy();
        // The list's cache file; rewriting it between the two visits changes what the second visit
        // reads.
        File cache = new File(app.getCacheDir(), "robospice-cache/MoshiCacheManager_MoshiObjectPersister_WallpapersResponse_wallpapers.request.key");
        String json = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        // replace changes nothing if the URL is absent, and then the placeholder never shows and
        // the wait below fails.
        Files.write(cache.toPath(), json.replace("http://wallpapers-api.example/files/3d/3d_2.png",
                "http://gone.example/3d_2.png").getBytes(StandardCharsets.UTF_8));
        long lists = count(LIST);

        WallpapersActivity activity = open("RECENT").get();
        FloatingActionButton set = setButton(activity);
        ViewPager pager = activity.findViewById(R.id.wallpapers_pager);
        assertTrue(AppRun.idleUntil(() -> pager.findViewWithTag(0) != null, 10000));
        View page = pager.findViewWithTag(0);
        assertTrue(AppRun.idleUntil(() -> page.findViewById(R.id.error_placeholder).getVisibility() == View.VISIBLE, 10000));
        // No new list request: the second visit's list came from the cache.
        assertEquals(lists, count(LIST));
        // The failed page has no preview drawable and no progress bar, yet the set button is
        // enabled.
        assertNull(((ImageView) page.findViewById(R.id.preview)).getDrawable());
        assertEquals(View.GONE, page.findViewById(R.id.progress_bar).getVisibility());
        assertTrue(set.isEnabled());
    }
}
