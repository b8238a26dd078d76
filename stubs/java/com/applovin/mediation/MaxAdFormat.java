/*
 * Stand-in for AppLovin MAX's MaxAdFormat: the kind of an ad. Only rewarded ads are used here.
 */
package com.applovin.mediation;

public final class MaxAdFormat {
    public static final MaxAdFormat REWARDED = new MaxAdFormat("REWARDED");

    private final String mLabel;

    private MaxAdFormat(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }
}
