/*
 * Stores push registration data in the app's private shared preferences under three keys, and can
 * start a C2DM registration. The device id is made once as a random UUID and reused, but both save
 * methods overwrite it with the id they are given. Firebase counts as registered when a token is
 * stored, and C2DM when a registration id is stored. clearData removes only the C2DM id.
 */
package com.soldelin.tools.pushnotifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's push registration, kept in its shared preferences: the device id that the game's push
 * server knows this install by, the Firebase token and the legacy C2DM registration id.
 */
public final class Registration
{
	private static final String PREFERENCES = "push_registration";
	private static final String DEVICE_ID = "device_id";
	private static final String FIREBASE_TOKEN = "firebase_token";
	private static final String REGISTRATION_ID = "registration_id";

	private Registration()
	{
	}

	private static SharedPreferences preferences(Context context)
	{
		// Every method opens the same preferences file through here. MODE_PRIVATE keeps it
		// readable by this app only.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static boolean isRegisteredForFirebasePushNotifications(Context context)
	{
		return getPushToken(context) != null;
	}

	public static String getPushToken(Context context)
	{
		return preferences(context).getString(FIREBASE_TOKEN, null);
	}

	public static String getOrCreatePushDeviceId(Context context)
	{
		String deviceId = preferences(context).getString(DEVICE_ID, null);
		// Only the first call stores a UUID. apply writes to disk later, but the in-memory
		// preferences hold the value at once, so an immediate second call returns the same id.
		if (deviceId == null)
		{
			deviceId = UUID.randomUUID().toString();
			preferences(context).edit().putString(DEVICE_ID, deviceId).apply();
		}
		return deviceId;
	}

	public static void saveFirebasePushData(Context context, String token, String deviceId)
	{
		preferences(context).edit().putString(FIREBASE_TOKEN, token).putString(DEVICE_ID, deviceId).apply();
	}

	public static boolean isRegisteredForPushNotifications(Context context)
	{
		return preferences(context).getString(REGISTRATION_ID, null) != null;
	}

	/**
	 * Asks the C2DM service to register this app; the answer arrives as a REGISTRATION broadcast.
	 */
	public static void sendRegistration(Context context)
	{
		Intent registration = new Intent("com.google.android.c2dm.intent.REGISTER");
		registration.setPackage("com.google.android.gsf");
		// The "app" extra is a PendingIntent made by this app, from which the service can tell the
		// sender. FLAG_IMMUTABLE gives it the mutability flag that newer Android versions require.
		registration.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
		context.startService(registration);
	}

	public static void saveData(Context context, String registrationId, String deviceId)
	{
		preferences(context).edit().putString(REGISTRATION_ID, registrationId).putString(DEVICE_ID, deviceId).apply();
	}

	public static void clearData(Context context)
	{
		// Removes only the C2DM registration id; the device id and Firebase token stay stored.
		preferences(context).edit().remove(REGISTRATION_ID).apply();
	}
}
