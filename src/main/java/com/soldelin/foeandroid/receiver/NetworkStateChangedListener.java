package com.soldelin.foeandroid.receiver;

/**
 * Hands a change of the network state to the game: -1 unreachable, 1 wifi or ethernet, 2 mobile.
 */
public class NetworkStateChangedListener {
    public native void onChangeNetworkState(int state);
}
