/*
 * A broadcast receiver that, on each connectivity broadcast, sorts the active network into one of
 * three codes and forwards that code to native code through NetworkStateChangedListener.
 * currentNetworkState turns the connectivity manager's active network into ethernet, wifi and
 * mobile flags. The static helpers can also be called without a broadcast.
 */
package com.soldelin.foeandroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Codes passed to native code: -1 for unreachable, 1 for wifi or ethernet, 2 for mobile.
     */
    private static final int TYPE_UNREACHABLE = -1;
    private static final int TYPE_WIFI = 1;
    private static final int TYPE_MOBILE = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        checkAndUpdateConnectionState(context);
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; every helper below treats null as not connected, which
        // yields TYPE_UNREACHABLE.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(NetworkInfo networkInfo){
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static boolean isConnectedEthernet(NetworkInfo networkInfo) {
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
    }

    public static boolean isConnectedWifi(NetworkInfo networkInfo) {
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isConnectedMobile(NetworkInfo networkInfo) {
        return (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }

    public static void checkAndUpdateConnectionState(Context context) {
        final int state = currentNetworkState(context);
        Log.d("FOE", "Received Network State Change: " + state);
        // If the native library is not loaded, the listener call throws UnsatisfiedLinkError. It
        // is caught and printed so the broadcast does not crash the app, and the state change is
        // dropped.
        try{
            new NetworkStateChangedListener().onChangeNetworkState(state);

        } catch (UnsatisfiedLinkError e) {
            System.err.println("Native Code Library seems not to be loaded" + e);
        }
    }

    public static int currentNetworkState(Context context) {
    	 int type = TYPE_UNREACHABLE;

        NetworkInfo networkInfo = getNetworkInfo(context);
        boolean isConnectedEthernet = isConnectedEthernet(networkInfo);
        boolean isConnectedWifi = isConnectedWifi(networkInfo);
        // A connected network that matches none of the three types, such as bluetooth or VPN,
        // counts as unreachable.
        boolean isConnectedMobile = isConnectedMobile(networkInfo);
        
        Log.d("FOE", "Ethernet connected: " + isConnectedEthernet);
        Log.d("FOE", "Wifi connected: " + isConnectedWifi);
        Log.d("FOE", "Mobile connected: " + isConnectedMobile);
         
        // Ethernet is reported the same way as wifi
        if(isConnectedEthernet || isConnectedWifi) {
             
        	type = TYPE_WIFI;
        } else if(isConnectedMobile) {
        	type = TYPE_MOBILE;
        } else {
        	type = TYPE_UNREACHABLE;
        }
        
        Log.d("FOE", "Current Network State: " + type);

        return type;
    }
}
