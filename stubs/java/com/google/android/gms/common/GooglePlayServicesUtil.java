/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the availability check. The services
 * the app uses are the stand-ins beside this one, so they are always available (SUCCESS). Error
 * codes that a user could mend (services missing, out of date, disabled, invalid) get a plain
 * dialog that says so.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    private static final int SERVICE_MISSING = 1;
    private static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    private static final int SERVICE_DISABLED = 3;
    private static final int SERVICE_INVALID = 9;

    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == SERVICE_MISSING
                || errorCode == SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == SERVICE_DISABLED
                || errorCode == SERVICE_INVALID;
    }

    /** A dialog telling the user about the error; null for SUCCESS (nothing to tell). */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(messageFor(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private static String messageFor(int errorCode) {
        switch (errorCode) {
            case SERVICE_MISSING:
                return "This app needs Google Play services, which are missing on this device.";
            case SERVICE_VERSION_UPDATE_REQUIRED:
                return "This app needs a newer version of Google Play services.";
            case SERVICE_DISABLED:
                return "This app needs Google Play services, which are disabled.";
            case SERVICE_INVALID:
                return "The Google Play services on this device are not valid.";
            default:
                return "Google Play services are not available (error " + errorCode + ").";
        }
    }
}
