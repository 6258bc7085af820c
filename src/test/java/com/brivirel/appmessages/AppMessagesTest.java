/*
 * Robolectric tests that drive the app-messages flow end to end against AppRun's stub server,
 * whose request log is a list of JSON bodies. The first test starts the app, waits for the manager
 * to initialise, opens MainActivity, catches the AppMessagesActivity intent it starts, then clicks
 * through the stars dialog. The second test builds message intents by hand. It checks the click
 * report of a text message, and checks that a low star rating diverts to the support dialog
 * without reporting a click. Counts start from a log index taken before each step, so earlier
 * requests do not affect them.
 */
package com.brivirel.appmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivirel.ringtones.activity.MainActivity;
import com.brivirel.ringtones.network.SpiceNetworkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class AppMessagesTest {

    /**
     * Counts requests from index from onward whose body names the method; for example, "add_click"
     * matches "\"method\":\"add_click\"".
     */
    private static long count(List<String> log, int from, String method) {
        return log.stream().skip(from).filter(r -> r.contains("\"method\":\"" + method + "\"")).count();
    }

    @Test
    public void appStartShowsStarsCampaignAndReportsImpressionAndClick() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> log = AppRun.prepare(app, SpiceNetworkService.class);
        // RingtonesApp.onCreate made the manager; its start loads the history into SecureStorage
        AppMessagesManager manager = AppMessagesManager.getInstance();
        // Waits up to 20 s for initialisation, by which time the history request must have been
        // sent.
        assertTrue(AppRun.idleUntil(manager.initiated::get, 20000));
        assertTrue(log.stream().anyMatch(r -> r.contains("\"method\":\"get_history\"")));
        // runs is captured before MainActivity starts, so exactly one more run is expected
        // afterwards.
        int runs = manager.getAppRuns(false), from = log.size();

        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] shown = new Intent[1];
        // Each poll drains one started activity and keeps the AppMessagesActivity intent in
        // shown[0], because later polls return other intents or null. Polling stops once that
        // intent is held and an impression was reported.
        assertTrue(AppRun.idleUntil(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && AppMessagesActivity.class.getName().equals(next.getComponent().getClassName())) shown[0] = next;
            return shown[0] != null && count(log, from, "add_impression") >= 1;
        }, 30000));
        assertTrue(count(log, from, "get_data") >= 1 && count(log, from, "get_service_info") >= 1);
        // The impression must name campaign 1 and message 11, the stub server's stars campaign.
        assertTrue(log.stream().anyMatch(r -> r.contains("\"add_impression\"") && r.contains("\"compaignID\":1,\"instanceID\":11")));
        assertEquals(runs + 1, (int) manager.getAppRuns(false));
        // Showing campaign 1 records the current app version against it.
        assertEquals("1.0.0", manager.getShownAppVersion(1));

        Robolectric.buildActivity(AppMessagesActivity.class, shown[0]).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the app?", shadowOf(dialog).getTitle().toString());
        assertEquals("Rate us on the store.", ((TextView) dialog.findViewById(AppMessagesIds.appmessages_starts_message)).getText().toString());
        // The bar starts at 4 stars, the campaign default, so the positive click takes the store
        // path.
        assertEquals(4f, ((RatingBar) dialog.findViewById(AppMessagesIds.appmessages_starts_rating)).getRating(), 0f);
        assertFalse(manager.isRatedThisVersion());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(app).getNextStartedActivity();
        // 4 is not below 4, so the message's store URL opens instead of the support dialog.
        assertEquals("market://details?id=com.ringtonesapp", store.getDataString());
        assertTrue(AppRun.idleUntil(() -> count(log, from, "add_click") >= 1, 20000));
        // The positive click also leaves this version marked as rated.
        assertTrue(manager.isRatedThisVersion());
    }

    /**
     * Builds an intent with the two extras AppMessagesActivity requires; SIMPLIFIED means no "no
     * thanks" button, and the default is 5 stars.
     */
    private static Intent message(CampainType type, DialogStyle mode) {
        CampainHolder campaign = new CampainHolder();
        campaign.id = 5;
        campaign.promotionAppSdkKey = "OTHER_APP_KEY";
        campaign.visibility = CampainFrequency.CV_ONGOING;
        campaign.campaignType = type;
        campaign.mode = mode;
        campaign.sort = DialogLayout.SIMPLIFIED;
        campaign.defaultStarsCount = 5;
        CampainMessage message = new CampainMessage();
        message.id = 51;
        message.title = "New game";
        message.text = "Try our puzzle game.";
        message.actionButtonLabel = "Get it";
        message.closeButtonLabel = "Close";
        message.rightButtonUrl = "market://details?id=com.example.puzzle";
        return new Intent().putExtra("CampainHolder", campaign).putExtra("CampainMessage", message);
    }

    @Test
    public void textMessageReportsClickAndLowRatingAsksForSupport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> log = AppRun.prepare(app, SpiceNetworkService.class);
        AppMessagesManager manager = AppMessagesManager.getInstance();
        assertTrue(AppRun.idleUntil(manager.initiated::get, 20000));
        int from = log.size();

        // A CROSS_PROMO campaign in CLASSIC mode goes to the plain text dialog.
        Robolectric.buildActivity(AppMessagesActivity.class, message(CampainType.CROSS_PROMO, DialogStyle.CLASSIC)).setup();
        AlertDialog text = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("New game", shadowOf(text).getTitle().toString());
        assertEquals("Try our puzzle game.", shadowOf(text).getMessage().toString());
        text.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.puzzle", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(AppRun.idleUntil(() -> count(log, from, "add_click") == 1, 20000));
        // The click report must carry the campaign id, the message id and the promotion key of the
        // campaign that was clicked.
        assertTrue(log.stream().anyMatch(r -> r.contains("\"add_click\"") && r.contains("\"compaignID\":5,\"instanceID\":51,\"promotion_app_sdk_key\":\"OTHER_APP_KEY\"")));
        assertFalse(manager.isRatedThisVersion());

        Robolectric.buildActivity(AppMessagesActivity.class, message(CampainType.RATE, DialogStyle.STARTS)).setup();
        AlertDialog rate = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(AppMessagesIds.appmessages_starts_rating)).setRating(2);
        rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog support = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The support dialog is a new dialog, not the rate dialog reused.
        assertTrue(support != rate && support.isShowing());
        assertEquals(app.getString(StringIds.support_dialog_message), shadowOf(support).getMessage().toString());
        assertTrue(manager.isRatedThisVersion());
        // Idles for half a second and ignores the result, giving any stray click request time to
        // show up before counting.
        AppRun.idleUntil(() -> false, 500);
        assertEquals(1, count(log, from, "add_click"));
        // The low-rating path started no activity: neither a store page nor a mail app.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
