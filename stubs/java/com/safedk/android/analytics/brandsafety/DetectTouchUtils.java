/*
 * Stand-in for SafeDK's DetectTouchUtils (touch tracking for ad analytics): logs each touch it is
 * shown under the tag "SafeDK".
 */
package com.safedk.android.analytics.brandsafety;

import android.app.Activity;
import android.util.Log;
import android.view.MotionEvent;

public final class DetectTouchUtils {
    private DetectTouchUtils() {
    }

    public static void activityOnTouch(Activity activity, String sdkPackageName, MotionEvent event) {
        Log.d("SafeDK", "activityOnTouch(" + activity.getClass().getSimpleName() + ", " + sdkPackageName
                + ", " + MotionEvent.actionToString(event.getActionMasked()) + ")");
    }
}
