package com.brivirel.ringtones.service;

import com.brivirel.ringtones.RingtonesApp;
import com.brivirel.ringtones.receiver.RingtonesResultReceiver;
import com.brivirel.ringtones.util.FileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import timber.log.Timber;

final class DownloadTask implements Runnable {
    final DownloadFilesService service;
    private int downloadId;
    private String fileName;
    private String url;

    public DownloadTask(DownloadFilesService service, int downloadId, String fileName, String url) {
        this.service = service;
        this.downloadId = downloadId;
        this.fileName = fileName;
        this.url = url;
    }

    @Override
    public final void run() {
        Timber.d("Start Downloading: %s", url);

        InputStream input = null;
        try {
            URL u = new URL(url);

            File fileDir;
            File file;

            fileDir = FileUtils.getStorageDirectory(RingtonesApp.getInstance());

            if ((!fileDir.mkdirs()) && ((!fileDir.exists()) || (!fileDir.isDirectory()))) {
                onDownloadFinished(null);
                return;
            }

            file = new File(fileDir, fileName);

            if (!file.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)) {
                onDownloadFinished(null);
                return;
            }

            if (!file.exists()) {
                input = new BufferedInputStream(u.openStream(), 8192);
                OutputStream output = new FileOutputStream(file);

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                onDownloadFinished(file.getPath());
            } else {
                onDownloadFinished(file.getPath());
            }

        } catch (Exception e) {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    onDownloadFinished(null);
                    Timber.d(e, "Error");
                }
            }
            onDownloadFinished(null);
            Timber.d(e, "Error");
        }
    }

    private void onDownloadFinished(String result) {
        RingtonesResultReceiver.sendResultFilePath(RingtonesApp.getInstance(), downloadId, result);
        if (service.executor.getActiveCount() <= 1) {
            service.stopSelf();
        }
    }
}
