/*
 * Application subclass that exposes itself through a static accessor. On process start it sets up
 * crash reporting, logging, Flurry, Facebook, app messages, Adjust attribution and a Google
 * Analytics tracker, in that order. The static instance is set before Adjust is initialised,
 * because the attribution listener passes getInstance() to ApiClient.
 */
package com.brivirel.ringtones;

import android.app.Application;
import android.content.Context;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.brivirel.appmessages.AppMessagesConfig;
import com.brivirel.appmessages.AppMessagesConfigBuilder;
import com.brivirel.appmessages.AppMessagesManager;
import com.brivirel.ringtones.logging.LogTree;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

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

        Fabric.with(this, new Crashlytics());

        // Assigned only here, after super.onCreate() and Fabric.with; getInstance() returns null until
        // then.
        instance = this;

        // setup logger
        Timber.plant(new LogTree());

        // Flurry's own logging is turned off; the key comes from Constants.
        new FlurryAgent.Builder().withLogEnabled(false).build(this, Constants.FlurryApiKey);

        FacebookSdk.sdkInitialize(getApplicationContext());

        // define app messages config
        final AppMessagesConfigBuilder appMessagesBuilder = new AppMessagesConfigBuilder();
        // Both keys must be set on the builder before it is turned into the config below.
        appMessagesBuilder.appSdkKey = Constants.AppMessagesAppSdkKey;
        appMessagesBuilder.userKey = Constants.AppMessagesUserKey;

        // init app messages
        AppMessagesManager.initialize(new AppMessagesConfig(appMessagesBuilder), this);
        AppMessagesManager.enableForcedShow();

        // init Adjust
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        // The production environment makes Adjust treat this traffic as live rather than sandbox.
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(this, appToken, environment);
        // Attached to the config before Adjust.onCreate reads it, so attribution callbacks from
        // startup onward reach the listener.
        config.setOnAttributionChangedListener(new AttributionListener(this));
        Adjust.onCreate(config);

        // set up the Google Analytics tracker
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
        // The library's internal call analytics.g.c().b() has no public form and is dropped.
        Tracker tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");
        // Analytics installs no uncaught-exception reporting of its own, which leaves crashes to
        // Crashlytics, set up at the start of onCreate.
        tracker.enableExceptionReporting(false);
        // Advertising id collection enables the demographics and interest data that Analytics
        // reports.
        tracker.enableAdvertisingIdCollection(true);
        // Sends a screen view automatically each time an activity starts.
        tracker.enableAutoActivityTracking(true);
    }

}
