/*
 * Stand-in for AppLovin MAX's MaxRewardedAd. There is no ad network here, so loadAd reports
 * onAdLoadFailed (no fill) unless a test has provided the next ad with setNextAd. With an ad
 * loaded, isReady is true and showAd(placement) reports, in this order, onAdDisplayed,
 * onAdRevenuePaid (to the revenue listener), onUserRewarded and onAdHidden; the ad is then used
 * up. showAd with no ad loaded reports onAdDisplayFailed (with a null ad). Listeners are called on
 * the main thread; calls are logged under "AppLovin".
 */
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd {
    private static final String TAG = "AppLovin";
    private static final int NO_FILL = 204;
    private static final int NO_AD_LOADED = -1;

    private static final Map<String, MaxRewardedAd> sInstances = new HashMap<>();
    private static Offer sNextAd = null;

    private final String mAdUnitId;
    private MaxRewardedAdListener mListener;
    private MaxAdRevenueListener mRevenueListener;
    private Offer mLoaded = null;

    /** What the ad network offers for the next load: set by a test, used up by one load. */
    private static final class Offer {
        final String networkName;
        final double revenue;
        final String rewardLabel;
        final int rewardAmount;

        Offer(String networkName, double revenue, String rewardLabel, int rewardAmount) {
            this.networkName = networkName;
            this.revenue = revenue;
            this.rewardLabel = rewardLabel;
            this.rewardAmount = rewardAmount;
        }
    }

    private MaxRewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = sInstances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            sInstances.put(adUnitId, ad);
        }
        return ad;
    }

    /**
     * For tests, playing the ad network's part: the next loadAd (of any ad unit) gets an ad from
     * this network, paying this revenue and granting this reward.
     */
    public static synchronized void setNextAd(String networkName, double revenue, String rewardLabel, int rewardAmount) {
        sNextAd = new Offer(networkName, revenue, rewardLabel, rewardAmount);
    }

    private static synchronized Offer takeNextAd() {
        Offer offer = sNextAd;
        sNextAd = null;
        return offer;
    }

    public void setListener(MaxRewardedAdListener listener) {
        mListener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        mRevenueListener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "loadAd(" + mAdUnitId + ")");
        if (mLoaded == null) {
            mLoaded = takeNextAd();
        }
        final Offer loaded = mLoaded;
        onMainThread(() -> {
            if (mListener == null) {
                return;
            }
            if (loaded != null) {
                mListener.onAdLoaded(new Ad(loaded, null));
            } else {
                mListener.onAdLoadFailed(mAdUnitId, new Failure(NO_FILL, "No fill: there is no ad network here"));
            }
        });
    }

    public boolean isReady() {
        return mLoaded != null;
    }

    public void showAd(String placement) {
        Log.i(TAG, "showAd(" + mAdUnitId + ", " + placement + ")");
        final Offer shown = mLoaded;
        mLoaded = null;
        onMainThread(() -> {
            if (shown == null) {
                if (mListener != null) {
                    mListener.onAdDisplayFailed(null, new Failure(NO_AD_LOADED, "No ad is loaded"));
                }
                return;
            }
            final Ad ad = new Ad(shown, placement);
            if (mListener != null) {
                mListener.onAdDisplayed(ad);
            }
            if (mRevenueListener != null) {
                mRevenueListener.onAdRevenuePaid(ad);
            }
            if (mListener != null) {
                mListener.onUserRewarded(ad, new Reward(shown.rewardLabel, shown.rewardAmount));
                mListener.onAdHidden(ad);
            }
        });
    }

    private static void onMainThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private final class Ad implements MaxAd {
        private final Offer mOffer;
        private final String mPlacement;

        Ad(Offer offer, String placement) {
            mOffer = offer;
            mPlacement = placement;
        }

        @Override
        public String getAdUnitId() {
            return mAdUnitId;
        }

        @Override
        public MaxAdFormat getFormat() {
            return MaxAdFormat.REWARDED;
        }

        @Override
        public String getNetworkName() {
            return mOffer.networkName;
        }

        /** The network has no placement of its own here: its ad fills this ad unit. */
        @Override
        public String getNetworkPlacement() {
            return mAdUnitId;
        }

        @Override
        public String getPlacement() {
            return mPlacement;
        }

        @Override
        public double getRevenue() {
            return mOffer.revenue;
        }
    }

    private static final class Reward implements MaxReward {
        private final String mLabel;
        private final int mAmount;

        Reward(String label, int amount) {
            mLabel = label;
            mAmount = amount;
        }

        @Override
        public String getLabel() {
            return mLabel;
        }

        @Override
        public int getAmount() {
            return mAmount;
        }
    }

    private static final class Failure implements MaxError {
        private final int mCode;
        private final String mMessage;

        Failure(int code, String message) {
            mCode = code;
            mMessage = message;
        }

        @Override
        public int getCode() {
            return mCode;
        }

        @Override
        public String getMessage() {
            return mMessage;
        }
    }
}
