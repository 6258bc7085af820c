/*
 * Tests RingtonesActivity showing one category's ringtones: the rows, the toolbar colour taken
 * from the cover, the no-connection state and its recovery, and restoring the list and chosen
 * ringtone from saved state. Each test opens the activity with a category_name extra and then
 * idles the main looper through AppRun until rows are bound. setUp empties Glide's memory and disk
 * caches so that covers are loaded fresh in every test. The process-death test sends the saved
 * Bundle through a Parcel, so only values that survive parcelling reach the new activity.
 */
package com.brivirel.ringtones.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivirel.ringtones.activity.RingtonesActivity;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmTest;
import com.bumptech.glide.Glide;
import com.octo.android.robospice.SpiceManager;
import com.ringtonesapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RingtoneListTest {

    private Application app;
    private List<String> log;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        log = AppRun.prepare(app, SpiceNetworkService.class);
        // Glide and its caches outlive a test, and covers they bring back from earlier tests come
        // out black here: start from empty caches.
        Glide.get(app).clearMemory();
        // Glide's clearDiskCache must not run on the main thread, so it runs on a worker that is
        // joined before the test goes on.
        Thread clear = new Thread(() -> Glide.get(app).clearDiskCache());
        clear.start();
        clear.join();
    }

    /**
     * setup runs create, start and resume, so the screen is live when this returns.
     */
    private ActivityController<RingtonesActivity> open(String category) {
        return Robolectric.buildActivity(RingtonesActivity.class,
                new Intent(app, RingtonesActivity.class).putExtra("category_name", category)).setup();
    }

    /**
     * Counts list GETs across the whole log; callers compare values taken before and after.
     */
    private long listRequests() {
        return log.stream().filter(r -> r.startsWith("GET ringtones-api.example /android")).count();
    }

    /**
     * The row must already be laid out; otherwise findViewHolderForAdapterPosition returns null
     * and this throws.
     */
    private static String row(Activity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.ringtones_recycler);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void categoryListShowsItsRingtonesUnderAColouredCover() throws Exception {
        ActivityController<RingtonesActivity> controller = open("ROCK");
        RecyclerView list = controller.get().findViewById(R.id.ringtones_recycler);
        // Waiting for position 1 means both rows are bound, which the row reads below rely on.
        assertTrue(AppRun.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 20000));
        assertEquals(View.GONE, controller.get().findViewById(R.id.progress_bar).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.rock), controller.get().getSupportActionBar().getTitle());
        assertEquals("Drum Fill", row(controller.get(), 0, R.id.ringtone_title));
        assertEquals("rock", row(controller.get(), 0, R.id.ringtone_catergory));
        // The duration is shown as minutes and seconds, so a two-second sound reads 00:02.
        assertEquals("00:02", row(controller.get(), 0, R.id.ringtone_duration));
        assertEquals("Power Chord", row(controller.get(), 1, R.id.ringtone_title));

        // The cover is plain green: Palette turns the toolbar's indigo scrim green (it may have done so already).
        CollapsingToolbarLayout toolbar = controller.get().findViewById(R.id.toolbar_layout);
        // The scrim is polled because it may change after the cover arrives; green must beat both
        // red and blue by more than 80.
        assertTrue(AppRun.idleUntil(() -> {
            int scrim = ((ColorDrawable) toolbar.getContentScrim()).getColor();
            return Color.green(scrim) > Color.red(scrim) + 80 && Color.green(scrim) > Color.blue(scrim) + 80;
        }, 20000));
    }

    @Test
    public void failedLoadShowsNoConnectionUntilTheNetworkReturns() throws Exception {
        // The network is off before the activity starts, so the screen is still loading after 500
        // ms.
        RandomWallpaperAlarmTest.network(app, false);
        ActivityController<RingtonesActivity> controller = open("JAZZ");
        AppRun.idleUntil(() -> false, 500);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.progress_bar).getVisibility());

        // An empty answer (null body) tells the screen there is nothing to show.
        controller.get().onRequestSuccess(null);
        assertEquals(View.GONE, controller.get().findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.no_connection_view).getVisibility());
        // recreate builds a new activity instance, and the no-connection view must still show, so
        // that state survives the change.
        controller.recreate();
        AppRun.idleUntil(() -> false, 500);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.no_connection_view).getVisibility());

        RandomWallpaperAlarmTest.network(app, true);
        // Announcing the restored network makes the screen load again, and JAZZ's first row
        // replaces the no-connection view.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RecyclerView list = controller.get().findViewById(R.id.ringtones_recycler);
        assertTrue(AppRun.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 20000));
        assertEquals("Blue Note", row(controller.get(), 0, R.id.ringtone_title));
        assertNotEquals(View.VISIBLE, controller.get().findViewById(R.id.no_connection_view).getVisibility());
    }

    @Test
    public void listAndChosenRingtoneComeBackFromSavedStateAfterProcessDeath() throws Exception {
        ActivityController<RingtonesActivity> controller = open("ROCK");
        RecyclerView list = controller.get().findViewById(R.id.ringtones_recycler);
        assertTrue(AppRun.idleUntil(() -> list.findViewHolderForAdapterPosition(1) != null, 20000));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Bundle state = new Bundle();
        // The Bundle is filled first, then the activity is torn down completely, so nothing in
        // memory carries over.
        controller.saveInstanceState(state).pause().stop().destroy();
        // The screen that is gone holds the spice service no longer.
        assertTrue(AppRun.idleUntil(() -> shadowOf(app).getBoundServiceConnections().stream()
                .noneMatch(c -> c.getClass().getEnclosingClass() == SpiceManager.class), 5000));
        // The round trip through a Parcel forces every value to be parcelled; the activity's class
        // loader is needed to read back the app's own types.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(RingtonesActivity.class.getClassLoader());

        // The count is taken here, so the check below proves the list came from saved state and
        // not from the server.
        long requests = listRequests();
        // Started services are cleared so that the next one seen belongs to the new activity.
        shadowOf(app).clearStartedServices();
        // The new activity gets the old intent and the restored Bundle, as on a relaunch after
        // process death.
        controller = Robolectric.buildActivity(RingtonesActivity.class, controller.get().getIntent()).setup(restored);
        AppRun.idleUntil(() -> false, 300);
        assertEquals("Power Chord", row(controller.get(), 1, R.id.ringtone_title));
        assertEquals(requests, listRequests());
        View player = controller.get().findViewById(R.id.player_view);
        assertEquals("Power Chord", ((TextView) player.findViewById(R.id.ringtone_title)).getText().toString());
        // The restored choice starts the download service again with the chosen ringtone's id, 5
        // for the second ROCK row.
        assertEquals(5, shadowOf(app).getNextStartedService().getIntExtra("download_id", -1));
    }
}
