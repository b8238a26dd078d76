/*
 * Stand-in for Google Identity Services' GetSignInWithGoogleOption
 * (com.google.android.libraries.identity.googleid): the Credential Manager option that asks for a
 * Google ID token (the server client id is taken and not used).
 */
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public class GetSignInWithGoogleOption extends CredentialOption {
    private GetSignInWithGoogleOption() {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL);
    }

    public static class Builder {
        public Builder(String serverClientId) {
        }

        public GetSignInWithGoogleOption build() {
            return new GetSignInWithGoogleOption();
        }
    }
}
