/*
 * Sends JSON requests to the promotion API over HTTP and pings tracking URLs, all synchronously on
 * the calling thread. setAttributionCampaign is the public entry point and hands the work to an
 * AdjustUrlThread built from the running manager. post and pingAdjust each open a fresh connection
 * per call and always disconnect it in finally, so no connection is reused between requests.
 */
package com.brivirel.appmessages;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ApiClient {

	/**
	 * Posts the JSON request to the promotion API and returns the answer's body
	 */
	static String post(AppMessagesManager manager, String json) throws IOException {
		manager.log("post: " + json);
		// The endpoint comes from manager.config.apiUrl, so the manager's config must be loaded
		// before anything is posted.
		HttpURLConnection connection = (HttpURLConnection) new URL(manager.config.apiUrl).openConnection();
		try {
			// Both timeouts are 20 seconds; a stalled server reaches the caller as an IOException.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Reads 1 KB at a time until read returns -1 and keeps the whole body in memory before
			// decoding it as UTF-8. getInputStream throws on an HTTP error status, so such answers
			// are never logged.
			for (int read; (read = in.read(buffer)) != -1; )
				body.write(buffer, 0, read);
			in.close();
			String response = body.toString("UTF-8");
			manager.log("response: " + response);
			return response;
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Requests the tracking URL the promotion API answered
	 */
	static void pingAdjust(AppMessagesManager manager, String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			// getResponseCode is what sends the GET request; the body is never read.
			manager.log("pingAdjust: " + url + " -> " + connection.getResponseCode());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Sends the install's attribution campaign ("Organic" when there is none) to the promotion API
	 */
	public static void setAttributionCampaign(Context context, String campaign) {
		AppMessagesManager manager = AppMessagesManager.getInstance();
		// Without a manager the campaign is dropped silently.
		if (manager == null)
			return;
		// Only the exact string "Organic" maps to ORGANIC_TRACKING; any other value, null
		// included, is tagged APPMESSAGES.
		AdSource source = "Organic".equals(campaign) ? AdSource.ORGANIC_TRACKING : AdSource.APPMESSAGES;
		new AdjustUrlThread(manager, manager.config.appSdkKey, campaign, source.tag).start();
	}
}
