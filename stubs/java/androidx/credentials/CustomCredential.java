/*
 * Stand-in for AndroidX Credential Manager's CustomCredential: a credential of a type that a
 * provider library defines (such as Google's ID token credential).
 */
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {
    protected CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
