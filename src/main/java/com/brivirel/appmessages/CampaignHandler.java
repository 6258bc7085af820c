/*
 * Handles SDK messages on a Looper thread and holds the server calls and campaign selection they
 * rely on. Message 1 starts a StartCheckRunnable on its own thread, guarded by the started flag so
 * only one check runs at a time; messages 2, 3 and 4 queue impression, click and promotion retry
 * tasks on a single worker thread. The check thread loads data through loadServiceInfo and
 * loadData, then repeatedly calls selectCampaign and showCampaign, which read and update counters
 * and shown lists kept by AppMessagesManager.
 */
package com.brivirel.appmessages;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CampaignHandler extends Handler {
	AppMessagesManager manager;
	/**
	 * One thread, so reporting tasks run in the order they were queued and a retrying task holds
	 * up the rest.
	 */
	private ExecutorService workerPool = Executors.newFixedThreadPool(1);
	/**
	 * True while a start check is running; set here under its own lock and cleared by
	 * StartCheckRunnable when it finishes.
	 */
	final AtomicBoolean started = new AtomicBoolean(false);

	public CampaignHandler(Looper looper, AppMessagesManager appMessagesManager) {
		super(looper);
		manager = appMessagesManager;
	}

	@Override public final void handleMessage(Message msg) {

		manager.log("Message: " + msg.what);
		DeviceInfo device = manager.appInfo;
		Bundle extra = msg.getData();
		
		try {
			switch (msg.what) {
			case 1: // app start
				// The check starts only with network available and once waitForInit returns true;
				// otherwise the message is dropped, not retried.
				if (device.isNetworkAvailable() && manager.waitForInit()) {
					boolean passed = false;
					// Test and set happen together under the lock, so two start messages cannot
					// both launch a check.
					synchronized (started) {
						if (started.get() == false) {
							passed = true;
							started.set(true);
						}
					}
					if (passed) {
						manager.log("MSG_APP_START PASSED!");
						new Thread(new StartCheckRunnable(this)).start();
					} else {
						manager.log("MSG_APP_START DECLINE!");
					}
				}
				break;
			case 2: // impression
				workerPool.execute(new AddImpressionRunnable(this, device, extra));
				break;
			case 3: // click
				workerPool.execute(new AddClickRunnable(this, device, extra));
				break;
			case 4: // promotion
				workerPool.execute(new PromotionRetryTask(this, device, extra));
				break;				
			default:
				super.handleMessage(msg);
			}
		} catch (Exception e) {
			// Any exception is logged and swallowed so the Looper thread keeps handling messages.
			manager.log(e.toString());
		}
	}

	/**
	 * Epoch milliseconds do not depend on time zone, so setting GMT on the calendar leaves the
	 * returned value equal to System.currentTimeMillis at the call.
	 */
	private static Long currentTimeMillisGmt() {
		Long timeMillis = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		return calendar.getTimeInMillis();
	}

	/**
	 * Looks up id in the shown-campaigns array, whose entries store the id as a string; an entry
	 * that fails to read is logged and skipped.
	 */
	private boolean containsCampaignId(int id) {
		JSONArray shownIds = manager.getShownCampaigns();
		for (int i = 0; i < shownIds.length(); ++i) {
			try {
				if (Integer.parseInt(shownIds.getJSONObject(i).getString("id")) == id)
					return true;
			} catch (JSONException e) {
				manager.log(e.toString());
			}
		}
		return false;
	}
	
	/**
	 * Filters the campaigns and picks one to show, or returns null. Campaigns in excludeIds, cross
	 * promos whose package is not installed and those outside their date window (dates in seconds,
	 * scaled by 1000 against current milliseconds) are skipped; the rest are sorted into one-time,
	 * every-N-runs and ongoing lists, while event campaigns are passed to manager.setCampaigns
	 * instead of being returned. A random one-time campaign wins first, then an every-N one, then
	 * an ongoing one.
	 */
	CampainHolder selectCampaign(ArrayList<CampainHolder> campains, ArrayList<Integer> excludeIds) {
		ArrayList<CampainHolder> compains_cv_onetime = new ArrayList<CampainHolder>();
		ArrayList<CampainHolder> compains_cv_every = new ArrayList<CampainHolder>();
		ArrayList<CampainHolder> compains_cv_ongoing = new ArrayList<CampainHolder>();
		ArrayList<CampainHolder> compains_event = new ArrayList<CampainHolder>();		
		
		for (final CampainHolder compain : campains) {
			
			//check excludeIds
			if (excludeIds.contains(compain.id))
				continue;			
			
			// check if app is installed for cross promo
			if (compain.campaignType == CampainType.CROSS_PROMO) {
				// An empty or missing package name skips the install check, so the campaign stays
				// eligible.
				if (compain.packageName != null && compain.packageName.length() != 0) {
					if (!manager.appInfo.isPackageInstalled(compain.packageName))
						continue;
				}
			}	
			
			// check period correctness
			if (compain.dateStart * 1000 < currentTimeMillisGmt() && compain.dateEnd * 1000 > currentTimeMillisGmt()) {
				
				// checking update flag and 
				// removing campain from shown campaigns list, 
				// which have flag each_update and was showed for old version of application
				boolean eachUpdateFlag = false;
				// With each_update set, the run and day counters below are read with the flag
				// true, and when compareVersions returns -1 for the version recorded at the last
				// show against the current app version, that show record is removed so one-time
				// selection can pick it again; a recorded version of "0" skips the comparison.
				if (compain.eachUpdate == 1) {
					eachUpdateFlag = true;
					String prevVersion = manager.getShownAppVersion(compain.id);
			    	if (!prevVersion.equals("0") && AppMessagesManager.compareVersions(prevVersion, manager.appInfo.getAppVersion()) == -1){
			    		manager.removeShownCampaign(compain.id);
			    	}
				}

				// Rate campaigns drop out once the user has rated this app version.
				if (compain.campaignType == CampainType.RATE) {
					if (manager.isRatedThisVersion())
						continue;
				}
				
				// A runs value of 0 is raised to 1, so at least one recorded run is needed before
				// the run check below passes.
				if (compain.runs == 0)
					compain.runs = 1;
				
				// Event campaigns already shown are skipped. Without an event update they join the
				// event list while getEventRuns is at most eventNum, e.g. eventNum 2 keeps them
				// for event runs up to 2. An event campaign that is not skipped still passes
				// through the checks below, but the switch has no event case, so it never lands in
				// the returned lists.
				if (compain.visibility == CampainFrequency.CV_EVENT) {
					manager.log("event campaint runs:" + compain.eventNum);
					if (containsCampaignId(compain.id))
						continue;

					if (!manager.hasEventUpdate()) {
						if (manager.getEventRuns() <= compain.eventNum) {
							manager.log("compains_event.add(compain);");
							compains_event.add(compain);	
						}	
						continue;						
					}

					manager.log("isAppUpdatedWithEvents=true");
					if (manager.isEventVersionCurrent()) {
						manager.log("isEventShowedInCurrentAppRevision=true");
						continue;
					}
					// needs at least 3 more runs and 3 more days since the stored event stats
					if (manager.getAppRuns(false) - manager.getEventAppRuns() < 3 || 
							manager.getDaysSinceFirstRun(false) - manager.getEventAppDays() < 3) {
						// Too soon: markEventVersion is called and the campaign stays out of the
						// event list; e.g. 5 runs now against 3 stored gives 2, under 3.
						manager.markEventVersion();
					} else {
						compains_event.add(compain);
					}
				}
				// check date, runs and matching runs exactly
				if (compain.matchRunsExactly == 1) {
					// With match_runs_exactly, a campaign seen while runs and days are still
					// within its limits is recorded as a future campaign; once past them it stays
					// eligible only if it was recorded earlier, so a campaign first met after its
					// limits is skipped.
					if (manager.getAppRuns(eachUpdateFlag) <= compain.runs && manager.getDaysSinceFirstRun(eachUpdateFlag) <= compain.days) {

						manager.addFutureCampaign(compain.id);

					} else if (!manager.isFutureCampaign(compain.id)) {

						continue;
					}
				}

				//check date and runs
				if (compain.days <= manager.getDaysSinceFirstRun(eachUpdateFlag) &&
					compain.runs <= manager.getAppRuns(eachUpdateFlag)) {


					switch (compain.visibility) {
					case CV_ONETIME:

						// One-time campaigns already in the shown list are left out.
						if (!containsCampaignId(compain.id)) {
							compains_cv_onetime.add(compain);
						}
						break;
					case CV_EVERY:
						// Every-N campaigns qualify only on runs that are a multiple of everyRuns,
						// e.g. everyRuns 3 matches runs 3, 6 and 9.
						if (manager.getAppRuns(eachUpdateFlag) % compain.everyRuns == 0) {
							compains_cv_every.add(compain);
						}

						break;
					case CV_ONGOING:

						compains_cv_ongoing.add(compain);
						break;
					}
				}
			}
		}

		manager.log("updateEventList");
		// The event list is handed to the manager on every call, including when it is empty.
		manager.setCampaigns(compains_event);

		CampainHolder result = null;
		// Seeded from the clock; within the chosen tier each campaign is equally likely.
		Random rand = new Random(System.currentTimeMillis());
		if (compains_cv_onetime.size() > 0) {
			result = compains_cv_onetime.get(rand.nextInt(compains_cv_onetime.size()));
		} else if (compains_cv_every.size() > 0) {
			result = compains_cv_every.get(rand.nextInt(compains_cv_every.size()));
		} else if (compains_cv_ongoing.size() > 0) {
			result = compains_cv_ongoing.get(rand.nextInt(compains_cv_ongoing.size()));
		}

		return result;
	}	
	
	/**
	 * Chooses a message for the campaign, loads its image if it has one, and shows it or queues it
	 * for later. Returns false when the campaign promotes another app found in the cached
	 * installed list, when no message matches the locale or English, or when an image message
	 * lacks the only enabled orientation; otherwise true, and the caller stops looking, whether or
	 * not the image loaded.
	 */
	boolean showCampaign(CampainHolder campain) {
		ArrayList<String> cachedStrings = manager.getCachedStrings();	
		AppMessagesConfig userData = manager.config;
		// Proceeds for the app's own key, or for another app's key that is not in the cached
		// installed list.
		if (!(campain.promotionAppSdkKey.equals(userData.appSdkKey) ? false : cachedStrings.contains(campain.promotionAppSdkKey))) {
			manager.log("bestCompain getBestInstance");
			CampainMessage message = null;
			// search for messages by language
			ArrayList<CampainMessage> byLocale = new ArrayList<CampainMessage>();
			ArrayList<CampainMessage> byEn = new ArrayList<CampainMessage>();
			// by locale
			DeviceInfo appInfo = manager.appInfo;
			Locale locale = Locale.getDefault();
			String localeStr;
			// A zh locale whose string contains TW is matched by language code zt; any other
			// locale uses its plain language code.
			if ("zh".equals(locale.getLanguage()) && locale.toString().contains("TW"))
				localeStr = "zt";
			else localeStr = locale.getLanguage();
			// Messages in the device language are preferred; English ones are the fallback, and
			// other languages are ignored.
			for (CampainMessage mess : campain.messages) {
				if (mess.languageCode.equals(localeStr)) {
					byLocale.add(mess);
					continue;
				}
				if ("en".equals(mess.languageCode)) {
					byEn.add(mess);
					continue;
				}
			}
			Random rand = new Random(System.currentTimeMillis());
			if (byLocale.size() > 0) {
				message = byLocale.get(rand.nextInt(byLocale.size()));
			} else if (byEn.size() > 0) {
				message = byEn.get(rand.nextInt(byEn.size()));
			}			

			if (message == null) {
				manager.log("message == nul");
				return false;
			}
			
			if (message.isImage) {
				// With only one orientation enabled, an image message missing that orientation's
				// image is rejected.
				if (userData.isLandscapeEnabled() && message.landscapeImage == null && !userData.isPortraitEnabled())
					return false;
				
				if (userData.isPortraitEnabled() && message.portraitImage == null && !userData.isLandscapeEnabled())
					return false;
			}
			
			AtomicBoolean dataLoadFailed = new AtomicBoolean(false);
			manager.log("message.isImage: " + message.isImage);
			if (message.isImage) {
				// At most one image task is queued; the wait below caps it at 60 seconds.
				ExecutorService pool = Executors.newFixedThreadPool(2);
				boolean orientationHasSet = false;
				if (!dataLoadFailed.get()) {	
					if (message.landscapeImage == null && message.portraitImage == null) {
						dataLoadFailed.set(true);
					} else {
						int orientation = manager.appInfo.getOrientation();
                        // Landscape is chosen when enabled, its image exists and the device is
                        // landscape or no portrait image exists; portrait follows the same rule.
                        // If neither fits, orientationHasSet stays false and the load counts as
                        // failed.
                        if (message.landscapeImage != null && userData.isLandscapeEnabled() && (orientation == Configuration.ORIENTATION_LANDSCAPE || message.portraitImage == null)) {
							orientationHasSet = true;
						    message.isPortrait = false;
						    pool.execute(new LandscapeImageTask(this, message, dataLoadFailed));
                        } else if (message.portraitImage != null && userData.isPortraitEnabled() && (orientation == Configuration.ORIENTATION_PORTRAIT || message.landscapeImage == null)) {
							orientationHasSet = true;
						    message.isPortrait = true;
						    pool.execute(new PortraitImageTask(this, message, dataLoadFailed));
                        }
						try {
                            pool.shutdown();
                            if (!pool.awaitTermination(60000L, TimeUnit.MILLISECONDS) || orientationHasSet == false)
                                dataLoadFailed.set(true);
                        } catch (InterruptedException e) { }
					}
				} 
			}
			manager.log("new Intent();");
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			intent.putExtra("CampainHolder", campain);
			intent.putExtra("CampainMessage", message);
			
			if (!dataLoadFailed.get()) {
				manager.log("show message");
				AppMessagesManager messageManager = manager;
				ShowCampaignRunnable showTask = new ShowCampaignRunnable(this, campain, message);
				messageManager.log("showActivity called ...");
                synchronized (messageManager.activityLock) {
                    Activity activity = messageManager.getCurrentActivity();
					// The message is deferred to pendingTasks when no activity is resumed, the
					// current one is AppMessagesActivity, or forcedShow is off; the shown-record
					// task and the activity start are queued back to back, record first.
					if (activity == null || activity instanceof AppMessagesActivity || !messageManager.forcedShow.get()) {
                        synchronized (messageManager.pendingTasks) {
                            messageManager.log("showActivity: ADD pendingTask");
                            messageManager.pendingTasks.add(showTask);
							messageManager.pendingTasks.add(new StartActivityTask(messageManager, intent));
                        }
                    } else {
                        messageManager.log("showActivity: show message");
                        // The record task runs on its own short-lived thread while the message
                        // activity starts here.
                        ExecutorService showPool = Executors.newFixedThreadPool(1);
                        showPool.submit(showTask);
                        showPool.shutdown();
                        messageManager.startMessageActivity(intent);
                    }
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Fetches history into array: index 1 gets days, index 2 gets runs, and index 0 is set to 1
	 * last as the success flag; on any error, including a non-zero error field or non-integer
	 * values, index 0 stays as it was.
	 */
	public final void loadHistory(int[] array) {		
		try {
			String response = ApiClient.post(manager, manager.buildRequestParams("get_history").toString());
			JSONObject state = new JSONObject(response);
			if (state.getInt("error") != 0)
				throw new JSONException("error = " + state.getInt("error") + ", data: " + response);
			array[1] = (Integer) state.getJSONObject("data").get("days");
			array[2] = (Integer) state.getJSONObject("data").get("runs");
			array[0] = 1;
		} catch (Exception e) {
			manager.log(e.toString());
		}
		return;
	}

	/**
	 * Stores the server's installed list and promotion list in the manager; any failure is logged
	 * and sets dataLoadFailed. The returned object is always new and empty.
	 */
	public final JSONObject loadServiceInfo(AtomicBoolean dataLoadFailed) {
		try {
			String response = ApiClient.post(manager, manager.buildRequestParams("get_service_info").toString());
			JSONObject data = new JSONObject(response);
			if (data.getInt("error") != 0)
				throw new JSONException("error = " + data.getInt("error") + ", data: " + response);
			manager.setCachedStrings(data.getJSONArray("installed_list"));
			manager.setJsonCampaigns(data.getJSONArray("promotion_list"));
		} catch (Exception e) {
			manager.log(e.toString());
			dataLoadFailed.set(true);
		}
		return new JSONObject();
	}	
	
	public final JSONObject loadData(AtomicBoolean dataLoadFailed) {
		
		try {
			String response = ApiClient.post(manager, manager.buildRequestParams("get_data").toString());
			JSONObject data = new JSONObject(response);
			if (data.getInt("error") != 0)
				throw new JSONException("error = " + data.getInt("error") + ", data: " + response);
			// A missing or non-array data field stores an empty settings array and is not a
			// failure.
			try {
				manager.setJsonSettings(data.getJSONArray("data"));
			}catch (JSONException e2) {
				JSONArray arr = new JSONArray();
				manager.setJsonSettings(arr);
			}
		} catch (Exception e) {
			manager.log(e.toString());
			dataLoadFailed.set(true);
		}
		return new JSONObject();
	}
	
	/**
	 * True only when the server reply parses and its error field is 0; network or parse failures
	 * give false.
	 */
	public final boolean addImpression(int compain_id, int instance_id) {		
		JSONObject rootObject = manager.buildRequestParams("add_impression");
		boolean success = false;
		try {
			rootObject.put("compaignID", compain_id);
			rootObject.put("instanceID", instance_id);
			success = new JSONObject(ApiClient.post(manager, rootObject.toString())).getInt("error") == 0;
		} catch (Exception e) {
			manager.log(e.toString());
		}		
		return success;
	}

	/**
	 * Sends the click with storePromotion 1; true when the reply's error field is 0, false on any
	 * exception.
	 */
	public final boolean addClick(int compain_id, int instance_id, String promoKey) {
		JSONObject rootObject = manager.buildRequestParams("add_click");
		boolean success = true;
		try {
			rootObject.put("compaignID", compain_id);
			rootObject.put("instanceID", instance_id);
			rootObject.put("promotion_app_sdk_key", promoKey);
			rootObject.put("storePromotion", 1);

			success = new JSONObject(ApiClient.post(manager, rootObject.toString())).getInt("error") == 0;
		} catch (Exception e) {
			manager.log(e.toString());
			success = false;
		}
		return success;
	}

	/**
	 * list must be a JSON array string; a bad list, network error or non-zero error all return
	 * false without logging.
	 */
	public final boolean addDownload(int compain_id, int instance_id, String promotion_app_sdk_key, String list) {
		JSONObject rootObject = manager.buildRequestParams("add_download");
		boolean success = false;
		try {
			rootObject.put("compaignID", compain_id);
			rootObject.put("instanceID", instance_id);
			rootObject.put("promotion_app_sdk_key", promotion_app_sdk_key);
			rootObject.put("promoList", new JSONArray(list));
			success = new JSONObject(ApiClient.post(manager, rootObject.toString())).getInt("error") == 0;
		} catch (Exception e) {
		}
		return success;
	}	
}
