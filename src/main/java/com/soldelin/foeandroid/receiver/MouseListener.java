/*
 * Forwards scroll events from pointer devices to native code, passing both scroll axes and the
 * pointer position.
 */
package com.soldelin.foeandroid.receiver;

import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

public class MouseListener implements View.OnGenericMotionListener {
    @Override
    public boolean onGenericMotion(View view, MotionEvent motionEvent) {
        if (!motionEvent.isFromSource(InputDevice.SOURCE_CLASS_POINTER)) {
            return false;
        }

        // Only scroll actions are consumed by returning true; any other action, or input not from
        // a pointer, returns false so the view handles it normally.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_SCROLL:
                notifyOnMouseScroll(
                        motionEvent.getAxisValue(MotionEvent.AXIS_HSCROLL),
                        motionEvent.getAxisValue(MotionEvent.AXIS_VSCROLL),
                        motionEvent.getX(),
                        motionEvent.getY()
                );
                return true;
        }
        return false;
    }


    private native void notifyOnMouseScroll(float scrollH, float scrollV, float pointerX, float pointerY);

}
