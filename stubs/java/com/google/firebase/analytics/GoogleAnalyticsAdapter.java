/*
 * Stand-in for the analytics adapter of Google's "Analytics for Firebase" wrapper kit (sources
 * that projects copy into com.google.firebase.analytics; FirebaseTracker and
 * FirebaseAnalyticsAdapter beside it come from the same kit). Events are logged (android.util.Log,
 * tag "Analytics") with what they were given; an empty event or parameter name is logged under the
 * configured placeholder name. registerContext also gives the Firebase stand-ins the application
 * context.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

import com.google.firebase.FirebaseAppContext;

import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleAnalyticsAdapter {
    private static final String TAG = "Analytics";

    private final String wrappedSdkName;
    private final String emptyEventName;
    private final String emptyParamName;

    private GoogleAnalyticsAdapter(Builder builder) {
        wrappedSdkName = builder.wrappedSdkName;
        emptyEventName = builder.emptyEventName;
        emptyParamName = builder.emptyParamName;
    }

    public void registerContext(Context context) {
        FirebaseAppContext.set(context);
        Log.i(TAG, "registerContext(" + context.getPackageName() + ", wrapped sdk " + wrappedSdkName + ")");
    }

    public void logEvent(String eventName, Map<String, Object> eventParams) {
        String name = isEmpty(eventName) ? emptyEventName : eventName;
        Map<String, Object> params = new LinkedHashMap<>();
        if (eventParams != null) {
            for (Map.Entry<String, Object> e : eventParams.entrySet()) {
                params.put(isEmpty(e.getKey()) ? emptyParamName : e.getKey(), e.getValue());
            }
        }
        Log.i(TAG, "logEvent(" + name + ", " + params + ")");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static class Builder {
        private String wrappedSdkName;
        private String emptyEventName;
        private String emptyParamName;

        public Builder() {
        }

        public Builder setWrappedSdkName(String name) {
            wrappedSdkName = name;
            return this;
        }

        /** Names are logged as given: the prefix is not used. */
        public Builder setSanitizedNamePrefix(String prefix) {
            return this;
        }

        public Builder setEmptyEventName(String name) {
            emptyEventName = name;
            return this;
        }

        public Builder setEmptyParamName(String name) {
            emptyParamName = name;
            return this;
        }

        /** The app sets no user properties: the name is not used. */
        public Builder setEmptyUserPropertyName(String name) {
            return this;
        }

        public GoogleAnalyticsAdapter build() {
            return new GoogleAnalyticsAdapter(this);
        }
    }
}
