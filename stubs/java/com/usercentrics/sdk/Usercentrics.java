/*
 * Stand-in for the Usercentrics consent SDK's entry point. No ruleset is fetched: initialize makes
 * the SDK ready at once, and isReady answers on the main thread (an error when initialize was not
 * called). The consent state itself lives in UsercentricsSDK. Calls are logged under
 * "Usercentrics".
 */
package com.usercentrics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.usercentrics.sdk.errors.UsercentricsError;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class Usercentrics {
    static final String TAG = "Usercentrics";

    private static UsercentricsSDK sInstance;

    private Usercentrics() {
    }

    public static void initialize(Context context, UsercentricsOptions options) {
        Log.i(TAG, "initialize(ruleSetId=" + options.ruleSetId + ", defaultLanguage="
                + options.defaultLanguage + ", loggerLevel=" + options.loggerLevel + ")");
        UsercentricsSDK sdk = new UsercentricsSDK(context.getApplicationContext(), options.defaultLanguage);
        synchronized (Usercentrics.class) {
            sInstance = sdk;
        }
    }

    public static void isReady(Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                               Function1<? super UsercentricsError, Unit> onFailure) {
        final UsercentricsSDK sdk = current();
        onMainThread(() -> {
            if (sdk == null) {
                onFailure.invoke(new UsercentricsError("Usercentrics was not initialized"));
            } else {
                onSuccess.invoke(sdk.readyStatus());
            }
        });
    }

    public static UsercentricsSDK getInstance() {
        UsercentricsSDK sdk = current();
        if (sdk == null) {
            throw new IllegalStateException("Usercentrics was not initialized");
        }
        return sdk;
    }

    static synchronized UsercentricsSDK current() {
        return sInstance;
    }

    static void onMainThread(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }
}
