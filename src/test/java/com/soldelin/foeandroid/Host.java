package com.soldelin.foeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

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

    /** Starts foeandroid as the launcher does. */
    public static foeandroid launch() {
        return start(launcherIntent()).get();
    }

    /** Runs what is due on the main thread (task listeners, posted callbacks). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a static field back: app and stand-in statics outlive a test in the same sandbox. */
    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
