/*
 * Stand-in for the Play Games Services v2 SDK's AchievementsClient: unlocking achievements and the
 * intent of the achievements screen.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public interface AchievementsClient {
    void unlock(String id);

    Task<Intent> getAchievementsIntent();
}
