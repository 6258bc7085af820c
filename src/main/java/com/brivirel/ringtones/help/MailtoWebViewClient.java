/*
 * Lets the help WebView hand mailto links to a mail app. shouldOverrideUrlLoading parses the link
 * and builds a send intent with the recipient, the copy address, a fixed subject and a body footer
 * of app and device details. It then starts a chooser from the fragment; every other URL loads
 * normally in the WebView.
 */
package com.brivirel.ringtones.help;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivirel.ringtones.RingtonesApp;

import java.util.List;

final class MailtoWebViewClient extends WebViewClient {
    final HelpFragment fragment;
    MailtoWebViewClient(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("mailto:")) {
            MailTo mailTo = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setType("message/rfc822");

            // If no installed app can handle a mail-type send, the link is not intercepted and the
            // WebView handles it as usual.
            List<ResolveInfo> resInfo = RingtonesApp.getInstance().getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if (resInfo.isEmpty()){
                return false;
            }
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
            i.putExtra(Intent.EXTRA_SUBJECT, "Wallpapers&Ringtones for Android");
            i.putExtra(Intent.EXTRA_CC, new String[]{mailTo.getCc()});

            // The leading blank lines leave room for the user's text above the separator and the
            // diagnostic lines.
            StringBuilder sb = new StringBuilder("\n\n\n--------\n");
            sb.append("App version: 1.0 (2)");
            sb.append("\nOS Version: ").append(System.getProperty("os.version")).append(" [")
                    .append(Build.VERSION.INCREMENTAL).append("]");
            sb.append("\nOS API Level: ").append(Build.VERSION.SDK_INT);
            sb.append("\nDevice: ").append(Build.DEVICE).append(" [").append(Build.MANUFACTURER).append("]");
            sb.append("\nModel: ").append(Build.MODEL).append(" [").append(Build.PRODUCT).append("]");
            i.putExtra(Intent.EXTRA_TEXT, sb.toString());
            fragment.startActivity(Intent.createChooser(i, null));
            // True tells the WebView the link was handled, so it does not try to load the mailto
            // URL itself.
            return true;
        }
        return false;
    }
}
