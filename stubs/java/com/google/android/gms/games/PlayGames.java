/*
 * Stand-in for the Play Games Services v2 SDK's PlayGames entry point and the clients it hands
 * out. Sign-in answers "not signed in" (isAuthenticated false; server-side access, the player id
 * and the achievements screen fail) unless a test has set a signed-in player with
 * setSignedInPlayer, the part the Play Games account on the device plays. Unlocked achievements
 * are remembered per player; the achievements screen's intent lists them in the extra
 * EXTRA_UNLOCKED_ACHIEVEMENTS.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class PlayGames {
    private static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    /** Test-facing: string array extra of the achievements intent, the ids the player unlocked. */
    public static final String EXTRA_UNLOCKED_ACHIEVEMENTS = "com.google.android.gms.games.UNLOCKED_ACHIEVEMENTS";

    private static final Object LOCK = new Object();
    private static String playerId;
    private static String serverAuthCode;
    private static final Map<String, Set<String>> UNLOCKED = new HashMap<>();

    private PlayGames() {
    }

    /**
     * Test-facing: the Play Games account signed in on the device. playerId null = signed out;
     * serverAuthCode is what server-side access answers (null = it fails).
     */
    public static void setSignedInPlayer(String playerId, String serverAuthCode) {
        synchronized (LOCK) {
            PlayGames.playerId = playerId;
            PlayGames.serverAuthCode = playerId == null ? null : serverAuthCode;
        }
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient() {
            @Override
            public Task<AuthenticationResult> signIn() {
                return done(new AuthenticationResult(currentPlayer() != null));
            }

            @Override
            public Task<AuthenticationResult> isAuthenticated() {
                return done(new AuthenticationResult(currentPlayer() != null));
            }

            @Override
            public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
                if (serverClientId == null || serverClientId.isEmpty()) {
                    return failed(new IllegalArgumentException("A server client id is required"));
                }
                String code;
                synchronized (LOCK) {
                    if (playerId == null) {
                        return failed(notSignedIn());
                    }
                    code = serverAuthCode;
                }
                if (code == null) {
                    return failed(new IllegalStateException("No server auth code for this player"));
                }
                return done(code);
            }
        };
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient() {
            @Override
            public Task<String> getCurrentPlayerId() {
                String id = currentPlayer();
                return id == null ? PlayGames.<String>failed(notSignedIn()) : done(id);
            }
        };
    }

    public static AchievementsClient getAchievementsClient(Activity activity) {
        return new AchievementsClient() {
            @Override
            public void unlock(String id) {
                // Like the real call, this reports nothing; without a signed-in player it does nothing.
                synchronized (LOCK) {
                    if (playerId != null && id != null) {
                        Set<String> ids = UNLOCKED.get(playerId);
                        if (ids == null) {
                            ids = new TreeSet<>();
                            UNLOCKED.put(playerId, ids);
                        }
                        ids.add(id);
                    }
                }
            }

            @Override
            public Task<Intent> getAchievementsIntent() {
                String[] ids;
                synchronized (LOCK) {
                    if (playerId == null) {
                        return failed(notSignedIn());
                    }
                    Set<String> unlocked = UNLOCKED.get(playerId);
                    ids = unlocked == null ? new String[0] : unlocked.toArray(new String[0]);
                }
                Intent intent = new Intent(ACTION_VIEW_ACHIEVEMENTS);
                intent.putExtra(EXTRA_UNLOCKED_ACHIEVEMENTS, ids);
                return done(intent);
            }
        };
    }

    private static String currentPlayer() {
        synchronized (LOCK) {
            return playerId;
        }
    }

    private static Exception notSignedIn() {
        return new IllegalStateException("Sign-in required: no Play Games player is signed in");
    }

    private static <T> Task<T> done(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    private static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }
}
