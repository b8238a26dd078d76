/*
 * Stand-in for the Cocos2d-x engine's typeface cache: fonts are loaded from the app's assets by
 * file name and kept for later calls.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Cocos2dxTypefaces {
    private static final HashMap<String, Typeface> sTypefaceCache = new HashMap<>();

    public static synchronized Typeface get(final Context context, final String assetName) {
        if (!sTypefaceCache.containsKey(assetName)) {
            sTypefaceCache.put(assetName, Typeface.createFromAsset(context.getAssets(), assetName));
        }
        return sTypefaceCache.get(assetName);
    }
}
