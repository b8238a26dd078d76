/*
 * Stand-in for the Play Games Services v2 SDK's PlayersClient: the signed-in player's id.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public interface PlayersClient {
    Task<String> getCurrentPlayerId();
}
