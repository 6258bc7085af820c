/*
 * Robolectric tests of wallpaper helpers: the size WallpaperUtils picks from the launcher's
 * desired size, WallpapersResponse read from JSON and carried through a Parcel, and what
 * RoundedCornersCenterCrop does with its source bitmap. desiredSize and restoreDesiredSize are
 * also called by RandomWallWidgetTest; they replace the IWallpaperManager that WallpaperManager
 * keeps in its static sGlobals with a proxy and later put the saved service back. The replacement
 * is process-wide static state, so every desiredSize must be followed by restoreDesiredSize, which
 * tearDown does here.
 */
package com.brivirel.ringtones.wallpapers.util;

import android.app.Application;
import android.app.IWallpaperManager;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.support.v4.util.Pair;

import com.brivirel.ringtones.data.Category;
import com.brivirel.ringtones.data.WallpapersResponse;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.squareup.moshi.Moshi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WallpaperRulesTest {

    /**
     * The original service while a proxy is installed, null otherwise; restoreDesiredSize does
     * nothing while it is null.
     */
    private static IWallpaperManager system;

    /**
     * Robolectric's wallpaper service answers 0 for the desired size; a launcher on a device
     * suggests one. Answers the given size until {@link #restoreDesiredSize()}.
     */
    public static void desiredSize(int width, int height) {
        // Called so that WallpaperManager's globals exist before sGlobals is read by reflection.
        WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        Object globals = ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals");
        // Only the first call saves the service: a second desiredSize before a restore must not
        // save the previous proxy, or restoring would leave a proxy in place.
        if (system == null) system = ReflectionHelpers.getField(globals, "mService");
        // The proxy forwards to this local, so an older proxy still reaches the real service after
        // system is set back to null.
        IWallpaperManager real = system;
        ReflectionHelpers.setField(globals, "mService", Proxy.newProxyInstance(IWallpaperManager.class.getClassLoader(),
                new Class<?>[]{IWallpaperManager.class}, (proxy, method, args) -> {
                    // Only the width and height hints are answered from the arguments; every other
                    // call goes to the real service.
                    if (method.getName().equals("getWidthHint")) return width;
                    if (method.getName().equals("getHeightHint")) return height;
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Rethrows the service's own exception instead of the reflection wrapper.
                        throw e.getCause();
                    }
                }));
    }

    public static void restoreDesiredSize() {
        if (system == null) return;
        // Putting the saved service back and nulling system lets the next desiredSize save it
        // again.
        ReflectionHelpers.setField(ReflectionHelpers.getStaticField(WallpaperManager.class, "sGlobals"), "mService", system);
        system = null;
    }

    @After
    public void tearDown() {
        restoreDesiredSize();
    }

    @Test
    public void wallpaperSizeSwitchesAbove1280() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the height differs between the two calls: at 1280 the size is 768 × 1024, one pixel
        // more gives 1536 × 2048.
        desiredSize(1440, 1280);
        assertEquals(new Pair<>(768, 1024), WallpaperUtils.getWallpaperSize(app));
        desiredSize(1440, 1281);
        assertEquals(new Pair<>(1536, 2048), WallpaperUtils.getWallpaperSize(app));
    }

    @Test
    public void responseReadsFromJsonAndSurvivesParcel() throws Exception {
        // categories maps names to lists of ids and imagesdata maps ids, as strings, to a url; ids
        // 3 and 4 have no imagesdata, so getImageUrl(3) is null.
        WallpapersResponse read = new Moshi.Builder().build().adapter(WallpapersResponse.class).fromJson(
                "{\"categories\": {\"recent\": [4, 3], \"abstract\": [1], \"sci-fi\": [2, 3], \"3d\": [4]},"
                        + " \"imagesdata\": {\"1\": {\"url\": \"u1\"}, \"2\": {\"url\": \"u2\"}}}");
        Parcel parcel = Parcel.obtain();
        read.writeToParcel(parcel, 0);
        // Reading starts at the data position, so it is set back to 0 after writing; without it
        // createFromParcel would read past the written data.
        parcel.setDataPosition(0);
        WallpapersResponse copy = WallpapersResponse.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The JSON result and its parcelled copy must answer alike, so a field the parcel code
        // drops fails here.
        for (WallpapersResponse response : Arrays.asList(read, copy)) {
            assertEquals(Arrays.asList(4, 3), response.categories.getIdsForCategory(Category.RECENT));
            assertEquals(Arrays.asList(1), response.categories.getIdsForCategory(Category.ABSTRACTION));
            assertEquals(Arrays.asList(2, 3), response.categories.getIdsForCategory(Category.SCIFI));
            assertEquals(Arrays.asList(4), response.categories.getIdsForCategory(Category.THREED));
            assertEquals("u2", response.getImageUrl(2));
            assertNull(response.getImageUrl(3));
        }
    }

    /** A source already of the card's size is rounded into a new bitmap and stays the loader's. */
    @Test
    public void roundedCropLeavesASourceOfTheOutputSizeAlone() {
        Bitmap source = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // 1,000,000 bytes easily hold the 40 × 40 × 4 = 6,400 bytes of the source, so a source put
        // into the pool would be kept and could come back from get.
        BitmapPool pool = new LruBitmapPool(1_000_000);
        // Radius 8 on a 40 × 40 output equal to the source's size; the result must still be a
        // different bitmap, the source left unrecycled and out of the pool.
        assertNotSame(source, new RoundedCornersCenterCrop(RuntimeEnvironment.getApplication(), 8).transform(pool, source, 40, 40));
        assertFalse(source.isRecycled());
        assertNotSame(source, pool.get(40, 40, Bitmap.Config.ARGB_8888));
    }
}
