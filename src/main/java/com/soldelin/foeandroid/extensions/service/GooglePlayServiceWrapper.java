/*
 * Wraps Google Play Games sign-in, server auth code retrieval and achievements for one activity,
 * and reports the results to native code. initSignIn() must run first: signIn() and the silent
 * check run from onStart() and onResume() both dereference signInClient. Silent and interactive
 * sign-in both end in handleSignIn. It sets the isSignedIn flag that gates the auth code and
 * achievement calls, and it notifies native code of the outcome.
 */
package com.soldelin.foeandroid.extensions.service;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.tasks.Task;
import com.soldelin.foeandroid.R;
import com.safedk.android.utils.Logger;

public class GooglePlayServiceWrapper {
    private static final String TAG = "GooglePlayServiceWrapper";

    // Used for the result of the Google UI achievements request.
    private static final int RC_ACHIEVEMENT_UI = 9003;


    private final Activity activity;
    private GamesSignInClient signInClient;

    /**
     * Within this class only handleSignIn writes it. It stays false until an authentication check
     * completes, so gated calls made before then are refused.
     */
    boolean isSignedIn = false;

    public GooglePlayServiceWrapper(Activity activity) {
        this.activity = activity;
    }

    public void initSignIn() {
        PlayGamesSdk.initialize(activity);
        signInClient = PlayGames.getGamesSignInClient(activity);
    }

    /**
     * Starting and resuming both rerun the silent check, so the flag reflects the current
     * authentication state each time the activity comes back.
     */
    public void onStart() {
        silentSignIn();
    }

    public void onResume() {
        silentSignIn();
    }

    public boolean isSignedIn() {
        return isSignedIn;
    }

    public void signIn() {
        Log.d(TAG, "signIn()");
        signInClient.signIn().addOnCompleteListener(this::handleSignIn);
    }

    public void requestServerAuthCode() {
        // The server client ID is read from the string resources


        Log.d(TAG, "requestServerAuthCode()");
        // Each path, including every failure, ends in one notifyGooglePGSServerAuthCode call once
        // its tasks complete. Failures pass an empty code and an empty player id.
        if (!isSignedIn()) {
            Log.e(TAG, "Not signed in, can't request server auth code");
            notifyGooglePGSServerAuthCode("","");
            return;
        }

        final String serverClientId = activity.getString(R.string.GPGS_server_client_id);
        // The true flag asks for a refresh token to be included when the server exchanges the
        // returned code.
        signInClient.requestServerSideAccess(serverClientId, true).addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                final String authCode = task.getResult();

                // When signed in, we also want to retrieve the player id
                PlayGames.getPlayersClient(activity).getCurrentPlayerId().addOnCompleteListener(playerTask -> {
                   // The auth code is held until the player id arrives, so both reach native code
                   // in a single call. If the player id request fails, the code is discarded.
                   if (playerTask.isSuccessful() && playerTask.getResult() != null) {
                       notifyGooglePGSServerAuthCode(authCode, playerTask.getResult());
                    } else {
                       Log.e(TAG, "Requesting player ID failed: " + playerTask.getException());
                       notifyGooglePGSServerAuthCode("","");
                    }
                });
            } else {
                Log.e(TAG, "Requesting server auth code failed: " + task.getException());
                notifyGooglePGSServerAuthCode("","");

            }
        });
    }

    public void unlockAchievement(String achievementId) {
        Log.d(TAG, "unlockAchievement()");
        if (!isSignedIn()) {
            Log.e(TAG, "Not signed in, can't unlock achievement with ID " + achievementId);
            return;
        }
        // The unlock task is not awaited, and its outcome is not reported to native code.
        PlayGames.getAchievementsClient(activity).unlock(achievementId);
    }

    public void showAchievements() {
        Log.d(TAG, "showAchievements()");
        if (!isSignedIn()) {
            Log.e(TAG, "Not signed in, can't show achievements");
            return;
        }
        // The listener is bound to the activity, so it is dropped if the activity stops before the
        // intent arrives. The screen then opens with RC_ACHIEVEMENT_UI as its request code.
        PlayGames.getAchievementsClient(activity).getAchievementsIntent().addOnSuccessListener(activity, intent -> {
            // Let's go to the achievements menu
            safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(activity, intent, RC_ACHIEVEMENT_UI);
        });

    }

    private void silentSignIn() {
        Log.d(TAG, "silentSignIn()");
        signInClient.isAuthenticated().addOnCompleteListener(this::handleSignIn);
    }

    private void handleSignIn(Task<AuthenticationResult> task) {
        Log.d(TAG, "handleSignIn()");

        // A failed task short-circuits before getResult(), so the result is read only on success.
        // A completed but unauthenticated result also counts as signed out.
        isSignedIn = task.isSuccessful() && task.getResult().isAuthenticated();

        if (!isSignedIn) {
            Log.d(TAG, "Google Play Games Services sign in failed");
            notifyGooglePGSSignInStatus(false);
        } else {
            notifyGooglePGSSignInStatus(true);
        }
    }
    /*
     * tells the c++ code that
     * the googlePlayGames sign in process finished.
     * success indicates whether the user signed in successfully.
     */
    public native void notifyGooglePGSSignInStatus(boolean success);
    /**
     * Receives the server auth code and player id, or two empty strings when not signed in or when
     * either request fails.
     */
    public native void notifyGooglePGSServerAuthCode(String code, String playerId);

    public static boolean isSupported() {
        return true;
    }

    // Logs the call and starts the activity only for a non-null intent
    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity targetActivity, Intent intent,
            int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        targetActivity.startActivityForResult(intent, requestCode);
    }
}
