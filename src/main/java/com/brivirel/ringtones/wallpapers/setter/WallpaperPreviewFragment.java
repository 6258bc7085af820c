/*
 * Setter screen with no gallery: its preview container holds a SettingsFragment for random
 * wallpapers. Because getWallpaperName returns null, the set button skips the storage permission
 * check and starts a random wallpaper with the alarm enabled, rather than setting a named image.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivirel.ringtones.util.ScreenInsets;
import com.ringtonesapp.R;

public final class WallpaperPreviewFragment extends WallpaperSetterFragment {

    public WallpaperPreviewFragment() {
    }

    public static WallpaperPreviewFragment newInstance(boolean wallOnly) {
        WallpaperPreviewFragment fragment = new WallpaperPreviewFragment();

        Bundle args = new Bundle();
        args.putBoolean("arg_set_wall_only", wallOnly);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {

            view.setBackgroundColor(
                    android.support.v4.content.ContextCompat.getColor(getContext(), R.color.alpha_200)
            );

            FrameLayout wrapper = (FrameLayout) view.findViewById(R.id.wallpaper_preview_container);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
            // The top margin, button bar height plus status bar height, keeps the settings below
            // both bars.
            params.setMargins(0, ((int) getResources().getDimension(R.dimen.button_bar_height)) + ScreenInsets.getStatusBarHeight(getContext()), 0, 0);

            // SettingsFragment fills the preview container instead of an image. A restored one is
            // kept.
            if (getChildFragmentManager().findFragmentById(R.id.wallpaper_preview_container) == null) {
                SettingsFragment fragment = SettingsFragment.newInstance();
                getChildFragmentManager().beginTransaction().add(R.id.wallpaper_preview_container, fragment).commit();
            }
        }

        return view;
    }

    @Override
    protected final String getWallpaperName() {
        return null;
    }
}
