/*
 * Stand-in for AndroidX Core SplashScreen (androidx.core.splashscreen): installing the launch
 * splash screen. The framework shows the window's own starting window; this plain stand-in adds
 * nothing to it.
 */
package androidx.core.splashscreen;

import android.app.Activity;

public final class SplashScreen {
    private SplashScreen() {
    }

    public static SplashScreen installSplashScreen(Activity activity) {
        return new SplashScreen();
    }
}
