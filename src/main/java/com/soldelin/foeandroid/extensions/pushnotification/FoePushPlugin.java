/*
 * Hands a push device id and Firebase token to native code through setPushInfo. register() reuses
 * stored registration data when it exists. Otherwise it checks Google Play services and, only if
 * they are available, asks Firebase for a token asynchronously. The success callback then saves
 * the token with the device id and forwards both. A failed token request saves and forwards
 * nothing.
 */
package com.soldelin.foeandroid.extensions.pushnotification;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.soldelin.foeandroid.foeandroid;
import com.soldelin.tools.pushnotifications.Registration;
import com.soldelin.tools.pushnotifications.extension.PushNotificationsPlugin;

public class FoePushPlugin implements PushNotificationsPlugin {

    /**
     * Request code passed to the Play services error dialog, so its activity result can be told
     * apart from others.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public FoePushPlugin() {
    }

    public native void setPushInfo(String pushDeviceId, String pushToken);

    public void register() {
        final Context context = foeandroid.getContext();

        if (Registration.isRegisteredForFirebasePushNotifications(context)) {
            // update push info
            setPushInfo(Registration.getOrCreatePushDeviceId(context), Registration.getPushToken(context));
        } else {
            if (checkForPlayServices()) {
                registerNewFirebaseToken(context);
            }
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. A recoverable error shows the system
     * dialog and any other error prints a message. Either way this register() call goes no
     * further.
     */
    private boolean checkForPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(foeandroid.getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, foeandroid.getActivity(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                System.out.println("Unsupported device");
            }
            return false;
        }
        return true;
    }

    private void registerNewFirebaseToken(final Context context) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                setNewPushToken(context, token);
            }
        });
    }

    /**
     * The device id is fetched or created first, so the saved data and the native call carry the
     * same id. Saving happens before forwarding.
     */
    public void setNewPushToken(final Context context, String firebasePushToken) {
        String pushDeviceId = Registration.getOrCreatePushDeviceId(context);
        Registration.saveFirebasePushData(context, firebasePushToken, pushDeviceId);
        setPushInfo(pushDeviceId, firebasePushToken);
    }

    @Override
    public void onRegistrationFails(String error) {
        Log.e("FoePushPlugin", "push registration failed: " + error);
    }

    @Override
    public void onRegisterSuccess(String deviceId, String registrationId) {
        // Ids from this interface callback go straight to native code without being saved.
        setPushInfo(deviceId, registrationId);
    }

    @Override
    public void onUnregisterSuccess() {
        Log.i("FoePushPlugin", "push registration removed");
    }
}
