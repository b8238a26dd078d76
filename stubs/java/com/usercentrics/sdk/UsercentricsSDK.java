/*
 * Stand-in for the Usercentrics SDK object that Usercentrics.getInstance() returns: the consent
 * session. Kept in the app's SharedPreferences like a consent record: a controller id (a UUID)
 * is made once and kept; a choice (accept all, deny all, granular) is stored per controller id,
 * and until one is made the user should be asked. restoreUserSession succeeds for the controller
 * ids made here and fails with a UsercentricsError otherwise; clearUserSession starts a new
 * controller id with no choice. Callbacks run on the main thread.
 */
package com.usercentrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.usercentrics.sdk.errors.UsercentricsError;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UsercentricsSDK {
    private static final String PREFERENCES = "usercentrics_consent";
    private static final String KEY_CONTROLLER_ID = "controller_id";
    private static final String KEY_CONTROLLER_IDS = "controller_ids";

    private final SharedPreferences mPreferences;
    private final String mLanguage;

    UsercentricsSDK(Context context, String language) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mLanguage = language;
        if (controllerId() == null) {
            startSession();
        }
    }

    public void clearUserSession(Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                                 Function1<? super UsercentricsError, Unit> onError) {
        String controllerId = startSession();
        Log.i(Usercentrics.TAG, "clearUserSession(): new controller id " + controllerId);
        final UsercentricsReadyStatus status = readyStatus();
        Usercentrics.onMainThread(() -> onSuccess.invoke(status));
    }

    public void restoreUserSession(String controllerId,
                                   Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                                   Function1<? super UsercentricsError, Unit> onError) {
        Log.i(Usercentrics.TAG, "restoreUserSession(" + controllerId + ")");
        synchronized (this) {
            if (!knownControllerIds().contains(controllerId)) {
                Usercentrics.onMainThread(() -> onError.invoke(
                        new UsercentricsError("No consent session for controller id " + controllerId)));
                return;
            }
            mPreferences.edit().putString(KEY_CONTROLLER_ID, controllerId).apply();
        }
        final UsercentricsReadyStatus status = readyStatus();
        Usercentrics.onMainThread(() -> onSuccess.invoke(status));
    }

    public void getTCFData(Function1<? super TCFData, Unit> callback) {
        final TCFData data = new TCFData(tcString());
        Usercentrics.onMainThread(() -> callback.invoke(data));
    }

    synchronized UsercentricsReadyStatus readyStatus() {
        return new UsercentricsReadyStatus(!mPreferences.contains(choiceKey(controllerId())));
    }

    synchronized String controllerId() {
        return mPreferences.getString(KEY_CONTROLLER_ID, null);
    }

    /**
     * Stores what the user did on a banner layer. Accept all grants every purpose, deny all none;
     * a granular save keeps the choices as the layer showed them (none before a first choice).
     * No interaction stores nothing.
     */
    synchronized void record(UsercentricsUserInteraction interaction) {
        String controllerId = controllerId();
        boolean granted;
        switch (interaction) {
            case ACCEPT_ALL:
                granted = true;
                break;
            case DENY_ALL:
                granted = false;
                break;
            case GRANULAR:
                granted = mPreferences.getBoolean(choiceKey(controllerId), false);
                break;
            default:
                return;
        }
        long now = System.currentTimeMillis();
        mPreferences.edit()
                .putBoolean(choiceKey(controllerId), granted)
                .putLong(createdKey(controllerId), mPreferences.getLong(createdKey(controllerId), now))
                .putLong(updatedKey(controllerId), now)
                .apply();
    }

    private synchronized String tcString() {
        String controllerId = controllerId();
        if (!mPreferences.contains(choiceKey(controllerId))) {
            return "";
        }
        return TCString.encode(mPreferences.getBoolean(choiceKey(controllerId), false),
                mPreferences.getLong(createdKey(controllerId), 0),
                mPreferences.getLong(updatedKey(controllerId), 0),
                mLanguage);
    }

    private synchronized String startSession() {
        String controllerId = UUID.randomUUID().toString();
        Set<String> known = new HashSet<>(knownControllerIds());
        known.add(controllerId);
        mPreferences.edit()
                .putStringSet(KEY_CONTROLLER_IDS, known)
                .putString(KEY_CONTROLLER_ID, controllerId)
                .apply();
        return controllerId;
    }

    private Set<String> knownControllerIds() {
        return mPreferences.getStringSet(KEY_CONTROLLER_IDS, new HashSet<>());
    }

    private static String choiceKey(String controllerId) {
        return "choice." + controllerId;
    }

    private static String createdKey(String controllerId) {
        return "created." + controllerId;
    }

    private static String updatedKey(String controllerId) {
        return "updated." + controllerId;
    }
}
