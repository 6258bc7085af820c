/*
 * Shows a category's wallpapers in a ViewPager inside the base setter layout and keeps the set
 * button disabled until the current page's image has loaded. Items come from the host activity
 * acting as DataSetProvider. When they are not ready, progress is shown; onDataLoaded later fills
 * the adapter, and onDataInvalidated shows the error view. Subclasses can supply another adapter
 * through createAdapter, and the adapter reports page results back through onPageLoaded and
 * onPageFailed.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.DataSetObserver;
import com.brivirel.ringtones.data.DataSetProvider;
import com.brivirel.ringtones.wallpapers.adapter.AdEventListener;
import com.brivirel.ringtones.wallpapers.adapter.PreviewPagerAdapter;
import com.ringtonesapp.R;

import java.util.List;

public class GalleryFragment extends WallpaperSetterFragment implements DataSetObserver<Integer>, AdEventListener {

    protected ViewPager pager;
    protected PreviewPagerAdapter adapter;
    private DataSetProvider<Integer> provider;
    private GalleryPageListener pageListener;
    private Category category;
    private List<Integer> items;

    public GalleryFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        category = Category.valueOf(getArguments().getString("category"));

        // The host must implement DataSetProvider; any other host fails here with a
        // ClassCastException.
        if (!(context instanceof DataSetProvider)) {
            throw new ClassCastException("Context should implement WallpaperProvider");
        }

        provider = (DataSetProvider<Integer>) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            // The gallery layout is attached inside the base layout's preview container; a null
            // base view skips all of this.
            inflater.inflate(
                    R.layout.part_wallpaper_gallery,
                    (ViewGroup) view.findViewById(R.id.wallpaper_preview_container),
                    true
            );

            pager = (ViewPager) view.findViewById(R.id.wallpapers_pager);

            pager.setPageMargin((int) getResources().getDimension(R.dimen.wall_gallery_page_margin));
            pager.setPageMarginDrawable(android.R.color.black);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        items = provider.getItems(category);
        // data is not available yet, show progress until it is delivered
        if (items == null) {
            showProgress();
        }

        // Two pages on each side of the current one are kept alive.
        pager.setOffscreenPageLimit(2);

        adapter = createAdapter(items, provider);
        // The adapter reports page loads and failures back to this fragment.
        adapter.listener = this;
        pager.setAdapter(adapter);

        pageListener = new GalleryPageListener(this);
        pager.addOnPageChangeListener(pageListener);

        // keep the set button disabled until the current page is loaded
        setFlag(FLAG_CONTENT_PROGRESS);
    }

    @Override
    public void onDestroyView() {
        pager.removeOnPageChangeListener(pageListener);
        pager.setAdapter(null);
        // pager is set to null after the adapter is detached, so page callbacks that arrive late
        // see null and are ignored.
        pager = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        provider = null;
        adapter.clear();
        super.onDetach();
    }

    @Override
    public final Category getCategory() {
        return category;
    }

    @Override
    public final void onDataLoaded(List<Integer> items) {

        hideProgress();
        hideError();

        // The set button is disabled again until the newly shown page loads.
        setFlag(FLAG_CONTENT_PROGRESS);

        this.items = items;
        adapter.setItems(this.items);

        timber.log.Timber.d("updateCategoryData " + this.items.size());
    }

    @Override
    public final void onDataInvalidated() {

        hideProgress();

        // hideProgress has just cleared FLAG_PROGRESS, so it is set again to keep the set button
        // disabled while the error shows.
        setFlag(FLAG_PROGRESS);
        errorView.setVisibility(View.VISIBLE);

        timber.log.Timber.d("updateFailed");
    }

    @Override
    public final String getWallpaperName() {
        // The current page's preview URL is the name passed on when setting the wallpaper.
        return adapter.getPreviewUrl(pager.getCurrentItem());
    }

    @Override
    public final void onPageLoaded(int position, View page) {
        // Only the current page re-enables the button, and a failed load re-enables it as well.
        if (pager != null && pager.getCurrentItem() == position) {
            clearFlag(FLAG_CONTENT_PROGRESS);
        }
    }

    @Override
    public final void onPageFailed(int position) {
        if (pager != null && pager.getCurrentItem() == position) {
            clearFlag(FLAG_CONTENT_PROGRESS);
        }
    }

    protected PreviewPagerAdapter createAdapter(List<Integer> items, DataSetProvider<Integer> provider) {
        return new PreviewPagerAdapter(getContext(), items, provider);
    }
}
