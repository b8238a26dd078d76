/*
 * Stand-in for Google Play services' App Set API entry point (com.google.android.gms.appset): it
 * hands out the client that answers the app set id. The id is a random UUID made on first use and
 * kept in the app's SharedPreferences, so every call (and every start of the app) answers the
 * same id for as long as the app's data is kept.
 */
package com.google.android.gms.appset;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.UUID;

public final class AppSet {
    private static final String PREFS = "com.google.android.gms.appset";
    private static final String KEY_ID = "app_set_id";

    private AppSet() {
    }

    public static AppSetIdClient getClient(Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new AppSetIdClient() {
            @Override
            public Task<AppSetIdInfo> getAppSetIdInfo() {
                TaskCompletionSource<AppSetIdInfo> source = new TaskCompletionSource<>();
                try {
                    source.setResult(new AppSetIdInfo(idOf(app)));
                } catch (RuntimeException e) {
                    source.setException(e);
                }
                return source.getTask();
            }
        };
    }

    private static synchronized String idOf(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
