/*
 * Copies an already downloaded audio file into the public Ringtones directory, registers it with
 * MediaStore and, unless the request is download only, makes it the default sound for the chosen
 * kind. startSetRingtone packs the Ringtone, source path and target type into an Intent.
 * onHandleIntent runs on the IntentService worker thread, one intent at a time, and reports the
 * outcome through RingtonesResultReceiver. Target types are 0 download only, 1 alarm, 2
 * notification and 3 ringtone, and each logs its own Flurry event.
 */
package com.brivirel.ringtones.service;

import android.Manifest;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import com.brivirel.ringtones.data.Ringtone;
import com.brivirel.ringtones.receiver.RingtonesResultReceiver;
import com.brivirel.ringtones.util.FileUtils;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class SetRingtoneIntentService extends IntentService {

    public static final String TAG = SetRingtoneIntentService.class.getSimpleName();

    public static void startSetRingtone(Context context, Ringtone ringtone, String filePath, int targetType) {
        Intent intent = new Intent(context, SetRingtoneIntentService.class);
        intent.putExtra("ringtone", ringtone);
        intent.putExtra("file_path", filePath);
        intent.putExtra("target_type", targetType);
        context.startService(intent);
    }

    public SetRingtoneIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing target type is treated as 3, which sets the phone ringtone.
        int targetType = intent.getIntExtra("target_type", 3);
        Ringtone ringtone = intent.getParcelableExtra("ringtone");
        String filePath = intent.getStringExtra("file_path");

        boolean ringtoneAdded = false;

        // Without write access to external storage, nothing is copied or inserted and a false
        // result is reported.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            File ringtone_path = copyToRingtonesDir(filePath);

            // Null means the copy failed. The exists check also covers a copy that left no file.
            if (ringtone_path != null && ringtone_path.exists()) {

                // Insert it into the database
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, ringtone_path.getAbsolutePath());
                values.put(MediaStore.MediaColumns.TITLE, ringtone.title);
                values.put(MediaStore.MediaColumns.SIZE, ringtone_path.length());
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                values.put(MediaStore.Audio.Media.ARTIST, "no artist");
                // MediaStore durations are in milliseconds, so a duration of 30 is stored as
                // 30000. A null duration stays null.
                values.put(MediaStore.Audio.Media.DURATION, ringtone.duration == null ? null : ringtone.duration * 1000);

                // Starts as the ringtone kind, so the default-setting call below has a value even
                // when no case matches.
                int type_name = RingtoneManager.TYPE_RINGTONE;
                switch (targetType) {
                    // Download only marks the file as ringtone, notification and alarm alike, but
                    // changes no default, because the check after the insert skips type 0.
                    case 0: // download only
                        type_name = RingtoneManager.TYPE_RINGTONE;
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);

                        Map<String, String> eventParams = new HashMap();
                        eventParams.put("ringtone_name", ringtone.title);
                        FlurryAgent.logEvent("download_started", eventParams);
                        break;
                    case 3: // ringtone
                        type_name = RingtoneManager.TYPE_RINGTONE;
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);

                        Map<String, String> eventParams1 = new HashMap<>();
                        eventParams1.put("ringtone_name", ringtone.title);
                        FlurryAgent.logEvent("ringtone_applied", eventParams1);
                        break;
                    case 2: // notification
                        type_name = RingtoneManager.TYPE_NOTIFICATION;
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                        values.put(MediaStore.Audio.Media.IS_ALARM, false);

                        Map<String, String> eventParams2 = new HashMap<>();
                        eventParams2.put("ringtone_name", ringtone.title);
                        FlurryAgent.logEvent("notification_applied", eventParams2);
                        break;
                    case 1: // alarm
                        type_name = RingtoneManager.TYPE_ALARM;
                        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
                        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                        values.put(MediaStore.Audio.Media.IS_ALARM, true);

                        Map<String, String> eventParams3 = new HashMap<>();
                        eventParams3.put("ringtone_name", ringtone.title);
                        FlurryAgent.logEvent("alarm_applied", eventParams3);
                        break;
                }

                // Cleared so the file is not listed as music or as a podcast.
                values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                values.put(MediaStore.Audio.Media.IS_PODCAST, false);

                // The content URI is chosen from the path, internal or external volume, so the row
                // goes into the table that matches where the copy lives.
                Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtone_path.getAbsolutePath());
                Uri newUri = getContentResolver().insert(uri, values);
                // A null URI means the insert failed, which is reported as false.
                ringtoneAdded = newUri != null;

                // Only a successful insert with a non-zero type changes the system default, using
                // the kind picked in the switch.
                if (targetType != 0 && ringtoneAdded) {
                    RingtoneManager.setActualDefaultRingtoneUri(SetRingtoneIntentService.this, type_name, newUri);
                }
            } else {
                ringtoneAdded = false;
            }
        }

        // Sent whether or not the copy and insert succeeded, so listeners learn the outcome either
        // way.
        RingtonesResultReceiver.sendEventResult(this, targetType, ringtoneAdded);
    }

    /**
     * Copies the file at pathname into the public Ringtones directory under its last path segment
     * and returns the new File, or null if anything fails.
     */
    private static File copyToRingtonesDir(String pathname) {
        File ringtone_path = null;
        try {
            Timber.d("Save to ringtones");
            ringtone_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES);
            // The mkdirs result is not checked. If the directory is still missing, the copy fails
            // and null is returned.
            if (!ringtone_path.exists()) {
                ringtone_path.mkdirs();
            }


            // Only forward slashes split the name: /a/b/song.mp3 gives song.mp3, and a name with
            // no slash is used whole.
            final int pathLastDeviderPosition = pathname.lastIndexOf("/");
            String filename;
            if (pathLastDeviderPosition < 0) {
                filename = pathname;
            } else {
                filename = pathname.substring(pathLastDeviderPosition + 1, pathname.length());
            }
            File destFile = new File(ringtone_path, filename);
            // ringtone_path is reused to hold the destination, so the single return covers every
            // outcome.
            ringtone_path = destFile;

            try {
                FileUtils.copyFile(new File(pathname), destFile);
            } catch (IOException e) {
                e.printStackTrace();
                ringtone_path = null;
            }
        } catch (Exception e) {
            Timber.d(e, "Unknown Error");
            ringtone_path = null;
        }
        return ringtone_path;
    }
}
