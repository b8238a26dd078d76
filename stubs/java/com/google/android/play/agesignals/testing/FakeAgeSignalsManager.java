/*
 * Stand-in for Google Play Age Signals' testing.FakeAgeSignalsManager: a manager that answers the
 * result it was given with setNextAgeSignalsResult (the task fails while none was given).
 */
package com.google.android.play.agesignals.testing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;

public class FakeAgeSignalsManager implements AgeSignalsManager {
    private AgeSignalsResult nextResult;

    public FakeAgeSignalsManager() {
    }

    public synchronized void setNextAgeSignalsResult(AgeSignalsResult result) {
        nextResult = result;
    }

    @Override
    public synchronized Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request) {
        TaskCompletionSource<AgeSignalsResult> source = new TaskCompletionSource<>();
        if (nextResult == null) {
            source.setException(new IllegalStateException("No age signals result was set"));
        } else {
            source.setResult(nextResult);
        }
        return source.getTask();
    }
}
