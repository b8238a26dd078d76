/*
 * Stand-in for the Play Games Services v2 SDK's AuthenticationResult: whether a player is signed
 * in to Play Games.
 */
package com.google.android.gms.games;

public class AuthenticationResult {
    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
