/*
 * Supplies one pager page per Selection constant. Each page index is turned into a Selection,
 * which picks the fragment and the tab title. Wallpapers and ringtones share CategoriesFragment
 * with different arguments, while games get a fragment of their own.
 */
package com.brivirel.ringtones.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivirel.ringtones.GamesFragment;
import com.brivirel.ringtones.data.Selection;
import com.brivirel.ringtones.categories.CategoriesFragment;

import timber.log.Timber;

public final class SelectionPagerAdapter extends FragmentPagerAdapter {
    private Context context;

    public SelectionPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int i) {
        Timber.d("item: i%" + i);
        // Pages and Selection constants are tied by index, so fromIndex must accept every index
        // below getCount.
        Selection item = Selection.fromIndex(i);
        Fragment fragment;
        switch (item) {
            case WALLPAPERS:
                Timber.d("WALLPAPERS");
                fragment = CategoriesFragment.newInstance(Selection.WALLPAPERS);
                break;
            case RINGTONES:
                Timber.d("RINGTONES");
                fragment = CategoriesFragment.newInstance(Selection.RINGTONES);
                break;
            case GAMES:
                Timber.d("GAMES");
                fragment = GamesFragment.newInstance();
                break;
            // Any other Selection falls back to the wallpapers category page.
            default:
                fragment = CategoriesFragment.newInstance(Selection.WALLPAPERS);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the enum, so adding a constant adds a page.
        return Selection.values().length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Selection selection = Selection.fromIndex(position);
        return context.getString(selection.titleRes);
    }
}
