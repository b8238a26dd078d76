/*
 * Part of the Facebook SDK stand-in: the CallbackManager that CallbackManager.Factory.create()
 * returns. Facebook flows (login.LoginManager) register the request code they start their activity
 * with; results for other request codes are left to the activity.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class CallbackRegistry implements CallbackManager {
    public interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

    CallbackRegistry() {
    }

    public void register(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler = mHandlers.get(requestCode);
        if (handler == null) {
            return false;
        }
        handler.onActivityResult(resultCode, data);
        return true;
    }
}
