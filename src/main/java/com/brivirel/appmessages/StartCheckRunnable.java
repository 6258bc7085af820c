/*
 * Runs one campaign check on a background thread started by CampaignHandler for message 1. It
 * loads state and data in parallel, and if both succeed it counts the run, reports promotions for
 * installed apps one at a time through message 4, parses the campaign settings into CampainHolder
 * objects and then tries campaigns until one is shown or none is left. The handler's started flag
 * is cleared at the end so the next start message may launch another check.
 */
package com.brivirel.appmessages;

import android.content.res.Configuration;
import android.os.Message;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class StartCheckRunnable implements Runnable {
    final CampaignHandler handler;
    
    StartCheckRunnable(CampaignHandler handler){
        this.handler = handler;
    }

    @Override
    public final void run() {
        checkCampaigns();
        // The flag is reset only after checkCampaigns returns, so start messages arriving during
        // the check are declined.
        synchronized (handler.started) {
            handler.started.set(false);
        }
    }

    private void checkCampaigns() {        
        boolean poolDone = false;
        // Shared by both load tasks; either may set it to mark the data unusable.
        final AtomicBoolean dataLoadFailed = new AtomicBoolean(false);       
        ExecutorService pool = Executors.newFixedThreadPool(2);
        pool.submit(new StateUpdateTask(handler, dataLoadFailed));
        pool.submit(new DataLoadTask(handler, dataLoadFailed));
        
        // waiting for tasks to complete
        try {
            handler.manager.log("pool start");
            pool.shutdown();
            // Success needs both tasks to finish within 21 seconds with no failure flagged; an
            // interrupt leaves poolDone false.
            poolDone = pool.awaitTermination(21000L, TimeUnit.MILLISECONDS) && !dataLoadFailed.get(); 
            handler.manager.log("pool end");
        } catch (InterruptedException e) { }
        
        handler.manager.log("allDone: " + poolDone);
        if (poolDone) {
            handler.manager.preventNextOpenApp.set(true);
            // The run counter is incremented only after a successful load.
            handler.manager.incrementRuns();
            JSONArray array = handler.manager.getJsonSettings();
            // An empty settings array ends the check with nothing shown or reported.
            if (array.length() != 0) {
                // report promoted apps found in the installed list
                ArrayList<String> cachedStrings = handler.manager.getCachedStrings();
                // Each pass takes the first promotion whose key is in the cached installed list,
                // sends one message for it and removes its entries from the stored list, so the
                // loop ends once no listed key matches.
                while (true) {
                    JSONArray list = handler.manager.getJsonCampaigns();
                    String promotion_app_sdk_key = "";
                    int promotion_key = -1;
                    for (int i = 0; i < list.length(); i++) {
                        try {
                            promotion_app_sdk_key = list.getJSONObject(i).getString("promotion_app_sdk_key");
                            if (cachedStrings.contains(promotion_app_sdk_key))
                                promotion_key = i;
                            else
                                continue;

                            break;
                        } catch (JSONException e2) {
                            promotion_key = -1;
                            continue;
                        }
                    }                   

                    if (promotion_key < 0)
                        break;

                    JSONArray newList = new JSONArray();
                    Message msg = new Message();
                    msg.what = 4;
                    // Entries sharing the matched key are dropped from newList; when several share
                    // it, the last one's ids are the ones sent. E.g. list [A1, B, A2] with A
                    // installed sends A2's ids with promoList [B], and the next pass finds no
                    // match if B is not installed.
                    for(int i = 0; i < list.length(); i++) {
                        try {
                            if (promotion_app_sdk_key.equals(list.getJSONObject(i).getString("promotion_app_sdk_key"))) {
                                msg.getData().putInt("compaignID", list.getJSONObject(i).getInt("compaignID"));
                                msg.getData().putInt("instanceID", list.getJSONObject(i).getInt("instanceID"));
                                msg.getData().putString("promotion_app_sdk_key", list.getJSONObject(i).getString("promotion_app_sdk_key"));
                            } else {
                                newList.put(list.getJSONObject(i));
                            }
                        } catch (JSONException e) {
                        }
                    }
                    
                    // The remaining list goes along as promoList and is also stored, so the next
                    // pass scans only it.
                    msg.getData().putString("promoList", newList.toString());
                    handler.sendMessage(msg);
                    handler.manager.setJsonCampaigns(newList);
                }

                handler.manager.log("Cheack orientation");
                AppMessagesConfig config = handler.manager.config;
                int orientation = handler.manager.appInfo.getOrientation();
                // No campaign is shown while the device is in an orientation the config disables;
                // promotion messages above were already sent.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && !config.isLandscapeEnabled() || orientation == Configuration.ORIENTATION_PORTRAIT && !config.isPortraitEnabled())
                    return;

                handler.manager.log("Cheack orientation ok");
                
                ArrayList<CampainHolder> compains = new ArrayList<CampainHolder>();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        // A campaign with any missing required field is logged and dropped whole,
                        // since it is added only after all fields parse.
                        JSONObject campain = array.getJSONObject(i);
                        CampainHolder holder = new CampainHolder();
                        holder.id = campain.getInt("id");
                        holder.days = campain.getInt("days");
                        holder.runs = campain.getInt("runs");
                        holder.dateStart = campain.getLong("date_start");
                        holder.dateEnd = campain.getLong("date_end");
                        holder.promotionAppSdkKey = campain.getString("promotion_app_sdk_key");                        
                        String visibility = campain.getString("visibility");
                        // A visibility starting with the CV_EVERY text carries the run interval
                        // after it, e.g. that text followed by 4 gives everyRuns 4, qualifying on
                        // runs divisible by 4.
                        if (visibility != null && visibility.startsWith(CampainFrequency.CV_EVERY.toString())) {
                            holder.everyRuns = Integer.parseInt(visibility.substring(CampainFrequency.CV_EVERY.toString().length()));
                            holder.visibility = CampainFrequency.CV_EVERY;
                        } else {
                            // Other values map through CampainFrequency.fromString; only event
                            // campaigns need event_num.
                            holder.visibility = CampainFrequency.fromString(visibility);
                            if (holder.visibility == CampainFrequency.CV_EVENT)
                                holder.eventNum = campain.getInt("event_num");
                        }
                        holder.campaignType = CampainType.fromString(campain.getString("campaign_type"));

                        if (holder.campaignType == CampainType.CROSS_PROMO) {
                            // packageName is optional and read only for cross promos;
                            // selectCampaign skips the install check when it is empty.
                            holder.packageName = campain.optString("packageName");
                        }
                        
                        // Optional fields: mode and sort parse from possibly empty strings, and
                        // defaultStarsCount falls back to 5.
                        holder.mode = DialogStyle.fromString(campain.optString("mode"));
                        holder.sort = DialogLayout.fromString(campain.optString("sort"));
						holder.defaultStarsCount = campain.optInt("defaultStarsCount", 5);
                        holder.orientationPortrait = campain.getInt("orientation_portrait");
                        holder.orientationLandscape = campain.getInt("orientation_landscape");
                        holder.matchRunsExactly = campain.getInt("match_runs_exactly");
                        holder.eachUpdate = campain.getInt("each_update");
                        JSONArray instances = campain.getJSONArray("instances");
                        for (int i2 = 0; i2 < instances.length(); i2++) {
                            JSONObject instance = instances.getJSONObject(i2);
                            CampainMessage message = new CampainMessage();
                            message.id = instance.getInt("id");                            
                            message.title = instance.getString("title");
                            message.text = instance.getString("text");
                            message.closeButtonLabel = instance.getString("close_button_label");
                            message.actionButtonLabel = instance.getString("action_button_label");
                            message.languageCode = instance.getString("language_code");
                            message.rightButtonUrl = instance.getString("campaign_right_button_url");
                            JSONObject img_holder = instance.optJSONObject("PORTRAIT");
                            JSONObject img_horizontal_holder = instance.optJSONObject("LANDSCAPE");

                            // An instance with a portrait or landscape object is an image message;
                            // it is kept only when AppMessagesManager.isAmazon is true, with each
                            // present image's orientation, mime type and URL copied, while
                            // text-only instances are always kept.
                            if (img_holder != null || img_horizontal_holder != null) {
                                if (AppMessagesManager.isAmazon) {
                                    if (instance.optJSONObject("PORTRAIT") != null) {
                                        CampainImageHolder h = new CampainImageHolder();
                                        h.orientation = instance.getJSONObject("PORTRAIT").getString("orientation");
                                        h.mimeType = instance.getJSONObject("PORTRAIT").getString("mime_type");
                                        h.imageUrl = instance.getJSONObject("PORTRAIT").getString("image_url");
                                        message.portraitImage = h;
                                    }

                                    if (instance.optJSONObject("LANDSCAPE") != null) {
                                        CampainImageHolder h = new CampainImageHolder();
                                        h.orientation = instance.getJSONObject("LANDSCAPE").getString("orientation");
                                        h.mimeType = instance.getJSONObject("LANDSCAPE").getString("mime_type");
                                        h.imageUrl = instance.getJSONObject("LANDSCAPE").getString("image_url");
                                        message.landscapeImage = h;
                                    }                               
                                    message.isImage = true;
                                } else {
                                    // image messages are skipped here
                                    continue;
                                }
                            }
                            
                            holder.messages.add(message);
                        }
                        // A campaign is added even if all its instances were skipped; showCampaign
                        // then finds no message and returns false.
                        compains.add(holder);
                    } catch (JSONException e) {
                        handler.manager.log(e.toString());
                    }
                }

                handler.manager.log("AppRuns: " + handler.manager.getAppRuns(false) + ", Days: "
                        + handler.manager.getDaysSinceFirstRun(false));
                
                // Each campaign that fails to show is excluded and selection runs again, so the
                // loop makes at most one attempt per campaign and stops at the first success or
                // when selectCampaign returns null.
                ArrayList<Integer> excludeIds = new ArrayList<>();
                while (true) {
                    CampainHolder holder = handler.selectCampaign(compains, excludeIds);
                    if (holder != null) {
                        if (!handler.showCampaign(holder)) {
                            excludeIds.add(holder.id);
                            continue;
                        }
                    }
                    break;
                }
            }
        }
    }

}
