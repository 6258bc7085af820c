/*
 * Loads the help page on a background thread and shows it on the main thread. doInBackground
 * fetches the page for the given language over HTTP. onPostExecute shows and caches a successful
 * result; otherwise it tries a cached copy for the device language, then a bundled raw resource,
 * then the English resource. Cache files sit in the fragment's shared cache directory and are
 * named by the fragment's currentLanguage, so that field must be set before saving or loading.
 */
package com.brivirel.ringtones.help;

import android.os.AsyncTask;

import com.brivirel.ringtones.RingtonesApp;
import com.ringtonesapp.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import timber.log.Timber;

final class HelpLoadTask extends AsyncTask {
    final HelpFragment fragment;
    final String language;
    HelpLoadTask(HelpFragment fragment, String language) {
        this.fragment = fragment;
        this.language = language;
    }

    /**
     * Runs off the main thread; the returned page string, or null, is passed to onPostExecute.
     */
    @Override protected final Object doInBackground(Object[] params) {
        return fetchHelpPage();
    }

    private String fetchHelpPage() {
        Timber.d("URL to load:" + "https://docs.example/wallpapers___ringtones/help_" + language + ".html");
        HttpURLConnection conn = null;
        try {
            conn = HelpFragment.openConnection("https://docs.example/wallpapers___ringtones/help_" + language + ".html");

            // Only a 200 reply is read. Any other status, or an IO error, yields null and so leads
            // to the offline fallbacks.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return HelpFragment.readResponse(conn);
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // Disconnects after readResponse has consumed the body, whether or not the fetch
            // succeeded.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override protected final void onPostExecute(Object o) {
        String result = (String) o;
        if (result != null) {
            fragment.showHtml(result);
            // Saved under fragment.currentLanguage, which still holds the language the fragment
            // set when it started.
            saveToCache(result);
        } else {
            // Recomputes the language so the cache and resource names match the device's current
            // locale.
            fragment.currentLanguage = HelpFragment.getDeviceLanguage();
            File file = new File(HelpFragment.cacheDir, "help_cache_" + fragment.currentLanguage);
            if (file.exists()) {
                try {
                    Timber.d("LOAD FROM CACHE " + fragment.currentLanguage);
                    fragment.showHtml(loadFromCache());
                    // Returning here skips the bundled-resource fallback once a cached page is
                    // shown.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            fragment.currentLanguage = HelpFragment.getDeviceLanguage();
            int resId = RingtonesApp.getInstance().getResources()
                    .getIdentifier("help_" + fragment.currentLanguage, "raw",
                            RingtonesApp.getInstance().getPackageName()
                    );
            // getIdentifier returns 0 when no raw resource has that name, for example "help_xx"
            // for an unsupported language. English is then used, and currentLanguage records it.
            if (resId == 0) {
                resId = R.raw.help_en;
                fragment.currentLanguage = HelpFragment.defaultLanguage;
            }
            Timber.d("LOAD FROM RES " + fragment.currentLanguage);
            InputStream is = RingtonesApp.getInstance().getResources().openRawResource(resId);
            try {
                fragment.showHtml(HelpFragment.readStream(is));
            } catch (IOException e) {
                e.printStackTrace();
                // A failure to read the bundled page is rethrown as an unchecked exception,
                // because no further fallback exists.
                throw new IllegalStateException("Error while loading help from resources");
            }
        }
    }

    private String loadFromCache() throws IOException {
        FileInputStream inStream = new FileInputStream(new File(HelpFragment.cacheDir, "help_cache_" + fragment.currentLanguage));
        return HelpFragment.readStream(inStream);
    }

    /**
     * Overwrites any earlier cache file for the same language. Write errors are only logged, which
     * can leave a partial or missing file.
     */
    private void saveToCache(String result) {
        File file = new File(HelpFragment.cacheDir, "help_cache_" + fragment.currentLanguage);
        BufferedWriter bw = null;

        Timber.d("SAVE CACHE TO FILE " + file.getPath());

        try {
            bw = new BufferedWriter(new FileWriter(file));
            bw.write(result);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }
}
