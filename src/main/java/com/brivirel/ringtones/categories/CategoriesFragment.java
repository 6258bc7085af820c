/*
 * Shows a two-column grid of wallpaper or ringtone categories, chosen by the selection_type
 * argument that newInstance writes and onCreate reads. onCreateView builds a fixed, ordered
 * category list and stores the adapter in a field that CategorySpanLookup reads to size each cell.
 * Tapping a category starts the wallpapers or ringtones activity with the category name. As a data
 * observer, the fragment removes ringtone categories whose loaded data has no ringtones, which
 * only works after onCreateView has created the adapter.
 */
package com.brivirel.ringtones.categories;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ringtones.activity.RingtonesActivity;
import com.brivirel.ringtones.activity.WallpapersActivity;
import com.brivirel.ringtones.adapter.CategoryAdapter;
import com.brivirel.ringtones.adapter.OnItemSelectedListener;
import com.brivirel.ringtones.adapter.SpacingItemDecoration;
import com.brivirel.ringtones.data.CategoriesDataObserver;
import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.RingtoneCategory;
import com.brivirel.ringtones.data.Selection;
import com.ringtonesapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public final class CategoriesFragment extends Fragment implements OnItemSelectedListener, CategoriesDataObserver {

    /**
     * This default is replaced in onCreate by the value from the arguments.
     */
    private Selection selection = Selection.WALLPAPERS;
    /**
     * This field is package-visible so CategorySpanLookup can query view types, and it is null
     * until onCreateView runs.
     */
    CategoryAdapter adapter;

    @Override
    public final void onItemSelected(Object object) {
        // The adapter reports the tapped Category as a plain Object.
        Category category = (Category) object;
        Timber.d("onItemClick " + category.name());
        Intent i = null;
        switch (selection) {

            case WALLPAPERS:
                i = new Intent(getContext(), WallpapersActivity.class);
                i.putExtra("category_name", category.name());
                // The preference is read at tap time, with false when unset, so the activity
                // receives the current setting.
                i.putExtra("set_wall_only", PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getBoolean("set_wall_only", false));
                break;
            case RINGTONES:
                i = new Intent(getContext(), RingtonesActivity.class);
                i.putExtra("category_name", category.name());
                break;
            default:
                break;
        }
        startActivity(i);
    }

    public static CategoriesFragment newInstance(Selection selection) {
        Timber.d(selection.name());
        Bundle args = new Bundle();
        // The enum name is stored as a string, and onCreate turns it back with valueOf, so it
        // survives fragment recreation.
        args.putString("selection_type", selection.name());
        CategoriesFragment fragment = new CategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs the argument set by newInstance, because without arguments getArguments() is
        // null and an unknown name makes valueOf throw IllegalArgumentException.
        selection = Selection.valueOf(getArguments().getString("selection_type"));
        Timber.d("onCreate " + selection);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_categories, container, false);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.categories_recycler);

        Context context = getContext();
        List<Category> categories = new ArrayList<>();

        // List order is display order, and DIVIDER entries split the pinned entries from the
        // genres and the genres from the trailing entry.
        if (Selection.WALLPAPERS.equals(selection)) {
            categories.add(Category.RECENT);
            categories.add(Category.POPULAR);
            categories.add(Category.DIVIDER);
            categories.add(Category.ABSTRACTION);
            categories.add(Category.ANIMALS);
            categories.add(Category.CARTOON);
            categories.add(Category.HOLIDAYS);
            categories.add(Category.NATURE);
            categories.add(Category.SCIFI);
            categories.add(Category.SPORTS);
            categories.add(Category.MINIMAL);
            categories.add(Category.CITIES);
            categories.add(Category.THREED);
            categories.add(Category.DIVIDER);
            categories.add(Category.RANDOM);
        } else if (Selection.RINGTONES.equals(selection)) {
            // RECENT_RINGTONES sits at index 0, which onCategoriesLoaded never removes.
            categories.add(Category.RECENT_RINGTONES);
            categories.add(Category.POPULAR_RINGTONES);
            categories.add(Category.DIVIDER);
            categories.add(Category.BUSINESS);
            categories.add(Category.HOLIDAY);
            categories.add(Category.PATRIOTIC);
            categories.add(Category.GOSPEL);
            categories.add(Category.ALARM_APP);
            categories.add(Category.FUNKY);
            categories.add(Category.ELECTRONIC);
            categories.add(Category.ROMANTIC);
            categories.add(Category.JAZZ);
            categories.add(Category.ROCK);
            categories.add(Category.HIP_HOP);
            categories.add(Category.DRUM);
            categories.add(Category.DANCE);
            categories.add(Category.SOUL);
            categories.add(Category.RNB);
            categories.add(Category.COUNTRY);
            categories.add(Category.CLASSICAL);
            categories.add(Category.CULTURAL);
            categories.add(Category.POP);
            categories.add(Category.VALENTINE);
            categories.add(Category.ANIMALS_RINGTONES);
            categories.add(Category.RINGERS);
            categories.add(Category.SFX);
            categories.add(Category.SOUNDS);
            categories.add(Category.BEEPS);
            categories.add(Category.KIDS);
            categories.add(Category.ASSISTANT);
        }
        adapter = new CategoryAdapter(context, categories, this);
        // The grid has two columns, and the span lookup gives one column to view type 1 and the
        // full width to any other type.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new CategorySpanLookup(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getContext()));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);


        return v;
    }

    @Override
    public final void onCategoriesLoaded(Map<String, RingtoneCategory> categories) {

        // Only the ringtone grid is pruned, and wallpaper selections ignore this data.
        if (Selection.RINGTONES.equals(selection)) {
            Set<String> set = categories.keySet();
            RingtoneCategory r;
            for (String s : set) {
                r = categories.get(s);
                // A category whose ringtone list is null or empty is hidden.
                if (r.ringtones == null || r.ringtones.size() == 0) {
                    // The map key is a slug, and a slug whose category is not in the list gives
                    // indexOf -1 and is skipped.
                    Category category = Category.forSlug(s);
                    int index = adapter.categories.indexOf(category);
                    // Index 0 is never removed and -1 is excluded, so removing an empty BUSINESS
                    // at index 3 shifts every later entry down by one.
                    if (index > 0 && index < adapter.categories.size()) {
                        adapter.categories.remove(index);
                        // Reporting the same index lets RecyclerView animate the removal and keep
                        // its positions in step with the list.
                        adapter.notifyItemRemoved(index);
                    }
                }
            }
        }
    }
}
