package com.soldelin.tools.pushnotifications.extension;

/**
 * Told by the push receiver how a registration for push notifications went.
 */
public interface PushNotificationsPlugin
{
	void onRegistrationFails(String error);

	void onRegisterSuccess(String deviceId, String registrationId);

	void onUnregisterSuccess();
}
