/*
 * Drives the help screen end to end. One path opens it from MainActivity's menu, then checks the
 * page fetched for the device language, its cache file and its survival across recreation. Another
 * path forces fallbacks by calling HelpLoadTask.onPostExecute with a null result under different
 * locales. A third path feeds mailto links to the WebView client. open() builds HelpActivity and
 * waits for the WebView to receive content, and shown() reads back the last HTML that was loaded.
 * Both rely on the stub request log and the files set up by AppRun.prepare in setUp.
 */
package com.brivirel.ringtones.help;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirel.ringtones.activity.MainActivity;
import com.brivirel.ringtones.network.SpiceNetworkService;
import com.ringtonesapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    Application app;
    /**
     * Requests recorded by the stub server, as strings of the form "GET host path ". The tests
     * match exact entries against it.
     */
    List<String> log;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        log = AppRun.prepare(app, SpiceNetworkService.class);
    }

    static String read(File file) throws Exception {
        // Reads a whole file as UTF-8, so it can be compared with the string handed to the
        // WebView.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Opens the help screen and waits for its page; returns the fragment. */
    static HelpFragment open(Intent intent) throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        HelpFragment fragment = (HelpFragment) help.getSupportFragmentManager().findFragmentById(R.id.container);
        // The page loads asynchronously, so this waits up to 15 s until the shadow WebView records
        // a loadDataWithBaseURL call.
        assertTrue(AppRun.idleUntil(() -> shadowOf(fragment.webView).getLastLoadDataWithBaseURL() != null, 15000));
        return fragment;
    }

    static String shown(HelpFragment fragment) {
        // Returns the HTML of the latest loadDataWithBaseURL call. It throws if nothing has loaded
        // yet, so call it only after open().
        return shadowOf(fragment.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void helpMenuShowsAndCachesPageOfDeviceLanguage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_help));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
        File cache = new File(HelpFragment.cacheDir, "help_cache_en");
        // The English cache is deleted first, so the page has to come from the network, and the
        // equality checks below show that it was written back to the cache.
        cache.delete();

        HelpFragment fragment = open(next);
        assertEquals(app.getString(R.string.action_help), fragment.getActivity().<Toolbar>findViewById(R.id.toolbar).getTitle());
        assertTrue(log.contains("GET docs.example /wallpapers___ringtones/help_en.html "));
        String served = read(new File(System.getProperty("stubserver.base"), "stubs/content/help/help_en.html"));
        assertEquals(served, shown(fragment));
        assertEquals(served, read(cache));

        // Turned, the screen keeps its one help page.
        HelpActivity turned = Robolectric.buildActivity(HelpActivity.class, next).setup().recreate().get();
        // Recreation must leave exactly one HelpFragment. A count of 2 would mean the fragment was
        // added again on top of the restored one.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HelpFragment).count());
    }

    @Test
    public void offlineHelpFallsBackToCacheThenRawLanguageThenEnglish() throws Exception {
        // Locale.setDefault changes JVM-wide state, so the original locale is saved here and
        // restored in finally, keeping other tests unaffected.
        Locale device = Locale.getDefault();
        try {
            // The help host has no French page: the cached one is shown.
            Locale.setDefault(Locale.FRANCE);
            HelpFragment.cacheDir.mkdirs();
            File cache = new File(HelpFragment.cacheDir, "help_cache_fr");
            // A French cache is planted before opening. The request for help_fr still appears in
            // the log, but the stub host has no such page, so the cached text is shown.
            Files.write(cache.toPath(), "<p>Aide</p>".getBytes(StandardCharsets.UTF_8));
            HelpFragment fragment = open(new Intent(app, HelpActivity.class));
            assertTrue(log.contains("GET docs.example /wallpapers___ringtones/help_fr.html "));
            // The shown text ends with a newline that the written file does not have.
            assertEquals("<p>Aide</p>\n", shown(fragment));

            // No cache and no raw/help_fr: raw/help_en, and the language follows.
            String raw = read(new File(System.getProperty("stubserver.base"), "src/main/res/raw/help_en.html"));
            cache.delete();
            // Calling onPostExecute with null stands for a failed download. With the French cache
            // removed and no raw French page, the fragment loads raw/help_en and switches
            // currentLanguage to "en".
            new HelpLoadTask(fragment, "fr").onPostExecute(null);
            assertEquals(raw, shown(fragment));
            assertEquals("en", fragment.currentLanguage);

            // The device language's own raw page.
            Locale.setDefault(Locale.UK);
            new File(HelpFragment.cacheDir, "help_cache_en").delete();
            // currentLanguage is cleared so that the assertion below shows that the English
            // fallback sets it again.
            fragment.currentLanguage = null;
            new HelpLoadTask(fragment, "en").onPostExecute(null);
            assertEquals(raw, shown(fragment));
            assertEquals("en", fragment.currentLanguage);
        } finally {
            Locale.setDefault(device);
        }
    }

    @Test
    public void mailtoLinkOpensEmailWithDeviceDetails() throws Exception {
        HelpFragment fragment = open(new Intent(app, HelpActivity.class));
        WebViewClient client = shadowOf(fragment.webView).getWebViewClient();
        String url = "mailto:support@ringtones-api.example?cc=team@ringtones-api.example&subject=Help";
        // No e-mail app: the WebView keeps the link.
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView, url));
        assertNull(shadowOf(fragment.getActivity()).getNextStartedActivity());

        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "example.mail";
        mail.activityInfo.name = "example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("message/rfc822"), Collections.singletonList(mail));
        assertTrue(client.shouldOverrideUrlLoading(fragment.webView, url));
        // A non-mailto link still returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(fragment.webView, "https://docs.example/other.html"));

        Intent chooser = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent. Its recipients come from the mailto address
        // and its cc query parameter.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"support@ringtones-api.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"team@ringtones-api.example"}, send.getStringArrayExtra(Intent.EXTRA_CC));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("OS API Level: 35"));
    }
}
