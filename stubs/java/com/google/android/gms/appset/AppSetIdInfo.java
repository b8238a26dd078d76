/*
 * Stand-in for Google Play services' AppSetIdInfo: the app set id answered by AppSetIdClient.
 */
package com.google.android.gms.appset;

public class AppSetIdInfo {
    private final String id;

    AppSetIdInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
