/*
 * Runs one cache write on its own thread, so MoshiObjectPersister.saveDataToCacheAndReturnData can
 * return the bean without waiting for the file. The thread holds the persister, bean and key until
 * run() calls serialize once.
 */
package com.brivirel.ringtones.network;

import com.octo.android.robospice.persistence.exception.CacheSavingException;

import java.io.IOException;

import timber.log.Timber;

final class AsyncSaveThread extends Thread {

    final MoshiObjectPersister persister;
    final Object value;
    final Object key;

    AsyncSaveThread(MoshiObjectPersister objectPersister, Object bean, Object cacheKey) {
        this.persister = objectPersister;
        this.value = bean;
        this.key = cacheKey;
    }

    @Override public final void run() {
        try {
            //noinspection unchecked
            persister.serialize(value, key);
        } catch (IOException | CacheSavingException e) {
            // Failures are only logged, because the caller has already returned the bean and
            // cannot receive them.
            Timber.d(e, "An error occured on saving request " + key + " data asynchronously");
        }
    }
}
