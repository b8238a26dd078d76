/*
 * Stand-in for Google Identity Services' GoogleIdTokenCredential: the Credential Manager
 * credential that carries a Google ID token (a JWT) in its data.
 */
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    private static final String KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private final String idToken;

    /** The credential for an ID token, as the account's provider answers it. */
    public GoogleIdTokenCredential(String idToken) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, dataOf(idToken));
        this.idToken = idToken;
    }

    /** Reads the credential from a credential's data; IllegalArgumentException when it has no ID token. */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String token = data == null ? null : data.getString(KEY_ID_TOKEN);
        if (token == null) {
            throw new IllegalArgumentException("The credential data holds no Google ID token");
        }
        return new GoogleIdTokenCredential(token);
    }

    public String getIdToken() {
        return idToken;
    }

    private static Bundle dataOf(String idToken) {
        Bundle data = new Bundle();
        data.putString(KEY_ID_TOKEN, idToken);
        return data;
    }
}
