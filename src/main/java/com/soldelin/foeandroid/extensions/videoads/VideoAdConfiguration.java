/*
 * Returns fixed strings for the video ad SDK key and the rewarded ad unit ID.
 */
package com.soldelin.foeandroid.extensions.videoads;

public class VideoAdConfiguration {

    public static String getSdkKey() {
        return "YOUR_SDK_KEY";
    }

    public static String getRewardedAdUnitId() {
        return "YOUR_REWARDED_AD_UNIT_ID";
    }
}
