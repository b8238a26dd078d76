/*
 * Checks that MouseListener passes a mouse scroll to the game and returns true. A mouse hover, or
 * a scroll from a joystick, returns false. event() builds a one-pointer MotionEvent at (10, 20)
 * with a vertical scroll of -1 and the given action and source.
 */
package com.soldelin.foeandroid.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.MotionEvent;

import com.soldelin.foeandroid.GameLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MouseListenerTest {
    private static MotionEvent event(int action, int source) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = 0;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = 10;
        c.y = 20;
        c.setAxisValue(MotionEvent.AXIS_VSCROLL, -1);
        return MotionEvent.obtain(0, 0, action, 1, new MotionEvent.PointerProperties[] {p},
                new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, source, 0);
    }

    @Test
    public void mouseScrollReachesTheGameAndOtherEventsPass() {
        MouseListener listener = new MouseListener();
        GameLog.lines();

        assertTrue(listener.onGenericMotion(null, event(MotionEvent.ACTION_SCROLL, InputDevice.SOURCE_MOUSE)));
        // The game gets the horizontal scroll, then the vertical scroll, then x and y: 0, -1, 10,
        // 20.
        assertTrue(GameLog.lines().contains("notifyOnMouseScroll(0, -1, 10, 20)"));
        assertFalse(listener.onGenericMotion(null, event(MotionEvent.ACTION_HOVER_MOVE, InputDevice.SOURCE_MOUSE)));
        assertFalse(listener.onGenericMotion(null, event(MotionEvent.ACTION_SCROLL, InputDevice.SOURCE_JOYSTICK)));
    }
}
