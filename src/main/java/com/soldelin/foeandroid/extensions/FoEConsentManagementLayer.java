/*
 * Wraps the Usercentrics consent SDK for native code. initializeSdk configures and starts the SDK
 * and reports its ready or error result through native methods. restoreUserSession waits until the
 * SDK is ready, then clears stored consent when no session id is given, or restores the given
 * session. The two open methods show the first or second banner layer on the UI thread and tell
 * native code it opened. When the user responds, onConsentUpdated fetches the TCF data and reports
 * its string, adding the controller id when the user interacted. Each SDK callback returns
 * Unit.INSTANCE because the SDK takes Kotlin functions.
 */
package com.soldelin.foeandroid.extensions;

import android.util.Log;

import com.soldelin.foeandroid.foeandroid;
import com.usercentrics.sdk.BannerSettings;
import com.usercentrics.sdk.GeneralStyleSettings;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsConsentUserResponse;
import com.usercentrics.sdk.UsercentricsOptions;
import com.usercentrics.sdk.UsercentricsReadyStatus;
import com.usercentrics.sdk.UsercentricsUserInteraction;
import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

import kotlin.Unit;

@SuppressWarnings({"Convert2Lambda", "Convert2MethodRef", "unused", "JavaJniMissingFunction"})
public class FoEConsentManagementLayer {

    private static final String TAG = "FOE";

    public void initializeSdk(String ruleSetId, String defaultLanguage) {
        Log.d(TAG, "FoEConsentManagementLayer: initializeSdk");
        UsercentricsOptions options = new UsercentricsOptions();
        options.setRuleSetId(ruleSetId);
        options.setDefaultLanguage(defaultLanguage);
        // Only errors from the SDK are logged.
        options.setLoggerLevel(UsercentricsLoggerLevel.ERROR);
        Usercentrics.initialize(foeandroid.getContext(), options);
        // The callbacks run once the SDK is ready; the success path forwards whether consent still
        // has to be collected.
        Usercentrics.isReady(this::onConsentManagementLayerInitialized, this::onErrorOccurred);
    }

    private Unit onConsentManagementLayerInitialized(UsercentricsReadyStatus usercentricsReadyStatus) {
        Log.d(TAG, "FoEConsentManagementLayer: Successfully initialized, should collect consent: " + usercentricsReadyStatus.getShouldCollectConsent());
        consentManagementLayerInitialized(usercentricsReadyStatus.getShouldCollectConsent());
        return Unit.INSTANCE;
    }

    private Unit onConsentManagementLayerReset(UsercentricsReadyStatus usercentricsReadyStatus) {
        consentManagementLayerReset(usercentricsReadyStatus.getShouldCollectConsent());
        return Unit.INSTANCE;
    }

    private Unit onErrorOccurred(UsercentricsError usercentricsError) {
        Log.d(TAG, "FoEConsentManagementLayer: onErrorOccurred");
        // Errors are always reported with code -1 and the SDK's message.
        consentManagementLayerErrorOccurred(-1, usercentricsError.getMessage());
        return Unit.INSTANCE;
    }

    private Unit onRestoreSessionError(UsercentricsError usercentricsError) {
        Log.d(TAG, "FoEConsentManagementLayer: onRestoreSessionError");
        // A failed restore is reported to native code without the error details, unlike
        // onErrorOccurred.
        onRestoreUserSessionErrorOccurred();
        return Unit.INSTANCE;
    }

    private Unit onConsentManagementSessionRestored(UsercentricsReadyStatus usercentricsReadyStatus) {
        Log.d(TAG, "FoEConsentManagementLayer: Successfully restored, should collect consent: " + usercentricsReadyStatus.getShouldCollectConsent());
        consentManagementSessionRestored(usercentricsReadyStatus.getShouldCollectConsent());
        return Unit.INSTANCE;
    }

    private void restoreUserSession(String userSessionId) {
        // Clear or restore runs only after the SDK reports ready; a readiness error goes to
        // onErrorOccurred.
        Usercentrics.isReady(status -> {
            // If we don't have a session id we need to reset stored consents...
            if (userSessionId == null || userSessionId.isEmpty() || userSessionId.trim().isEmpty()) {
                Log.d(TAG, "FoEConsentManagementLayer: clearUserSession");
                Usercentrics.getInstance().clearUserSession(
                        this::onConsentManagementLayerReset,
                        this::onErrorOccurred
                );
            } else {
                Log.d(TAG, "FoEConsentManagementLayer: restoreUserSession | consent session id: " + userSessionId);
                Usercentrics.getInstance().restoreUserSession(
                    userSessionId,
                    this::onConsentManagementSessionRestored,
                    this::onRestoreSessionError
                );
            }
            return Unit.INSTANCE;
            },
            this::onErrorOccurred
        );
    }

    private Unit onConsentUpdated(UsercentricsConsentUserResponse consentUserResponse) {
        // NO_INTERACTION reports only the TC string; any other interaction also passes the
        // controller id.
        if (consentUserResponse.getUserInteraction() == UsercentricsUserInteraction.NO_INTERACTION) {
            // The TCF data arrives in a callback, so the native call can come after this method
            // has returned.
            Usercentrics.getInstance().getTCFData(tcfData -> {
                noInteractionWithConsentLayer(tcfData.getTcString());
                return Unit.INSTANCE;
            });
        } else {
            Usercentrics.getInstance().getTCFData(tcfData -> {
                consentChoiceUpdated(consentUserResponse.getControllerId(), tcfData.getTcString());
                return Unit.INSTANCE;
            });
        }

        return Unit.INSTANCE;
    }

    public void openConsentManagementLayer() {
        // Only one style flag is set to true; every other argument is null.
        BannerSettings bannerSettings = new BannerSettings(
                new GeneralStyleSettings(
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        true,
                        null,
                        null
                ),
                null,
                null,
                null
        );

        final UsercentricsBanner banner = new UsercentricsBanner(foeandroid.getContext(), bannerSettings);
        // Captured so the anonymous Runnable can call this instance's methods, since this inside
        // it refers to the Runnable.
        final FoEConsentManagementLayer foeConsentManagementLayer = this;
        foeandroid.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Show the first layer banner
                banner.showFirstLayer(consentUserResponse -> foeConsentManagementLayer.onConsentUpdated(consentUserResponse));
                // Reported right after the banner is requested, not after the user responds.
                foeConsentManagementLayer.consentManagementLayerOpened();
            }
        });
    }

    public void openConsentManagementDetailLayer() {
        final FoEConsentManagementLayer foeConsentManagementLayer = this;
        foeandroid.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Show the second layer banner
                final UsercentricsBanner banner = new UsercentricsBanner(foeandroid.getContext(), null);
                banner.showSecondLayer(consentUserResponse -> foeConsentManagementLayer.onConsentUpdated(consentUserResponse));
                foeConsentManagementLayer.consentManagementLayerOpened();
            }
        });
    }

    // Implemented in native code; each of these is called from the callbacks above.
    native void consentChoiceUpdated(String controllerId, String tcString);
    native void noInteractionWithConsentLayer(String tcString);
    native void consentManagementLayerInitialized(boolean shouldCollectConsent);
    native void consentManagementLayerReset(boolean shouldCollectConsent);
    native void consentManagementSessionRestored(boolean shouldCollectConsent);
    native void onRestoreUserSessionErrorOccurred();
    native void consentManagementLayerErrorOccurred(int errorCode, String errorMessage);
    native void consentManagementLayerOpened();
}
