/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.lib), which is not served as a jar.
 * It keeps the engine's context for static callers and shows a plain GL view as the content; the
 * engine itself (rendering, the game loop) is the native game and is not rebuilt here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;
    private Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    public Cocos2dxGLSurfaceView getGLSurfaceView() {
        return mGLSurfaceView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        mGLSurfaceView = new Cocos2dxGLSurfaceView(this);
        setContentView(mGLSurfaceView);
    }
}
