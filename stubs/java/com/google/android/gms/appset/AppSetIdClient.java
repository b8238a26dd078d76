/*
 * Stand-in for Google Play services' AppSetIdClient: answers the app set id of this app.
 */
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

public interface AppSetIdClient {
    Task<AppSetIdInfo> getAppSetIdInfo();
}
