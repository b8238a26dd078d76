/*
 * Stand-in for the Usercentrics SDK's TCF data: the IAB TCF consent string of the current consent
 * session (empty while no choice was made).
 */
package com.usercentrics.sdk;

public final class TCFData {
    private final String mTcString;

    TCFData(String tcString) {
        mTcString = tcString;
    }

    public String getTcString() {
        return mTcString;
    }
}
