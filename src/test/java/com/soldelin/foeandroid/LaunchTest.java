/*
 * Checks the launcher start: the activity runs to resumed, tells the game an app set id, and
 * reports being in the foreground only until it is paused. A second launcher instance that isn't
 * its task's root finishes itself in onCreate but still calls through to super.onCreate.
 */
package com.soldelin.foeandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchRunsThroughItsLifecycleAndTellsTheGameTheAppSetId() {
        ActivityController<foeandroid> controller = Host.start(Host.launcherIntent());

        // Any non-empty argument passes; the id's value itself isn't checked.
        assertTrue(GameLog.lines().stream().anyMatch(l -> l.matches("onAppSetID\\(.+\\)")));
        assertTrue(foeandroid.getAppIsInForeground());
        controller.pause();
        assertFalse(foeandroid.getAppIsInForeground());
        controller.stop().destroy();
    }

    @Test
    public void secondLauncherInstanceFinishesItself() {
        ActivityController<foeandroid> controller = Robolectric.buildActivity(foeandroid.class, Host.launcherIntent());
        // Set before create, because the task-root check happens in onCreate.
        shadowOf(controller.get()).setIsTaskRoot(false);
        controller.create();

        assertTrue(controller.get().isFinishing());
        // What Android checks after onCreate: it called through to super.onCreate.
        assertTrue(ReflectionHelpers.getField(controller.get(), "mCalled"));
    }
}
