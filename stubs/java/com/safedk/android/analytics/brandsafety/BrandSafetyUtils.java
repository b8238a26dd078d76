/*
 * Stand-in for SafeDK's BrandSafetyUtils (ad click detection): logs each intent it is shown under
 * the tag "SafeDK".
 */
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public final class BrandSafetyUtils {
    private BrandSafetyUtils() {
    }

    public static void detectAdClick(Intent intent, String sdkPackageName) {
        Log.d("SafeDK", "detectAdClick(" + intent + ", " + sdkPackageName + ")");
    }
}
