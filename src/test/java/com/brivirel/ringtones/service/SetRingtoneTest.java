/*
 * Tests setting a downloaded ringtone as a download, an alarm, a ringtone or a notification sound.
 * pickOption opens the rock list and plays the first item, running DownloadFilesService by hand
 * because started services do not run on their own here, and then clicks a player option.
 * runSetService does the same for the SetRingtoneIntentService that the app queued. The tests
 * check the copied file, the MediaStore row recorded by the shadow resolver, the default sound in
 * Settings.System, and the snackbar or toast shown. The permission grant and the WRITE_SETTINGS
 * app-op mode are switched between the steps to reach each branch.
 */
package com.brivirel.ringtones.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivirel.ringtones.activity.RingtonesActivity;
import com.brivirel.ringtones.data.Ringtone;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.brivirel.ringtones.util.FileUtils;
import com.brivirel.ringtones.view.player.RingtonePlayerView;
import com.ringtonesapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneTest {

    private Application app;
    /**
     * Path of the file that the download step is expected to produce. It is shared by the byte
     * comparison and by the direct service starts.
     */
    private File downloaded;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppRun.prepare(app, SpiceNetworkService.class);
        // The app targets SDK 23 (legacy storage), whose MediaStore rows carry their _data path;
        // Robolectric's FakeMediaProvider models scoped-storage apps only and refuses _data, so the
        // resolver records the rows instead.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, null);
        // The downloaded name "Drum Fill.wav" is later expected to give the MediaStore title "Drum
        // Fill".
        downloaded = new File(FileUtils.getStorageDirectory(app), "Drum Fill.wav");
        // Registers media info for the downloaded path with a 2000 ms duration, so the shadow
        // media player can prepare and play that file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(downloaded.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    private void writeSettings(int mode) {
        // Sets the WRITE_SETTINGS app-op for this app's uid and package. The tests use
        // MODE_ERRORED to force the write-settings confirmation and MODE_ALLOWED to pass it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Opens the rock list, plays its first ringtone and picks an option of the player. */
    private FragmentActivity pickOption(int option) throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(RingtonesActivity.class,
                new Intent(app, RingtonesActivity.class).putExtra("category_name", "ROCK")).setup().get();
        RecyclerView list = activity.findViewById(R.id.ringtones_recycler);
        assertTrue(AppRun.idleUntil(() -> list.findViewHolderForAdapterPosition(0) != null, 20000));
        // Clears the services started so far, so that the next started service is the one started
        // by the row click below.
        shadowOf(app).clearStartedServices();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The click only queues the service, so it is created and given a start command here, as
        // the system would do.
        Robolectric.buildService(DownloadFilesService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        RingtonePlayerView player = activity.findViewById(R.id.player_view);
        // Waits up to 20 s for the options button to become enabled before the option is clicked.
        assertTrue(AppRun.idleUntil(() -> player.optionsButton.mainButton.isEnabled(), 20000));
        player.optionsButton.mainButton.performClick();
        // option is looked up as a view id inside the options button. In these tests, 0 leads to a
        // plain download and 1 to an alarm tone.
        player.optionsButton.findViewById(option).performClick();
        return activity;
    }

    /** Runs the SetRingtoneIntentService the app started, as the system would. */
    private void runSetService() throws Exception {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SetRingtoneIntentService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread. Without it, the started intent
        // would never be processed.
        Robolectric.buildIntentService(SetRingtoneIntentService.class, intent).create().handleIntent();
        // The condition never holds, so the wait runs for its full 200 ms, letting posted results
        // such as the snackbar appear.
        AppRun.idleUntil(() -> false, 200);
    }

    private ShadowContentResolver.InsertStatement lastRow() {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // Returns the most recent insert. It throws if nothing has been inserted yet.
        return inserts.get(inserts.size() - 1);
    }

    private String setting(String name) {
        return Settings.System.getString(app.getContentResolver(), name);
    }

    public static String snackbar(Activity activity) {
        View text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        // Returns null when no snackbar is showing, so a test can tell a missing message from a
        // wrong one.
        return text == null ? null : ((TextView) text).getText().toString();
    }

    @Test
    public void alarmToneIsSetAfterPermissionAndWriteSettingsConfirmation() throws Exception {
        // Errored WRITE_SETTINGS makes the alarm option show the confirmation dialog after the
        // storage permission is granted.
        writeSettings(AppOpsManager.MODE_ERRORED);
        FragmentActivity activity = pickOption(1);

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Removes the permission screen from the started queue, so the next
        // getNextStartedActivityForResult returns the write-settings screen.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission screen
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppRun.idleUntil(() -> false, 200);

        Fragment player = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The confirmation dialog belongs to the player fragment's child fragment manager, under
        // the tag "permission_dialog".
        DialogFragment confirm = (DialogFragment) player.getChildFragmentManager().findFragmentByTag("permission_dialog");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idleUntil(() -> false, 100);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.ringtonesapp", settings.intent.getDataString());
        // The app-op is allowed before the result is delivered, so the app sees the permission as
        // granted when it handles RESULT_OK.
        writeSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        runSetService();

        // The ringtone is copied into the public Ringtones directory under its downloaded file
        // name, and the copy must be byte-identical.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Drum Fill.wav");
        assertArrayEquals(Files.readAllBytes(downloaded.toPath()), Files.readAllBytes(copy.toPath()));
        ShadowContentResolver.InsertStatement row = lastRow();
        ContentValues values = row.getContentValues();
        assertEquals(copy.getAbsolutePath(), values.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("Drum Fill", values.getAsString(MediaStore.MediaColumns.TITLE));
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertFalse(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The API gives seconds; MediaStore keeps milliseconds.
        assertEquals(Integer.valueOf(2000), values.getAsInteger(MediaStore.Audio.Media.DURATION));
        // The default holds the table URI that was inserted into plus "/" and the row's id.
        assertTrue(setting(Settings.System.ALARM_ALERT).startsWith(row.getUri() + "/"));
        assertEquals(app.getString(R.string.set_alarm_tone_success), snackbar(activity));
    }

    @Test
    public void plainDownloadNeedsNoWriteSettingsAndEachTypeSetsItsOwnDefault() throws Exception {
        // WRITE_SETTINGS stays errored while storage is granted. A plain download must still
        // succeed, because it sets no default.
        writeSettings(AppOpsManager.MODE_ERRORED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity activity = pickOption(0);
        runSetService();
        assertEquals(app.getString(R.string.download_ringtone_success), snackbar(activity));
        ContentValues values = lastRow().getContentValues();
        // A plain download marks the row as usable for all three types, but none of the three
        // defaults is set.
        assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE) && values.getAsBoolean(MediaStore.Audio.Media.IS_NOTIFICATION)
                && values.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
        assertNull(setting(Settings.System.RINGTONE));
        assertNull(setting(Settings.System.NOTIFICATION_SOUND));
        assertNull(setting(Settings.System.ALARM_ALERT));

        // Ringtone (3) and notification (2) each mark their row and become their type's default.
        Ringtone ringtone = new Ringtone();
        ringtone.title = "Drum Fill";
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION};
        for (int i = 0; i < 2; i++) {
            // Type 3 on the first pass and 2 on the second. Each pass must set only its own
            // setting and flag, while the other flag stays false.
            SetRingtoneIntentService.startSetRingtone(app, ringtone, downloaded.getPath(), 3 - i);
            runSetService();
            assertTrue(setting(settings[i]).startsWith(lastRow().getUri() + "/"));
            assertTrue(lastRow().getContentValues().getAsBoolean(flags[i]));
            assertFalse(lastRow().getContentValues().getAsBoolean(flags[1 - i]));
        }
    }

    @Test
    public void deniedPermissionPointsToSettingsAndAFailedSetIsToasted() throws Exception {
        // No storage permission is granted in this test, so the option leads to a permission
        // request that is answered with a denial.
        Activity activity = pickOption(2);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppRun.idleUntil(() -> false, 200);
        assertEquals(app.getString(R.string.permission_required_title), snackbar(activity));
        TextView action = activity.getWindow().getDecorView().findViewById(R.id.snackbar_action);
        assertEquals(app.getString(R.string.permission_settings_action), action.getText().toString());
        action.performClick();
        Intent settings;
        // Other started activities, such as the permission screen, are skipped until the
        // details-settings intent is found. The loop throws if that intent never comes.
        do {
            settings = shadowOf(activity).getNextStartedActivity();
        } while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction()));
        assertEquals("package:com.ringtonesapp", settings.getDataString());

        // The service itself checks the permission too: without it nothing is added.
        int rows = shadowOf(app.getContentResolver()).getInsertStatements().size();
        Ringtone ringtone = new Ringtone();
        ringtone.title = "Drum Fill";
        // Starting the service directly bypasses the player's permission flow. The service still
        // refuses, as the unchanged insert count and the error toast show.
        SetRingtoneIntentService.startSetRingtone(app, ringtone, downloaded.getPath(), 2);
        runSetService();
        assertEquals(rows, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals(app.getString(R.string.set_ringtone_error), ShadowToast.getTextOfLatestToast());

        // A copy that fails leaves an older file of that name where it was: nothing is added.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File ringtones = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
        ringtones.mkdirs();
        // An older Gone.wav already exists in the Ringtones directory, while the source Gone.wav
        // in the download folder does not, so the copy fails.
        Files.write(new File(ringtones, "Gone.wav").toPath(), new byte[]{1, 2, 3});
        // Clears earlier toasts, so the latest toast comes from this run.
        ShadowToast.reset();
        SetRingtoneIntentService.startSetRingtone(app, ringtone, new File(downloaded.getParent(), "Gone.wav").getPath(), 3);
        runSetService();
        assertEquals(rows, shadowOf(app.getContentResolver()).getInsertStatements().size());
        assertEquals(app.getString(R.string.set_ringtone_error), ShadowToast.getTextOfLatestToast());
        // The failed copy must also leave the ringtone default unset.
        assertNull(setting(Settings.System.RINGTONE));

        // A MediaStore that takes no row: the default stays as it was.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
            @Override public String getType(Uri uri) { return null; }
            // Returning null from insert means no row is created, so the service must show the
            // error and leave the default unchanged.
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        ShadowToast.reset();
        SetRingtoneIntentService.startSetRingtone(app, ringtone, downloaded.getPath(), 3);
        runSetService();
        assertEquals(app.getString(R.string.set_ringtone_error), ShadowToast.getTextOfLatestToast());
        assertNull(setting(Settings.System.RINGTONE));
    }
}
