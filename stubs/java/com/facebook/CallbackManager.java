/*
 * Stand-in for the Facebook SDK's CallbackManager: the activity hands it its activity results, and
 * it passes those whose request code a Facebook flow registered to that flow.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    /** Returns true when the request code belongs to a registered Facebook flow. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackRegistry();
        }
    }
}
