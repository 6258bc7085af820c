/*
 * Tests setting a wallpaper from WallpapersActivity's set-options button against the stub server.
 * openAndPress opens the gallery for "ABSTRACTION", waits for the main button to be enabled and
 * picks an option, and the storage permission request is then answered by hand. runService runs
 * the SetWallpaperIntentService start that the screen recorded. Assertions read the wallpaper's
 * size from the shadow WallpaperManager and check the saved file, the media-scan broadcast and the
 * Snackbar text.
 */
package com.brivirel.ringtones.wallpapers.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.preference.PreferenceManager;

import com.brivirel.ringtones.activity.WallpapersActivity;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.service.SetRingtoneTest;
import com.brivirel.ringtones.view.ExtendedFloatingActionButton;
import com.brivirel.ringtones.wallpapers.receiver.RandomWallpaperAlarmTest;
import com.brivirel.ringtones.wallpapers.util.WallpaperRulesTest;
import com.ringtonesapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.time.Duration;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class SetWallpaperTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private Application app;
    /**
     * The saved copy is expected here only when the write permission was granted.
     */
    private final File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wallpapers");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppRun.prepare(app, SpiceNetworkService.class);
        // the launcher asks for a wallpaper twice the 320x470 screen wide
        WallpaperRulesTest.desiredSize(640, 470);
    }

    @After
    public void tearDown() {
        WallpaperRulesTest.restoreDesiredSize();
    }

    /** Opens the abstract gallery and presses set, then the option: 1 with parallax, 2 without. */
    private WallpapersActivity openAndPress(boolean wallOnly, int option) throws Exception {
        Intent intent = new Intent(app, WallpapersActivity.class).putExtra("category_name", "ABSTRACTION")
                .putExtra("set_wall_only", wallOnly);
        WallpapersActivity activity = Robolectric.buildActivity(WallpapersActivity.class, intent).setup().get();
        ExtendedFloatingActionButton button = activity.findViewById(R.id.set_options);
        // The press waits up to 10 s for the main button to be enabled.
        assertTrue(AppRun.idleUntil(button.mainButton::isEnabled, 10000));
        press(button, option);
        return activity;
    }

    private static void press(ExtendedFloatingActionButton button, int option) throws Exception {
        button.mainButton.performClick();
        // Lets queued main-looper work from the click run before the menu's expanded state is
        // checked.
        AppRun.idleUntil(() -> true, 0);
        assertTrue(button.expanded);
        button.findViewById(option).performClick();
        AppRun.idleUntil(() -> true, 0);
    }

    /** Runs the set service the fragment started, as the system would. */
    private Intent runService() throws Exception {
        Intent intent = RandomWallpaperAlarmTest.started(app, SetWallpaperIntentService.class);
        // The service is started once with start id 1, as the system would start it.
        Robolectric.buildService(SetWallpaperIntentService.class, intent).create().startCommand(0, 1);
        return intent;
    }

    private Bitmap wallpaper() {
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    /** Waits, with the clock running for the Snackbars' animations, until the Snackbar shows the text. */
    private void assertSnackbar(WallpapersActivity activity, int text) throws Exception {
        String expected = app.getString(text);
        // Up to 200 rounds, each advancing the looper 100 ms and sleeping 20 ms of real time:
        // about 20 s of clock and 4 s of wall time.
        for (int i = 0; i < 200 && !expected.equals(SetRingtoneTest.snackbar(activity)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals(expected, SetRingtoneTest.snackbar(activity));
    }

    /** With parallax, after the permission is granted: set, saved, scanned, told; wall-only finishes. */
    @Test
    public void setWithParallaxSavesAndFinishesWallOnly() throws Exception {
        // Both the preference and the intent extra say wall-only. The last assertion expects the
        // preference to be cleared after a successful set.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("set_wall_only", true).commit();
        WallpapersActivity activity = openAndPress(true, 1);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the write permission is asked for.
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        shadowOf(app).grantPermissions(WRITE);
        // The grant must be made both in the shadow and through the result callback, so later
        // permission checks agree with the answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent intent = runService();
        // The first abstract image is the one that gets set.
        assertEquals("http://wallpapers-api.example/files/abstract/abstract_1.png", intent.getStringExtra("imageUrl"));
        assertTrue(AppRun.idleUntil(activity::isFinishing, 20000));

        // With parallax the wallpaper is square at 470x470, not the desired 640 wide.
        assertEquals(470, wallpaper().getWidth());
        assertEquals(470, wallpaper().getHeight());
        File[] files = saved.listFiles();
        // Exactly one non-empty file is saved, and the scan broadcast must name it.
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        Intent scan = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())).findFirst().get();
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        assertSnackbar(activity, R.string.set_wall_success);
        // Wall-only mode is cleared after success, and the activity finishes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("set_wall_only", true));
    }

    /**
     * Without the storage permission the wallpaper is still set but not saved, and a Snackbar
     * offers the app's settings; after a refusal the next press does not ask again.
     */
    @Test
    public void missingPermissionSetsWithoutSaving() throws Exception {
        WallpapersActivity activity = openAndPress(false, 2);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The refusal must bring up the Snackbar whose action opens this package's details in
        // Settings.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertSnackbar(activity, R.string.write_storage_message);
        activity.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        runService();
        assertSnackbar(activity, R.string.set_wall_success);
        // Without parallax the wallpaper takes the 320 px screen width and the full 470 height.
        assertEquals(320, wallpaper().getWidth());
        assertEquals(470, wallpaper().getHeight());
        // listFiles returns null, so the directory was never created and nothing was scanned.
        assertNull(saved.listFiles());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
        // Wall-only mode is off here, so the activity stays open after setting.
        assertFalse(activity.isFinishing());

        // With a rationale due, the second press must reuse the earlier request (assertSame) and
        // show the Snackbar again, and the set service still runs.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        press(activity.findViewById(R.id.set_options), 2);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        assertSnackbar(activity, R.string.write_storage_message);
        runService();
    }
}
