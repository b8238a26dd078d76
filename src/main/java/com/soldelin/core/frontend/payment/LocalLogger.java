/*
 * Binds one tag to the static Logger so callers pass only the message; every level forwards
 * unchanged.
 */
package com.soldelin.core.frontend.payment;

import android.util.Log;

import com.soldelin.core.frontend.logging.Logger;

/**
 * A logger with a fixed tag that writes through the shared {@link Logger}.
 */
public class LocalLogger {
    private final String tag;

    public LocalLogger(String tag) {
        this.tag = tag;
    }

    public void verbose(String message) {
        Logger.verbose(tag, message);
    }

    public void debug(String message) {
        Logger.debug(tag, message);
    }

    public void warning(String message) {
        Logger.warning(tag, message);
    }

    public void error(String message) {
        Logger.error(tag, message);
    }

    public void error(String message, Throwable throwable) {
        // The message and the throwable's stack-trace text go out as one error entry, joined by a
        // newline, so they stay together in the log.
        Logger.error(tag, message + "\n" + Log.getStackTraceString(throwable));
    }
}
