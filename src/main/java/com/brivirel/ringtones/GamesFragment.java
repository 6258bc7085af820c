/*
 * Shows native game ads in a grid fed by the AdManager singleton, or an error placeholder when
 * there are none. onCreateView builds the grid; its span lookup and spacing decoration both read
 * this fragment's adapter. onResume registers the fragment as the manager's listener and either
 * starts a load or replays cached ads through onAdsReady. onPause clears the listener, and
 * onAdsReady moves the manager's list into the adapter.
 */
package com.brivirel.ringtones;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.ringtones.ads.AdAdapter;
import com.brivirel.ringtones.ads.AdManager;
import com.brivirel.ringtones.ads.AdsLoadedListener;
import com.ringtonesapp.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import net.pubnative.library.model.NativeAdModel;

import timber.log.Timber;

public final class GamesFragment extends Fragment implements AdsLoadedListener {

    public static GamesFragment newInstance() {
        return new GamesFragment();
    }

    private RecyclerView recyclerView;
    private TextView errorView;
    final AdAdapter adapter = new AdAdapter();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Timber.d("onCreateView");
        View view = inflater.inflate(R.layout.fragment_games, container, false);
        this.recyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);
        this.errorView = (TextView)view.findViewById(R.id.error_placeholder);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        // The column count comes from a resource, so it can vary by configuration; the same value
        // feeds the grid's span count and the decoration.
        int columnCount = this.getResources().getInteger(R.integer.recommended_ad_column_count);
        GridLayoutManager layoutManager = new GridLayoutManager(this.getContext(), columnCount);
        layoutManager.setSpanSizeLookup(new GameSpanSizeLookup(this, layoutManager));
        int spacing = this.getResources().getDimensionPixelSize(R.dimen.common_margin_mid);
        int bigSpacing = this.getResources().getDimensionPixelSize(R.dimen.common_margin_big);
        this.recyclerView.addItemDecoration(new GameItemDecoration(this, columnCount, spacing, bigSpacing));
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);

        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        Timber.d("onResume");
        AdManager adManager = AdManager.getInstance();
        Timber.d("prepareGameAds");
        // Set before any load starts, so a load triggered below can report back through
        // onAdsReady.
        adManager.listener = this;
        if (adManager.lastLoaded != null) {
            Timber.d("mGameAdsLoadDate != null");
            // Reloads only when the last load is at least 15 minutes old and none is running.
            // Loaded 20 minutes ago and idle, it reloads; loaded 10 minutes ago, the cached ads
            // are shown at once. If the ads are stale but a load is running, the older list is
            // shown.
            if (AdManager.elapsed(adManager.lastLoaded, new Date(), TimeUnit.MINUTES) >= 15L && !adManager.loading) {
                adManager.loadAds();
            } else if (adManager.ads != null && adManager.listener != null) {
                adManager.listener.onAdsReady();
            }
        } else {
            Timber.d("mGameAdsLoadDate == null");
            // On the first visit, a load is started only if none is already running.
            if (!adManager.loading) {
                adManager.loadAds();
            }
        }

    }

    @Override
    public final void onPause() {
        Timber.d("onPause");
        AdManager adManager = AdManager.getInstance();
        // Cleared so the manager holds no reference to this fragment while it is paused.
        adManager.listener = null;
        super.onPause();
    }

    @Override
    public final void onDestroyView() {
        Timber.d("onDestroyView");
        if (this.recyclerView != null) {
            // The adapter is a field that outlives the view, so detaching it releases the old
            // RecyclerView; onCreateView attaches the adapter again.
            this.recyclerView.setItemAnimator(null);
            this.recyclerView.setAdapter(null);
            this.recyclerView = null;
        }

        super.onDestroyView();
    }

    @Override
    public final void onAdsReady() {
        Timber.d("update");
        ArrayList<NativeAdModel> ads = AdManager.getInstance().ads;
        // A null list and an empty list both show the placeholder.
        if (ads != null && !ads.isEmpty()) {
            this.recyclerView.setVisibility(View.VISIBLE);
            this.errorView.setVisibility(View.GONE);
            if (ads != null) {
                // The adapter keeps the manager's own list, not a copy.
                this.adapter.ads = ads;
                this.adapter.notifyDataSetChanged();
            }
        } else {
            this.recyclerView.setVisibility(View.GONE);
            this.errorView.setVisibility(View.VISIBLE);
        }

    }
}
