/*
 * Stand-in for the Usercentrics SDK's UsercentricsError: why a consent call failed.
 */
package com.usercentrics.sdk.errors;

public class UsercentricsError extends Exception {
    private static final long serialVersionUID = 1L;

    public UsercentricsError(String message) {
        super(message);
    }
}
