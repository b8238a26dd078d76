package com.soldelin.foeandroid.extensions.service;

import android.content.pm.PackageManager;

import com.soldelin.foeandroid.foeandroid;

public class GooglePlayGamesOnPCWrapper {
    /**
     * Decided solely by one system feature flag, not by inspecting the hardware.
     */
    public static boolean isRunningInEmulator() {
        PackageManager pm = foeandroid.getContext().getPackageManager();
        return pm.hasSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE");
    }
}
