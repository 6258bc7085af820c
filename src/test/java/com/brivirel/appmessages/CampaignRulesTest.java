/*
 * Robolectric tests of the manager's campaign rules and storage. Selection is driven through
 * manager.handler.selectCampaign with hand-built campaigns whose dates cover the current hour.
 * setUp writes fixed counters into SecureStorage: 5 runs over about 10 days in all, and 2 runs
 * over about 1 day for version 1.0.0, so each threshold can be checked against known numbers.
 * Later tests check that storage is encrypted and restored from its external copy, how the UDID is
 * built without a MAC address, and when resuming an activity starts a new session.
 */
package com.brivirel.appmessages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.brivirel.ringtones.network.SpiceNetworkService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.AppRun;

@RunWith(RobolectricTestRunner.class)
public class CampaignRulesTest {

    private static final long DAY = 86_400_000L;
    /**
     * Taken once per test instance; every campaign date and stored first-run time is relative to
     * it.
     */
    private final long now = System.currentTimeMillis();
    private Application app;
    private List<String> log;
    private AppMessagesManager manager;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        log = AppRun.prepare(app, SpiceNetworkService.class);
        manager = AppMessagesManager.getInstance();
        assertTrue(AppRun.idleUntil(manager.initiated::get, 20000));
        // 5 runs over 10 days in all; 2 runs over 1 day of this version (1.0.0)
        put("appRuns", "5");
        // The extra hour puts the first run just over 10 days ago, so a 10-day requirement is met.
        put("firstTime", String.valueOf(now - 10 * DAY - 3_600_000L));
        put("appRuns1.0.0", "2");
        put("firstTime1.0.0", String.valueOf(now - DAY - 3_600_000L));
    }

    private void put(String key, String value) {
        manager.storage.putValue(key, value);
    }

    private CampainHolder campaign(int id, CampainFrequency visibility, int runs, int days) {
        CampainHolder c = new CampainHolder();
        c.id = id;
        c.visibility = visibility;
        c.runs = runs;
        c.days = days;
        // Dates are in seconds, one hour either side of now, so a campaign is live unless a test
        // moves a bound.
        c.dateStart = now / 1000 - 3600;
        c.dateEnd = now / 1000 + 3600;
        c.campaignType = CampainType.IN_APP_PURCHASE;
        return c;
    }

    /**
     * excluded becomes a one-element list, or an empty one when null; the result is the chosen
     * campaign's id, or null.
     */
    private Integer select(Integer excluded, CampainHolder... campaigns) {
        CampainHolder c = manager.handler.selectCampaign(new ArrayList<>(Arrays.asList(campaigns)),
                new ArrayList<>(excluded == null ? List.of() : List.of(excluded)));
        return c == null ? null : c.id;
    }

    @Test
    public void campaignNeedsItsDatesRunsAndDays() {
        CampainHolder ended = campaign(1, CampainFrequency.CV_ONGOING, 1, 0);
        ended.dateEnd = now / 1000 - 60;
        CampainHolder notStarted = campaign(2, CampainFrequency.CV_ONGOING, 1, 0);
        notStarted.dateStart = now / 1000 + 60;
        CampainHolder moreRuns = campaign(3, CampainFrequency.CV_ONGOING, 6, 0);
        CampainHolder moreDays = campaign(4, CampainFrequency.CV_ONGOING, 1, 11);
        CampainHolder due = campaign(5, CampainFrequency.CV_ONGOING, 5, 10);
        // Only campaign 5 qualifies: one has ended, one has not started, 6 runs is more than 5,
        // and 11 days is more than 10, while 5 runs and 10 days are met exactly.
        assertEquals(Integer.valueOf(5), select(null, ended, notStarted, moreRuns, moreDays, due));
        assertNull(select(null, ended, notStarted, moreRuns, moreDays));
    }

    @Test
    public void oneTimeBeatsEveryBeatsOngoingAndRatedVersionSkipsRate() {
        CampainHolder ongoing = campaign(1, CampainFrequency.CV_ONGOING, 1, 0);
        CampainHolder every = campaign(2, CampainFrequency.CV_EVERY, 1, 0);
        every.everyRuns = 5;
        CampainHolder oneTime = campaign(3, CampainFrequency.CV_ONETIME, 1, 0);
        // When all three are eligible, one-time wins over every, and every wins over ongoing.
        assertEquals(Integer.valueOf(3), select(null, ongoing, every, oneTime));
        manager.markCampaignShown(3);
        // Once the one-time campaign was shown it drops out, and the every-5-runs campaign is due
        // at 5 runs.
        assertEquals(Integer.valueOf(2), select(null, ongoing, every, oneTime));
        put("appRuns", "6");
        // At 6 runs the every-5 campaign is not due, which leaves the ongoing one.
        assertEquals(Integer.valueOf(1), select(null, ongoing, every, oneTime));
        assertNull(select(1, ongoing, every, oneTime));

        CampainHolder rate = campaign(4, CampainFrequency.CV_ONGOING, 1, 0);
        rate.campaignType = CampainType.RATE;
        assertEquals(Integer.valueOf(4), select(null, rate));
        manager.markRated();
        // After markRated, RATE campaigns are skipped for this version.
        assertNull(select(null, rate));
    }

    @Test
    public void eachUpdateCountsThisVersionAndShowsAgainAfterUpdate() {
        // Both campaigns are recorded as shown under version 0.9.
        put("showedCompains", "[{\"id\":1,\"AppVer\":\"0.9\"},{\"id\":2,\"AppVer\":\"0.9\"}]");
        CampainHolder plain = campaign(1, CampainFrequency.CV_ONETIME, 2, 1);
        CampainHolder eachUpdate = campaign(2, CampainFrequency.CV_ONETIME, 3, 1);
        eachUpdate.eachUpdate = 1;
        // this version has 2 runs, though there are 5 in all
        assertNull(select(null, plain, eachUpdate));
        eachUpdate.runs = 2;
        // With 2 runs required it qualifies, because its earlier showing was under another
        // version.
        assertEquals(Integer.valueOf(2), select(null, plain, eachUpdate));
        // Selection rewrites the shown record for campaign 2 only.
        assertEquals("0", manager.getShownAppVersion(2));
        assertEquals("0.9", manager.getShownAppVersion(1));
        eachUpdate.days = 2;
        // 2 days exceeds this version's roughly one day, so nothing is selected.
        assertNull(select(null, eachUpdate));
    }

    @Test
    public void runsExactlyNeedsCampaignSeenBeforeItsRun() {
        CampainHolder passed = campaign(1, CampainFrequency.CV_ONGOING, 4, 0);
        passed.matchRunsExactly = 1;
        CampainHolder exact = campaign(2, CampainFrequency.CV_ONGOING, 5, 10);
        exact.matchRunsExactly = 1;
        // Run 4 has already passed at 5 runs, so an exact-runs campaign for it is skipped.
        assertNull(select(null, passed));
        // Runs and days both match exactly, and selecting the campaign marks it as a future
        // campaign.
        assertEquals(Integer.valueOf(2), select(null, exact));
        assertTrue(manager.isFutureCampaign(2));
        put("appRuns", "9");
        // Once marked, the campaign is still selected after the run count moves on to 9.
        assertEquals(Integer.valueOf(2), select(null, exact));
    }

    @Test
    public void secureStorageKeepsValuesEncryptedAndRestoresFromItsCopy() throws Exception {
        put("appRuns", "7");
        manager.storage.save();
        // The first file under .android/.secure in the files directory is the primary store.
        File primary = new File(app.getFilesDir(), ".android/.secure").listFiles()[0];
        // Reading the bytes as ISO-8859-1 lets any byte decode, so the key name must not appear in
        // plain text.
        assertFalse(new String(Files.readAllBytes(primary.toPath()), StandardCharsets.ISO_8859_1).contains("appRuns"));
        int requests = log.size();
        // A fresh SecureStorage reads back the saved value.
        assertEquals("7", new SecureStorage(manager, manager.handler).getValue("appRuns", null));
        assertTrue(primary.delete());
        // the copy on external storage stands in for the lost file, without asking the server
        assertEquals("7", new SecureStorage(manager, manager.handler).getValue("appRuns", null));
        assertTrue(primary.isFile());
        // Restoring from the copy added no requests to the log.
        assertEquals(requests, log.size());
    }

    @Test
    public void withoutMacAddressTheUdidIsTheHashedDeviceId() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress(null);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // With no MAC address, applicationOpenUDID is the SHA-1 hex of the device's ANDROID_ID.
        assertEquals(Sha1Hasher.sha1Hex("9774d56d682e549c"), manager.buildRequestParams("get_data").getString("applicationOpenUDID"));
    }

    @Test
    public void resumeWithinCacheTimeContinuesSessionAndLaterOneStartsAgain() throws Exception {
        int from = log.size();
        ActivityController<TrackedActivity> screen = Robolectric.buildActivity(TrackedActivity.class).setup();
        // Waits until exactly one get_data was sent and the handler is no longer started.
        assertTrue(AppRun.idleUntil(() -> starts(from) == 1 && !manager.handler.started.get(), 20000));
        screen.pause().resume();
        AppRun.idleUntil(() -> false, 500);
        // A quick pause and resume stays in the same session, so there is still one start.
        assertEquals(1, starts(from));
        screen.pause();
        // Six minutes on the shadow clock takes the next resume past the cache time, so a second
        // session starts.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        screen.resume();
        assertTrue(AppRun.idleUntil(() -> starts(from) == 2 && !manager.handler.started.get(), 20000));
    }

    /**
     * Each get_data request counts as one session start after index from.
     */
    private long starts(int from) {
        return log.stream().skip(from).filter(r -> r.contains("\"method\":\"get_data\"")).count();
    }
}
