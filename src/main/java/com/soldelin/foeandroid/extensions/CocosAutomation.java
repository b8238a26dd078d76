/*
 * Keeps the host IP and port from an intent's extras in static fields for later reads by the
 * getters.
 */
package com.soldelin.foeandroid.extensions;

import android.content.Intent;
import android.util.Log;

public class CocosAutomation
{
    private static String _hostIP = "";
    private static String _hostPort = "";

    public static void extractParameter(Intent intent)
    {
        // A null intent leaves the earlier values untouched.
        if (intent != null)
        {
            // A missing extra yields null, which replaces the empty-string default.
            _hostIP = intent.getStringExtra("HOST_IP");
            _hostPort = intent.getStringExtra("HOST_PORT");

            Log.d("CocosAutomation", "HOST_IP: " + _hostIP + " HOST_PORT: " + _hostPort);
        }
    }

    public static String getHostIP()
    {
        return _hostIP;
    }

    public static String getHostPort()
    {
        return _hostPort;
    }

}
