/*
 * Stand-in for Google Play Age Signals' AgeSignalsManagerFactory. The manager it makes answers the
 * user's age signals that a test's own call gave with setUserAgeSignals; while none were given (or
 * after null), every check fails its task, as with no Play Store on the device. Tests of the debug
 * path use testing.FakeAgeSignalsManager, as with the real library.
 */
package com.google.android.play.agesignals;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class AgeSignalsManagerFactory {
    private static AgeSignalsResult userSignals;

    private AgeSignalsManagerFactory() {
    }

    public static void setUserAgeSignals(AgeSignalsResult result) {
        userSignals = result;
    }

    public static AgeSignalsManager create(Context context) {
        return new AgeSignalsManager() {
            @Override
            public Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
                TaskCompletionSource<AgeSignalsResult> source = new TaskCompletionSource<>();
                if (userSignals != null) {
                    source.setResult(userSignals);
                    return source.getTask();
                }
                source.setException(new IllegalStateException(
                        "Age signals are unavailable: the Play Store is not installed on this device"));
                return source.getTask();
            }
        };
    }
}
