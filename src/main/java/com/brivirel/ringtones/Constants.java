/*
 * Keys that RingtonesApp.onCreate reads when it initialises Flurry and app messages.
 */
package com.brivirel.ringtones;

public final class Constants {

    public static final String FlurryApiKey = "YOUR_FLURRY_API_KEY";

    public static final String AppMessagesAppSdkKey = "YOUR_APP_SDK_KEY";
    public static final String AppMessagesUserKey = "YOUR_USER_KEY";
}
