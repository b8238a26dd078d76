/*
 * Checks the message bridge between the game and the Unity player activity. A UNITY_MSG command
 * becomes a UnitySendMessage to ForgeMessageService, hide starts foeandroid again, unload finishes
 * the Unity activity, and other commands are only logged as unknown. Messages from Unity reach the
 * game as receiveUnityMessage.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.soldelin.foeandroid.extensions.UnityBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class UnityLibraryActivityTest {
    @Before
    public void launchTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Robolectric.buildActivity(foeandroid.class, launch).setup();
        // Clearing after the game's start keeps its entries out of the Unity and UnityBridge tags
        // read by the tests.
        ShadowLog.clear();
    }

    /**
     * Runs due main-thread work first, because the bridge's sends only show up after the looper
     * idles.
     */
    private static List<String> unityMessages() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowLog.getLogsForTag("Unity").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void gameAndUnityTalkThroughTheBridge() {
        ActivityController<UnityLibraryActivity> unity = Robolectric.buildActivity(UnityLibraryActivity.class).setup();

        UnityBridge.callUnity("UNITY_MSG", "{\"city\":1}");
        // Index 0 works because the log was cleared at setup, so this send is the first Unity
        // entry.
        assertEquals("UnitySendMessage(ForgeMessageService, ReceiveMessage, {\"city\":1})", unityMessages().get(0));

        unity.get().receiveMessageFromUnity("done");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameLog.lines().contains("receiveUnityMessage(done)"));

        UnityBridge.callUnity("hide", null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(unity.get()).getNextStartedActivity();
        assertEquals(foeandroid.class.getName(), shown.getComponent().getClassName());
        // hidden, so quitting the player does not bring the game back a second time
        unity.get().onUnityPlayerQuitted();
        assertNull(shadowOf(unity.get()).getNextStartedActivity());

        UnityBridge.callUnity("unload", null);
        shadowOf(Looper.getMainLooper()).idle();
        // Unload only finishes the activity; destroying it then clears the static instance that
        // getInstance returns.
        assertTrue(unity.get().isFinishing());
        unity.destroy();
        assertNull(UnityLibraryActivity.getInstance());
    }

    @Test
    public void quittingThePlayerBringsTheGameBack() {
        UnityLibraryActivity unity = Robolectric.buildActivity(UnityLibraryActivity.class).setup().get();
        // With no hide before it, quitting the player starts foeandroid, unlike the first test,
        // where hide had already done so.
        unity.onUnityPlayerQuitted();
        assertEquals(foeandroid.class.getName(), shadowOf(unity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCommandsReachNoUnityObject() {
        Robolectric.buildActivity(UnityLibraryActivity.class).setup();
        UnityBridge.callUnity("jump", "high");
        assertTrue(unityMessages().isEmpty());
        // The unknown command is logged with its name under UnityBridge; index 0 relies on the log
        // being cleared in setup.
        assertTrue(ShadowLog.getLogsForTag("UnityBridge").get(0).msg.contains("Unknown cmd: jump"));
    }
}
