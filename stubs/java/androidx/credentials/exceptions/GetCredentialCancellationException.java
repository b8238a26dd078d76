/*
 * Stand-in for AndroidX Credential Manager's GetCredentialCancellationException: getting a
 * credential was cancelled.
 */
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {
    public GetCredentialCancellationException(String message) {
        super(message);
    }
}
