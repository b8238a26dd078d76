/*
 * Holds the Android Activity passed to its constructor and returns it through getActivity.
 */
package com.soldelin.androidpayment;

import android.app.Activity;

public class IGContext {

    private Activity activity;

    public IGContext(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setMode(int mode){
    }

    public void setMockGame(String mockGame){
    }
}
