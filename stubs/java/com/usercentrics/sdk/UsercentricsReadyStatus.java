/*
 * Stand-in for the Usercentrics SDK's UsercentricsReadyStatus: whether the user still has to be
 * asked for consent.
 */
package com.usercentrics.sdk;

public final class UsercentricsReadyStatus {
    private final boolean mShouldCollectConsent;

    UsercentricsReadyStatus(boolean shouldCollectConsent) {
        mShouldCollectConsent = shouldCollectConsent;
    }

    public boolean getShouldCollectConsent() {
        return mShouldCollectConsent;
    }
}
