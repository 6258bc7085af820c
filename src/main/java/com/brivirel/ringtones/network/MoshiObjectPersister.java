/*
 * Stores and loads RoboSpice cache entries as JSON files, using a Moshi adapter for the handled
 * class. Reads go through readCacheDataFromFile, which decodes a whole file into one bean. Writes
 * enter at saveDataToCacheAndReturnData, which either calls serialize directly or hands it to an
 * AsyncSaveThread. serialize is package-private so that thread can reach it.
 */
package com.brivirel.ringtones.network;

import android.app.Application;

import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.persistence.file.InFileObjectPersister;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import timber.log.Timber;

public final class MoshiObjectPersister<T> extends InFileObjectPersister<T> {

    public MoshiObjectPersister(Application application, Class<T> clazz, File file) throws CacheCreationException {
        super(application, clazz, file);
    }

    @Override
    protected final T readCacheDataFromFile(File file) throws CacheLoadingException {

        BufferedSource source = null;
        T bean = null;

        try {
            source = Okio.buffer(Okio.source(new FileInputStream(file)));

            Moshi moshi = new Moshi.Builder().build();
            // A fresh Moshi and adapter are built on every read and write, so nothing is shared
            // between calls or threads.
            final JsonAdapter<T> adapter = moshi.adapter(getHandledClass());

            bean = adapter.fromJson(source);
        } catch (FileNotFoundException e) {
            // A missing file is not an error: it is logged and null is returned, which means there
            // is no cached value.
            Timber.d(e, "file " + file.getAbsolutePath() + " does not exists");
        } catch (final Exception e) {
            // Any other failure, including malformed JSON, is wrapped so RoboSpice sees a cache
            // loading error.
            throw new CacheLoadingException(e);
        } finally {
            try {
                if (source != null) source.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return bean;
    }

    @Override
    public final T saveDataToCacheAndReturnData(T bean, Object cacheKey) throws CacheSavingException {
        try {
            // With async saving on, the bean is returned before it reaches disk, and any write
            // failure is only logged by the thread.
            if (isAsyncSaveEnabled()) {
                new AsyncSaveThread(this, bean, cacheKey).start();
            } else {
                serialize(bean, cacheKey);
            }

            return bean;
        } catch (CacheSavingException e) {
            // Rethrown as it is, so the catch below does not wrap it a second time.
            throw e;
        } catch (Exception e) {
            throw new CacheSavingException(e);
        }
    }

    final void serialize(T bean, Object cacheKey) throws IOException, CacheSavingException {

        Moshi moshi = new Moshi.Builder().build();
        final JsonAdapter<T> adapter = moshi.adapter(getHandledClass());

        BufferedSink buffer = new Buffer();
        // JSON is encoded into memory first, so an encoding failure throws before the cache file
        // is opened and leaves an existing file as it was.
        adapter.toJson(buffer, bean);

        OutputStream out = null;
        try {
            out = new FileOutputStream(getCacheFile(cacheKey));
            Buffer source = buffer.buffer();
            // Copies the whole buffer, from offset 0 to its size, onto the file stream.
            source.copyTo(out, 0, source.size());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
