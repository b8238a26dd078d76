package com.soldelin.foeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host's part: Android starts foeandroid from an intent and runs it up to resumed. */
public final class Host {
    private Host() {}

    public static Intent launcherIntent() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    public static ActivityController<foeandroid> start(Intent intent) {
        ActivityController<foeandroid> controller = Robolectric.buildActivity(foeandroid.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
