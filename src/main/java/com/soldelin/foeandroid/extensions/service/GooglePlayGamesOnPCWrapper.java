/*
 * Returns true only when the package manager of the app context reports the named system feature.
 */
package com.soldelin.foeandroid.extensions.service;

import com.soldelin.foeandroid.foeandroid;

public class GooglePlayGamesOnPCWrapper {
    public static boolean isRunningInEmulator() {
        return foeandroid.getContext().getPackageManager().hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }
}
