/*
 * Stand-in for the Singular SDK's SingularLinkHandler, called with the link the app was opened
 * with (see Singular.init).
 */
package com.singular.sdk;

public interface SingularLinkHandler {
    void onResolved(SingularLinkParams params);
}
