/*
 * Stand-in for AppLovin's AppLovinSdkConfiguration, which AppLovinSdk.initialize hands to its
 * listener once the SDK is ready.
 */
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
