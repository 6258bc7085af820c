/*
 * Calls AttributionListener directly with two Adjust attributions, first a named campaign and then
 * an empty one, and checks what the app sends to the promo service for each. The log length is
 * recorded before acting, so only later requests are counted. The test waits for each tracking
 * ping in turn, then parses the JSON bodies of the two get_adjust_url requests to see how each
 * attribution was labelled.
 */
package com.brivirel.ringtones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.AdjustAttribution;
import com.brivirel.ringtones.network.SpiceNetworkService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {

    @Test
    public void campaignOrOrganicIsSentAndTrackingUrlPinged() throws Exception {
        RingtonesApp app = (RingtonesApp) RuntimeEnvironment.getApplication();
        List<String> log = AppRun.prepare(app, SpiceNetworkService.class);
        int from = log.size();
        AttributionListener listener = new AttributionListener(app);

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.campaign = "spring sale";
        listener.onAttributionChanged(attribution);
        assertTrue(AppRun.idleUntil(() -> pings(log, from) == 1, 20000));
        // The same attribution object is reused with an empty campaign to reach the organic
        // branch, which must send Organic and org.
        attribution.campaign = "";
        listener.onAttributionChanged(attribution);
        assertTrue(AppRun.idleUntil(() -> pings(log, from) == 2, 20000));

        List<String> asked = log.stream().skip(from).filter(r -> r.contains("\"get_adjust_url\"")).toList();
        assertEquals(2, asked.size());
        // Each matching entry is read from its first brace onward as the JSON body; the text
        // before that is the request line.
        JSONObject campaign = new JSONObject(asked.get(0).substring(asked.get(0).indexOf('{')));
        JSONObject organic = new JSONObject(asked.get(1).substring(asked.get(1).indexOf('{')));
        // The space in the campaign name arrives form-encoded as a plus sign.
        assertEquals("spring+sale", campaign.getString("adjustCampaign"));
        assertEquals("ams", campaign.getString("adjustAdsType"));
        assertEquals("YOUR_APP_SDK_KEY", campaign.getString("promotion_app_sdk_key"));
        assertEquals("Organic", organic.getString("adjustCampaign"));
        assertEquals("org", organic.getString("adjustAdsType"));
    }

    /**
     * Counts tracking GETs logged at or after index from, so pings from setup or earlier tests are
     * ignored.
     */
    private static long pings(List<String> log, int from) {
        return log.stream().skip(from).filter(r -> r.startsWith("GET api.promo-service.example /track ")).count();
    }
}
