/*
 * Stand-in for the Usercentrics SDK's UsercentricsLoggerLevel: how much the SDK logs.
 */
package com.usercentrics.sdk.models.common;

public enum UsercentricsLoggerLevel {
    ERROR
}
