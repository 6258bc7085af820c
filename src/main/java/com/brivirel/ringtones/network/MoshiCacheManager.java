/*
 * Supplies RoboSpice with a Moshi-backed file persister: for each handled class it is asked about,
 * the factory builds a MoshiObjectPersister that writes into the cache folder given to this
 * factory.
 */
package com.brivirel.ringtones.network;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.octo.android.robospice.persistence.file.InFileObjectPersisterFactory;

import java.io.File;

public final class MoshiCacheManager extends InFileObjectPersisterFactory {

    public MoshiCacheManager(Application application, File cacheFolder) throws CacheCreationException {
        super(application, cacheFolder);
    }

    @Override
    public final <T> InFileObjectPersister<T> createInFileObjectPersister(Class<T> clazz, File cacheFolder) throws CacheCreationException {
        // A new persister is made on every call, and the application comes from the factory's own
        // state.
        return new MoshiObjectPersister<>(getApplication(), clazz, cacheFolder);
    }
}
