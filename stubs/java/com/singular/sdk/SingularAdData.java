/*
 * Stand-in for the Singular SDK's SingularAdData: one ad impression's revenue, reported with
 * Singular.adRevenue (which logs it).
 */
package com.singular.sdk;

/**
 * Takes platform, currency and revenue in the constructor and optional ad details from chainable
 * with* setters. toString prints them all, with null for any detail that was never set.
 */
public class SingularAdData {
    private final String mPlatform;
    private final String mCurrency;
    private final double mRevenue;
    private String mAdUnitId;
    private String mAdUnitName;
    private String mImpressionId;
    private String mNetworkName;
    private String mAdPlacementName;
    private String mAdType;

    public SingularAdData(String platform, String currency, double revenue) {
        mPlatform = platform;
        mCurrency = currency;
        mRevenue = revenue;
    }

    public SingularAdData withAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
        return this;
    }

    public SingularAdData withAdUnitName(String adUnitName) {
        mAdUnitName = adUnitName;
        return this;
    }

    public SingularAdData withImpressionId(String impressionId) {
        mImpressionId = impressionId;
        return this;
    }

    public SingularAdData withNetworkName(String networkName) {
        mNetworkName = networkName;
        return this;
    }

    public SingularAdData withAdPlacementName(String adPlacementName) {
        mAdPlacementName = adPlacementName;
        return this;
    }

    public SingularAdData withAdType(String adType) {
        mAdType = adType;
        return this;
    }

    @Override
    public String toString() {
        return "{platform=" + mPlatform + ", currency=" + mCurrency + ", revenue=" + mRevenue
                + ", adUnitId=" + mAdUnitId + ", adUnitName=" + mAdUnitName
                + ", impressionId=" + mImpressionId + ", networkName=" + mNetworkName
                + ", adPlacementName=" + mAdPlacementName + ", adType=" + mAdType + "}";
    }
}
