// Stand-in for an SDK 36 platform class that Robolectric 4.18.1's WallpaperManager shadow names and the SDK 35 jar lacks (without it WallpaperManager cannot load).
package android.app.wallpaper;

/**
 * Empty here, unlike the platform class.
 */
public final class WallpaperDescription {
}
