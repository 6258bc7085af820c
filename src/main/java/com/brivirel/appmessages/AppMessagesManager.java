package com.brivirel.appmessages;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings.Secure;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brivirel.appmessages.messages.MessageBase;
import com.brivirel.appmessages.util.Version;

/**
 * Process-wide singleton that tracks activity sessions, persists campaign and run statistics, and
 * builds request parameters. It runs its own handler thread.
 */
public final class AppMessagesManager {

	static private AppMessagesManager instance;
	/**
	 * True when running on an Amazon device
	 */
	protected static boolean isAmazon = Build.MANUFACTURER.toLowerCase(Locale.ENGLISH).contains("amazon");
	/**
	 * The advertising identifier sent with requests
	 */
	static String advertisingId = null;

	/**
	 * Initializes {@link AppMessagesManager} instance
	 * 
	 * @param config An {@link AppMessagesConfig}
	 * @param application An {@link Application}
	 */
	public synchronized static void initialize(AppMessagesConfig config, Application application) {
		final DeviceInfo appInfo = new DeviceInfo(application);
		replaceInstance(config, application, appInfo);
	}

	/**
	 * The old instance is stopped before its replacement exists: its message activity is finished,
	 * its pending tasks dropped, and its handler thread quit. Errors while finishing the activity
	 * are ignored.
	 */
	private static synchronized void replaceInstance(AppMessagesConfig config, Application application, DeviceInfo appInfo) {
		if (AppMessagesManager.instance != null) {
			final AppMessagesManager old_instance = AppMessagesManager.instance;
			try {
				final Activity activity = old_instance.getCurrentActivity();
				if (activity != null && activity instanceof AppMessagesActivity)
					activity.finish();

			} catch (Exception e) {
			}
			old_instance.pendingTasks.clear();

			// A null token removes every pending callback and message.
			old_instance.handler.removeCallbacksAndMessages(null);
			old_instance.handlerThread.interrupt();
			old_instance.handlerThread.quit();

			AppMessagesManager.instance = null;
		}

		instance = new AppMessagesManager(config, application, appInfo);
		instance.startInitThread();
	}

	
	/**
	 * Returns the AppMessagesManager instance
	 */
	protected static synchronized AppMessagesManager getInstance() {
		return instance;
	}

	final AppMessagesConfig config;
	protected final Context context;
	private long lastPauseTime;
	final DeviceInfo appInfo;
	private int lastResumedHash;
	private int lastPausedHash;
	private int lastTaskId;
	private HandlerThread handlerThread;

	protected final Object prefsLock = new Object();
	final AtomicBoolean forcedShow = new AtomicBoolean(false);
	final AtomicBoolean preventNextOpenApp = new AtomicBoolean(false);
	volatile boolean initializing = false;
	final AtomicBoolean initiated = new AtomicBoolean(false);
	final LinkedList<Runnable> pendingTasks = new LinkedList<Runnable>();

	private AppMessagesManager(AppMessagesConfig config, Application application, DeviceInfo appInfo) {
		this.config = config;
		this.context = application;

		// -1 means no activity has been resumed, paused or seen in a task yet.
		this.lastResumedHash = -1;
		this.lastPausedHash = -1;
		this.lastTaskId = -1;
		// This starts one full cache period in the past. Without a recorded pause, the
		// elapsed-time test in onActivityResumed then sees an expired session, because
		// elapsedRealtime is positive.
		this.lastPauseTime = -this.config.cacheTimeMs;
		this.appInfo = appInfo;

		this.campaigns = new ArrayList<CampainHolder>();
		this.pendingDialogs = new ArrayList<MessageBase>();

		// CampaignHandler processes messages on this background-priority looper, not the main
		// thread.
		this.handlerThread = new HandlerThread("AppMessagesHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
		this.handlerThread.start();
		this.handler = new CampaignHandler(handlerThread.getLooper(), this);
	}

	/**
	 * Does nothing once initiated. The task runs on a new plain thread, not on the handler thread.
	 */
	private void startInitThread() {
		if (!initiated.get())
			new Thread(new InitializationTask(this)).start();
	}

	/**
	 * Blocks and waits for the AppMessagesManager object to be initialized
	 * @return Returns true if the object is already initialized, or once the initialization finishes
	 */
	protected final boolean waitForInit() {
		log("checkIsInitiatedAndWait ...");
		while (true) {
			synchronized (initiated) {
				if (initiated.get())
					return true;
				try {
					initiated.wait(); // block manager requests
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
	}

	final void log(String msg) {
		// Output appears only in test mode.
		if (this.config.testMode)
			Log.d("AppMessagesSDK", msg);
	}

	/**
	 * Helper method that AES-encrypts a String 
	 * @param plainTextData The String to encrypt
	 * @param ENCRYPTION_KEY The encryption key data
	 */
	protected static byte[] encryptAes(String plainTextData, String ENCRYPTION_KEY) {

		byte[] encryptedTextBytes = new byte[0];
		SecretKeySpec key = null;
		Cipher cipher = null;

		try {

			key = new SecretKeySpec(ENCRYPTION_KEY.getBytes(), "AES");
			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			encryptedTextBytes = cipher.doFinal(plainTextData.getBytes());

		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		return encryptedTextBytes;
	}
	
	/**
	 * Helper method that AES-decrypts a byte-array
	 * @param encryptedTextBytes The actual data to decrypt
	 * @param ENCRYPTION_KEY The encryption key data
	 */
	protected static String decryptAes(byte[] encryptedTextBytes, String ENCRYPTION_KEY) {

		SecretKeySpec key = null;
		Cipher cipher = null;
		
		try {

			key = new SecretKeySpec(ENCRYPTION_KEY.getBytes(), "AES");
			cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(encryptedTextBytes), "utf8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}

		return "";
	}

	SecureStorage storage;

	/**
	 * Stores the campaign ID with the current app version in the shown campaign list
	 * @param id Campaign ID of the shown dialog
	 */
	protected final void markCampaignShown(int id) {
		if (!this.appInfo.isNetworkAvailable())
			return;

		boolean isFound = false;
		final JSONArray ids = getShownCampaigns();

		for (int i = 0; i < ids.length(); i++) {
			try {
				final JSONObject obj = ids.getJSONObject(i);
				// The id is written as a number but read with getString. org.json coerces it to
				// text, so both forms match.
				if (Integer.parseInt(obj.getString("id")) == id) {
					isFound = true;
					obj.put("AppVer", appInfo.getAppVersion());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!isFound) {
			final JSONObject obj = new JSONObject();
			try {
				obj.put("id", id);
				obj.put("AppVer", appInfo.getAppVersion());
				ids.put(obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Readers use the same "showedCompains" spelling, so this key must not change alone.
		storage.putValue("showedCompains", ids.toString());
		storage.save();
	}

	/**
	 * Removes the current campaign ID from the cached campaign list
	 * @param id Campaign ID of dialog to be removed from cache
	 */
	protected final void removeShownCampaign(int id) {

		final JSONArray showededCampaignsList = getShownCampaigns();
		JSONArray newList = new JSONArray();

		for (int i = 0; i < showededCampaignsList.length(); i++) {
			try {
				final JSONObject obj = showededCampaignsList.getJSONObject(i);
				if (Integer.parseInt(obj.getString("id")) != id) 
					newList.put(obj);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		storage.putValue("showedCompains", newList.toString());
		storage.save();
	}

	/**
	 * Gets the list of already shown campaigns
	 * @return A JSONArray consisting of the JSON representation of each shown campaign
	 */
	protected final JSONArray getShownCampaigns() {

		final String s = storage.getValue("showedCompains", null);
		JSONArray ja = new JSONArray();
		try {
			if (s != null) 
				ja = new JSONArray(s);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ja;
	}

	/**
	 * Gets the current AppVersion that is cached for a campaign ID
	 * @param id Campaign ID
	 * @return A String of the current application version, or "0" is no cached version exists
	 */
	final String getShownAppVersion(int id) {
		
		final JSONArray ids = getShownCampaigns();

		for (int i = 0; i < ids.length(); i++) {
			try {
				final JSONObject obj = ids.getJSONObject(i);
				if (Integer.parseInt(obj.getString("id")) == id)
					return obj.getString("AppVer");

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "0";
	}

	/**
	 * Saves the future campaign ID to cache
	 * @param id The ID of the future campaign
	 */
	protected final void addFutureCampaign(int id) {
		
		final JSONArray ids = getFutureCampaigns();
		
		for (int i = 0; i < ids.length(); i++) {
			try {
				final JSONObject obj = ids.getJSONObject(i);
				if (Integer.parseInt(obj.getString("id")) == id)
					return;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		final JSONObject obj = new JSONObject();
		
		try {
			obj.put("id", id);
			ids.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		storage.putValue("futureCompains", ids.toString());
		storage.save();
	}

	/**
	 * Gets the list of saves future campaigns
	 * 
	 * @return A JSONArray consisting of the JSON representation of future campaigns
	 */
	private JSONArray getFutureCampaigns() {

		final String s = storage.getValue("futureCompains", null);
		JSONArray ja = new JSONArray();
		try {
			if (s != null) 
				ja = new JSONArray(s);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ja;
	}

	/**
	 * Determine it the current campaign is a future one
	 * @param id Campaign ID
	 * @return true if current campaign ID is in the future campaign list 
	 */
	protected final boolean isFutureCampaign(int id) {
		
		final JSONArray ids = getFutureCampaigns();
		for (int i = 0; i < ids.length(); i++) {
			try {
				final JSONObject obj = ids.getJSONObject(i);
				if (Integer.parseInt(obj.getString("id")) == id)
					return true;
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * Gets the number of days since the app version was first run
	 * @param withVersion True to get days since specific app version, false to days since app was ever installed
	 * @return The amount of days since the first run
	 */
	protected final int getDaysSinceFirstRun(boolean withVersion) {
		int res;
		synchronized (prefsLock) {
			final String firstTimekey = (withVersion) ? "firstTime" + this.appInfo.getAppVersion() : "firstTime";
			final long fist_time = Long.valueOf(this.storage.getValue(firstTimekey, String.valueOf(System.currentTimeMillis())));
			res = (int) (((System.currentTimeMillis() - fist_time) / 1000 / 3600) / 24);
		}
		return res;
	}
	
	/**
	 * Checks the current Application Revision (version) against the stored revision
	 */
	protected final void checkAppRevision() {
		
		String appRevision_current, appRevision_old;
		synchronized (prefsLock) {
			appRevision_old = this.storage.getValue("appRev", "0");
		}

		log("old appRevision: " + appRevision_old);

		appRevision_current = this.appInfo.getAppVersion(); //Get appinfo

		log("current appRevision: " + appRevision_current);

		if ((AppMessagesManager.compareVersions(appRevision_old, appRevision_current)) == -1) {

			synchronized (prefsLock) {
				final String firstTimeKey = "firstTime" + this.appInfo.getAppVersion();
				this.storage.putValue(firstTimeKey, String.valueOf(System.currentTimeMillis()));
				this.storage.save();
			}
			// setAppRuns takes prefsLock itself, so it is called between the two locked blocks.
			this.setAppRuns(0, true);

			synchronized (prefsLock) {
				this.storage.putValue("appRev", appRevision_current);
				// set "event_app_update" to true only if app version from "event_app_version" < current version
				final String event_app_version = this.storage.getValue("event_app_version", null);
				if (event_app_version != null
						&& (AppMessagesManager.compareVersions(event_app_version, appRevision_current)) == -1) {
					this.storage.putValue("event_app_update", "1");
				}

				this.storage.save();
			}
		}
	}
	
	/**
	 * Gets the number of runs of this Application
	 * @param withVersion True to get runs of specific app version, false to get number of runs since app was ever installed
	 * @return The amount of times the app was run
	 */
	protected final Integer getAppRuns(boolean withVersion) {
		synchronized (prefsLock) {
			String key = (withVersion) ? "appRuns" + this.appInfo.getAppVersion() : "appRuns";
			return Integer.valueOf(this.storage.getValue(key, "0"));
		}
	}

	private void setAppRuns(int num, boolean withVersion) {
		synchronized (prefsLock) {
			String key = (withVersion) ? "appRuns" + this.appInfo.getAppVersion() : "appRuns";
			this.storage.putValue(key, String.valueOf(num));
			this.storage.save();
		}
	}
	/**
	 * Increments the number of runs for this app version and number of runs for all app versions
	 */
	protected final void incrementRuns() {
		// Runs are not counted while offline. The total and the per-version count are both raised
		// by one.
		if (!this.appInfo.isNetworkAvailable())
			return;
		this.setAppRuns(1 + this.getAppRuns(false), false);
		this.setAppRuns(1 + this.getAppRuns(true), true);
	}

	/**
	 * Clears the campaigns and marks the current Application Version as a Rated version
	 */
	protected final void markRated() {
		// Clears the in-memory campaign list before the rated version is stored.
		this.setCampaigns((ArrayList<CampainHolder>) null);
		synchronized (prefsLock) {
			this.storage.putValue("rate_rev", this.appInfo.getAppVersion());
			this.storage.save();
		}
	}

	/**
	 * Determines if the current Application Version is marked as an already Rated version
	 * @return True is the user already rated this app version
	 */
	protected final boolean isRatedThisVersion() {
		synchronized (prefsLock) {
			// The default "0" means no version has been rated.
			return AppMessagesManager.compareVersions(this.storage.getValue("rate_rev", "0"), this.appInfo.getAppVersion()) == 0;
		}
	}

	/**
	 * Gets the stored event run count for the current app version
	 * @return The stored event run count
	 */
	protected final Integer getEventRuns() {
		synchronized (prefsLock) {
			String key = "eventRuns" + this.appInfo.getAppVersion();
			return Integer.valueOf(this.storage.getValue(key, "0"));
		}
	}

	/**
	 * Marks the current applicaiton version as the Event version
	 */
	protected final void markEventVersion() {
		synchronized (prefsLock) {
			this.storage.putValue("event_app_version", this.appInfo.getAppVersion());
			this.storage.save();
		}
	}

	/**
	 * Saves the current SDK Event statistics: app version, days, and runs
	 */
	protected final void saveEventStats() {
		synchronized (prefsLock) {
			this.storage.putValue("event_app_version", this.appInfo.getAppVersion());
			// These getters take prefsLock again. Java monitors are reentrant, so this does not
			// block.
			this.storage.putValue("event_app_days", String.valueOf(this.getDaysSinceFirstRun(false)));
			this.storage.putValue("event_app_runs", String.valueOf(this.getAppRuns(false)));
			this.storage.save();
		}
	}

	/**
	 * Returns the app run count saved with the event statistics
	 * @return The saved app run count
	 */
	protected final Integer getEventAppRuns() {
		synchronized (prefsLock) {
			return Integer.valueOf(this.storage.getValue("event_app_runs", "0"));
		}
	}

	/**
	 * Returns the day count saved with the event statistics
	 * @return The saved day count
	 */
	protected final Integer getEventAppDays() {
		synchronized (prefsLock) {
			return Integer.valueOf(this.storage.getValue("event_app_days", "0"));
		}
	}

	/**
	 * Returns whether the app was updated since the saved event version
	 * @return True if the "event_app_update" flag is set
	 */
	protected final boolean hasEventUpdate() {
		synchronized (prefsLock) {
			// Any stored value other than "0" counts as set.
			return !this.storage.getValue("event_app_update", "0").equals("0");
		}
	}

	/**
	 * Compares the saved event version with the current application version
	 * @return True if the saved event application version is the same as this one
	 */
	protected final boolean isEventVersionCurrent() {
		synchronized (prefsLock) {
			return AppMessagesManager.compareVersions(this.storage.getValue("event_app_version", "0"), this.appInfo.getAppVersion()) == 0;
		}
	}

	/**
	 * Compares two version strings ("1.2.3")
	 * @return -1 if version1 is older than version2, 0 if they are equal
	 */
	static int compareVersions(String version1, String version2) {

		final Version v1 = new Version(version1);
		final Version v2 = new Version(version2);
		return v1.compareWith(v2);
	}

	private ArrayList<CampainHolder> campaigns;

	/**
	 * AppMessage SDK internal campaign handler
	 */
	CampaignHandler handler;

	/**
	 * Guards the cached strings and the JSON lists
	 */
	protected final Object listLock = new Object();
	
	/**
	 * Cached strings
	 */
	protected ArrayList<String> cachedStrings = new ArrayList<String>();
	/**
	 * The current list of JSON-formatted campaigns
	 */
	protected JSONArray jsonCampaigns = new JSONArray();
	protected JSONArray jsonSettings = new JSONArray();
	/**
	 * Sets the cached strings to the String values in the passed JSONArray
	 * @param cachedStrings The JSONArray to extract cached string values from
	 */
	protected final void setCachedStrings(JSONArray cachedStrings) {
		synchronized (listLock) {
			this.cachedStrings.clear();
			if (cachedStrings.length() > 0) {
				for (int i = 0; i < cachedStrings.length(); i++) {
					try {
						this.cachedStrings.add(cachedStrings.get(i).toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Gets the list of cached strings
	 * @return The cached strings
	 */
	protected final ArrayList<String> getCachedStrings() {
		// Returns the internal list itself. The lock covers only reading the field.
		synchronized (listLock) {
			return cachedStrings;
		}
	}

	/**
	 * Sets the JSON-formatted campaign list
	 * @param jsonCampaigns The current list of JSON-formatted campaigns
	 */
	protected final void setJsonCampaigns(JSONArray jsonCampaigns) {
		synchronized (listLock) {
			this.jsonCampaigns = jsonCampaigns;
		}
	}

	/**
	 * Gets the current JSON-formatted campaign list
	 * @return The current JSON-formatted campaign list
	 */
	protected final JSONArray getJsonCampaigns() {
		synchronized (listLock) {
			return jsonCampaigns;
		}
	}

	protected final void setJsonSettings(JSONArray json) {
		synchronized (listLock) {
			this.jsonSettings = json;
		}
	}

	protected final JSONArray getJsonSettings() {
		synchronized (listLock) {
			return jsonSettings;
		}
	}

	/**
	 * Weak reference to the currently resumed Activity
	 */
	private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

	/**
	 * Gets the currently active activity, if any
	 * @return The current Activity
	 */
	final Activity getCurrentActivity() {
		return currentActivity.get();
	}

	final Object activityLock = new Object();
	
	/**
	 * Resuming in a new task id, or in the same task after a pause longer than cacheTimeMs, resets
	 * the session and sends the app start message. Otherwise the session continues and pending
	 * tasks are shown. preventNextOpenApp suppresses both.
	 */
	public static void onActivityResumed(Activity activity) {

		final AppMessagesManager manager = getInstance();
		
		if (manager == null)
			return;

		manager.log(activity.getClass().getSimpleName() + ": onResume");

		// Lazily retries initialization if it never ran or did not complete.
		if (!manager.initiated.get() && !manager.initializing) {
			manager.log("onResume: start Lazy Initiate ...");
			manager.startInitThread();
		}

		manager.log("onResume: last_task_id=" + manager.lastTaskId);
		manager.log("onResume: activity_task_id=" + activity.getTaskId());
		manager.log("onResume: mPreventNextOpenApp=" + manager.preventNextOpenApp.get());
		
		synchronized (manager.activityLock) {

			manager.currentActivity = new WeakReference<Activity>(activity);
			manager.lastResumedHash = activity.hashCode();

			// Resuming the message activity only updates the current activity and hash. Session
			// state is left unchanged.
			if (activity instanceof AppMessagesActivity) {

				manager.log("top activity AppMessagesActivity, ignore event");

			} else {

				boolean startApp = true;

				if (manager.lastTaskId != activity.getTaskId()) {
					manager.preventNextOpenApp.set(false);
					manager.lastTaskId = activity.getTaskId();
					clearPendingTasks();
				} else if (SystemClock.elapsedRealtime() - manager.lastPauseTime > manager.config.cacheTimeMs) {
					manager.log("onResume: reset session state");
					manager.preventNextOpenApp.set(false);
					clearPendingTasks();
				} else {
					manager.log("onResume: resume last session");
					startApp = false;
				}

				if (!manager.preventNextOpenApp.get()) {
					if (startApp) {
						manager.log("onResume: MSG_APP_START passed");
						// app start message
						manager.handler.sendEmptyMessage(1);	
					} else {
						manager.log("onResume: if have pendingTasks, show it");
						manager.showPendingTasks();
					}
				}
			}
		}
	}

	/**
	 * Pause time uses elapsedRealtime, the same clock onActivityResumed compares against, so
	 * wall-clock changes do not affect session expiry.
	 */
	public static void onActivityPaused(Activity activity) {
		
		final AppMessagesManager manager = getInstance();
		
		if (manager == null)
			return;
		
		synchronized (manager.activityLock) {
			
			manager.log(activity.getClass().getSimpleName() + ": onPause");
			manager.log("isFinishing=" + activity.isFinishing());
			manager.log("mPausedContext=" + manager.lastPausedHash);
			manager.log("mResumedContext=" + manager.lastResumedHash);
			manager.log("mActivityContext=" + activity.hashCode());

			manager.lastResumedHash = -1;
			manager.currentActivity.clear();
			manager.lastPausedHash = activity.hashCode();
			manager.lastPauseTime = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * Sets the current list of campaigns
	 * @param list The list of campaigns, or null
	 */
	protected final void setCampaigns(ArrayList<CampainHolder> list) {
		// The campaign list is guarded by activityLock, not listLock. A null list just empties it.
		synchronized (activityLock) {
			this.campaigns.clear();
			if (list != null)
				this.campaigns.addAll(list);
		}
	}

	private ArrayList<MessageBase> pendingDialogs;
	static void addPendingDialog(MessageBase dialog) {
		
		final AppMessagesManager manager = getInstance();
		
		// Dialogs added before initialization completes are dropped.
		if (manager == null || !manager.initiated.get())
			return;

		synchronized (manager.activityLock) {
			manager.pendingDialogs.add(dialog);
		}
	}

	/**
	 * Enables forced showing and runs the pending tasks
	 */
	public static void enableForcedShow() {
		
		final AppMessagesManager manager = getInstance();
		
		if (manager == null)
			return;

		manager.forcedShow.set(true);
		manager.showPendingTasks();
	}

	private static void clearPendingTasks() {
		
		final AppMessagesManager manager = getInstance();
		
		if (manager == null)
			return;

		synchronized (manager.pendingTasks) {
			manager.log("clearPendingtasks");
			manager.pendingTasks.clear();
		}
	}

	/**
	 * Runs nothing and leaves the queue untouched unless at least two tasks are queued. The first
	 * two are then submitted, in order, to a new two-thread pool, which ends once they have run.
	 */
	private void showPendingTasks() {
		final AppMessagesManager manager = getInstance();

		if (manager == null || !manager.initiated.get())
			return;

		synchronized (manager.pendingTasks) {
			if (manager.pendingTasks.size() >= 2) {
				manager.log("showMessage: pendingTasks amount: " + manager.pendingTasks.size());

				final ExecutorService es = Executors.newFixedThreadPool(2);

				es.submit(pendingTasks.poll());
				es.submit(pendingTasks.poll());
				es.shutdown();
			}
		}
	}

	/**
	 * Does nothing when no activity is resumed. The extra tells AppMessagesActivity whether the
	 * current activity's theme is fullscreen.
	 */
	final void startMessageActivity(Intent intent) {
		

		boolean isFullscreen = false;
		TypedArray a = null;

		Activity activity = getCurrentActivity();
		try {
			if (activity != null) {
				int[] attrs = new int[] { android.R.attr.windowFullscreen };
				a = activity.getTheme().obtainStyledAttributes(attrs);
				isFullscreen = a.getBoolean(0, false);

				intent.setClass(activity, AppMessagesActivity.class);
				intent.putExtra("is_full_screen", isFullscreen);

				activity.startActivity(intent);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
		} catch (Exception ignored) {
		} finally {
			// The styled attributes are recycled on every path, including failures.
			if (a != null)
				a.recycle();
		}
	}
	/**
	 * Send a handler activity result to the manager
	 * @param resultCode The result code, {@link Activity#RESULT_OK} to send message, all other codes to ignore
	 * @param message A {@link Message} activity result
	 */
	static void onActivityResult(int resultCode, Message message) {
		
		AppMessagesManager manager = getInstance();
		if (manager == null || resultCode != Activity.RESULT_OK || message == null)
			return;
		
		Bundle b = message.getData();
		manager.handler.sendMessage(message);

		if (b == null)
			return;
		
		CampainHolder campaign = b.getParcelable("CampainHolder");
		if (campaign == null || campaign.campaignType != CampainType.RATE)
			return;

		manager.markRated();
	}
	/**
	 * Builds the base request parameters
	 * @return The base {@link JSONObject}
	 */
	protected final JSONObject buildRequestParams(String method) {
		
		final JSONObject params = new JSONObject();
		try {
			params.put("method", method);
			params.put("platform", "play");
			params.put("sdkVersion", "4.1.50");
			params.put("applicationCode", this.config.appSdkKey);
			params.put("applicationVersion", this.appInfo.getAppVersion());
			params.put("osVersion", android.os.Build.VERSION.RELEASE);
			String locale;
			Locale l = Locale.getDefault();
			// Locale examples: zh_TW becomes "zt_TW", a bare "en" becomes "en_EN", and "en_US" is
			// sent unchanged.
			if ("zh".equals(l.getLanguage()) && l.toString().contains("TW")) {
                 locale="zt_TW";
			} else if(l.getCountry() == null || l.getCountry().length() == 0) {
                 locale=l.getLanguage()+"_"+l.getLanguage().toUpperCase();
			} else {
			    locale=l.toString();
			}
			params.put("applicationLocale", locale);
			params.put("resolution", appInfo.getScreenSize());
	
			// Send device's OpenUDID, if Wi-Fi access is permitted
			try {
				// Without Wi-Fi permission, the throw skips to the empty catch and the UDID field
				// is left out.
				if (!this.appInfo.hasWifiPermission)
					throw new UnsupportedOperationException();
				WifiManager manager = (WifiManager) this.appInfo.context.getSystemService(Context.WIFI_SERVICE);
				String alias = manager.getConnectionInfo().getMacAddress();
				
				// fall back when no MAC address is available
				if (alias == null || alias.length() == 0) {
					alias = Secure.getString(this.appInfo.context.getContentResolver(), Secure.ANDROID_ID);
				}

				alias = Sha1Hasher.sha1Hex(alias);
				params.put("applicationOpenUDID", alias);

			} catch (UnsupportedOperationException error) {
			}
			
			// The ads identifier is sent only if initialization obtained one.
			if (AppMessagesManager.advertisingId != null)
				params.put("adsIdentifier", AppMessagesManager.advertisingId);

		} catch (JSONException e) {
			e.printStackTrace();
			return new JSONObject();
		}

		return params;
	}

}
