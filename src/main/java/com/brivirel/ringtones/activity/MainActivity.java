/*
 * Hosts the tabbed main screen and, on creation, fetches the wallpaper list and the ringtone
 * categories through one RoboSpice manager, with this activity as the listener for both requests.
 * Ringtone results are pushed to every added fragment that observes categories. A no-network
 * failure registers a connectivity receiver whose callback repeats both fetches; the receiver is
 * released on the next non-null result or on destroy. The launch intent's action also sets the
 * stored wall-only flag.
 */
package com.brivirel.ringtones.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.brivirel.ringtones.adapter.SelectionPagerAdapter;
import com.brivirel.ringtones.data.CategoriesDataObserver;
import com.brivirel.ringtones.data.RingtonesResponse;
import com.brivirel.ringtones.help.HelpActivity;
import com.brivirel.ringtones.network.RingtonesRequest;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.network.WallpapersRequest;
import com.brivirel.ringtones.util.WallOnlyPrefs;
import com.brivirel.ringtones.wallpapers.receiver.ConnectivityChangeReceiver;
import com.brivirel.ringtones.wallpapers.receiver.ConnectivityListener;
import com.brivirel.ringtones.wallpapers.util.WallpaperUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.ringtonesapp.R;

import java.util.List;

import timber.log.Timber;

public class MainActivity extends BaseActivity implements ConnectivityListener, RequestListener {

    private SpiceManager spiceManager = new SpiceManager(SpiceNetworkService.class);
    private ConnectivityChangeReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        handleIntent(getIntent());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SelectionPagerAdapter pagerAdapter = new SelectionPagerAdapter(this, getSupportFragmentManager());
        // Set up the ViewPager with the sections adapter.
        ViewPager viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // onCreate runs before onStart, so each loader starts the SpiceManager itself when it is
        // not yet running.
        loadWallpapers();
        loadCategories();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Timber.d("onNewIntent");

        handleIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the manager after onStop asked it to stop, unless a load already started it.
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
    }

    @Override
    protected void onStop() {
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        releaseReceiver();
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean handled = false;

        int id = item.getItemId();
        if (id == R.id.action_help) {
            startActivity(new Intent(this, HelpActivity.class));
            handled = true;
        }

        // Only the help item is consumed here; every other id falls through to the superclass
        // result.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestFailure(SpiceException spiceException) {
        Timber.d("onFailure");
        // Only the no-network message leads to a retry; any other failure is just logged.
        if (spiceException.getMessage().equals("Network is not available")) {
            // Both requests can fail: the receiver of an earlier failure is released, not leaked.
            releaseReceiver();
            networkReceiver = new ConnectivityChangeReceiver();
            networkReceiver.register(this, this);
        }
    }

    @Override
    public final void onRequestSuccess(final Object result) {
        Timber.d("onResponse %s", result);

        // A null result leaves any registered receiver in place, so a later reconnection still
        // retries.
        if (result != null) {
            releaseReceiver();

            // Wallpaper results are not dispatched from here; only ringtone responses reach
            // fragments, and only fragments that are added and implement CategoriesDataObserver.
            if (result instanceof RingtonesResponse) {
                RingtonesResponse response = (RingtonesResponse) result;
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                for (Fragment fragment : fragments) {
                    if (fragment instanceof CategoriesDataObserver && fragment.isAdded()) {
                        ((CategoriesDataObserver) fragment).onCategoriesLoaded(response.categories);
                    }
                }
            }
        }
    }

    @Override
    public final void onNetworkConnected() {
        // Both lists are reloaded because either request may have been the one that failed.
        loadWallpapers();
        loadCategories();
    }

    private void handleIntent(Intent intent) {
        // A null intent or action leaves the stored wall-only flag unchanged; ACTION_SET_WALLPAPER
        // turns it on and any other action turns it off, and onNewIntent repeats this for each new
        // intent.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case Intent.ACTION_SET_WALLPAPER:
                    WallOnlyPrefs.setWallOnly(this, true);
                    break;
                default:
                    WallOnlyPrefs.setWallOnly(this, false);
                    break;
            }
        }
    }

    private void loadWallpapers() {
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }

        // The request carries the device wallpaper size and is cached under a fixed key for one
        // hour, so a cached result younger than that can be served without refetching.
        final Pair<Integer, Integer> wallpaperSize = WallpaperUtils.getWallpaperSize(this);
        final WallpapersRequest request = new WallpapersRequest(wallpaperSize.first, wallpaperSize.second);
        final String cacheKey = WallpapersRequest.getCacheKey();

        spiceManager.execute(request, cacheKey, DurationInMillis.ONE_HOUR, this);
    }

    private void loadCategories() {
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }

        RingtonesRequest request = new RingtonesRequest();
        String cacheKey = RingtonesRequest.getCacheKey();

        spiceManager.execute(request, cacheKey, DurationInMillis.ONE_HOUR, this);
    }

    private void releaseReceiver() {
        // The null check makes repeat calls harmless, which lets failure handling, success
        // handling and onDestroy all call this.
        if (networkReceiver != null) {
            networkReceiver.unregister(this);
            networkReceiver = null;
        }
    }
}
