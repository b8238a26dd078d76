/*
 * Drives the app's Play Games wrapper under Robolectric and checks what it tells the game through
 * GameLog. Each test sets the signed-in player and auth code on PlayGames, and @After clears them.
 * launch() starts the activity, checks the status from the silent sign-in and opens a
 * GameLog.Tail. The tests cover three cases: a signed-in player who gets a code and the
 * achievements screen, a device with no player or no code, and detection of the emulator through a
 * system feature.
 */
package com.soldelin.foeandroid.extensions.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.games.PlayGames;
import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.GameLog;
import com.soldelin.foeandroid.foeandroid;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** Play Games sign-in, server access and achievements, as the game asks for them. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayServiceWrapperTest {
    private foeandroid activity;
    private GooglePlayServiceWrapper games;
    /**
     * Opened after the launch, so next() leaves out the launch's own lines, and each next() gives
     * only the calls made since the previous one.
     */
    private GameLog.Tail game;

    /** Launches the app, whose silent sign-in tells the game the given status. */
    private void launch(boolean signedIn) {
        activity = Host.launch();
        // Checked right after Host.launch returns, so the silent sign-in must have reached the
        // game by then.
        assertTrue(GameLog.lines().contains("notifyGooglePGSSignInStatus(" + signedIn + ")"));
        games = activity.getPGSWrapper();
        game = new GameLog.Tail();
    }

    @After
    public void signOutOfTheDevice() {
        // Clears the player set by setSignedInPlayer, so the next test's launch starts signed out.
        PlayGames.setSignedInPlayer(null, null);
    }

    @Test
    public void aSignedInPlayerGetsAnAuthCodeAndAchievements() {
        PlayGames.setSignedInPlayer("player-1", "auth-code-1");
        launch(true);
        games.signIn();
        games.requestServerAuthCode();
        // Both answers reach the game before any Host.idle, in call order; the auth code comes
        // first in the pair and the player id second.
        assertEquals(List.of("notifyGooglePGSSignInStatus(true)", "notifyGooglePGSServerAuthCode(auth-code-1, player-1)"), game.next());
        games.unlockAchievement("first_city");
        games.showAchievements();
        // The achievements screen is looked for only after Host.idle has run the pending work.
        Host.idle();

        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The screen is started for a result with request code 9003, and its intent lists the
        // achievement unlocked just before it.
        assertEquals(9003, screen.requestCode);
        assertArrayEquals(new String[] {"first_city"}, screen.intent.getStringArrayExtra(PlayGames.EXTRA_UNLOCKED_ACHIEVEMENTS));
    }

    @Test
    public void withoutAPlayerOrServerAccessTheGameGetsNoStatusNoCodeAndNoAchievements() {
        launch(false);
        games.requestServerAuthCode();
        games.showAchievements();
        // With no player, requestServerAuthCode still answers, with an empty code and id, and
        // showAchievements starts no screen.
        assertEquals(List.of("notifyGooglePGSServerAuthCode(, )"), game.next());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A player with no auth code: sign-in now succeeds, but the code stays empty.
        PlayGames.setSignedInPlayer("player-2", null);
        // Unlocked before sign-in, and the screen later lists no unlocked achievements, so this
        // unlock is not kept.
        games.unlockAchievement("first_city");
        games.signIn();
        assertEquals(List.of("notifyGooglePGSSignInStatus(true)"), game.next());
        games.requestServerAuthCode();
        games.showAchievements();
        assertEquals(List.of("notifyGooglePGSServerAuthCode(, )"), game.next());
        assertEquals(0, shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringArrayExtra(PlayGames.EXTRA_UNLOCKED_ACHIEVEMENTS).length);
    }

    @Test
    public void theEmulatorIsKnownByPlayGamesOnPcsFeature() {
        Host.launch();
        assertFalse(GooglePlayGamesOnPCWrapper.isRunningInEmulator());
        // isRunningInEmulator reads the feature on each call, so setting it after launch turns the
        // answer from false to true.
        shadowOf(foeandroid.getContext().getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        assertTrue(GooglePlayGamesOnPCWrapper.isRunningInEmulator());
    }
}
