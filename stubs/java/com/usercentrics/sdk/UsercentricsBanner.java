/*
 * Stand-in for the Usercentrics SDK's consent banner. Nothing is drawn: a layer answers at once
 * through its callback on the main thread with what the user does next, which is NO_INTERACTION
 * unless a test has set it with setNextInteraction (used up by the next layer shown). A choice
 * (accept all, deny all, granular) is stored in the consent session, so the user is not asked
 * again. If Usercentrics was not initialized the layer closes without an answer (logged).
 */
package com.usercentrics.sdk;

import android.content.Context;
import android.util.Log;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UsercentricsBanner {
    private static UsercentricsUserInteraction sNextInteraction = UsercentricsUserInteraction.NO_INTERACTION;

    public UsercentricsBanner(Context context, BannerSettings bannerSettings) {
    }

    /** For tests, playing the user's part: what the user does on the next layer shown. */
    public static synchronized void setNextInteraction(UsercentricsUserInteraction interaction) {
        sNextInteraction = interaction;
    }

    private static synchronized UsercentricsUserInteraction takeNextInteraction() {
        UsercentricsUserInteraction interaction = sNextInteraction;
        sNextInteraction = UsercentricsUserInteraction.NO_INTERACTION;
        return interaction;
    }

    public void showFirstLayer(Function1<? super UsercentricsConsentUserResponse, Unit> callback) {
        show("first", callback);
    }

    public void showSecondLayer(Function1<? super UsercentricsConsentUserResponse, Unit> callback) {
        show("second", callback);
    }

    private void show(String layer, Function1<? super UsercentricsConsentUserResponse, Unit> callback) {
        final UsercentricsUserInteraction interaction = takeNextInteraction();
        Usercentrics.onMainThread(() -> {
            UsercentricsSDK sdk = Usercentrics.current();
            if (sdk == null) {
                Log.e(Usercentrics.TAG, layer + " layer: Usercentrics was not initialized, closed without an answer");
                return;
            }
            sdk.record(interaction);
            Log.i(Usercentrics.TAG, layer + " layer answered: " + interaction);
            callback.invoke(new UsercentricsConsentUserResponse(interaction, sdk.controllerId()));
        });
    }
}
