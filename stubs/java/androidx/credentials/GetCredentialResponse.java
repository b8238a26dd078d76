/*
 * Stand-in for AndroidX Credential Manager's GetCredentialResponse: the credential a sign-in got.
 */
package androidx.credentials;

public class GetCredentialResponse {
    private final Credential credential;

    GetCredentialResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
