/*
 * Unity player whose two constructors only pass their arguments to UnityPlayer, and which
 * overrides kill() with an empty body.
 */
package com.unity3d.player;

import android.content.Context;

public class CustomUnityPlayer extends UnityPlayer {
    public CustomUnityPlayer(Context context) {
        super(context);
    }
    public CustomUnityPlayer(Context context, IUnityPlayerLifecycleEvents events) {
        super(context, events);
    }
	// Intentionally does nothing
    @Override
    protected void kill() { }
}
