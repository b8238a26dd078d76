/*
 * Drives the consent layer the game gets from foeandroid and reads its callbacks through a
 * GameLog.Tail. After initializeSdk, opening the layer with a queued banner interaction reports
 * the choice as a controller id and a consent string. Opening the detail layer without one reports
 * no interaction. The private restoreUserSession, reached by reflection, restores by id, resets on
 * a blank id, and reports errors before initialization or for an unknown session.
 */
package com.soldelin.foeandroid.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldelin.foeandroid.Host;
import com.soldelin.foeandroid.GameLog;
import com.soldelin.foeandroid.foeandroid;
import com.usercentrics.sdk.Usercentrics;
import com.usercentrics.sdk.UsercentricsBanner;
import com.usercentrics.sdk.UsercentricsUserInteraction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** Consent through Usercentrics, as the game asks for it. */
@RunWith(RobolectricTestRunner.class)
public class FoEConsentManagementLayerTest {
    private FoEConsentManagementLayer layer;
    private GameLog.Tail game;

    /** The game's JNI call of the layer's private restoreUserSession. */
    private void restoreUserSession(String sessionId) throws ReflectiveOperationException {
        Method restore = FoEConsentManagementLayer.class.getDeclaredMethod("restoreUserSession", String.class);
        restore.setAccessible(true);
        restore.invoke(layer, sessionId);
    }

    @Before
    public void launch() {
        Host.launch();
        layer = (FoEConsentManagementLayer) foeandroid.getConsentManagementLayer();
        game = new GameLog.Tail();
    }

    @After
    public void forgetTheSdk() {
        // Usercentrics keeps its instance in a static field; clearing it makes the next test start
        // uninitialized, which the second test relies on.
        Host.setStatic(Usercentrics.class, "sInstance", null);
    }

    @Test
    public void consentIsAskedChosenShownAgainAndItsSessionRestoredOrCleared() throws ReflectiveOperationException {
        layer.initializeSdk("rules-1", "en");
        assertEquals(List.of("consentManagementLayerInitialized(true)"), game.next());

        // Queues the answer the banner gives the next time it is opened.
        UsercentricsBanner.setNextInteraction(UsercentricsUserInteraction.ACCEPT_ALL);
        layer.openConsentManagementLayer();
        List<String> choice = game.next();
        assertEquals("consentManagementLayerOpened()", choice.get(0));
        // Strips the consentChoiceUpdated( ) wrapper and splits on ", ", giving the controller id
        // at index 0 and the consent string at index 1.
        String[] controllerAndTc = choice.get(1).replaceFirst("^consentChoiceUpdated\\((.+)\\)$", "$1").split(", ");
        // Only the string's length is checked, not its content.
        assertTrue(controllerAndTc[1].length() > 20);

        layer.openConsentManagementDetailLayer();
        // No interaction was queued for this opening, and the callback carries the same consent
        // string as the earlier choice.
        assertEquals(List.of("consentManagementLayerOpened()", "noInteractionWithConsentLayer(" + controllerAndTc[1] + ")"), game.next());

        restoreUserSession(controllerAndTc[0]);
        // Restoring with the controller id from the choice gets
        // consentManagementSessionRestored(false), not an error.
        assertEquals(List.of("consentManagementSessionRestored(false)"), game.next());
        // A blank id resets the layer instead of restoring a session.
        restoreUserSession(" ");
        assertEquals(List.of("consentManagementLayerReset(true)"), game.next());
    }

    @Test
    public void anUninitializedSdkAndAnUnknownSessionAreReported() throws ReflectiveOperationException {
        restoreUserSession("controller-1");
        assertEquals(List.of("consentManagementLayerErrorOccurred(-1, Usercentrics was not initialized)"), game.next());

        layer.initializeSdk("rules-1", "en");
        // Once the SDK is initialized, the same id gives a restore error instead of the
        // not-initialized error.
        restoreUserSession("controller-1");
        assertEquals(List.of("consentManagementLayerInitialized(true)", "onRestoreUserSessionErrorOccurred()"), game.next());
    }
}
