/*
 * Connects the ironSource mediation and ad quality SDKs to native game code. Static entry points
 * set user IDs, initialize both SDKs, and query and show rewarded videos. A single listener
 * instance receives every SDK callback and forwards it to a matching native method. initSDK must
 * run before any callback can arrive, because it creates that instance and registers it with both
 * SDKs. Impression data is also reported as ad revenue to Singular and Firebase.
 */
package com.soldelin.foeandroid.extensions;

import android.app.Activity;

import com.soldelin.foeandroid.extensions.videoads.VideoAdConfiguration;
import com.ironsource.adqualitysdk.sdk.ISAdQualityConfig;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.ironsource.mediationsdk.sdk.SegmentListener;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import org.cocos2dx.lib.Cocos2dxHelper;

public class FOEIronSource implements SegmentListener, ImpressionDataListener, InitializationListener, LevelPlayRewardedVideoListener, ISAdQualityInitListener {

    /**
     * Created by the first initSDK call and registered as the listener for all SDK callbacks; once
     * non-null it also marks the SDKs as already initialized.
     */
    static private FOEIronSource singleton;

    /**
     * Holds the last ID given to setUserID and starts empty, so initSDK passes an empty ID to ad
     * quality if setUserID has not run first.
     */
    static private String userId = "";

    static public void setUserID(String userID){
        userId = userID;
        IronSource.setUserId(userID);
    }

    static public void setDynamicUserID(String userID){
        IronSource.setDynamicUserId(userID); 
    }

    static public void initSDK(final boolean consent){
        // A repeat call does not reinitialize anything: it pushes the stored user ID to both SDKs
        // again and tells the native side with alreadyInitialized true, ignoring the consent
        // argument.
        if (singleton != null){
            IronSource.setUserId(userId);
            IronSourceAdQuality.getInstance().changeUserId(userId);
            singleton.initializationCompleted(true);
            return;
        }
        // Assigned before any SDK call, so the listener handed to the builder and to IronSource
        // below is never null.
        singleton = new FOEIronSource();
        IronSourceAdQuality adQuality = IronSourceAdQuality.getInstance();
        ISAdQualityConfig.Builder builder = new ISAdQualityConfig.Builder();
        builder.setAdQualityInitListener(singleton);
        builder.setUserId(userId);
        Activity activity = Cocos2dxHelper.getActivity();
        String appId = VideoAdConfiguration.getVideoAppId(); 
        // Ad quality uses the same app ID as mediation and the user ID stored at this moment.
        adQuality.initialize(activity, appId, builder.build());
        // Listeners are attached before IronSource.init below, so the callbacks it triggers reach
        // this instance.
        IronSource.setLevelPlayRewardedVideoListener(singleton);
        IronSource.setSegmentListener(singleton);
        IronSource.addImpressionDataListener(singleton);
        // Consent is inverted for this flag: consent true gives "false" and consent false gives
        // "true".
        String doNotSell = consent ? "false" : "true";
        IronSource.setMetaData("do_not_sell", doNotSell);
        // Only the rewarded video ad unit is initialized; completion arrives in
        // onInitializationComplete.
        IronSource.init(activity, appId, singleton, IronSource.AD_UNIT.REWARDED_VIDEO);
    }

    static public void setupSegments() {
    }


    static public void showTestSuite(){
        IronSource.launchTestSuite(Cocos2dxHelper.getActivity());
    }

    static public boolean hasRewardedVideo(){
        return IronSource.isRewardedVideoAvailable();
    }

    static public boolean isRewardedVideoCappedForPlacement(String placementName){
        return IronSource.isRewardedVideoPlacementCapped(placementName);
    }

    static public void setConsent(boolean consent){
        IronSource.setConsent(consent);
    }

	native void initializationCompleted(boolean alreadyInitialized);
	native void rewardedVideoHasChangedAvailability(boolean available);
	native void rewardedVideoDidOpen();
	native void rewardedVideoDidClose();
	native void didReceiveRewardForPlacement(String placementName,String itemName,int itemAmount);
	native void rewardedVideoDidFailToShowWithError(int code,String description);
	native void didClickRewardedVideo(String placementName,String itemName,int itemAmount);
	native void didReceiveSegement(String segment);
	native void adQualityInitCompleted(); // tell the native side that the ad quality SDK is initialized
	native void adQualityInitFailed(String reason, String certId); // tell the native side that there was an error
    
    static public void showRewardedVideo(String placement){
        IronSource.showRewardedVideo(placement);
    }

    @Override 
    public void onInitializationComplete() {
        // Passing false separates a fresh initialization from the repeat path in initSDK, which
        // passes true.
        initializationCompleted(false);
    }

    @Override
    public void onAdAvailable(AdInfo adInfo) {
        rewardedVideoHasChangedAvailability(true);
    }

    @Override
    public void onAdUnavailable() {
        rewardedVideoHasChangedAvailability(false);
    }

    @Override 
    public void onAdOpened(AdInfo adInfo) {
        rewardedVideoDidOpen();
    }

    @Override
    public void onAdClosed(AdInfo adInfo){
        rewardedVideoDidClose();
    }

    @Override
    public void onAdClicked(Placement placement, AdInfo adInfo){
        // These are the defaults sent when the SDK gives no placement: empty names and an amount
        // of zero.
        String itemName = "";
        String placementName = "";
        int rewardAmount = 0;
        if (placement != null){
            placementName = placement.getPlacementName();
            itemName = placement.getRewardName();
            rewardAmount = placement.getRewardAmount();
        }
        didClickRewardedVideo(placementName, itemName, rewardAmount);
    }

    @Override 
    public void onAdRewarded(Placement placement, AdInfo adInfo) {
        // Uses the same null-placement defaults as onAdClicked; the reward name and amount come
        // from the placement, not from this code.
        String itemName = "";
        String placementName = "";
        int rewardAmount = 0;
        if (placement != null){
            placementName = placement.getPlacementName();
            itemName = placement.getRewardName();
            rewardAmount = placement.getRewardAmount();
        }
        didReceiveRewardForPlacement(placementName, itemName, rewardAmount);
    }
    @Override 
    public void onAdShowFailed(IronSourceError error, AdInfo adInfo) { 
        rewardedVideoDidFailToShowWithError(error.getErrorCode(), error.getErrorMessage());
    }
  
    @Override 
    public void onSegmentReceived(String segment) { 
        didReceiveSegement(segment);
    }

	@Override 
	public void onImpressionSuccess(ImpressionData impressionData) {
        // report the impression revenue to Singular and Firebase
        SingularAdData ad = new SingularAdData(IronSourceImpressionConstants.IRON_SOURCE_SINGULAR, IronSourceImpressionConstants.USD, impressionData.getRevenue());
        ad.withAdUnitId(impressionData.getAdUnit());
        ad.withAdUnitName(impressionData.getInstanceName());
        ad.withImpressionId(impressionData.getAuctionId());
        ad.withNetworkName(impressionData.getAdNetwork());
        ad.withAdPlacementName(impressionData.getPlacement());
        ad.withAdType(impressionData.getAdUnit());
        Singular.adRevenue(ad);
        FirebaseTracking.trackIronSourceAdImpression(impressionData);
	}

    @Override
    public void adQualitySdkInitSuccess() {
      // Tell the native side the ad quality SDK is ready and initialized
      adQualityInitCompleted();
    }
  
    @Override
    public void adQualitySdkInitFailed(ISAdQualityInitError initError, String certId) {
      // The native side receives the error enum's constant name as the reason text, together with
      // the certificate ID.
      adQualityInitFailed(initError.name(), certId);
    }

}
