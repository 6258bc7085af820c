package com.brivirel.ringtones.network;

import com.octo.android.robospice.persistence.exception.CacheSavingException;

import java.io.IOException;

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
            d.a.a_2.b(e, "An error occured on saving request " + key + " data asynchronously");
        }
    }
}
