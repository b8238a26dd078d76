/*
 * Stand-in for the Facebook SDK's AccessToken. Nobody is signed in until a login succeeds: the
 * current token is set by a successful login (see login.LoginManager) and cleared by logOut.
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrent = null;

    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public static boolean isCurrentAccessTokenActive() {
        return sCurrent != null;
    }
}
