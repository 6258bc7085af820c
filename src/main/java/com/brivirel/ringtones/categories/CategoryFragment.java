/*
 * Shows one category's ringtones in a list under a collapsing toolbar with an optional cover
 * image, and sends item clicks to the inherited player. The category is passed as an enum name in
 * the arguments and rebuilt in onAttach. The host activity must be a DataSetProvider and supplies
 * the list either at once in onActivityCreated or later through onDataLoaded or onDataInvalidated.
 * The fragment observes the selected Ringtone and rebinds its row on change. Toolbar collapsing
 * starts disabled, and ScrollCheckRunnable turns it on only when the list overflows the screen.
 */
package com.brivirel.ringtones.categories;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivirel.ringtones.adapter.OnItemSelectedListener;
import com.brivirel.ringtones.adapter.RingtoneAdapter;
import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.DataSetObserver;
import com.brivirel.ringtones.data.DataSetProvider;
import com.brivirel.ringtones.data.Ringtone;
import com.brivirel.ringtones.util.ScreenInsets;
import com.bumptech.glide.Glide;
import com.ringtonesapp.R;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import timber.log.Timber;

public final class CategoryFragment extends RingtonePlayerFragment implements OnItemSelectedListener, DataSetObserver<Ringtone>, Observer {

    private Category category;
    private DataSetProvider dataProvider;
    private View progressBar;
    private View noConnectionView;
    private RingtoneAdapter adapter;

    /**
     * Stores the enum constant's name rather than the object, so onAttach can rebuild it with
     * Category.valueOf; a null category throws here.
     */
    public static CategoryFragment newInstance(Category category) {
        Bundle arguments = new Bundle();
        arguments.putString("category", category.name());
        CategoryFragment fragment = new CategoryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);

        // Runs before onCreateView and onActivityCreated, which both read category and
        // dataProvider; a missing or unknown name makes valueOf throw.
        this.category = Category.valueOf(getArguments().getString("category"));
        // Fails at attach time when the host cannot provide data, rather than at the first
        // getItems call.
        if (!(context instanceof DataSetProvider))
            throw new ClassCastException("Context should implement WallpaperProvider");
        this.dataProvider = (DataSetProvider) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the shared player layout, and the list layout is then inflated
        // into its ringtones_content container.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) return null;

        ViewGroup contentView = (ViewGroup) rootView.findViewById(R.id.ringtones_content);
        inflater.inflate(R.layout.part_ringtones, contentView, true);

        final Category category = this.category;
        // A coverRes of zero or less means the category has no cover, so the image view and
        // toolbar listener are left alone.
        if (category.coverRes > 0) {
            ImageView coverView = (ImageView) rootView.findViewById(R.id.cover_view);

            // Above KitKat, a negative top margin of one status bar height pulls the cover up
            // under the status bar.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) coverView.getLayoutParams();
                params.topMargin = -ScreenInsets.getStatusBarHeight(getContext());
                coverView.setLayoutParams(params);
            }

            CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
            ToolbarColorListener listener = new ToolbarColorListener(toolbarLayout);

            Glide.with(this.getContext())
                    .load(Integer.valueOf(category.coverRes))
                    .centerCrop()
                    .crossFade()
                    .listener(listener)
                    .into(coverView);
        }

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // setSupportActionBar installs this fragment's toolbar on every view creation, so the up
        // button and the category title are set again after recreation.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(category.titleRes);
        }

        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.noConnectionView = rootView.findViewById(R.id.no_connection_view);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.ringtones_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        this.adapter = new RingtoneAdapter(this);
        recyclerView.setAdapter(adapter);

        // Collapsing stays off until data arrives; updateToolbarScroll re-enables it after
        // setRingtones if the list is longer than the screen.
        resetToolbarScroll(rootView);

        return rootView;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null list means the provider has no data for this category yet, and the result arrives
        // later via onDataLoaded or onDataInvalidated.
        List<Ringtone> ringtones = dataProvider.getItems(category);
        if (ringtones == null) {
            // On a fresh start the spinner shows; after recreation only the saved no-connection
            // flag is restored.
            if (savedInstanceState == null) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                boolean isNoInternetShowed = savedInstanceState.getBoolean("no_internet_showed");
                if (isNoInternetShowed)
                    noConnectionView.setVisibility(View.VISIBLE);
            }
        } else {
            adapter.setRingtones(ringtones);
            updateToolbarScroll();
        }

        // The fragment instance is retained, so a ringtone still held in memory needs no
        // restoring; only when it is null is the saved id looked up and replayed with autoPlay
        // false.
        if (savedInstanceState != null && this.ringtone == null) {
            int id = savedInstanceState.getInt("ringtoneId");
            Ringtone ringtone = adapter.findById(id);
            if (ringtone != null) {
                ringtone.addObserver(this);
                playRingtone(ringtone, false);
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // These views belong to the destroyed hierarchy; clearing them keeps the retained fragment
        // from holding them across recreation.
        this.progressBar = null;
        this.noConnectionView = null;

        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        // Stops the current ringtone from calling update on a fragment that is going away.
        if (ringtone != null)
            ringtone.deleteObserver(this);

        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (ringtone != null)
            outState.putInt("ringtoneId", ringtone.ringtoneId);
        // Lets onActivityCreated show the no-connection view again when data is still missing
        // after recreation.
        outState.putBoolean("no_internet_showed", noConnectionView != null && noConnectionView.getVisibility() == View.VISIBLE);
    }

    @Override
    public final void onItemSelected(Object item) {
        Ringtone ringtone = (Ringtone) item;
        // Clicking the current ringtone again does nothing; a new one is observed before playback
        // starts, and the previous one stops notifying this fragment afterwards.
        if (this.ringtone == null || !this.ringtone.equals(ringtone)) {
            Ringtone oldRingtone = this.ringtone;
            ringtone.addObserver(this);
            playRingtone(ringtone, true);
            if (oldRingtone != null) oldRingtone.deleteObserver(this);
        }
    }

    @Override
    public final Category getCategory() {
        return this.category;
    }

    @Override
    public void onDataLoaded(List<Ringtone> ringtones) {
        Timber.d("updateCategoryData");
        // A null or empty list is ignored, leaving the spinner or no-connection view as it was.
        if (ringtones != null && !ringtones.isEmpty()) {
            noConnectionView.setVisibility(View.GONE);
            hideProgress();
            adapter.setRingtones(ringtones);
            updateToolbarScroll();
        }
    }

    @Override
    public void onDataInvalidated() {
        Timber.d("updateFailed");
        // A failed load hides the spinner and shows the no-connection view, and the list keeps
        // what it showed before.
        hideProgress();
        noConnectionView.setVisibility(View.VISIBLE);
    }

    @Override
    public void update(Observable observable, Object o) {
        // Rebinds only the row of the Ringtone that notified, found by its index in the adapter.
        if (o instanceof Ringtone)
            adapter.notifyItemChanged(adapter.indexOf((Ringtone) o));
    }

    @Override
    protected final void onPlayerShown() {
        View rootView = getView();
        if (rootView != null) {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.ringtones_recycler);
            int lastPosition = recyclerView.getAdapter().getItemCount() - 1;
            RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
            boolean clampBottom = false;
            if (lm instanceof LinearLayoutManager) {
                LinearLayoutManager llm = ((LinearLayoutManager) lm);
                clampBottom = Math.abs(llm.findLastCompletelyVisibleItemPosition()) == lastPosition;
            }

            recyclerView.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.ringtones_list_bottom_padding));
            if (clampBottom)
                recyclerView.smoothScrollBy(0, (int) getResources().getDimension(R.dimen.ringtones_list_bottom_padding));
        }
    }

    private void updateToolbarScroll() {
        View rootView = getView();
        if (rootView != null) {
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.ringtones_recycler);
            // Posted so the check runs after the RecyclerView has laid out the new items and its
            // visible positions are current.
            recyclerView.post(new ScrollCheckRunnable(this));
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Static so ScrollCheckRunnable can reuse it; scroll flags of 0 make the collapsing toolbar
     * ignore list scrolling.
     */
    static void resetToolbarScroll(View rootView) {
        CollapsingToolbarLayout toolbarLayout = (CollapsingToolbarLayout) rootView.findViewById(R.id.toolbar_layout);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarLayout.getLayoutParams();
        params.setScrollFlags(0);
        toolbarLayout.setLayoutParams(params);
    }

}
