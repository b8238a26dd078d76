/*
 * Stand-in for AndroidX Credential Manager's CredentialManagerCallback: the result or the error of
 * an asynchronous Credential Manager call.
 */
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);

    void onError(E e);
}
