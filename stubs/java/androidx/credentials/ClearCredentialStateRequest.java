/*
 * Stand-in for AndroidX Credential Manager's ClearCredentialStateRequest: asks the providers to
 * forget the user's sign-in state (sign-out).
 */
package androidx.credentials;

public class ClearCredentialStateRequest {
    private final String requestType;

    public ClearCredentialStateRequest(String requestType) {
        this.requestType = requestType;
    }
}
