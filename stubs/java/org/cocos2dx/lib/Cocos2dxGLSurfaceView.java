/*
 * Stand-in for the Cocos2d-x engine's GL view. The engine renders into it natively; here it is a
 * plain view, so listeners can be set on it and it shows on screen.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }
}
