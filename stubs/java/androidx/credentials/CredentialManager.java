/*
 * Stand-in for AndroidX Credential Manager (androidx.credentials): getting and clearing sign-in
 * credentials. The device's credential providers are played by one Google account that a test may
 * set with setGoogleIdToken: a request with a Sign in with Google option then answers that
 * account's Google ID token credential; otherwise it ends in NoCredentialException, as when no
 * account is on the device. A request cancelled through its CancellationSignal ends in
 * GetCredentialCancellationException. Clearing the credential state always succeeds; the account
 * stays on the device. Callbacks run through the given Executor.
 */
package androidx.credentials;

import android.content.Context;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.concurrent.Executor;

public class CredentialManager {
    private static volatile String googleIdToken;

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /** Test-facing: the Google ID token of the account on the device (null = no account). */
    public static void setGoogleIdToken(String idToken) {
        googleIdToken = idToken;
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request,
            final CancellationSignal cancellationSignal, Executor executor,
            final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        final String token = googleIdToken;
        boolean asksForGoogleId = false;
        for (CredentialOption option : request.credentialOptions()) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.type())) {
                asksForGoogleId = true;
            }
        }
        final boolean found = asksForGoogleId && token != null;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                    callback.onError(new GetCredentialCancellationException("The request was cancelled"));
                } else if (found) {
                    callback.onResult(new GetCredentialResponse(new GoogleIdTokenCredential(token)));
                } else {
                    callback.onError(new NoCredentialException("No credentials available"));
                }
            }
        });
    }

    public void clearCredentialStateAsync(ClearCredentialStateRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            final CredentialManagerCallback<Void, ClearCredentialException> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(null);
            }
        });
    }
}
