/*
 * Checks the app's Google sign-in wrapper under Robolectric, with CredentialManager given an ID
 * token in each test and GameLog holding what the game is told. The helpers build a JWT from a
 * header, a JSON payload and a fixed third segment, all base64url-encoded. expiringIn sets exp
 * relative to the current time. Each test launches the app fresh, and @After removes the token so
 * no account carries over.
 */
package com.soldelin.foeandroid.extensions.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.credentials.CredentialManager;

import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.GameLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

/** Sign in with Google through the Credential Manager, as the game asks for it. */
@RunWith(RobolectricTestRunner.class)
public class GoogleSSOWrapperTest {
    private GoogleSSOWrapper sso;
    private GameLog.Tail game;

    private static String base64(String text) {
        // URL-safe alphabet without '=' padding, the form used by JWT segments.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A Google ID token (JWT) whose payload is the given JSON. */
    private static String idToken(String payload) {
        return base64("{\"alg\":\"RS256\"}") + "." + base64(payload) + ".c2lnbmF0dXJl";
    }

    private static String expiringIn(long seconds) {
        // exp is in Unix seconds, now plus the argument; for example, 3600 gives a token that is
        // valid for one more hour.
        return idToken("{\"sub\":\"1234\",\"exp\":" + (System.currentTimeMillis() / 1000 + seconds) + "}");
    }

    @Before
    public void launch() {
        sso = Host.launch().getSSOWrapper();
        game = new GameLog.Tail();
    }

    @After
    public void removeAccount() {
        CredentialManager.setGoogleIdToken(null);
    }

    @Test
    public void theAccountsTokenSignsInUntilSignOut() {
        String token = expiringIn(3600);
        CredentialManager.setGoogleIdToken(token);
        // A token on the device is not enough: until signIn runs, the wrapper reports an empty
        // token.
        assertEquals("", sso.getGoogleIdToken());

        sso.signIn();
        sso.signIn();
        // Each signIn reports its own status, so signing in twice gives two lines.
        assertEquals(List.of("notifyGoogleSSOSignInStatus(true)", "notifyGoogleSSOSignInStatus(true)"), game.next());
        assertTrue(sso.isSignedIn());
        assertEquals(token, sso.getGoogleIdToken());

        // signOut clears the wrapper's state at once, while the token stays set in
        // CredentialManager.
        sso.signOut();
        assertFalse(sso.isSignedIn());
        assertEquals("", sso.getGoogleIdToken());
    }

    @Test
    public void noAccountFailsAndExpiredOrMalformedTokensCountAsSignedOut() {
        sso.signIn();
        assertEquals(List.of("notifyGoogleSSOSignInStatus(false)"), game.next());

        // Each of these must count as signed out: a token expiring in 5 seconds, a blank string,
        // too few segments, no exp, a payload that is an array, JSON that cannot be parsed, and a
        // one-character middle segment.
        for (String token : List.of(expiringIn(5), " ", "a.b", idToken("{\"sub\":\"1234\"}"), idToken("[1]"), idToken("{not json"),
                base64("{}") + ".A." + base64("{}"))) {
            CredentialManager.setGoogleIdToken(token);
            sso.signIn();
            // The status reported here is not checked; next() only skips past it.
            game.next();
            assertFalse(token, sso.isSignedIn());
        }
    }
}
