/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfig. Defaults come from the XML resource
 * the app names (<defaultsMap><entry><key/><value/></entry></defaultsMap>), read through the
 * application's Resources. The backend is what a test has put in with setFetchedValue (empty
 * until then): fetchAndActivate takes those values and activates them, answering true when that
 * changed the active values. getAll answers the defaults overlaid with the active values.
 * The work of the *Async calls and of fetchAndActivate runs on the main thread, in call order,
 * after the call returns; it needs the application context that a Firebase piece was given (see
 * com.google.firebase.FirebaseAppContext) and fails the task without one.
 */
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseAppContext;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> BACKEND = new LinkedHashMap<>();

    private final Map<String, String> defaults = new LinkedHashMap<>();
    private final Map<String, String> active = new LinkedHashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Test-facing: the value the Remote Config backend holds for key (null removes the key). The
     * app sees it after its next fetchAndActivate.
     */
    public static void setFetchedValue(String key, String value) {
        synchronized (BACKEND) {
            if (value == null) {
                BACKEND.remove(key);
            } else {
                BACKEND.put(key, value);
            }
        }
    }

    public Task<Void> setConfigSettingsAsync(final FirebaseRemoteConfigSettings configSettings) {
        return later(new Work<Void>() {
            @Override
            public Void run() {
                return null;
            }
        });
    }

    public Task<Void> setDefaultsAsync(final int resourceId) {
        return later(new Work<Void>() {
            @Override
            public Void run() throws Exception {
                Map<String, String> read = readDefaults(resourceId);
                synchronized (FirebaseRemoteConfig.this) {
                    defaults.clear();
                    defaults.putAll(read);
                }
                return null;
            }
        });
    }

    public Task<Boolean> fetchAndActivate() {
        return later(new Work<Boolean>() {
            @Override
            public Boolean run() {
                Map<String, String> fetched;
                synchronized (BACKEND) {
                    fetched = new LinkedHashMap<>(BACKEND);
                }
                synchronized (FirebaseRemoteConfig.this) {
                    if (fetched.equals(active)) {
                        return false;
                    }
                    active.clear();
                    active.putAll(fetched);
                    return true;
                }
            }
        });
    }

    public synchronized Map<String, FirebaseRemoteConfigValue> getAll() {
        Map<String, FirebaseRemoteConfigValue> all = new HashMap<>();
        for (Map.Entry<String, String> e : defaults.entrySet()) {
            all.put(e.getKey(), new Value(e.getValue()));
        }
        for (Map.Entry<String, String> e : active.entrySet()) {
            all.put(e.getKey(), new Value(e.getValue()));
        }
        return all;
    }

    private static Map<String, String> readDefaults(int resourceId) throws Exception {
        Map<String, String> read = new LinkedHashMap<>();
        XmlResourceParser parser = FirebaseAppContext.require().getResources().getXml(resourceId);
        try {
            String key = null;
            String value = null;
            String tag = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName()) && key != null) {
                        read.put(key, value == null ? "" : value);
                    }
                    tag = null;
                }
            }
        } finally {
            parser.close();
        }
        return read;
    }

    private interface Work<T> {
        T run() throws Exception;
    }

    private static <T> Task<T> later(final Work<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    result = work.run();
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
                source.setResult(result);
            }
        });
        return source.getTask();
    }

    private static final class Value implements FirebaseRemoteConfigValue {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        @Override
        public String asString() {
            return value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
