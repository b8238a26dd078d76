package com.soldelin.foeandroid.extensions.pushnotification;

/**
 * Tells the game's AppController, each time the app comes to the front, to take up its push
 * notification state.
 */
public class FoePushNotificationsWrapper {
    private static final FoePushNotificationsWrapper instance = new FoePushNotificationsWrapper();

    public static FoePushNotificationsWrapper getInstance() {
        return instance;
    }

    public native void informAppController();
}
