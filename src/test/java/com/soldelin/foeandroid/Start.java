package com.soldelin.foeandroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start, with Robolectric as the host: the launcher activity is started from the
 * manifest's MAIN/LAUNCHER intent and runs through create, start and resume. Prints what the
 * native game was told and what is on screen. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Context context = RuntimeEnvironment.getApplication();
        // the device's Play Store, which the payment provider checks for
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        playStore.versionName = "40.1.2";
        shadowOf(context.getPackageManager()).installPackage(playStore);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        foeandroid activity = Robolectric.buildActivity(foeandroid.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Started " + launch.getComponent().getClassName() + " from " + launch);
        for (String line : GameLog.lines()) {
            System.out.println("game: " + line);
        }
        System.out.println("On screen:");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
