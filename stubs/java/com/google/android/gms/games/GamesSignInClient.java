/*
 * Stand-in for the Play Games Services v2 SDK's GamesSignInClient: sign-in state and server-side
 * access for the signed-in player.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface GamesSignInClient {
    Task<AuthenticationResult> signIn();

    Task<AuthenticationResult> isAuthenticated();

    Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken);
}
