/*
 * Stand-in for Google Play Age Signals' AgeSignalsManager (com.google.android.play.agesignals):
 * asks Google Play for the user's age signals.
 */
package com.google.android.play.agesignals;

import com.google.android.gms.tasks.Task;

public interface AgeSignalsManager {
    Task<AgeSignalsResult> checkAgeSignals(AgeSignalsRequest request);
}
