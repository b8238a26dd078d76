package com.soldelin.foeandroid.receiver;

/**
 * Hands each detected shake to the game.
 */
public class ShakeListener {
    /**
     * @param count the shakes in a row so far, starting at 1
     */
    public native void onShake(int count);
}
