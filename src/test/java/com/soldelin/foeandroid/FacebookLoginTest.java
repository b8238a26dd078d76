/*
 * Drives Facebook login from the game's static calls through the started login activity and back.
 * The test answers that activity's result the way the login screen would, and reads the game's
 * success, cancel and error callbacks through a GameLog.Tail. The login behaviour chosen by
 * initFacebookLogin travels as an extra, and the access token reads "Invalid token" whenever no
 * one is logged in.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** Facebook login as the game asks for it; the test answers the login activity as Facebook would. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    /**
     * Shadow of the launched activity; it catches the login activity started for a result and
     * feeds that result back.
     */
    private ShadowActivity activity;
    /**
     * Made after the launch, so it reports only what the game was told during the test.
     */
    private GameLog.Tail game;

    /** The game asks for a login; returns the login activity that was started. */
    private Intent logIn() {
        foeandroid.loginToFacebook(new ArrayList<>(List.of("public_profile", "email")));
        Intent login = activity.getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        return login;
    }

    @Before
    public void launch() {
        activity = shadowOf(Host.launch());
        game = new GameLog.Tail();
    }

    /**
     * Login state and the chosen behaviour are static, so both are put back to their defaults for
     * the next test.
     */
    @After
    public void reset() {
        foeandroid.logoutFromFacebook();
        foeandroid.initFacebookLogin("NATIVE_WITH_FALLBACK");
    }

    @Test
    public void aLoginGivesTheGameItsTokenUntilLogout() {
        foeandroid.initFacebookLogin("WEB_ONLY");
        assertFalse(foeandroid.isLoggedInToFacebook());
        assertEquals("Invalid token", foeandroid.getFacebookAccessToken());

        Intent login = logIn();
        assertEquals("WEB_ONLY", login.getStringExtra("login_behavior"));
        assertEquals(List.of("public_profile", "email"), login.getStringArrayListExtra("permissions"));
        // RESULT_OK with the token extra plays a finished login; the token then reaches the game
        // through onFacebookLoginSuccess.
        activity.receiveResult(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));

        assertEquals(List.of("onFacebookLoginSuccess(fb-token)"), game.next());
        assertTrue(foeandroid.isLoggedInToFacebook());
        assertEquals("fb-token", foeandroid.getFacebookAccessToken());
        foeandroid.logoutFromFacebook();
        assertEquals("Invalid token", foeandroid.getFacebookAccessToken());
    }

    @Test
    public void aCancelledOrFailedLoginIsReported() {
        activity.receiveResult(logIn(), Activity.RESULT_CANCELED, null);
        // Any result code other than OK or CANCELED counts as a failure; RESULT_FIRST_USER is 1,
        // the code that appears in the expected error message.
        activity.receiveResult(logIn(), Activity.RESULT_FIRST_USER, null);

        assertEquals(List.of("onFacebookLoginCancelled()",
                "onFacebookLoginError(com.facebook.FacebookException: Login failed with result code 1)"), game.next());
        assertFalse(foeandroid.isLoggedInToFacebook());
    }

    @Test
    public void anUnknownOrMissingBehaviourFallsBackToNativeWithFallback() {
        foeandroid.initFacebookLogin("WEB_ONLY");
        // An unknown name replaces the earlier WEB_ONLY with the default rather than leaving
        // WEB_ONLY in place, and null below does the same.
        foeandroid.initFacebookLogin("SOMETIMES");
        assertEquals("NATIVE_WITH_FALLBACK", logIn().getStringExtra("login_behavior"));
        foeandroid.initFacebookLogin("WEB_ONLY");
        foeandroid.initFacebookLogin(null);
        assertEquals("NATIVE_WITH_FALLBACK", logIn().getStringExtra("login_behavior"));
    }
}
