/*
 * Hosts the Unity player as an Android activity and ties it to the shared UnityBridge broadcast
 * receiver, so other code can forward messages to Unity, hide it or unload it. onCreate registers
 * the receiver and onDestroy unregisters it and clears the static instance, after which
 * getInstance returns null. The isHidden flag controls what happens when Unity quits: once
 * hideUnityActivity has set it, a later quit does not bring the main activity forward again.
 */
package com.soldelin.foeandroid;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.company.product.OverrideUnityActivity;
import com.soldelin.foeandroid.extensions.UnityBridge;
import com.unity3d.player.UnityPlayer;

public class UnityLibraryActivity extends OverrideUnityActivity
{
    private boolean isHidden = false;

    /**
     * Casts the inherited static instance, which is null before creation and after onDestroy.
     */
    public static UnityLibraryActivity getInstance() {
        return (UnityLibraryActivity) UnityLibraryActivity.instance;
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        registerMessageBroadcast();

        isHidden = false;
    }

    private void registerMessageBroadcast()
    {
        // From Android 13 (TIRAMISU) an export flag can be passed; RECEIVER_NOT_EXPORTED keeps out
        // broadcasts from other apps.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(UnityBridge.INSTANCE, UnityBridge.filter(), RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(UnityBridge.INSTANCE, UnityBridge.filter());
    }

    @Override protected void onDestroy ()
    {
        super.onDestroy();
        // Pairs with registerMessageBroadcast; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(UnityBridge.INSTANCE);
        UnityLibraryActivity.instance = null;
    }

    @Override public void onUnityPlayerQuitted()
    {
        if(!isHidden)
        {
            showMainActivity();
        }
    }

    @Override protected void showMainActivity()
    {
        final Intent intent = new Intent(this, foeandroid.class);
        // REORDER_TO_FRONT reuses an existing main activity instead of stacking a new one, and
        // NO_ANIMATION together with overridePendingTransition(0, 0) suppresses the transition.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    public void hideUnityActivity()
    {
        isHidden = true;
        showMainActivity();
    }

    public void unloadUnityActivity()
    {
        finish();
        overridePendingTransition(0, 0);
    }

    public void sendMessageToUnity(String gameObject, String methodName, String message)
    {
        UnityPlayer.UnitySendMessage(gameObject, methodName, message);
    }

    public void receiveMessageFromUnity(String message)
    {
        UnityBridge.callApp(message);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        // The player may not exist yet, so focus changes are forwarded only when it does.
        if (mUnityPlayer != null)
            mUnityPlayer.windowFocusChanged(hasFocus);
    }
}
