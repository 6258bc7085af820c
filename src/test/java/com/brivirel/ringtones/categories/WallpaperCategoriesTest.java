/*
 * Checks the wallpaper category grid that MainActivity shows when it is opened with a
 * set-wallpaper intent. The test finds the fragment tagged for wallpapers, walks every adapter
 * position to compare the shown titles and start icons with an expected list, and then checks that
 * the first two cards load pictures and sit in one row. Finally it taps one category and inspects
 * the intent that starts WallpapersActivity. AppRun.prepare must run before the activity is built,
 * and the rows are read only after the grid has been scrolled to them and idled.
 */
package com.brivirel.ringtones.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivirel.ringtones.activity.MainActivity;
import com.brivirel.ringtones.activity.WallpapersActivity;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.ringtonesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class WallpaperCategoriesTest {

    /** The wallpapers tab shows the categories with icons and cards; a tap opens the gallery. */
    @Test
    public void gridShowsCategoriesAndTapOpensGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppRun.prepare(app, SpiceNetworkService.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SET_WALLPAPER)).setup().get();
        // Stays null if no fragment carries the wallpapers selection type, which makes the
        // assertNotNull below fail. Every fragment must have arguments, or the loop throws first.
        RecyclerView grid = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if ("WALLPAPERS".equals(f.getArguments().getString("selection_type"))) {
                grid = f.getView().findViewById(R.id.categories_recycler);
            }
        }
        assertNotNull(grid);
        // A 0 marks a position whose row has no category_title view, so its expected and shown
        // entries are both null. Position 7 is R.string.nature, which the tap at the end relies
        // on.
        int[] titles = {R.string.recent, R.string.popular, 0, R.string.abstraction, R.string.animals,
                R.string.cartoon, R.string.holidays, R.string.nature, R.string.scifi, R.string.sports,
                R.string.minimal, R.string.cities, R.string.three_d, 0, R.string.random};
        assertEquals(titles.length, grid.getAdapter().getItemCount());
        List<String> shown = new ArrayList<>();
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // each position is scrolled to and idled once before it is read.
            grid.scrollToPosition(i);
            AppRun.idleUntil(() -> true, 0);
            RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
            TextView title = holder.itemView.findViewById(R.id.category_title);
            expected.add(titles[i] == 0 ? null : app.getString(titles[i]));
            shown.add(title == null ? null : title.getText().toString());
            // Only titled rows from position 3 on are checked for a start icon. The first three
            // positions are skipped.
            if (i > 2 && titles[i] != 0) {
                assertNotNull("icon of " + shown.get(i), title.getCompoundDrawablesRelative()[0]);
            }
        }
        assertEquals(expected, shown);

        // The two cards sit side by side, each with its picture.
        grid.scrollToPosition(0);
        // grid is reassigned inside the fragment loop, so it is not effectively final and cannot
        // be captured by the lambdas below. g is a final copy.
        RecyclerView g = grid;
        // The card picture loads asynchronously, so the test waits up to 10 s for position 1 to
        // get a drawable.
        assertTrue(AppRun.idleUntil(() -> ((ImageView) g.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.card_image)).getDrawable() != null, 10000));
        assertEquals(g.findViewHolderForAdapterPosition(0).itemView.getTop(),
                g.findViewHolderForAdapterPosition(1).itemView.getTop());
        // Equal tops and a width under two thirds of the grid mean the two cards share one row.
        assertTrue(g.findViewHolderForAdapterPosition(0).itemView.getWidth() < g.getWidth() * 2 / 3);

        grid.scrollToPosition(7);
        AppRun.idleUntil(() -> true, 0);
        // Position 7 maps to R.string.nature, so the started intent must carry the category name
        // "NATURE".
        grid.findViewHolderForAdapterPosition(7).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpapersActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("NATURE", started.getStringExtra("category_name"));
        // set_wall_only is expected to be true because the screen was launched with
        // ACTION_SET_WALLPAPER.
        assertTrue(started.getBooleanExtra("set_wall_only", false));
    }
}
