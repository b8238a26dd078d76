/*
 * Stand-in for the Singular SDK's SingularConfig: the keys and launch-link handler given to
 * Singular.init.
 */
package com.singular.sdk;

import android.content.Intent;

public class SingularConfig {
    final String apiKey;
    String facebookAppId;
    Intent linkIntent;
    SingularLinkHandler linkHandler;

    public SingularConfig(String apiKey, String secret) {
        this.apiKey = apiKey;
    }

    public SingularConfig withFacebookAppId(String facebookAppId) {
        this.facebookAppId = facebookAppId;
        return this;
    }

    public SingularConfig withSingularLink(Intent intent, SingularLinkHandler handler) {
        this.linkIntent = intent;
        this.linkHandler = handler;
        return this;
    }
}
