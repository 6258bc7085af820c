package com.brivirel.ringtones;

import a.a.a.a.f;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.brivirel.appmessages.AppMessagesConfig;
import com.brivirel.appmessages.AppMessagesConfigBuilder;
import com.brivirel.appmessages.AppMessagesManager;
import com.brivirel.ringtones.logging.LogTree;
import com.facebook.r;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.j;
import com.google.android.gms.analytics.l;
import com.google.android.gms.analytics.s;

public class RingtonesApp extends Application {

    private static RingtonesApp instance;

    public static RingtonesApp getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        f.a(this, new com.a.a.a_2());

        // Assigned only here, after super.onCreate() and f.a; getInstance() returns null until
        // then.
        instance = this;

        // setup logger
        d.a.a_2.a(new LogTree());

        FlurryAgent.setLogEnabled(false);
        // Logging is switched off before init, so the setting is in place when the agent starts.
        FlurryAgent.init(this, Constants.FlurryApiKey);

        r.a(getApplicationContext());

        // define app messages config
        final AppMessagesConfigBuilder appMesagesBuilder = new AppMessagesConfigBuilder();
        // Both keys are set on the builder before AppMessagesConfig is built from it.
        appMesagesBuilder.appSdkKey = Constants.AppMessagesAppSdkKey;
        appMesagesBuilder.userKey = Constants.AppMessagesUserKey;

        // init app messages
        AppMessagesManager.initialize(new AppMessagesConfig(appMesagesBuilder), this);
        AppMessagesManager.enableForcedShow();

        // init Adjust
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        // The listener reads the app through getInstance(), which is already assigned earlier in
        // this method.
        config.setOnAttributionChangedListener(new AttributionListener(this));
        // The listener is attached to the config first, so it is in place when the SDK starts.
        Adjust.onCreate(config);

        // set up the Google Analytics tracker
        j analytics = j.a(getApplicationContext());
        analytics.g.c().b();
        com.google.android.gms.analytics.q tracker = analytics.a("YOUR_GA_TRACKING_ID");
        // Under the tracker's lock: when e is set, e.a becomes the default uncaught-exception
        // handler and the tracker logs that uncaught exceptions will not be reported to Google
        // Analytics.
        synchronized (tracker) {
            if (tracker.e != null) {
                Thread.setDefaultUncaughtExceptionHandler(tracker.e.a);
                tracker.b("Uncaught exceptions will not be reported to Google Analytics");
            }
        }
        tracker.a = true;
        s activityTracker = tracker.d;
        activityTracker.a = true;
        if (activityTracker.b < 0L && !activityTracker.a) {
            j trackerAnalytics = activityTracker.i.d();
            s ownActivityTracker = activityTracker.c.d;
            trackerAnalytics.c.remove(ownActivityTracker);
        } else {
            j trackerAnalytics = activityTracker.i.d();
            s ownActivityTracker = activityTracker.c.d;
            trackerAnalytics.c.add(ownActivityTracker);
            Context appContext = trackerAnalytics.g.a;
            // Lifecycle callbacks can be registered only on an Application, so any other context
            // skips registration.
            if (appContext instanceof Application) {
                Application application = (Application) appContext;
                // registerActivityLifecycleCallbacks first exists at API 14; checking d and then
                // setting it prevents a second registration.
                if (Build.VERSION.SDK_INT >= 14 && !trackerAnalytics.d) {
                    application.registerActivityLifecycleCallbacks(new l(trackerAnalytics));
                    trackerAnalytics.d = true;
                }
            }
        }
    }

}
