/*
 * Shows the wallpapers of one category under a toolbar titled with that category, loading the
 * wallpaper list through RoboSpice and serving it to the fragment in R.id.container. The category
 * and the wall-only flag come from the launching intent; the random category gets a preview
 * fragment and any other category gets a gallery fragment. The response and category are saved to
 * the bundle and restored on recreation. A no-network failure registers a connectivity receiver
 * that reloads, and the SpiceManager is started on demand or in onStart and asked to stop in
 * onStop.
 */
package com.brivirel.ringtones.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.DataSetObserver;
import com.brivirel.ringtones.data.DataSetProvider;
import com.brivirel.ringtones.data.WallpapersResponse;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.network.WallpapersRequest;
import com.brivirel.ringtones.util.ScreenInsets;
import com.brivirel.ringtones.wallpapers.ItemChecker;
import com.brivirel.ringtones.wallpapers.receiver.ConnectivityChangeReceiver;
import com.brivirel.ringtones.wallpapers.receiver.ConnectivityListener;
import com.brivirel.ringtones.wallpapers.setter.AdGalleryFragment;
import com.brivirel.ringtones.wallpapers.setter.WallpaperPreviewFragment;
import com.brivirel.ringtones.wallpapers.setter.WallpaperSetterFragment;
import com.brivirel.ringtones.wallpapers.util.WallpaperUtils;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.ringtonesapp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class WallpapersActivity extends BaseActivity implements DataSetProvider, ConnectivityListener, RequestListener {

    private SpiceManager spiceManager = new SpiceManager(SpiceNetworkService.class);

    private WallpapersResponse response;
    private ConnectivityChangeReceiver networkReceiver;
    private Category category;

    @Override
    public final void onRequestSuccess(final Object result) {
        // loadWallpapers is the only request this class executes, so the cast matches; a null
        // result makes the fragment drop its data instead.
        WallpapersResponse response = (WallpapersResponse) result;
        Timber.d("onResponse");
        this.response = response;
        Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (oldFragment instanceof DataSetObserver) {
            DataSetObserver c = (DataSetObserver) oldFragment;
            // The receiver is released only once real data has arrived, so a null result still
            // leaves the retry path in place.
            if (this.response != null) {
                releaseReceiver();
                c.onDataLoaded(getItems(c.getCategory()));
            } else {
                c.onDataInvalidated();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wallpapers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The response is saved only when non-null, so a recreation before loading finished takes
        // the else branch again and reloads.
        if (savedInstanceState != null && savedInstanceState.containsKey("response_tag")) {
            response = savedInstanceState.getParcelable("response_tag");
            // onSaveInstanceState stores the category name on every save, so it is present
            // whenever the response is.
            category = Category.valueOf(savedInstanceState.getString("category_tag", null));
        } else {
            loadWallpapers();

            Intent intent = getIntent();
            if (intent != null) {
                // open the category passed in the intent
                if (intent.hasExtra("category_name")) {
                    // The flag defaults to false when the intent lacks it and is passed to
                    // whichever fragment is created.
                    boolean wallOnly = intent.getBooleanExtra("set_wall_only", false);
                    Category category = Category.valueOf(intent.getStringExtra("category_name"));
                    this.category = category;

                    String categoryName = category.name();
                    Map<String, String> articleParams = new HashMap<>();
                    articleParams.put("category", categoryName);
                    FlurryAgent.logEvent("wallpaper_category_selected", articleParams);

                    // Category.RANDOM gets a preview fragment with no category argument; every
                    // other category gets a gallery for that category.
                    final WallpaperSetterFragment fragment = Category.RANDOM.equals(category) ?
                            WallpaperPreviewFragment.newInstance(wallOnly) :
                            AdGalleryFragment.newInstance(category, wallOnly);

                    // A recreated activity gets its fragment back from the fragment manager.
                    if (savedInstanceState == null)
                        getSupportFragmentManager()
                                .beginTransaction()
                                .add(R.id.container, fragment)
                                .commit();
                }
            }
        }

        // category has been set either from the bundle or from the intent extra by this point, and
        // its titleRes becomes the toolbar title below.
        int titleRes = category.titleRes;
        // From KitKat on, the toolbar is pushed down by the status bar height; below Lollipop the
        // status_bar_fake view is also made visible and given that same height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
            params.topMargin = ScreenInsets.getStatusBarHeight(this);
            toolbar.setLayoutParams(params);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                View statusBarFake = findViewById(R.id.status_bar_fake);
                statusBarFake.setVisibility(View.VISIBLE);
                params = (FrameLayout.LayoutParams) statusBarFake.getLayoutParams();
                params.height = ScreenInsets.getStatusBarHeight(this);
            }
        }

        // The action bar is set again after the toolbar's layout params change, and the title is
        // applied only when an action bar is present.
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(titleRes);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The category name is stored unconditionally, but onCreate reads it back only when a
        // saved response is present.
        outState.putString("category_tag", category.name());
        if (response != null) {
            outState.putParcelable("response_tag", response);
        }
    }

    @Override
    protected void onStop() {
        // Paired with onStart, which starts the manager again when the activity returns.
        spiceManager.shouldStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        releaseReceiver();
        super.onDestroy();
    }

    @Override
    public final List<Integer> getItems(Category category) {
        List<Integer> urls = null;
        // With no response yet, this starts a load and returns null; the data arrives later
        // through onRequestSuccess, which calls back into this method for the container fragment's
        // category.
        if (response == null) {
            loadWallpapers();
        } else {
            // The id list for the category comes straight from the response's categories.
            urls = response.categories.getIdsForCategory(category);

        }
        return urls;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Any added ItemChecker fragment that reports content swallows the back press; otherwise
        // normal back navigation runs.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean handled = false;
        for (Fragment f : fragments) {
            if (f instanceof ItemChecker && f.isAdded()) {
                if (((ItemChecker) f).hasContent()) {
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            super.onBackPressed();
        }
    }

    @Override
    public final String getNameAt(int index) {
        // A loaded response is required; the index is passed straight to its image URL lookup.
        return response.getImageUrl(index);
    }

    @Override
    public final void onNetworkConnected() {
        loadWallpapers();
    }

    @Override
    public final void onRequestFailure(SpiceException spiceException) {
        Timber.d("onFailure");
        if (spiceException.getMessage().equals("Network is not available")) {
            // Reattaches this listener to a wallpapers request still pending under the same cache
            // key, then replaces any earlier receiver with a new one.
            spiceManager.addListenerIfPending(WallpapersResponse.class, WallpapersRequest.getCacheKey(), this);
            releaseReceiver();
            networkReceiver = new ConnectivityChangeReceiver();
            networkReceiver.register(this, this);
        }
    }

    private void loadWallpapers() {
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }

        // The request carries the device wallpaper size and is cached for one hour under
        // WallpapersRequest's cache key.
        final Pair<Integer, Integer> wallpaperSize = WallpaperUtils.getWallpaperSize(this);
        final WallpapersRequest request = new WallpapersRequest(wallpaperSize.first, wallpaperSize.second);
        final String cacheKey = WallpapersRequest.getCacheKey();

        spiceManager.execute(request, cacheKey, DurationInMillis.ONE_HOUR, this);
    }

    private void releaseReceiver() {
        // The null check makes repeat calls harmless, so both the success path and onDestroy can
        // call this.
        if (networkReceiver != null) {
            networkReceiver.unregister(this);
            networkReceiver = null;
        }
    }
}
