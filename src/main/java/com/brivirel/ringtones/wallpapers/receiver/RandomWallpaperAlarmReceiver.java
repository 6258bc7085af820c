/*
 * Drives the periodic random wallpaper change with a repeating alarm that broadcasts to this
 * receiver. Enabling turns the component on, stores the enabled flag and schedules, and cancelling
 * reverses all three. On each alarm it checks the active wallpaper. If the wallpaper is not one of
 * the app's, the alarm is cancelled. Otherwise it either asks the app's live wallpaper to change
 * image or starts the random wallpaper service.
 */
package com.brivirel.ringtones.wallpapers.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.preference.PreferenceManager;

import com.brivirel.ringtones.wallpapers.livewallpaper.DynamicWallpaperService;
import com.brivirel.ringtones.wallpapers.service.SetRandomWallpaperService;
import com.brivirel.ringtones.wallpapers.util.WallpaperUtils;
import com.ringtonesapp.R;

import timber.log.Timber;

public class RandomWallpaperAlarmReceiver extends ComponentToggleReceiver {

    private static final String TAG = RandomWallpaperAlarmReceiver.class.getSimpleName();

    public static void enableAlarm(Context context) {
        Timber.d("Set Alarm");

        enableReceiver(context, RandomWallpaperAlarmReceiver.class);

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.random_enabled), true).apply();

        scheduleAlarm(context);
    }

    public static void scheduleAlarm(Context context) {
        // Clearing the previous alarm first means a repeat call replaces the schedule instead of
        // adding a second alarm.
        cancelPendingAlarm(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The preference holds whole seconds as a numeric string, so "3600" gives 3,600,000 ms,
        // used as both the first delay and the repeat period.
        long interval = Long.parseLong(prefs.getString(context.getString(R.string.pref_timing),
                    context.getString(R.string.pref_default_timing_value))) * 1000;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME does not wake the device, and the inexact repeat lets the system batch
        // this alarm with others.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + interval, interval, getAlarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        Timber.d("cancel random Alarm");

        disableReceiver(context, RandomWallpaperAlarmReceiver.class);

        cancelPendingAlarm(context);

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(context.getString(R.string.random_enabled), false).apply();
    }

    private static void cancelPendingAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getAlarmIntent(context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Timber.d("Alarm! Set random wallpaper");

        // True whenever any live wallpaper is active, because getWallpaperInfo is null for a
        // static image.
        boolean currentWallpaper = false;
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        if (wallpaperManager.getWallpaperInfo() != null) {
            currentWallpaper = true;
        }

        // A foreign live wallpaper means the random wallpaper feature was replaced
        boolean isAppWallpaperSet = false;
        // A static image counts as the app's, and so does the app's dynamic live wallpaper. A live
        // wallpaper whose service name matches the stored live_wall_name is accepted too, with
        // DynamicWallpaperService as the default name.
        if (!currentWallpaper || WallpaperUtils.isDynamicWallpaperSet(context)) {
            isAppWallpaperSet = true;
        } else {
            if (wallpaperManager.getWallpaperInfo() != null
                    && wallpaperManager.getWallpaperInfo().getServiceName().equals(PreferenceManager.getDefaultSharedPreferences(context).getString("live_wall_name", DynamicWallpaperService.class.getName()))) {
                isAppWallpaperSet = true;
            }
        }

        if (!isAppWallpaperSet) {
            cancelAlarm(context);
        } else {
            if (WallpaperUtils.isDynamicWallpaperSet(context)) {
                context.sendBroadcast(new Intent("com.brivirel.wallpapers.livewallpaper.CHANGE_WALL"));
            } else {
                // A live wallpaper accepted only by the name match also lands here and gets a
                // static image. startPending makes a failed fetch wait for the network.
                SetRandomWallpaperService.startPending(context);
            }
        }
    }

    private static PendingIntent getAlarmIntent(Context context) {
        // Built identically on every call, so the cancel calls find the PendingIntent that
        // scheduling registered.
        Intent alarmIntent = new Intent(context, RandomWallpaperAlarmReceiver.class);
        return PendingIntent.getBroadcast(context, 223344, alarmIntent, 0);
    }
}
