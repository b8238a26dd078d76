/*
 * Stand-in for the Usercentrics SDK's UsercentricsConsentUserResponse: a banner layer's answer,
 * what the user did and the controller id of the consent session.
 */
package com.usercentrics.sdk;

public final class UsercentricsConsentUserResponse {
    private final UsercentricsUserInteraction mUserInteraction;
    private final String mControllerId;

    UsercentricsConsentUserResponse(UsercentricsUserInteraction userInteraction, String controllerId) {
        mUserInteraction = userInteraction;
        mControllerId = controllerId;
    }

    public UsercentricsUserInteraction getUserInteraction() {
        return mUserInteraction;
    }

    public String getControllerId() {
        return mControllerId;
    }
}
