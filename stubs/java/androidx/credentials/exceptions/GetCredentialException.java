/*
 * Stand-in for AndroidX Credential Manager's GetCredentialException: why getting a credential
 * failed.
 */
package androidx.credentials.exceptions;

public abstract class GetCredentialException extends Exception {
    protected GetCredentialException(String message) {
        super(message);
    }
}
