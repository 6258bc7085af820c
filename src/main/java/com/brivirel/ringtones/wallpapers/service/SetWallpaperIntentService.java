/*
 * Downloads one image, crops it to the wallpaper size, sets it as the system wallpaper and can
 * save a copy to the public Pictures folder. It then broadcasts the outcome through
 * WallpaperSetResultReceiver. Requests queue on the IntentService worker thread and are handled
 * one at a time. Meanwhile onStartCommand runs on the main thread and marks the current request
 * superseded when another arrives. A superseded attempt that has not yet reached setBitmap skips
 * it, and no superseded attempt sends a result.
 */
package com.brivirel.ringtones.wallpapers.service;

import android.Manifest;
import android.app.IntentService;
import android.app.WallpaperManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.brivirel.ringtones.wallpapers.receiver.WallpaperSetResultReceiver;
import com.brivirel.ringtones.wallpapers.util.WallpaperUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import timber.log.Timber;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

public class SetWallpaperIntentService extends IntentService {

    public static final String TAG = SetWallpaperIntentService.class.getSimpleName();

    /**
     * Static and volatile because the worker thread writes it and onStartCommand reads it on the
     * main thread. It is cleared only in onDestroy, once the queue has drained.
     */
    private static volatile boolean running;
    // Set when a newer request arrives while one is still being handled
    private volatile boolean superseded;

    public SetWallpaperIntentService() {
        super(TAG);
    }

    public static void startWallpaperSet(Context context, String url, boolean useParallax, boolean saveImage) {
        Intent intent = new Intent(context, SetWallpaperIntentService.class);
        intent.putExtra("imageUrl", url);
        intent.putExtra("parallax", useParallax);
        intent.putExtra("save_image", saveImage);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (running) {
            superseded = true;
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        running = true;
        // Reset for the intent now being handled, so any start arriving from here on marks this
        // one superseded.
        superseded = false;
        String imageUrl = intent.getStringExtra("imageUrl");
        boolean useParallax = intent.getBooleanExtra("parallax", false);
        boolean saveImage = intent.getBooleanExtra("save_image", false);
        Timber.i("Wallpaper set start: " + imageUrl);

        boolean success = false;
        try {
            int wallWidth = WallpaperUtils.getWallpaperWidth(this, useParallax);
            int wallHeight = WallpaperManager.getInstance(this).getDesiredMinimumHeight();

            // Width is capped at the height and, with parallax, raised to it, so parallax always
            // gives a square target. With parallax, 1080x1920 becomes 1920x1920. Without it,
            // 2160x1920 becomes 1920x1920 and 1080x1920 stays as it is.
            if (wallWidth > wallHeight) {
                wallWidth = wallHeight;
            }

            if (useParallax && wallWidth < wallHeight) {
                wallWidth = wallHeight;
            }

            // get() blocks until the load finishes, which is allowed because onHandleIntent runs
            // on the worker thread. Load failures surface as ExecutionException.
            Bitmap scaledBitmap = Glide.with(this)
                    .load(imageUrl)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(wallWidth, wallHeight)
                    .get();

            // Returning still passes through finally, which then sends no result.
            if (superseded) {
                return;
            }

            Timber.i("Wallpaper set in progress: " + scaledBitmap.getWidth() + " x " + scaledBitmap.getHeight());

            // setBitmap gets its own immutable copy rather than the bitmap Glide returned.
            Bitmap wallpaperBitmap = scaledBitmap.copy(scaledBitmap.getConfig(), false);

            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
            // Drops the manager's cached copy of the current wallpaper before the new one is set.
            wallpaperManager.forgetLoadedWallpaper();
            wallpaperManager.setBitmap(wallpaperBitmap);

            // Saving needs the caller's flag, the storage permission at run time and a bitmap that
            // is not recycled. Without them the wallpaper is still set and success is reported.
            if (saveImage && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && !scaledBitmap.isRecycled()) {
                Timber.d("Save to gallery");
                File directory = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES), "Wallpapers");
                if (!directory.exists()) directory.mkdirs();

                // The parallax flag is added to the URL hash before the suffix, so hash 500 with
                // parallax gives 501.jpg. The same URL and flag always map to the same file.
                String filename = (useParallax ? 1 : 0) + imageUrl.hashCode() + ".jpg";
                File file = new File(directory, filename);
                // An older file of that name loses its gallery thumbnails here, and opening the
                // stream below truncates the file itself.
                if (file.exists()) {
                    deleteFromGallery(file.getPath());
                }

                try {
                    OutputStream fos = new FileOutputStream(file);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    try {
                        fos.flush();
                        fos.close();

                        // The scan broadcast makes the media store index the written file so
                        // gallery apps show it.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(file));
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            success = true;
            Timber.i("Wallpaper set");
        } catch (IOException | ExecutionException | InterruptedException e) {
            Timber.d(e, "Exception ");
        } catch (Exception | OutOfMemoryError e) {
            Timber.d(e, "Error " + e.getMessage());
        } finally {
            // Every attempt that was not superseded reports exactly once, with success or failure,
            // and SetRandomWallpaperService waits for that report before stopping.
            if (!superseded) {
                WallpaperSetResultReceiver.sendResult(this, success);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Runs once the queue is empty, so the next start is not treated as superseding anything.
        running = false;
        super.onDestroy();
    }

    /**
     * Scans every external image row for the one whose data path equals the given path and stops
     * at the first match. For that row it deletes each thumbnail file and, where the file delete
     * succeeds, the matching thumbnail row. The image row itself is left in place.
     */
    private void deleteFromGallery(String path) {
        String[] fileProjection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA};
        ContentResolver cr = getContentResolver();
        Cursor fileCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileProjection, null, null, null);
        if (fileCursor != null) {
            if (fileCursor.moveToFirst()) {
                do {
                    String filePath = fileCursor.getString(fileCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    final int imageId = fileCursor.getInt(fileCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));

                    // Check whether this entry is the given file
                    if (filePath != null && filePath.equals(path)) {
                        Cursor thumbCursor = cr.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Thumbnails.IMAGE_ID + "=?", new String[]{String.valueOf((long) imageId)}, null);
                        if (thumbCursor != null && thumbCursor.moveToFirst()) {
                            do {
                                long thumbId = thumbCursor.getLong(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails._ID));
                                String thumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                                File thumbFile = new File(thumbPath);
                                if (thumbFile.delete()) {
                                    cr.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Images.Thumbnails._ID + "=?", new String[]{String.valueOf(thumbId)});
                                }
                            } while (thumbCursor.moveToNext());
                        }
                        if (thumbCursor != null) {
                            thumbCursor.close();
                        }
                        break;
                    }

                } while (fileCursor.moveToNext());
            }
            fileCursor.close();
        }
    }
}
