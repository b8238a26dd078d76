/*
 * Stand-in for Google Play Age Signals' AgeSignalsManagerFactory. The manager it makes would ask
 * the Play Store app, which is not on this host: every check fails its task with an exception
 * saying so. Tests that need answers use testing.FakeAgeSignalsManager, as with the real library.
 */
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AgeSignalsManagerFactory {
    private AgeSignalsManagerFactory() {
    }

    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager() {
            @Override
            public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
                TaskCompletionSource<AgeSignalsResult> source = new TaskCompletionSource<>();
                source.setException(new IllegalStateException(
                        "Age signals are unavailable: the Play Store is not installed on this device"));
                return source.getTask();
            }
        };
    }
}
