/*
 * Stand-in for AndroidX Credential Manager's NoCredentialException: no credential is available for
 * the request (no account on the device).
 */
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {
    public NoCredentialException(String message) {
        super(message);
    }
}
