/*
 * Stand-in for Google Play services' ConnectionResult: the status code that says Play services
 * are usable.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
