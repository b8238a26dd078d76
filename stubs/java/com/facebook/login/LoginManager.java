/*
 * Stand-in for the Facebook SDK's LoginManager. Nobody is signed in to start with.
 * logInWithReadPermissions starts the login as an activity for result (action ACTION_LOGIN,
 * extras "permissions" and "login_behavior"); whoever plays Facebook's part answers it, and the
 * answer comes back through the activity's onActivityResult to the CallbackManager given to
 * registerCallback, which knows the login's request code:
 * RESULT_OK with a token in EXTRA_ACCESS_TOKEN makes that token current and reports onSuccess,
 * RESULT_CANCELED reports onCancel, anything else (or RESULT_OK without a token) reports onError.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackRegistry;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    /** Action of the intent that a login starts. */
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    /** Extra of the login's result: the access token granted. */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";

    /** Request code that a login starts its activity with. */
    private static final int REQUEST_CODE = 0x0FB1;
    /** Extras of the login intent: the read permissions asked for and the login behavior's name. */
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_LOGIN_BEHAVIOR = "login_behavior";

    private static LoginManager sInstance;

    private LoginBehavior mLoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackRegistry) callbackManager).register(REQUEST_CODE,
                (resultCode, data) -> onLoginResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                permissions == null ? new ArrayList<>() : new ArrayList<>(permissions));
        intent.putExtra(EXTRA_LOGIN_BEHAVIOR, mLoginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static void onLoginResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Login failed with result code " + resultCode));
            return;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (token == null || token.isEmpty()) {
            callback.onError(new FacebookException("Login result carries no access token"));
            return;
        }
        AccessToken accessToken = new AccessToken(token);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
