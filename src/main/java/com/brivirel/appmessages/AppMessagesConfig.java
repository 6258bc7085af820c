/*
 * Immutable settings read by the message code: server address, cache time, keys, test flag and
 * which screen orientations may show messages.
 */
package com.brivirel.appmessages;

public final class AppMessagesConfig {
    
    protected final String apiUrl;
    protected final long cacheTimeMs;
    protected final String appSdkKey;
	protected final String userKey;
	protected final boolean testMode;
	protected final int orientationFlags;

    /**
     * Copies the builder's fields once, so later edits to the builder do not reach this config.
     */
    public AppMessagesConfig(AppMessagesConfigBuilder builder) {
        apiUrl = builder.apiUrl;
        cacheTimeMs = builder.cacheTimeMs;
        appSdkKey = builder.appSdkKey;
		userKey = builder.userKey;
		testMode = builder.testMode;
		orientationFlags = builder.orientationFlags;
	}

	// bit 1: portrait
	final boolean isPortraitEnabled() {
		return (orientationFlags & 1) == 1;
	}

	// bit 2: landscape
	final boolean isLandscapeEnabled() {
		return (orientationFlags & 2) == 2;
	}
}
