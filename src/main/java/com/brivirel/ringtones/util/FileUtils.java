/*
 * File helpers: choosing the directory where ringtones are stored, and copying one file's bytes to
 * another.
 */
package com.brivirel.ringtones.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FileUtils {

    public static File getStorageDirectory(Context context) {
        File saveDirectory;
        // Uses the app's external files folder when external storage is mounted, and the system
        // download cache directory otherwise.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            saveDirectory = new File(context.getExternalFilesDir(null), "Ringtones");
        } else {
            saveDirectory = Environment.getDownloadCacheDirectory();
        }
        return saveDirectory;
    }

    /**
     * Copies in 1024-byte chunks until read reports the end of the stream, overwriting dst. Open,
     * read and write errors reach the caller, while errors on closing either stream are ignored.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream inStream = null;
        OutputStream outStream = null;

        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);

            byte[] buffer = new byte[1024];

            int length;
            while ((length = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, length);
            }

        } finally {
            try {
                inStream.close();
            } catch (Exception e) {

            }
            try {
                outStream.close();
            } catch (Exception e) {

            }

        }
    }
}
