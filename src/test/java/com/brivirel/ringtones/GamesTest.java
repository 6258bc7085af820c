/*
 * Tests the games tab, where GamesFragment, hosted in a bare FragmentActivity, fills a grid from
 * the feed held by the AdManager singleton and reloads that feed only when it is stale. setUp
 * resets the singleton's ads, load time, loading flag and listener so that every test starts with
 * no load. Ad feed requests come from a shared request log, so tests compare counts taken before
 * and after an action instead of absolute totals. Native graphics mode gives real view sizes for
 * the width and ellipsis checks.
 */
package com.brivirel.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.adjust.sdk.AdjustFactory;
import com.adjust.sdk.LogLevel;
import com.brivirel.ringtones.ads.AdManager;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.ringtonesapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamesTest {

    private List<String> log;
    private AdManager manager;

    @Before
    public void setUp() throws Exception {
        log = AppRun.prepare(RuntimeEnvironment.getApplication(), SpiceNetworkService.class);
        // The singleton outlives each test's app and main looper: start with no load.
        manager = AdManager.getInstance();
        manager.ads = null;
        manager.lastLoaded = null;
        manager.loading = false;
        manager.listener = null;
    }

    /**
     * Counts every ad feed GET in the log, including those from earlier tests, so callers work
     * with differences.
     */
    private long adLoads() {
        return log.stream().filter(r -> r.startsWith("GET ads.example /ads.json")).count();
    }

    /**
     * setup has already resumed the activity, and commitNow adds the fragment at once, so its view
     * exists when this returns.
     */
    private ActivityController<FragmentActivity> host(GamesFragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAdsInGridWithBigFirstBannerAndInstallOpensClickUrl() throws Exception {
        long loads = adLoads();
        GamesFragment fragment = new GamesFragment();
        FragmentActivity activity = host(fragment).get();
        RecyclerView grid = fragment.getView().findViewById(R.id.recycler_view);
        // Four adapter items and at least three laid-out children are needed, because the checks
        // below read rows by child index.
        assertTrue(AppRun.idleUntil(() -> grid.getAdapter().getItemCount() == 4 && grid.getChildCount() >= 3, 20000));
        assertEquals(loads + 1, adLoads());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.error_placeholder).getVisibility());

        View big = grid.getChildAt(0), small = grid.getChildAt(1);
        assertEquals("Sky Hopper", text(big, R.id.tv_app_name));
        assertEquals("Jump from cloud to cloud and collect the stars.", text(big, R.id.tv_description));
        // Only the first, big item carries a banner image view; the small tiles lack that view
        // altogether.
        assertNotNull(big.findViewById(R.id.iv_ad_banner));
        assertEquals("Block Harbour", text(small, R.id.tv_app_name));
        assertNull(small.findViewById(R.id.iv_ad_banner));
        // the banner takes the whole row, the others share it
        assertTrue(big.getWidth() > small.getWidth() * 3 / 2);
        // Children 1 and 2 share a top edge, so they sit side by side in one row.
        assertEquals(small.getTop(), grid.getChildAt(2).getTop());
        // at 320dp a small tile shows its whole title and its whole button label inside the tile
        TextView name = small.findViewById(R.id.tv_app_name), install = small.findViewById(R.id.btn_install);
        View row = (View) install.getParent();
        // An ellipsis count of zero on the last line means the title is not cut.
        assertTrue(name.getWidth() > 0 && name.getLayout().getEllipsisCount(name.getLineCount() - 1) == 0);
        assertTrue(install.getLineCount() == 1 && install.getRight() <= row.getWidth() - row.getPaddingRight());

        // Verbose logging is on only for the click, so the event's log line reaches ShadowLog; the
        // finally block restores INFO even if the click throws.
        AdjustFactory.getLogger().setLogLevel(LogLevel.VERBOSE, false);
        try {
            ((TextView) small.findViewById(R.id.btn_install)).performClick();
        } finally {
            AdjustFactory.getLogger().setLogLevel(LogLevel.INFO, true);
        }
        // The install tap must start a VIEW intent for that ad's click address.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://ads.example/click/2", open.getDataString());
        // the event reached the Adjust SDK (which the placeholder tokens keep from sending)
        assertTrue(ShadowLog.getLogsForTag("Adjust").stream().anyMatch(l -> l.msg.contains("YOUR_ADJUST_EVENT_TOKEN")));
    }

    @Test
    public void refreshesLoadOlderThan15MinutesAndShowsErrorForEmptyLoad() throws Exception {
        GamesFragment fragment = new GamesFragment();
        ActivityController<FragmentActivity> controller = host(fragment);
        // The test waits for the first load to finish, so the baseline count below includes it.
        assertTrue(AppRun.idleUntil(() -> manager.lastLoaded != null, 20000));
        long loads = adLoads();

        // Backdating by 14 minutes keeps the load inside the 15-minute window, so a resume must
        // not reload. The 500 ms idle gives any reload time to show up in the log.
        manager.lastLoaded = new Date(System.currentTimeMillis() - 14 * 60_000L);
        controller.pause().resume();
        AppRun.idleUntil(() -> false, 500);
        assertEquals(loads, adLoads());

        // At 16 minutes the load is stale: the resume must make exactly one request, clear
        // loading, and set lastLoaded to the present.
        manager.lastLoaded = new Date(System.currentTimeMillis() - 16 * 60_000L);
        controller.pause().resume();
        assertTrue(AppRun.idleUntil(() -> adLoads() == loads + 1 && !manager.loading, 20000));
        assertTrue(System.currentTimeMillis() - manager.lastLoaded.getTime() < 60_000L);

        // An empty but non-null list with a fresh load time must show the error placeholder and
        // hide the grid on the next resume.
        manager.ads = new ArrayList<>();
        controller.pause().resume();
        AppRun.idleUntil(() -> false, 200);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.error_placeholder).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.recycler_view).getVisibility());
    }
}
