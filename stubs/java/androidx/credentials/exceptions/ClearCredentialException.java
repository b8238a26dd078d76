/*
 * Stand-in for AndroidX Credential Manager's ClearCredentialException: why clearing the credential
 * state failed.
 */
package androidx.credentials.exceptions;

public abstract class ClearCredentialException extends Exception {
    protected ClearCredentialException(String message) {
        super(message);
    }
}
