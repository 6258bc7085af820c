package com.brivirel.ringtones.wallpapers.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;

/**
 * Sizes the image disk cache from external storage and caps it at 1 GB.
 */
public class WallpapersGlideModule implements com.bumptech.glide.module.GlideModule {
    @Override public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888);

        //Set disk cache
        final CacheDirectoryFactory cacheFactory = new CacheDirectoryFactory(this, context);

        final String storageDirectoryPath = Environment.getExternalStorageDirectory().getPath();
        final StatFs stat = new StatFs(storageDirectoryPath);
        final long storageBytes;
        // API 17 and below lack getAvailableBytes(). blockSize is a long, so the free block count
        // times block size is computed in long.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //noinspection deprecation
            final long blockSize = stat.getBlockSize();
            //noinspection deprecation
            storageBytes = stat.getAvailableBlocks() * blockSize;
        } else {
            storageBytes = stat.getAvailableBytes();
        }
        //1/10 of storage for Glide disk cache
        long cacheSize = storageBytes / 10;
        final long maxSize = 1024 * 1024 * 1024; // 1GB
        // The 1 GB cap (1073741824) stays below Integer.MAX_VALUE, so the int cast below cannot
        // overflow. For example, 32 GB gives 3.2 GB, which is capped to 1 GB.
        cacheSize = cacheSize > maxSize ? maxSize : cacheSize;

        builder.setDiskCache(new DiskLruCacheFactory(cacheFactory, (int) cacheSize));
    }

    @Override public final void registerComponents(Context context, Glide glide) {
    }
}
