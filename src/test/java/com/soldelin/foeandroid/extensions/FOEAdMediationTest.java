/*
 * Drives rewarded ads as the game does and reads back the game's callbacks through a GameLog.Tail,
 * plus the revenue and analytics entries logged under the Singular and Analytics tags.
 * MaxRewardedAd.setNextAd queues the ad the next load returns. After that, initSDK loads the ad,
 * and showRewardedVideo opens, rewards and closes it and reports its revenue. The static SDK
 * singleton and user id are reset after each test.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.applovin.mediation.ads.MaxRewardedAd;
import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.GameLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;

/** Rewarded ads through AppLovin MAX, as the game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class FOEAdMediationTest {
    /**
     * Availability callbacks exactly as the game receives them, reused across the expected
     * sequences.
     */
    private static final String AVAILABLE = "rewardedVideoHasChangedAvailability(true)";
    private static final String UNAVAILABLE = "rewardedVideoHasChangedAvailability(false)";

    private GameLog.Tail game;

    /**
     * Returns the newest message under the tag; get() throws when the tag has no entries, which
     * fails the test.
     */
    private static String lastLog(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().reduce((a, b) -> b).get().msg;
    }

    @Before
    public void launch() {
        Host.launch();
        // Made after the launch, so the first next() leaves out start-up lines.
        game = new GameLog.Tail();
    }

    @After
    public void forgetTheSdk() {
        // Clearing the private singleton makes the next test's initSDK start afresh instead of
        // finding this test's SDK.
        Host.setStatic(FOEAdMediation.class, "singleton", null);
        FOEAdMediation.setUserID("");
    }

    @Test
    public void aLoadedAdIsShownRewardedAndPaidForThenTheSdkRelaunches() {
        FOEAdMediation.setUserID("user-7");
        FOEAdMediation.setConsent(true);
        MaxRewardedAd.setNextAd("UnityAds", 0.012, "coins", 50);
        // This first init reports false and the second init below reports true, both with argument
        // true, so the reported flag follows the earlier setup rather than the argument.
        FOEAdMediation.initSDK(true);
        assertEquals(List.of("initializationCompleted(false)", AVAILABLE), game.next());

        FOEAdMediation.showRewardedVideo("tavern");
        // Only one ad was queued, so availability stays false after the show: it is reported once
        // before the close and once after.
        assertEquals(List.of("rewardedVideoDidOpen()", "didReceiveRewardForPlacement(tavern, coins, 50)", UNAVAILABLE,
                "rewardedVideoDidClose()", UNAVAILABLE), game.next());
        // Revenue 0.012 and network UnityAds are the values queued by setNextAd, and the placement
        // is the one passed to showRewardedVideo.
        assertEquals("adRevenue({platform=AppLovinMax, currency=USD, revenue=0.012, adUnitId=YOUR_REWARDED_AD_UNIT_ID, "
                + "adUnitName=Bidding, impressionId=AuctionID, networkName=UnityAds, adPlacementName=tavern, adType=REWARDED})",
                lastLog("Singular"));
        assertEquals("logEvent(ad_impression, {ad_format=REWARDED, ad_source=UnityAds, ad_platform=appLovin, "
                + "ad_unit_name=YOUR_REWARDED_AD_UNIT_ID, currency=USD, value=0.012})", lastLog("Analytics"));

        FOEAdMediation.showMediationDebugger();
        assertEquals("showMediationDebugger(): no ad networks to show", lastLog("AppLovin"));
        FOEAdMediation.initSDK(true);
        assertEquals(List.of("initializationCompleted(true)", UNAVAILABLE), game.next());
        assertEquals("setUserIdentifier(user-7)", ShadowLog.getLogsForTag("AppLovin").stream()
                .filter(l -> l.msg.startsWith("setUserIdentifier")).findFirst().get().msg);
    }

    @Test
    public void withoutALoadedAdAShowFailsAndTheLoadIsRetried() {
        // Before initSDK there is nothing to show, and the game hears nothing at all, not even an
        // error.
        FOEAdMediation.showRewardedVideo("tavern");
        assertEquals(List.of(), game.next());

        FOEAdMediation.initSDK(false);
        assertEquals(List.of("initializationCompleted(false)", UNAVAILABLE), game.next());
        FOEAdMediation.showRewardedVideo("tavern");
        // After init, the same call reports a failure to the game instead of staying silent.
        assertEquals(List.of("rewardedVideoDidFailToShowWithError(-1, Rewarded ad not ready)"), game.next());

        // Advancing the main looper two seconds runs the reload that was scheduled after the
        // failed show; with no ad queued it reports unavailability again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(List.of(UNAVAILABLE), game.next());
    }
}
