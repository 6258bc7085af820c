/*
 * Runs file downloads in the background. startDownload packs an id, a file name and a URL into an
 * Intent, and onStartCommand turns each one into a DownloadTask on a fixed pool of ten threads.
 * The executor is shared with DownloadTask, which reads its active count to decide when the
 * service stops itself.
 */
package com.brivirel.ringtones.service;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import timber.log.Timber;

public class DownloadFilesService extends android.app.Service {

    public static void startDownload(Context context, int downloadId, String fileName, String url) {
        Intent intent = new Intent(context, DownloadFilesService.class);
        intent.putExtra("download_id", downloadId);
        intent.putExtra("filename_url", fileName);
        intent.putExtra("download_url", url);
        context.startService(intent);
    }

    ThreadPoolExecutor executor;

    @Override
    public void onCreate() {
        super.onCreate();
        Timber.d("onCreate");
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing id becomes -1, and an empty or missing URL queues nothing.
            int downloadId = intent.getIntExtra("download_id", -1);
            String downloadUrl = intent.getStringExtra("download_url");
            String fileName = intent.getStringExtra("filename_url");

            if (!TextUtils.isEmpty(downloadUrl))
                executor.execute(new DownloadTask(this, downloadId, fileName, downloadUrl));
        }
        // If the process is killed, the system does not restart the service to deliver these
        // intents again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        executor.shutdown();
        // shutdown lets tasks that are already running or queued finish, but it accepts no new
        // ones.
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
