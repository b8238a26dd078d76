package com.soldelin.core.frontend.payment.unity.log;

import android.util.Log;

import com.soldelin.core.frontend.logging.AndroidSink;
import com.soldelin.core.frontend.logging.LogSink;

/**
 * Writes to the Android log under Unity's tag, so the payment library's lines show up beside the
 * Unity player's own. Each line starts with the sender: a String sender as it is, any other by
 * its class name.
 */
public class UnityLogger implements LogSink {
    private static final String TAG = "Unity";

    private static String line(Object sender, String message) {
        return AndroidSink.senderName(sender) + ": " + message;
    }

    @Override
    public void verbose(Object sender, String message) {
        Log.v(TAG, line(sender, message));
    }

    @Override
    public void debug(Object sender, String message) {
        Log.d(TAG, line(sender, message));
    }

    @Override
    public void error(Object sender, String message) {
        Log.e(TAG, line(sender, message));
    }

    @Override
    public void warning(Object sender, String message) {
        Log.w(TAG, line(sender, message));
    }
}
