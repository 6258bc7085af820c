/*
 * Base screen for setting a wallpaper. It has a floating set button with fixed and wide options, a
 * dimming overlay while those options are open, a progress bar and an error view. Subclasses name
 * the wallpaper through getWallpaperName. applyWallpaper checks storage permission for a named
 * wallpaper, and setCurrentWallpaper starts the matching service, whose result returns through the
 * receiver as onWallpaperSet or onWallpaperFailed. The button stays disabled while any bit of
 * pendingFlags is set, as kept by setFlag and clearFlag.
 */
package com.brivirel.ringtones.wallpapers.setter;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivirel.ringtones.util.ScreenInsets;
import com.brivirel.ringtones.util.WallOnlyPrefs;
import com.brivirel.ringtones.view.ExtendedFloatingActionButton;
import com.brivirel.ringtones.view.FabEventsListener;
import com.brivirel.ringtones.wallpapers.ItemChecker;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmReceiver;
import com.brivirel.ringtones.wallpapers.receiver.WallpaperSetListener;
import com.brivirel.ringtones.wallpapers.receiver.WallpaperSetResultReceiver;
import com.brivirel.ringtones.wallpapers.service.SetRandomWallpaperService;
import com.brivirel.ringtones.wallpapers.service.SetWallpaperIntentService;
import com.brivirel.ringtones.wallpapers.util.WallpaperUtils;
import com.brivirel.ringtones.wallpapers.view.ContentLoadingProgressBar;
import com.flurry.android.FlurryAgent;
import com.ringtonesapp.R;

import java.util.HashMap;
import java.util.Map;

public abstract class WallpaperSetterFragment extends Fragment
        implements
        FabEventsListener,
        ItemChecker,
        WallpaperSetListener {

    // pending state flags; the set button stays disabled while any is set
    static final int FLAG_PROGRESS = 1;
    static final int FLAG_CONTENT_PROGRESS = 2;

    private static final String SHOW_PROGRESS = "progress_shown";
    private static final int REQUEST_PERMISSION_WRITE_SDCARD = 3;

    private CoordinatorLayout coordinatorLayout;
    private ContentLoadingProgressBar progressBar;
    View errorView;
    ExtendedFloatingActionButton optionsButton;
    View hoverView;

    private WallpaperSetResultReceiver wallpaperReceiver;
    private boolean wallOnly;

    /**
     * Bitmask of FLAG_PROGRESS and FLAG_CONTENT_PROGRESS. For example, 3 means both are pending;
     * clearing 2 leaves 1, so the button stays disabled.
     */
    private int pendingFlags;

    protected abstract String getWallpaperName();

    public WallpaperSetterFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The receiver lives from attach to detach, so results can arrive while no view exists.
        wallpaperReceiver = new WallpaperSetResultReceiver(this);
        wallpaperReceiver.register(context);

        // The arguments must be set, as the newInstance methods do; otherwise getArguments()
        // returns null here.
        wallOnly = getArguments().getBoolean("arg_set_wall_only");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_wallpaper_setter,
                container,
                false
        );

        coordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.set_button_coordinator);
        // A bottom padding equal to the navigation bar height keeps the button and snackbars above
        // that bar.
        coordinatorLayout.setPadding(0, 0, 0, ScreenInsets.getNavigationBarHeight(getContext()));

        progressBar = (ContentLoadingProgressBar) view.findViewById(R.id.progress_bar);
        errorView = view.findViewById(R.id.error_placeholder);

        hoverView = view.findViewById(R.id.hover_view);
        hoverView.setOnClickListener(new HoverClickListener(this));

        // setup fab
        optionsButton = (ExtendedFloatingActionButton) view.findViewById(R.id.set_options);
        // Ids 2 and 1 are the ones onButtonClick maps to fixed and wide setting.
        optionsButton.addButton(2, R.drawable.ic_fixed, R.string.no_parallax);
        optionsButton.addButton(1, R.drawable.ic_wide, R.string.parallax);

        // set device dependent stuff
        if (WallpaperUtils.hasDifferentDimensions(getContext())) {
            optionsButton.setRelatedOptionsEnabled(true);
            optionsButton.setMainIcon(R.drawable.ic_add_white);
        } else {
            optionsButton.setRelatedOptionsEnabled(false);
            optionsButton.setMainIcon(R.drawable.ic_download_white);
        }

        optionsButton.setEventsListener(this);

        // Restores the progress state saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(SHOW_PROGRESS)) {
                showProgress();
            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The progress bar is null once the view has been destroyed, and that case saves false.
        outState.putBoolean(SHOW_PROGRESS, progressBar != null && progressBar.isShown());
    }

    @Override
    public void onDestroyView() {
        progressBar = null;
        errorView = null;
        optionsButton = null;
        hoverView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        wallpaperReceiver.unregister(getContext());
        super.onDetach();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_WRITE_SDCARD) {

            // A cancelled request gives empty results, which count as denied. Setting still goes
            // ahead after the snackbar, using the parallax choice stored by applyWallpaper
            // (default true).
            boolean permissionGranted = grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (!permissionGranted) {
                showPermissionSnackbar();
            }

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            boolean usePallarax = preferences.getBoolean("use_parallax", true);

            setCurrentWallpaper(usePallarax);
        }
    }

    @Override
    public final void onWallpaperSet() {

        hideProgress();
        hideError();

        String successMessage = getString(R.string.set_wall_success);
        Snackbar.make(coordinatorLayout, successMessage, Snackbar.LENGTH_SHORT).show();

        // In wall-only mode the flag is reset and every activity of the task is finished, whether
        // setting succeeded or failed.
        if (wallOnly) {
            WallOnlyPrefs.setWallOnly(getContext(), false);
            android.support.v4.app.ActivityCompat.finishAffinity(getActivity());
        }
    }

    @Override
    public final void onWallpaperFailed() {

        hideProgress();
        hideError();

        if (wallOnly) {
            WallOnlyPrefs.setWallOnly(getContext(), false);
            android.support.v4.app.ActivityCompat.finishAffinity(getActivity());
        }
    }

    @Override
    public final boolean hasContent() {
        // Returns true only when it collapsed open options.
        if (optionsButton.expanded) {
            optionsButton.collapse();
            return true;
        }
        return false;
    }

    @Override
    public final void onMainClick() {
        // With different dimensions the main click only logs, and setting is left to the option
        // buttons.
        if (WallpaperUtils.hasDifferentDimensions(getContext())) {
            FlurryAgent.logEvent("set_pressed");
        } else {
            applyWallpaper(true);
        }
    }

    @Override
    public final void onButtonClick(int buttonId) {
        switch (buttonId) {
            case 1:
                applyWallpaper(true);
                break;
            case 2:
                applyWallpaper(false);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onExpanded() {
        // The view's animator keeps its last delay and listener, so each direction sets both;
        // collapsing starts its fade after 150 ms.
        hoverView.animate()
                .alpha(1f)
                .setStartDelay(0)
                .setListener(new ShowAnimatorListener(this))
                .start();
    }

    @Override
    public final void onCollapsed() {
        hoverView.animate()
                .alpha(0f)
                .setStartDelay(150)
                .setListener(new HideAnimatorListener(this))
                .start();
    }

    public final void showProgress() {
        setFlag(FLAG_PROGRESS);
        progressBar.show();
    }

    public final void hideProgress() {
        clearFlag(FLAG_PROGRESS);
        // A result can arrive while the view is destroyed; the flag is still cleared.
        if (progressBar != null)
            progressBar.hide();
    }

    public final void hideError() {
        if (errorView != null)
            errorView.setVisibility(View.GONE);
    }

    public final void cancelOptionsAnimation() {
        ExtendedFloatingActionButton optionsButton = this.optionsButton;
        // A running hide is cancelled so that the show takes effect.
        optionsButton.mainButton.animate().cancel();
        optionsButton.mainButton.show();
    }

    public final void clearFlag(int flag) {
        pendingFlags &= ~flag;
        // The button is enabled only when no flag is left and the view exists; without a view,
        // clearing a flag still updates the mask.
        if (pendingFlags == 0 && optionsButton != null) {
            pendingFlags = 0;
            optionsButton.setEnabled(true);
        }
    }

    public final void setFlag(int flag) {
        pendingFlags |= flag;
        // Needs the view to exist, because optionsButton is dereferenced.
        optionsButton.setEnabled(false);
    }

    private void showPermissionSnackbar() {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.write_storage_message, Snackbar.LENGTH_LONG);
        snackbar.setAction(R.string.permission_settings_action, new SetButtonClickListener(this));
        // The text is raised to 3 lines so the longer message is not cut off.
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        snackbar.show();
    }

    private void applyWallpaper(boolean usePallarax) {
        optionsButton.collapse();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The choice is stored so onRequestPermissionsResult can reuse it after the permission
        // dialog.
        preferences.edit().putBoolean("use_parallax", usePallarax).apply();

        // Only a named wallpaper needs storage permission; the null case goes straight to setting.
        if (getWallpaperName() != null) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // When a rationale is due, the snackbar is shown and setting goes ahead anyway;
                // otherwise the permission is requested and setting waits for
                // onRequestPermissionsResult.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionSnackbar();
                    setCurrentWallpaper(usePallarax);
                }

                else {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_PERMISSION_WRITE_SDCARD
                    );
                }
            } else {
                setCurrentWallpaper(usePallarax);
            }
        } else {
            setCurrentWallpaper(usePallarax);
        }

        Map<String, String> log = new HashMap<>();
        log.put("set_type", usePallarax ? "wide" : "fixed");
        FlurryAgent.logEvent("wallpaper_set", log);
    }

    private void setCurrentWallpaper(boolean usePallarax) {

        timber.log.Timber.d("setCurrentWallpaper");

        // Disables the set button and shows progress until a result arrives.
        showProgress();

        String wallpaperName = getWallpaperName();
        // A named wallpaper cancels the random alarm before its service starts; with no name, a
        // random wallpaper is set and the alarm is enabled.
        if (wallpaperName != null) {
            RandomWallpaperAlarmReceiver.cancelAlarm(getContext());
            SetWallpaperIntentService.startWallpaperSet(getContext(), wallpaperName, usePallarax, true);
        } else {
            SetRandomWallpaperService.startWithParallax(getContext(), usePallarax);
            RandomWallpaperAlarmReceiver.enableAlarm(getContext());
        }
    }
}
