/*
 * Holds the provider names and currency code attached to reported ad impression revenue.
 */
package com.soldelin.foeandroid.extensions;

public class IronSourceImpressionConstants {

    static public final String IRON_SOURCE_FIREBASE = "ironSource";
    static public final String IRON_SOURCE_SINGULAR = "IronSource";
    static public final String USD = "USD";
}
