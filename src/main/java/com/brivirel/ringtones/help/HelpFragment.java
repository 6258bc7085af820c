/*
 * Shows a help page in a WebView, choosing the content by device language. onCreateView configures
 * the view, makes sure the shared cache directory exists, records the language and starts a
 * HelpLoadTask, which later calls back into showHtml. The static helpers open an HTTP GET
 * connection and read streams into strings for that task. currentLanguage is shared with the task,
 * which rewrites it when it falls back to the cache or to bundled resources.
 */
package com.brivirel.ringtones.help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirel.ringtones.RingtonesApp;
import com.ringtonesapp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import timber.log.Timber;

public final class HelpFragment extends Fragment {

    /**
     * Language code used when no bundled page matches the device language.
     */
    static final String defaultLanguage = Locale.ENGLISH.getLanguage();
    /**
     * Built once when the class loads, so the app instance must already exist the first time this
     * class is used.
     */
    static final File cacheDir = new File(RingtonesApp.getInstance().getCacheDir(), "help_cache");
    String currentLanguage;
    WebView webView;
    /**
     * Intercepts mailto links in the help page so they open a mail chooser instead of navigating.
     */
    private WebViewClient webViewClient = new MailtoWebViewClient(this);

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.help_fragment, container, false);

        webView = (WebView) rootView.findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setAppCachePath(RingtonesApp.getInstance().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);

        // The task reads and writes cache files here, so the directory must exist before it runs.
        // mkdirs does nothing if the directory already exists.
        cacheDir.mkdirs();
        currentLanguage = getDeviceLanguage();

        Timber.d("LOAD FROM WEB " + currentLanguage);
        new HelpLoadTask(this, currentLanguage).execute();

        return rootView;
    }

    /**
     * Builds the key used for page names, cache files and raw resources: the language code, plus
     * an underscore and the lowercased country for Taiwan or China only. A zh device in TW gives
     * "zh_tw", while a French device in France gives just "fr".
     */
    static String getDeviceLanguage() {
        String lang;
        String ISOCountryCode = Locale.getDefault().getCountry().toLowerCase();

        if (ISOCountryCode.equals("tw") || ISOCountryCode.equals("cn")) {
            lang = "_" + Locale.getDefault().getCountry().toLowerCase();
        } else {
            lang = "";
        }
        Timber.d("getCurrentLocale : " + Locale.getDefault().getLanguage() + lang);
        return Locale.getDefault().getLanguage() + lang;
    }

    @Override
    public final void onStart() {
        super.onStart();
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(R.string.action_help);
    }

    /**
     * Returns a GET request that is not yet connected; the caller triggers the network call, for
     * example through getResponseCode. Returns null when the URL is malformed or opening fails.
     */
    public static HttpURLConnection openConnection(String urlPath) {
        URL url;
        HttpURLConnection httpUrlConnection;
        try {

            url = new URL(urlPath);
            httpUrlConnection = (HttpURLConnection) url.openConnection();
            // An empty Accept-Encoding value asks the server for an unencoded body.
            httpUrlConnection.setRequestProperty("Accept-Encoding", "");
            httpUrlConnection.setRequestMethod("GET");
            return httpUrlConnection;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the whole stream as text in the platform default charset and ends every line with a
     * newline. The reader is closed even if reading fails, and read errors still reach the caller.
     */
    static String readStream(InputStream inStream) throws IOException {
        BufferedReader reader = null;

        StringBuilder sb = new StringBuilder();

        try {
            reader = new BufferedReader(new InputStreamReader(inStream));

            String line;

            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sb.toString();
    }

    final void showHtml(String content) {
        // Unlike loadData, this takes the page as it is: '#' and '%' need no URL-encoding.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    }

    /**
     * Each line keeps its line break, so words on either side of one stay apart. A failed read
     * yields null, so a cut page is neither shown nor cached.
     */
    public static String readResponse(HttpURLConnection conn) {
        BufferedReader reader = null;
        String response = "";
        try {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                response += line + "\n";
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }
}
