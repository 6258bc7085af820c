package com.brivirel.appmessages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A wrapper that caches with and loads images from a disk cache instance
 */
final class ImageCache {
	
	private static Context appContext = null;
	private static ImageCache instance = null;
	private DiskLruCache diskCache;
	private final Object lock = new Object();
	
	private ImageCache() {
		try {

			// The directory sits under the app cache dir, so init must set appContext before this
			// runs. If open throws, diskCache stays null and every later call
			// returns false or null.
			diskCache = DiskLruCache.open(new File(appContext.getCacheDir(), "/DiskLruCache/AppMessagesSDK"), 1, 1, 10 * 1024 * 1024);

		} catch (IOException e) {
			e.printStackTrace(); 
			diskCache = null;
		}
	}
	
	/**
	 * Create a singleton of ImageCache to cache and load images from cache disk
	 * @param context Your application's context
	 */
	public static void init(Context context) {
		if (instance == null) {
			appContext = context;
			instance = new ImageCache();
		}
	}
	/**
	 * Gets the singleton object for ImageCache
	 * @return Singleton object 
	 */
	public static ImageCache getInstance() {
		return instance;
	}
	/**
	 * Attempts to cache an image from the network in the disk cache
	 * 
	 * @param imageUrl The image URL to download and cache
	 * @return True if the image was successfully (or already) cached to disk
	 */
	public final boolean cacheImage(String imageUrl) {
		
		if (diskCache == null) 
			return false;
		
		try {

			URL url = new URL(imageUrl);
			// The whole URL is hashed, so each image has its own entry within the 64-character key
			// limit.
			String cacheKey = "image_" + Sha1Hasher.sha1Hex(imageUrl);
			
			DiskLruCache.Snapshot cached = diskCache.get(cacheKey);
			if (cached != null) {
				cached.close();
				return true;
			}

			// Download and decode happen outside the lock, so a slow fetch does not hold up other
			// cache reads or writes.
			Bitmap cacheBmp;
			try (InputStream in = new BufferedInputStream(url.openConnection().getInputStream())) {
				cacheBmp = BitmapFactory.decodeStream(in);
			}
			// Data that is no image opens no edit, so the key stays free for a later try.
			if (cacheBmp == null)
				return false;
			
			synchronized (lock) {
				DiskLruCache.Editor e = diskCache.edit(cacheKey);
				BufferedOutputStream ous = new BufferedOutputStream(e.newOutputStream(0));
				cacheBmp.compress(Bitmap.CompressFormat.PNG, 100, ous);
				// The bitmap is recycled once compressed and must not be used after this.
				cacheBmp.recycle();
				ous.close();
				
				// on write errors abort the edit and drop the entry, else commit it
				e.commit();
			}
			return true;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
	/**
	 * Loads a cached image from disk into memory
	 * @param imageUrl The image URL that was previously downloaded and cached
	 * @return Returns a Bitmap object (or null if the load failed)
	 */
	public final Bitmap loadCachedImage(String imageUrl) {

		// Only strings starting with "http" are looked up, which also admits "https".
		if (diskCache == null || imageUrl == null || imageUrl.length() <= 0 || !imageUrl.startsWith("http"))
			return null;

		try {

			String cacheKey = "image_" + Sha1Hasher.sha1Hex(imageUrl);

			// A miss returns before taking the lock.
			DiskLruCache.Snapshot cached = diskCache.get(cacheKey);
			if (cached == null) 
				return null;
			cached.close();

			
			byte[] data;
			final byte[] buffer = new byte[256];
			int pos = 0;
			
			synchronized(lock) {
				DiskLruCache.Snapshot snapshot = diskCache.get(cacheKey);
				BufferedInputStream ins = new BufferedInputStream(snapshot.getInputStream(0));
				// The buffer is sized from the entry's recorded length. Reads then fill it in
				// 256-byte chunks.
				data = new byte[(int) snapshot.getLength(0)];
				for (; ; ) {
					int read = ins.read(buffer, 0, buffer.length);
					if (read == -1)
						break;
					System.arraycopy(buffer, 0, data, pos, read);
					pos += read;
				}
				ins.close();
			}

			return BitmapFactory.decodeByteArray(data, 0, data.length);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
