/*
 * Stand-in for AndroidX Credential Manager's GetCredentialRequest: the credential options a
 * sign-in asks for.
 */
package androidx.credentials;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GetCredentialRequest {
    private final List<CredentialOption> credentialOptions;

    private GetCredentialRequest(List<CredentialOption> options) {
        credentialOptions = Collections.unmodifiableList(new ArrayList<>(options));
    }

    List<CredentialOption> credentialOptions() {
        return credentialOptions;
    }

    public static class Builder {
        private final List<CredentialOption> options = new ArrayList<>();

        public Builder() {
        }

        public Builder addCredentialOption(CredentialOption credentialOption) {
            options.add(credentialOption);
            return this;
        }

        public GetCredentialRequest build() {
            // An empty option list is accepted here, whereas AndroidX's GetCredentialRequest
            // rejects it with IllegalArgumentException.
            return new GetCredentialRequest(options);
        }
    }
}
