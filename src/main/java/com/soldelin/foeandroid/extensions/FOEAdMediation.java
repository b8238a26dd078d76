/*
 * Bridges AppLovin MAX rewarded video ads to native game code. Static entry points called from the
 * native side run their work on the UI thread. One shared instance holds the rewarded ad, receives
 * its SDK callbacks and forwards them through native methods. initSDK must run first: it creates
 * the instance, sets consent and initializes the SDK, and only its completion callback starts the
 * first ad load. A later initSDK call reuses the instance and reports the current availability
 * instead of initializing again. Each paid impression is also reported to Singular and Firebase.
 */
package com.soldelin.foeandroid.extensions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;
import com.soldelin.foeandroid.extensions.videoads.VideoAdConfiguration;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;

@SuppressWarnings("Convert2Lambda")
public class FOEAdMediation implements MaxRewardedAdListener, MaxAdRevenueListener {

    private static final int AD_NOT_READY_ERROR_CODE = -1;
    /**
     * Caps the exponent of the retry delay, so load retries wait at most 2^6 = 64 seconds.
     */
    private static final int MAX_RETRY_EXPONENT = 6;

    /**
     * Created by the first initSDK call and kept afterwards; while it is null, showRewardedVideo
     * does nothing.
     */
    private static FOEAdMediation singleton;
    /**
     * Read only inside initSDK, so setUserID must be called before it for the id to reach the SDK
     * settings.
     */
    private static String s_userId = "";

    private MaxRewardedAd rewardedAd = null;
    /**
     * Counts consecutive failed loads and drives the backoff delay; a successful load resets it to
     * zero.
     */
    private int retryAttempt = 0;
    /**
     * Retries are posted to the main thread, where the ad was created during initSDK.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    // Public functions

    public static void setUserID(String userId) {
        s_userId = userId;
    }

    public static void setConsent(boolean hasConsent) {
        // Applies consent right away, without the do-not-sell flag that initSDK also sets.
        AppLovinPrivacySettings.setHasUserConsent(hasConsent, Cocos2dxHelper.getActivity());
    }

    public static void initSDK(boolean hasConsent) {
        final Activity activity = Cocos2dxHelper.getActivity();

        activity.runOnUiThread(() -> {
            final AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
            // Set before the relaunch check, so a changed user id is applied on every call.
            sdk.getSettings().setUserIdentifier(s_userId);

            // Handle relaunch
            if (singleton != null) {
                // Does nothing if an ad already exists, so this starts a load only when the first
                // SDK initialization had not yet created one.
                singleton.startLoadingRewardedAd(activity);
                singleton.initializationCompleted(true);
                // Reports the current ready state, so native code learns availability without
                // waiting for a new load.
                singleton.rewardedVideoHasChangedAvailability(singleton.rewardedAd != null && singleton.rewardedAd.isReady());
                return;
            }

            singleton = new FOEAdMediation();

            // Set the Consent
            AppLovinPrivacySettings.setHasUserConsent(hasConsent, activity);
            // Do-not-sell is the inverse of consent: consent true gives do-not-sell false.
            AppLovinPrivacySettings.setDoNotSell(!hasConsent, activity);

            // Initialize the SDK and start loading once it is ready
            sdk.initialize(AppLovinSdkInitializationConfiguration.builder(VideoAdConfiguration.getSdkKey(), activity)
                    .setMediationProvider("max")
                    .build(), sdkConfiguration -> {
                // Passing false marks a first initialization; the relaunch path passes true.
                singleton.initializationCompleted(false);
                singleton.startLoadingRewardedAd(activity);
            });
        });
    }

    public static void showMediationDebugger() {
        final Activity activity = Cocos2dxHelper.getActivity();
        activity.runOnUiThread(() -> AppLovinSdk.getInstance(activity).showMediationDebugger());
    }

    public static void showRewardedVideo(String placement) {
        Cocos2dxHelper.getActivity().runOnUiThread(() -> {
            // Shows only a loaded, ready ad; otherwise the failure goes back to native code with
            // code -1.
            if (singleton != null && singleton.rewardedAd != null && singleton.rewardedAd.isReady()) {
                singleton.rewardedAd.showAd(placement);
            } else if (singleton != null){
                singleton.rewardedVideoDidFailToShowWithError(AD_NOT_READY_ERROR_CODE, "Rewarded ad not ready");
            }
        });
    }

    // Private functions

    private void startLoadingRewardedAd(Activity activity) {
        // Keeps the existing listener-bound ad when initSDK runs again.
        if (this.rewardedAd != null) {
            return;
        }
        this.rewardedAd = MaxRewardedAd.getInstance(VideoAdConfiguration.getRewardedAdUnitId(), activity);
        // Listeners are registered before loadAd, so the first load result reaches this instance.
        this.rewardedAd.setListener(this);

        // Singular Mediation reporting
        rewardedAd.setRevenueListener(this);

        this.rewardedAd.loadAd();
    }

    // Native functions

    native void initializationCompleted(boolean reInitialization);
    native void didReceiveRewardForPlacement(String placement, String rewardedItemLabel, int rewardedItemAmount);
    native void didClickRewardedVideo(String placement);
    native void rewardedVideoHasChangedAvailability(boolean isAvailable);
    native void rewardedVideoDidFailToShowWithError(int errorCode, String errorMessage);
    native void rewardedVideoDidOpen();
    native void rewardedVideoDidClose();

    // MaxRewardedAdListener

    public void onAdLoaded(final MaxAd ad) {
        // Resets the backoff, so the next failure starts again from a 2-second delay.
        this.retryAttempt = 0;
        rewardedVideoHasChangedAvailability(true);
    }

    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
        rewardedVideoHasChangedAvailability(false);

        this.retryAttempt++;
        // The delay is 2^min(6, attempts) seconds: the first failure waits 2 s, the third 8 s, and
        // the sixth and later 64 s.
        final long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(MAX_RETRY_EXPONENT, this.retryAttempt)));
        this.mainHandler.postDelayed(() -> this.rewardedAd.loadAd(), delayMillis);
    }

    public void onAdDisplayed(final MaxAd ad) {
        this.rewardedVideoDidOpen();
    }

    public void onAdHidden(final MaxAd ad) {
        // A shown ad is used up, so availability drops and a new load starts at once; availability
        // returns through onAdLoaded.
        rewardedVideoHasChangedAvailability(false);
        this.rewardedVideoDidClose();
        this.rewardedAd.loadAd();
    }

    public void onAdClicked(final MaxAd ad) {
        // A null placement is passed as an empty string, so the native call always gets a string.
        this.didClickRewardedVideo(ad.getPlacement() != null ? ad.getPlacement() : "");
    }

    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        this.rewardedVideoDidFailToShowWithError(error.getCode(), error.getMessage());
        // Reloads after a display failure, so a new ad can become ready.
        this.rewardedAd.loadAd();
    }

    public void onUserRewarded(final MaxAd ad, final MaxReward reward) {
        this.didReceiveRewardForPlacement(ad.getPlacement() != null ? ad.getPlacement() : "", reward.getLabel() != null ? reward.getLabel() : "", reward.getAmount());
    }

    // MaxAdRevenueListener

    public void onAdRevenuePaid(final MaxAd ad) {
        // Revenue is reported in USD with fixed unit-name and impression-id labels, and the same
        // ad is then logged to Firebase.
        SingularAdData singularAdData = new SingularAdData(
                AdImpressionConstants.APPLOVIN_SINGULAR,
                AdImpressionConstants.USD,
                ad.getRevenue());

        singularAdData.withAdUnitId(ad.getNetworkPlacement());
        singularAdData.withAdUnitName(AdImpressionConstants.SINGULAR_INSTANCE_NAME);
        singularAdData.withImpressionId(AdImpressionConstants.SINGULAR_AUCTION_ID);
        singularAdData.withNetworkName(ad.getNetworkName());
        singularAdData.withAdPlacementName(ad.getPlacement());
        singularAdData.withAdType(ad.getFormat().getLabel());

        Singular.adRevenue(singularAdData);

        FirebaseTracking.trackAdImpression(ad);
    }
}
