/*
 * Every activity that extends this class gets shared lifecycle tracking: an Adjust event on each
 * creation, a Flurry session opened in onStart and closed in onStop with launch-day and
 * launch-time events, and Adjust, app-message and Facebook activation calls paired across onResume
 * and onPause. It also locks the screen to portrait when the portrait_only boolean resource is
 * true, so subclasses must call through to each overridden super method.
 */
package com.brivirel.ringtones.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.brivirel.appmessages.AppMessagesManager;
import com.brivirel.ringtones.util.SharedCounter;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.ringtonesapp.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));

        // The orientation request is made after super.onCreate and only when the resource is true;
        // otherwise the activity keeps the orientation behaviour it already has.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this);

        Calendar c = Calendar.getInstance();
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("day", String.valueOf(c.get(Calendar.DAY_OF_WEEK)));
        FlurryAgent.logEvent("launch_day", articleParams);

        Map<String, String> articleParams1 = new HashMap<>();
        articleParams1.put("time", String.valueOf(c.get(Calendar.HOUR_OF_DAY)));
        FlurryAgent.logEvent("launch_time", articleParams1);

        int globalDay = c.get(Calendar.DAY_OF_WEEK);
        int hours = c.get(Calendar.HOUR_OF_DAY);
        // Integer division buckets the hour into quarters of the day, 0 to 3; for example a
        // Tuesday (DAY_OF_WEEK 3) at 14:00 gives 14 / 6 = 2 and logs the string "32".
        int value = hours / 6;
        String s = String.valueOf(globalDay) + String.valueOf(value);
        Map<String, String> articleParams2 = new HashMap<>();
        articleParams2.put("day_time", s);
        FlurryAgent.logEvent("launch_day_time", articleParams2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Adjust.onResume();
        AppMessagesManager.onActivityResumed(this);
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        // The tracking calls run before super.onPause, the reverse of onResume where they run
        // after super.onResume.
        Adjust.onPause();
        AppMessagesManager.onActivityPaused(this);
        AppEventsLogger.deactivateApp(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // The current SharedCounter.count is logged on every stop, before the Flurry session
        // opened in onStart is ended.
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("count", String.valueOf(SharedCounter.count));
        FlurryAgent.logEvent("viewed_wallpapers", articleParams);

        FlurryAgent.onEndSession(this);
        super.onStop();
    }
}
