/*
 * Carries commands between the app and the Unity activity as package-scoped broadcasts on one
 * action, each with a command extra and an optional argument extra. callUnity sends from the main
 * activity and callApp sends from the Unity activity; both reach the single INSTANCE, whose
 * onReceive dispatches them. APP_MSG goes to the main activity's receiveUnityMessage, while
 * UNITY_MSG, unload and hide go to the Unity activity. Delivery depends on the registration made
 * in UnityLibraryActivity.onCreate and removed in onDestroy.
 */
package com.soldelin.foeandroid.extensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.soldelin.foeandroid.UnityLibraryActivity;
import com.soldelin.foeandroid.foeandroid;

public final class UnityBridge extends BroadcastReceiver
{
    /**
     * A single shared object, so that registration and unregistration refer to the same receiver.
     */
    public static final UnityBridge INSTANCE = new UnityBridge();

    private static final String UNITY_BRIDGE_INTENT = "com.soldelin.UNITY_BRIDGE";
    private static final String EXTRA_CMD = "cmd";
    private static final String EXTRA_ARG = "arg";

    private static final String HIDE_MSG = "hide";
    private static final String UNLOAD_MSG = "unload";
    private static final String UNITY_MSG = "UNITY_MSG";
    private static final String APP_MSG = "APP_MSG";

    public static void callUnity(String cmd, String arg)
    {
        Intent intent = new Intent(UNITY_BRIDGE_INTENT);
        // setPackage limits delivery to this app; foeandroid.getActivity() must be non-null here.
        intent.setPackage(foeandroid.getActivity().getPackageName());
        intent.putExtra(EXTRA_CMD, cmd);
        // A null or blank arg (for example "  ") is not attached, so the receiver reads null for
        // it.
        if (arg != null && !arg.isBlank()) intent.putExtra(EXTRA_ARG, arg);
        foeandroid.getActivity().sendBroadcast(intent);
    }

    public static void callApp(String msg)
    {
        Intent intent = new Intent(UNITY_BRIDGE_INTENT);
        // Requires a live Unity activity; msg is attached even when it is null.
        intent.setPackage(UnityLibraryActivity.getInstance().getPackageName());
        intent.putExtra(EXTRA_CMD, APP_MSG);
        intent.putExtra(EXTRA_ARG, msg);
        UnityLibraryActivity.getInstance().sendBroadcast(intent);
    }

    public static IntentFilter filter()
    {
        return new IntentFilter(UNITY_BRIDGE_INTENT);
    }

    // extends BroadcastReceiver

    @Override
    public void onReceive(Context ctx, Intent intent)
    {
        String cmd = intent.getStringExtra(EXTRA_CMD);
        String arg = intent.getStringExtra(EXTRA_ARG);
        // A broadcast with a missing or blank command is dropped without a log entry.
        if (    cmd == null || cmd.isBlank() ) return;

        // APP side
        if ( APP_MSG.equals(cmd) )
        {
            foeandroid app = foeandroid.getActivity();
            // The main activity may already be gone, in which case the message is discarded; arg
            // may be null.
            if (app != null) app.receiveUnityMessage(arg);
            return;
        }


        // UNITY side
        UnityLibraryActivity unityActivity = UnityLibraryActivity.getInstance();
        // Every command other than APP_MSG needs the Unity activity.
        if (unityActivity == null) { Log.e("UnityBridge", "Unity activity missing"); return; }

        switch (cmd)
        {
            case UNITY_MSG:
                // Passes the argument unchanged to the ReceiveMessage method of the Unity object
                // ForgeMessageService.
                unityActivity.sendMessageToUnity("ForgeMessageService", "ReceiveMessage", arg);
                break;
            case UNLOAD_MSG:
                unityActivity.unloadUnityActivity();
                break;
            case HIDE_MSG:
                unityActivity.hideUnityActivity();
                break;
            default:
                // Unrecognised commands are only logged.
                Log.w("UnityBridge", "Unknown cmd: " + cmd);
        }

    }
}
