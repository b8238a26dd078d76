/*
 * Stand-in for the Singular SDK's SingularLinkParams: the deep link and passthrough data of the
 * link the app was opened with (see Singular.init).
 */
package com.singular.sdk;

public final class SingularLinkParams {
    private final String mDeeplink;
    private final String mPassthrough;

    SingularLinkParams(String deeplink, String passthrough) {
        mDeeplink = deeplink;
        mPassthrough = passthrough;
    }

    public String getDeeplink() {
        return mDeeplink;
    }

    public String getPassthrough() {
        return mPassthrough;
    }
}
