/*
 * Tests how CategoriesFragment prunes its category grid from loaded ringtone data, and how a tap
 * opens RingtonesActivity. The first test runs MainActivity, finds the ringtones fragment by its
 * selection_type argument, and waits for the adapter to shrink below its full length once data
 * arrives. The second test feeds a hand-built map to onCategoriesLoaded on both a ringtones and a
 * wallpapers fragment and checks which entries go. The wallpapers grid must keep all 15 of its
 * entries.
 */
package com.brivirel.ringtones.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.brivirel.ringtones.activity.MainActivity;
import com.brivirel.ringtones.activity.RingtonesActivity;
import com.brivirel.ringtones.adapter.CategoryAdapter;
import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.RingtoneCategory;
import com.brivirel.ringtones.data.Selection;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.ringtonesapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.AppRun;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RingtoneCategoriesTest {

    @Test
    public void gridDropsEmptyCategoriesAndOpensTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> log = AppRun.prepare(app, SpiceNetworkService.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        CategoriesFragment fragment = null;
        // MainActivity holds more than one CategoriesFragment; the selection_type argument picks
        // out the ringtones one, and the loop keeps the last match.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoriesFragment && f.getArguments().getString("selection_type").equals("RINGTONES")) {
                fragment = (CategoriesFragment) f;
            }
        }
        CategoryAdapter adapter = fragment.adapter;
        // Of its 30 entries, the stand-in has sounds only in business, jazz, rock, classical, sfx and kids.
        assertTrue(AppRun.idleUntil(() -> adapter.getItemCount() < 30, 20000));
        assertTrue(log.stream().anyMatch(r -> r.startsWith("GET ringtones-api.example /android")));
        // The fixed entries lead, then the six categories that have sounds.
        assertEquals(Arrays.asList(Category.RECENT_RINGTONES, Category.POPULAR_RINGTONES, Category.DIVIDER,
                Category.BUSINESS, Category.JAZZ, Category.ROCK, Category.CLASSICAL, Category.SFX, Category.KIDS),
                adapter.categories);

        RecyclerView grid = fragment.getView().findViewById(R.id.categories_recycler);
        // Position 5 is ROCK: 0 recent, 1 popular, 2 divider, 3 business, 4 jazz, 5 rock.
        AppRun.idleUntil(() -> grid.findViewHolderForAdapterPosition(5) != null, 2000);
        grid.findViewHolderForAdapterPosition(5).itemView.performClick();
        // The intent started by the click carries the enum name of the tapped category as its
        // extra.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtonesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ROCK", started.getStringExtra("category_name"));
    }

    @Test
    public void onlyEmptyListedCategoriesAfterTheFirstAreRemoved() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CategoriesFragment ringtones = CategoriesFragment.newInstance(Selection.RINGTONES);
        CategoriesFragment wallpapers = CategoriesFragment.newInstance(Selection.WALLPAPERS);
        // Both fragments are added in one transaction and committed at once, so their adapters
        // exist before onCategoriesLoaded is called.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ringtones)
                .add(android.R.id.content, wallpapers).commitNow();

        // Empty or null lists remove their entry, except the first one; slugs the grid does not
        // show are skipped, and the wallpapers grid is left alone.
        Map<String, RingtoneCategory> loaded = new HashMap<>();
        loaded.put("new", category(null));
        loaded.put("popular", category(Collections.<Integer>emptyList()));
        loaded.put("holiday", category(Collections.<Integer>emptyList()));
        loaded.put("rock", category(Arrays.asList(1, 2)));
        loaded.put("no-such-slug", category(null));
        loaded.put("abstract", category(null));
        ringtones.onCategoriesLoaded(loaded);
        wallpapers.onCategoriesLoaded(loaded);

        List<Category> shown = ringtones.adapter.categories;
        // 28 is the 30 entries minus popular and holiday; the null lists under new, abstract and
        // the unknown slug remove nothing here.
        assertEquals(28, shown.size());
        assertEquals(Category.RECENT_RINGTONES, shown.get(0));
        // With popular removed, the divider moves up to index 1, right after the kept first entry.
        assertEquals(Category.DIVIDER, shown.get(1));
        assertTrue(shown.contains(Category.ROCK) && !shown.contains(Category.HOLIDAY));
        assertEquals(15, wallpapers.adapter.getItemCount());
    }

    /**
     * Sets ids and ringtones to the same list, so the outcome does not depend on which of the two
     * the fragment reads.
     */
    private static RingtoneCategory category(List<Integer> ids) {
        RingtoneCategory category = new RingtoneCategory();
        category.ids = ids;
        category.ringtones = ids;
        return category;
    }
}
