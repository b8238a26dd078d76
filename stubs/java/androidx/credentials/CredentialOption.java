/*
 * Stand-in for AndroidX Credential Manager's CredentialOption: one kind of credential a request
 * asks for, named by its credential type.
 */
package androidx.credentials;

public abstract class CredentialOption {
    private final String type;

    protected CredentialOption(String type) {
        this.type = type;
    }

    String type() {
        return type;
    }
}
