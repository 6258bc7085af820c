/*
 * Mutable defaults for AppMessagesConfig; orientation flags 3 sets both bits, enabling portrait
 * and landscape.
 */
package com.brivirel.appmessages;

public final class AppMessagesConfigBuilder {

	boolean testMode = false;
	public String appSdkKey = null;
	public String userKey = null;
	String apiUrl = "http://api.promo-service.example";
	long cacheTimeMs = 300000; // 5min;
	int orientationFlags = 3; // portrait and landscape
}
