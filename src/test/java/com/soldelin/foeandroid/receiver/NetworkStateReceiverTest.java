/*
 * Checks that a connectivity broadcast makes the app tell the game the new network state, and that
 * requestNetworkUpdate returns the same code afterwards. change() sets the active network on the
 * ConnectivityManager shadow and sends CONNECTIVITY_ACTION. It then runs the main looper, so the
 * receiver has handled the broadcast before the log is read.
 */
package com.soldelin.foeandroid.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.soldelin.foeandroid.GameLog;
import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.foeandroid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {
    private foeandroid activity;

    private static NetworkInfo connected(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /** Sets the device's network, sends the system's broadcast and returns what the game was told. */
    private List<String> change(NetworkInfo network) {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // Cleared first so that the returned list holds only what this broadcast caused.
        ShadowLog.clear();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        return GameLog.lines();
    }

    @Test
    public void connectivityChangesReachTheGame() {
        activity = Host.start(Host.launcherIntent()).get();

        // Wi-Fi gives 1, mobile gives 2 and no active network gives -1.
        assertEquals(List.of("onChangeNetworkState(1)"), change(connected(ConnectivityManager.TYPE_WIFI)));
        assertEquals(1, foeandroid.requestNetworkUpdate());
        assertEquals(List.of("onChangeNetworkState(2)"), change(connected(ConnectivityManager.TYPE_MOBILE)));
        assertEquals(2, foeandroid.requestNetworkUpdate());
        assertEquals(List.of("onChangeNetworkState(-1)"), change(null));
        assertEquals(-1, foeandroid.requestNetworkUpdate());
    }
}
