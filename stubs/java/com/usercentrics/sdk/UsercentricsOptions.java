/*
 * Stand-in for the Usercentrics SDK's UsercentricsOptions: the settings Usercentrics.initialize
 * is given.
 */
package com.usercentrics.sdk;

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

/**
 * Holds the settings that Usercentrics.initialize reads; unlike the SDK's class, this stub has no
 * getters.
 */
public class UsercentricsOptions {
    String ruleSetId;
    String defaultLanguage;
    UsercentricsLoggerLevel loggerLevel;

    public UsercentricsOptions() {
    }

    public void setRuleSetId(String ruleSetId) {
        this.ruleSetId = ruleSetId;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public void setLoggerLevel(UsercentricsLoggerLevel loggerLevel) {
        this.loggerLevel = loggerLevel;
    }
}
