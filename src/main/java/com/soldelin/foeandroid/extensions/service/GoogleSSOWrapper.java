/*
 * Runs Sign in with Google through the Credential Manager and keeps the resulting Google ID token
 * credential in memory for native code. setup() must run before signIn(), because the credential
 * request is built from the option it creates. signIn() answers at once if the held token is still
 * valid. Otherwise the asynchronous result, delivered on the main executor, goes to handleSignIn
 * or handleSignInError, and each ends in exactly one notifyGoogleSSOSignInStatus call. Validity is
 * judged locally by decoding the token payload and comparing its exp claim with the clock.
 * signOut() drops the credential before asking the Credential Manager to clear its state.
 */
package com.soldelin.foeandroid.extensions.service;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

public class GoogleSSOWrapper {
    private static final String TAG = "GoogleSSOWrapper";

    private final Activity activity;
    private final CredentialManager credentialManager;
    /**
     * Null until setup() runs; the same option is reused for every sign-in request.
     */
    private GetSignInWithGoogleOption buttonSignInOptions;
    /**
     * The only sign-in state: null means signed out, and isSignedIn() and getGoogleIdToken() both
     * read it.
     */
    private GoogleIdTokenCredential googleIdTokenCredential;

    public GoogleSSOWrapper(Activity activity) {
        this.activity = activity;
        this.credentialManager = CredentialManager.create(activity);
    }

    public void setup(String serverClientId) {
        // We use the serverClientId because we are using this identification token on the server side
        buttonSignInOptions = new GetSignInWithGoogleOption.Builder(serverClientId).build();
    }

    /**
     * Returns the held token even if it has expired; only a null credential yields the empty
     * string.
     */
    public String getGoogleIdToken() {
        if (googleIdTokenCredential == null) {
            Log.e(TAG, "Google SSO not signed in, can't retrieve Google ID token");
            return "";
        }

        return googleIdTokenCredential.getIdToken();
    }

    public void signIn() {
        Log.d(TAG, "Google SSO signIn()");

        // If we are signed in already, return signed in.
        // Don't change the googleIdToken, just pass the current one.
        if (isSignedIn()) {
            notifyGoogleSSOSignInStatus(true);
            return;
        }

        GetCredentialRequest googleIdRequest = new GetCredentialRequest.Builder()
                .addCredentialOption(buttonSignInOptions)
                .build();

        // We want the Credential Manager to use the 'on result' or 'on error' function as callback.
        CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback =
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        handleSignIn(response);
                    }

                    @Override
                    public void onError(GetCredentialException e) {
                        handleSignInError(e);
                    }
                };

        // This happens async on the UI thread
        credentialManager.getCredentialAsync(
                activity, // Activity
                googleIdRequest, // Credential request options
                null, // CancellationSignal
                activity.getMainExecutor(), // Use the UI thread executor for UI to be updated
                callback // callback
        );
    }

    private void handleSignIn(GetCredentialResponse result) {
        Log.d(TAG, "Google SSO handleSignIn()");

        Credential credential = result.getCredential();
        // The type is compared as a string. Any other credential class, or a custom credential of
        // another type, falls through to the wrong-type failure below.
        if (credential instanceof CustomCredential && credential.getType().equals("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL")) {
            try {
                // If createFrom() throws, the assignment never happens and any previously held,
                // possibly expired, credential stays in place.
                googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
            } catch (Exception e) {
                Log.e(TAG, "Google SSO sign in failed! Could not parse Google ID token credential: " + e.getMessage());
                notifyGoogleSSOSignInStatus(false);
                return;
            }

            notifyGoogleSSOSignInStatus(true);
            return;
        }

        Log.e(TAG, "Google SSO sign in failed! Wrong credential type received");
        notifyGoogleSSOSignInStatus(false);
    }

    private void handleSignInError(GetCredentialException e) {
        Log.e(TAG, "Google SSO sign in failed! Error: " + e.getMessage());
        // Cancellation only adds a log line; native code receives the same plain failure as for
        // any other error.
        if (e instanceof GetCredentialCancellationException) {
            // This includes several cases such as canceled by user.
            Log.e(TAG, "Google SSO was cancelled. This could be initiated by a player or a technical constraint.");
        }
        // Account selector dismissed or error occurred.
        notifyGoogleSSOSignInStatus(false);
    }

    /**
     * Signed in means a held credential whose token is non-blank and whose exp lies at least 10
     * seconds ahead. A malformed token yields expiry 0 and so counts as expired.
     */
    public boolean isSignedIn() {
        if (googleIdTokenCredential == null) {
            return false;
        }

        String idToken = googleIdTokenCredential.getIdToken();
        if (idToken.isBlank()) {
            // Token is empty.
            return false;
        }

        return !isIdTokenExpired(idToken);
    }

    public void signOut() {
        Log.d(TAG, "Google SSO signOut()");
        // Cleared before the asynchronous clear, so isSignedIn() turns false at once whatever the
        // clear result is.
        googleIdTokenCredential = null;

        ClearCredentialStateRequest clearCredentialRequest =
                new ClearCredentialStateRequest("androidx.credentials.TYPE_CLEAR_CREDENTIAL_STATE");

        // We want the Credential Manager to use the 'on result' or 'on error' function as callback.
        CredentialManagerCallback<Void, ClearCredentialException> callback =
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        Log.d(TAG, "Google SSO successfully signed out");
                    }

                    @Override
                    public void onError(ClearCredentialException e) {
                        Log.e(TAG, "Google SSO sign out failed! Error: " + e.getMessage());
                    }
                };

        // This happens async on the UI thread
        credentialManager.clearCredentialStateAsync(
                clearCredentialRequest,
                null, // CancellationSignal
                activity.getMainExecutor(), // Use the UI thread executor for UI to be updated
                callback // callback
        );
    }


    private boolean isIdTokenExpired(String idToken) {
        // Both sides are seconds since the epoch, as the JWT exp claim uses. Example: with now =
        // 1000, exp = 1009 gives 1009 < 1010, so the token is expired, while exp = 1010 is still
        // valid.
        long currentTimestamp = System.currentTimeMillis() / 1000L;
        return getTokenExpiryTimestamp(idToken) < (currentTimestamp + 10);
    }

    private long getTokenExpiryTimestamp(String idToken) {
        // split takes a regex, hence the escaped dot. It also drops trailing empty strings, so a
        // token ending in a dot yields only two chunks and is rejected here.
        String[] chunks = idToken.split("\\.");
        if (chunks.length != 3) {
            Log.e(TAG, "Incorrectly formatted idToken! Expected <header>.<payload>.<signature>");
            // Every failure returns 0, which isIdTokenExpired treats as an expiry long past.
            return 0;
        }

        String base64Payload = chunks[1];

        byte[] decodedJWTPayload;
        try {
            // The flags match the unpadded base64url form of JWT segments; input that does not fit
            // throws IllegalArgumentException.
            decodedJWTPayload = Base64.decode(base64Payload, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Incorrectly formatted idToken! " + e.getMessage());
            return 0;
        }

        // Uses the platform default charset, which is UTF-8 on Android.
        String payload = new String(decodedJWTPayload);

        JsonElement tokenJson;
        try {
            tokenJson = JsonParser.parseString(payload);
        } catch (JsonParseException e) {
            Log.e(TAG, "Incorrectly formatted idToken! Payload is not valid JSON. " + e.getMessage());
            return 0;
        }

        if (!tokenJson.isJsonObject()) {
            Log.e(TAG, "Incorrectly formatted idToken! Payload is not a JSON object");
            return 0;
        }

        JsonObject payloadJson = tokenJson.getAsJsonObject();
        JsonElement timestampElement = payloadJson.get("exp");
        if (timestampElement == null) {
            Log.e(TAG, "Invalid idToken! Payload is missing exp field");
            return 0;
        }

        // exp is read as whole seconds; getAsLong also accepts a numeric value stored as a JSON
        // string.
        return timestampElement.getAsLong();
    }

    public static boolean isSupported() {
        return true;
    }

    /**
     * Called with true when a still-valid token is reused or a new credential is parsed. It is
     * called with false on a wrong credential type, a parse failure, cancellation or any other
     * error.
     */
    public native void notifyGoogleSSOSignInStatus(boolean success);
}
