/*
 * Shared string values that label ad revenue events: the currency code plus the platform and field
 * names passed to Singular and Firebase.
 */
package com.soldelin.foeandroid.extensions;

public class AdImpressionConstants {

    public static final String USD = "USD";
    public static final String APPLOVIN_SINGULAR = "AppLovinMax";
    public static final String APPLOVIN_FIREBASE = "appLovin";
    public static final String SINGULAR_AUCTION_ID = "AuctionID";
    public static final String SINGULAR_INSTANCE_NAME = "Bidding";
}
