/*
 * App widget whose icon starts a random wallpaper change when tapped and shows a progress icon
 * until the result broadcast arrives. On a tap, onReceive registers this same provider instance
 * with LocalBroadcastManager for the result action, swaps in the progress icon, saves the widget
 * id and starts SetRandomWallpaperService. On the result, it shows an error toast on failure,
 * unregisters the provider and restores the normal icon. It uses the saved widget id when the
 * result intent carries none.
 */
package com.brivirel.ringtones.wallpapers.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.preference.PreferenceManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.brivirel.ringtones.wallpapers.service.SetRandomWallpaperService;
import com.ringtonesapp.R;

import debug.log.DebugLog;

import java.util.Arrays;

public class RandomWallWidgetProvider extends AppWidgetProvider {

    private static final String TAG                     = RandomWallWidgetProvider.class.getSimpleName();
    /**
     * The click action is the canonical class name, which lets onReceive tell a tap apart from the
     * standard widget broadcasts handled by super.
     */
    private static final String changeWallpaperAction = RandomWallWidgetProvider.class.getCanonicalName();

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        DebugLog.debug("onEnabled");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        DebugLog.debug("onUpdate " + Arrays.toString(appWidgetIds));
        //update widget views
        for (int appWidgetId : appWidgetIds) {
            RemoteViews rs = buildViews(context, appWidgetId);
            appWidgetManager.updateAppWidget(appWidgetId, rs);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        DebugLog.debug("onDeleted " + Arrays.toString(appWidgetIds));
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        DebugLog.debug("onDisabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super dispatches the standard widget actions to onUpdate, onDeleted and the others;
        // custom actions are checked below.
        super.onReceive(context, intent);

        if (intent.getAction() != null) {
            if (intent.getAction().equals(changeWallpaperAction)) {
                DebugLog.debug("ACTION_CHANGE_WALLPAPER");

                // A tap while the service reports itself running does nothing, which avoids a
                // second registration and a second start.
                if (!SetRandomWallpaperService.isRunning()) {
                    IntentFilter filter = new IntentFilter(
                            "com.brivirel.wallpapers.receiver.WallpaperSetResultReceiver.BROADCAST"
                    );
                    // Done before startNow, so the provider is passed with the result filter
                    // before any result can be sent. The result branch later unregisters
                    // this provider.
                    LocalBroadcastManager.getInstance(context).registerReceiver(
                            this,
                            filter);

                    updateWidget(context, intent, true);
                    SetRandomWallpaperService.startNow(context);
                }

            } else if (intent.getAction().equals("com.brivirel.wallpapers.receiver.WallpaperSetResultReceiver.BROADCAST")) {
                DebugLog.debug("WallpaperSetResultAction");
                // A missing resultExtra counts as failure, so only an explicit true suppresses the
                // network error toast.
                if (!intent.getBooleanExtra("resultExtra", false)) {
                    Toast.makeText(context, R.string.network_error, Toast.LENGTH_LONG).show();
                }
                LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                updateWidget(context, intent, false);
            }
        }
    }

    private static void updateWidget(Context context, Intent intent, boolean inProgress) {
        int appWidgetId;

        //restore appWidgetId
        if (intent.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            appWidgetId = preferences.getInt("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        RemoteViews rs = buildViews(context, appWidgetId);

        if (inProgress) {
            rs.setImageViewResource(R.id.icon, R.drawable.ic_widget_progress);
            //save appWidgetId
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // Saving the id lets the later result broadcast restore the same widget through the
            // fallback above when it has no id extra.
            editor.putInt("appWidgetId", appWidgetId);
            editor.apply();
        } else {
            rs.setImageViewResource(R.id.icon, R.drawable.ic_widget);
        }

        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, rs);
    }


    private static RemoteViews buildViews(Context context, int appWidgetId) {
        RemoteViews rs = new RemoteViews(context.getPackageName(), R.layout.widget_random_wall);

        Intent clickIntent = new Intent(context, RandomWallWidgetProvider.class);
        clickIntent.setAction(changeWallpaperAction);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is used as the request code so each widget's PendingIntent stays distinct.
        // With flags 0, PendingIntents that differ only in extras would match an existing one and
        // reuse its extras.
        rs.setOnClickPendingIntent(R.id.icon, PendingIntent.getBroadcast(context,
                appWidgetId,
                clickIntent,
                0));
        return rs;
    }



}
