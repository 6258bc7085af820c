package com.brivirel.ringtones.wallpapers.util;

import android.content.Context;
import android.os.Environment;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

import java.io.File;

final class CacheDirectoryFactory implements DiskLruCacheFactory.CacheDirectoryGetter {
    final     WallpapersGlideModule module;
    final     Context               context;

    CacheDirectoryFactory(WallpapersGlideModule module, Context context) {
        this.module = module;
        this.context = context;
    }

    /**
     * Uses a "Wallpapers" folder in the app's external files dir while external storage is
     * mounted. Otherwise it falls back to a "Wallpapers" folder in the app's internal cache dir.
     */
    @Override public final File getCacheDirectory() {
        boolean isExternalStorageEnabled = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (isExternalStorageEnabled) {
            return new File(context.getExternalFilesDir(null), "Wallpapers");
        } else {
            return new File(context.getCacheDir(), "Wallpapers");
        }
    }
}
