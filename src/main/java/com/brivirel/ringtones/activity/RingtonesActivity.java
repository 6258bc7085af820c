/*
 * Loads the ringtone catalogue with RoboSpice, keeps the response across recreation through the
 * saved-state bundle, and serves it as Ringtone lists to the fragment in R.id.container. On first
 * creation it adds a CategoryFragment for the category named in the intent; when the response
 * arrives, onRequestSuccess hands that fragment the items for its category. A no-network failure
 * registers a connectivity receiver that triggers a reload, and the SpiceManager runs from the
 * first load until onDestroy.
 */
package com.brivirel.ringtones.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.brivirel.ringtones.categories.CategoryFragment;
import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.DataSetObserver;
import com.brivirel.ringtones.data.DataSetProvider;
import com.brivirel.ringtones.data.Ringtone;
import com.brivirel.ringtones.data.RingtonesResponse;
import com.brivirel.ringtones.network.RingtonesRequest;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.wallpapers.ItemChecker;
import com.brivirel.ringtones.wallpapers.receiver.ConnectivityChangeReceiver;
import com.brivirel.ringtones.wallpapers.receiver.ConnectivityListener;
import com.flurry.android.FlurryAgent;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.ringtonesapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class RingtonesActivity extends BaseActivity implements DataSetProvider<Ringtone>, ConnectivityListener, RequestListener {

    private RingtonesResponse response;

    private SpiceManager spiceManager = new SpiceManager(SpiceNetworkService.class);
    private ConnectivityChangeReceiver networkReceiver;

    @Override
    public final void onRequestSuccess(final Object result) {
        // loadCategories is the only request this class executes, so results arriving here are
        // ringtone responses or null.
        RingtonesResponse response = (RingtonesResponse) result;
        Timber.d("onResponse");
        this.response = response;

        Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (oldFragment instanceof DataSetObserver) {
            DataSetObserver c = (DataSetObserver) oldFragment;
            // A null result makes the fragment drop its data and keeps any receiver registered, so
            // reconnection still retries.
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

        setContentView(R.layout.activity_ringtones);
        // While this activity is in front, the hardware volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // On first creation the fragment is added here; on recreation the fragment manager
        // restores it and only the response has to be recovered from the bundle.
        if (savedInstanceState == null) {
            loadCategories();

            Intent intent = getIntent();
            if (intent != null) {
                // open the category passed in the intent
                if (intent.hasExtra("category_name")) {
                    Category category = Category.valueOf(intent.getStringExtra("category_name"));

                    String categoryName = category.name();
                    Map<String, String> articleParams = new HashMap<>();
                    articleParams.put("category", categoryName);
                    FlurryAgent.logEvent("ringtone_category_selected", articleParams);

                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.container, CategoryFragment.newInstance(category))
                            .commit();
                }
            }
        } else {
            // The response is saved only when non-null, so a missing entry means nothing had
            // loaded yet and a fresh load is started.
            response = savedInstanceState.getParcelable("response_tag");
            if (response == null) {
                loadCategories();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (response != null) {
            outState.putParcelable("response_tag", response);
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean handled = false;
        // Any added ItemChecker fragment that reports content swallows the back press; the
        // activity only goes back when none does.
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
    protected void onDestroy() {
        releaseReceiver();
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is routed through onBackPressed, and the superclass still decides the
        // return value.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final List<Ringtone> getItems(Category category) {
        // Returns null while no response is loaded, an empty list when the category's slug is
        // absent from the response, and otherwise the sounds in the order of that category's ids.
        List<Ringtone> urls = null;
        if (response != null) {
            urls = new ArrayList<>();
            if (response.categories.containsKey(category.slug)) {
                // Each id is looked up in sounds by its string form and written into that
                // Ringtone; for ids 12 and 40 the entries under "12" and "40" are returned with
                // ringtoneId 12 and 40.
                for (int i : response.categories.get(category.slug).ids) {
                    Ringtone ringtone = response.sounds.get(String.valueOf(i));
                    ringtone.ringtoneId = i;
                    urls.add(ringtone);
                }
            }
        }
        return urls;
    }

    @Override
    public final String getNameAt(int index) {
        String name = null;
        // The index is used as a sound id key, not a list position; null comes back when no sound
        // exists under it.
        if (response.sounds != null && response.sounds.get(String.valueOf(index)) != null) {
            name = response.sounds.get(String.valueOf(index)).link;
        }
        return name;
    }

    @Override
    public final void onRequestFailure(SpiceException spiceException) {
        Timber.d("onFailure");
        if (spiceException.getMessage().equals("Network is not available")) {
            // addListenerIfPending reattaches this listener to a ringtones request still pending
            // under the same cache key, and any receiver from an earlier failure is released
            // before a new one is registered.
            spiceManager.addListenerIfPending(RingtonesResponse.class, RingtonesRequest.getCacheKey(), this);
            releaseReceiver();
            networkReceiver = new ConnectivityChangeReceiver();
            networkReceiver.register(this, this);
        }
    }

    @Override
    public final void onNetworkConnected() {
        loadCategories();
    }

    private void loadCategories() {
        if (!spiceManager.isStarted()) {
            // This activity has no onStart hook for the manager, so it is started here on demand
            // and keeps running until onDestroy stops it.
            spiceManager.start(this);
        }

        RingtonesRequest request = new RingtonesRequest();
        String cacheKey = RingtonesRequest.getCacheKey();

        // Cached for one hour under RingtonesRequest's cache key, so a recent result can be served
        // from the cache.
        spiceManager.execute(request, cacheKey, DurationInMillis.ONE_HOUR, this);
    }

    private void releaseReceiver() {
        if (networkReceiver != null) {
            networkReceiver.unregister(this);
            networkReceiver = null;
        }
    }
}
