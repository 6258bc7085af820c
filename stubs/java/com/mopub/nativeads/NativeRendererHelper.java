// Stand-in for MoPub's NativeRendererHelper (native ad service SDK 4.0.0, not served here): fills an ad's views.
package com.mopub.nativeads;

import android.view.View;
import android.widget.TextView;

import java.util.Map;

public final class NativeRendererHelper {

    public static void addTextView(TextView textView, String contents) {
        if (textView != null) {
            textView.setText(contents);
        }
    }

    /** Puts each text extra into the TextView whose id extrasIds gives for its key. */
    public static void updateExtras(View mainView, Map<String, Integer> extrasIds, Map<String, Object> extras) {
        for (Map.Entry<String, Integer> entry : extrasIds.entrySet()) {
            View view = mainView.findViewById(entry.getValue());
            Object content = extras.get(entry.getKey());
            // Only text extras are set here; MoPub also loads image URL extras into ImageViews.
            if (view instanceof TextView && content instanceof String) {
                ((TextView) view).setText((String) content);
            }
        }
    }
}
