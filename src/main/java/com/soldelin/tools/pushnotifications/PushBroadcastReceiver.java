/*
 * Dispatches C2DM broadcasts: registration results are handled here, and messages are passed to
 * the subclass's handleMessage. Registration outcomes are stored or cleared through Registration
 * and then forwarded to a single static plugin listener. Both the listener and the retry counter
 * are static, so they are shared by every receiver instance and every broadcast in the process.
 */
package com.soldelin.tools.pushnotifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.soldelin.tools.pushnotifications.extension.PushNotificationsPlugin;

import java.util.Timer;
import java.util.TimerTask;

abstract public class PushBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "PushBroadcastReceiver";
	/**
	 * While this is null, callbacks are skipped and only logging and storage happen.
	 */
	private static PushNotificationsPlugin pushNotificationsPlugin = null;
    
    private static int MAX_TRY = 3;
    private static int attemptNumber = 0;
    
    @Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "onReceive push called");
		String action = intent.getAction();
		// Broadcasts with any other action are ignored.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action))
		{
			handleRegistration(context, intent);
		}
		else if ("com.google.android.c2dm.intent.RECEIVE".equals(action))
		{
			handleMessage(context, intent);
		}
	}

    private void handleRegistration(Context context, Intent intent)
    {
        Log.d(TAG, "handle registration in Broadcast receiver");

		String error = intent.getStringExtra("error");
		String unregistered = intent.getStringExtra("unregistered");
        String regId = intent.getStringExtra("registration_id");


		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The error extra takes precedence, then unregistered, then registration_id; an intent
		// carrying none of them does nothing.
		if (error != null)
		{
			// registration failed
            onRegistrationFails(context, error);
		}
		else if (unregistered != null)
		{
			// unregistered
            unregisterSuccessResponse(context);
		}
		else if (regId != null)
		{
			// registration succeeded
            registerSuccessResponse(context, deviceId, regId);

		}
    }

    protected void onRegistrationFails(Context context, String error)
    {
        Log.e(TAG, "Error: " + error);

        if(pushNotificationsPlugin != null)
            pushNotificationsPlugin.onRegistrationFails(error);    
    }

    protected void registerSuccessResponse(Context context, String device_id, String regId)
    {
        Log.d(TAG, "reg success, device: " + device_id + ", regId: " + regId);
        
        // Ids starting with "|ID|" are never saved. If the device is not yet registered,
        // sendRegistration is retried after 1 s. For example, the first three such responses
        // schedule retries, and the fourth reports that id to the plugin as a success. If the
        // device is already registered, nothing happens.
        if(regId.startsWith("|ID|"))
        {
        	if(!Registration.isRegisteredForPushNotifications(context))
        	{
        		attemptNumber++;
        		if(attemptNumber <= MAX_TRY)
        		{
	        		final Context currentContext = context;
	        		(new Timer()).schedule(new TimerTask() 
	        		{
				            @Override
				            public void run() 
				            {
				            	Registration.sendRegistration(currentContext);
				            }
				        }, 1000);
        		}
        		else if(pushNotificationsPlugin != null)
	                pushNotificationsPlugin.onRegisterSuccess(device_id, regId);	
        	}    	
        }
        else
        {
	        // The id is saved before the plugin is notified, so the plugin sees the stored data.
	        Registration.saveData(context, regId, device_id);
	
	        if(pushNotificationsPlugin != null)
	            pushNotificationsPlugin.onRegisterSuccess(device_id, regId);   
        }
    }

    protected void unregisterSuccessResponse(Context context)
    {
        Log.d(TAG, "unregister success");

        // Data is cleared before the plugin is told.
        Registration.clearData(context);

        if(pushNotificationsPlugin != null)
            pushNotificationsPlugin.onUnregisterSuccess();
    }

    abstract protected void handleMessage(Context context, Intent intent);
    
    public static void registerPushNotificationsPlugin(PushNotificationsPlugin plugin)
    {
    	// Replaces any earlier listener; only one plugin is notified at a time.
    	pushNotificationsPlugin = plugin;
    }
    
    public static void unregisterPushNotificationsPlugin(PushNotificationsPlugin plugin)
    {
    	pushNotificationsPlugin = null;
    }
}
