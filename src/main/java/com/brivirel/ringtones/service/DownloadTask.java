/*
 * Downloads one URL into the app's storage directory and reports the resulting path, or null on
 * failure, through RingtonesResultReceiver. run() makes sure the directory exists, rejects a file
 * name that resolves outside it, and reuses an existing file without downloading. Otherwise it
 * streams into a .part file and renames that file when the download completes. Each path ends in
 * an onDownloadFinished call, which also decides whether the owning service stops.
 */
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
        OutputStream output = null;
        try {
            URL u = new URL(url);

            File fileDir;
            File file;

            fileDir = FileUtils.getStorageDirectory(RingtonesApp.getInstance());

            // mkdirs returns false when the directory already exists, so failure is reported only
            // if there is still no directory afterwards.
            if ((!fileDir.mkdirs()) && ((!fileDir.exists()) || (!fileDir.isDirectory()))) {
                onDownloadFinished(null);
                return;
            }

            file = new File(fileDir, fileName);

            // Canonical paths resolve segments such as ..; a file name that does not land inside
            // the storage directory is reported as a failure and nothing is downloaded.
            if (!file.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)) {
                onDownloadFinished(null);
                return;
            }

            if (!file.exists()) {
                // Written under another name and renamed once whole, so a failed download leaves
                // no file that passes for a complete one.
                File part = new File(fileDir, fileName + ".part");
                input = new BufferedInputStream(u.openStream(), 8192);
                output = new FileOutputStream(part);

                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                if (!part.renameTo(file)) throw new IOException("Could not rename " + part);
                onDownloadFinished(file.getPath());
            } else {
                // An existing file is treated as complete, and its path is returned without
                // downloading it again.
                onDownloadFinished(file.getPath());
            }

        } catch (Exception e) {
            // Streams are closed here too, because an exception can leave them open. Errors on
            // close are only logged.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    Timber.d(ex, "Error");
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException ex) {
                    Timber.d(ex, "Error");
                }
            }
            onDownloadFinished(null);
            Timber.d(e, "Error");
        }
    }

    private void onDownloadFinished(String result) {
        RingtonesResultReceiver.sendResultFilePath(RingtonesApp.getInstance(), downloadId, result);
        // getActiveCount includes this task's own thread, so a count of at most 1 means no other
        // download is running.
        if (service.executor.getActiveCount() <= 1) {
            service.stopSelf();
        }
    }
}
