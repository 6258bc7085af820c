// Stand-in for the SDK 36 platform class that Robolectric 4.18.1's WallpaperManager shadow names in
// its signatures; the SDK 35 android-all jar lacks it, and without it WallpaperManager cannot load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
