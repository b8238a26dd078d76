/*
 * Stand-in for the Usercentrics SDK's UsercentricsUserInteraction: what the user did on a consent
 * banner layer.
 */
package com.usercentrics.sdk;

public enum UsercentricsUserInteraction {
    ACCEPT_ALL,
    DENY_ALL,
    GRANULAR,
    NO_INTERACTION
}
