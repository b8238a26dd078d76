/*
 * Stand-in for Google Play Age Signals' AgeSignalsRequest: a request for the user's age signals
 * (it has no settings).
 */
package com.google.android.play.agesignals;

public class AgeSignalsRequest {
    private AgeSignalsRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public AgeSignalsRequest build() {
            return new AgeSignalsRequest();
        }
    }
}
