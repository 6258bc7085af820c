/*
 * Background thread that asks the server for a tracking URL and then pings that URL. run builds
 * the manager's standard request for the get_adjust_url action and adds the SDK key, campaign and
 * ad type. It posts the request through ApiClient and passes the reply's data string to
 * ApiClient.pingAdjust, but only when the reply's error field is 0. Every failure, including an
 * OutOfMemoryError (which first requests a GC), is logged through the manager and never rethrown.
 */
package com.brivirel.appmessages;

import java.net.URLEncoder;

import org.json.JSONObject;

final class AdjustUrlThread extends Thread
{
	final AppMessagesManager manager;
    
	final String sdkKey;
	final String campaign;
    final String adsType;
	
	AdjustUrlThread(AppMessagesManager manager, String sdkKey, String campaign, String adsType) {
		this.manager = manager;
		this.sdkKey = sdkKey;
		this.campaign = campaign;
		this.adsType = adsType;
	}
	
    @Override
    public final void run()
    {
    	try {
	        JSONObject json_send = manager.buildRequestParams("get_adjust_url");
	        json_send.put("promotion_app_sdk_key", sdkKey);
	        // Campaign and ad type are URL-encoded before they go into the JSON, so the server
	        // receives them already percent-encoded.
	        json_send.put("adjustCampaign", URLEncoder.encode(campaign, "UTF-8"));
	        json_send.put("adjustAdsType", URLEncoder.encode(adsType, "UTF-8"));
	        
	        JSONObject json = new JSONObject(ApiClient.post(manager, json_send.toString()));
			if(json.getInt("error") == 0)
			{
				String url = json.getString("data");
				ApiClient.pingAdjust(manager, url);
			}
    	}
    	catch (OutOfMemoryError e)
    	{
    		System.gc();
    		manager.log(e.toString());
    	}
        catch (Exception e)
    	{
    		manager.log(e.toString());
    	}
    }
}
